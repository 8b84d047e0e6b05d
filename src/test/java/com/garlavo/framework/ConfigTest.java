/*
 * Checks that ConfigManager loads device-specific config files chained to a shared config, expands
 * ${name} placeholders, and survives a trip through a Parcel. ConfigManager is static, so each
 * load replaces the config all later getters read, and the tests depend on that order.
 */
package com.garlavo.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.ContainerConfig;
import com.garlavo.framework.application.config.ContainerConfigParser;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void deviceConfigsChainToTheSharedConfig() {
        String base = null;
        for (String file : new String[] { "config_phone_special.xml", "config_tablet_special.xml" }) {
            // Each file is loaded in turn and replaces the previous config; the same values must
            // be reachable from both device files.
            ConfigManager.load(new ContainerConfigParser(mContext), file, true);
            // From the device file: a tab text given as @string/ is read from the app's resources.
            assertEquals(mContext.getString(R.string.MENU_GAMES), ConfigManager.getTabs("main").get(0).getText());
            // From config.xml, reached through next: ${base} expanded.
            base = ConfigManager.getValue("base");
            final String feed = ConfigManager.getValue("configFeedUrl");
            // The expanded URL must begin with the expanded base and contain no placeholder left
            // over.
            assertTrue(feed, feed.startsWith(base + "/") && !feed.contains("${"));
            // Passing true returns the raw value, placeholder included.
            assertTrue(ConfigManager.getValue("configFeedUrl", true).startsWith("${base}"));
        }
        // A config saved in a Bundle comes back whole (BaseApplication's restore).
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(ConfigManager.getParcelableConfig(), 0);
        // The parcel is rewound to its start before reading; the class loader lets it find
        // ContainerConfig's creator.
        parcel.setDataPosition(0);
        final Parcelable restored = parcel.readParcelable(ContainerConfig.class.getClassLoader());
        parcel.recycle();
        // Loading an empty config first proves the values checked below come from the restored
        // parcel, not from what was loaded before.
        ConfigManager.load(new ContainerConfig());
        assertNull(ConfigManager.getValue("base"));
        ConfigManager.load(restored);
        assertEquals(base, ConfigManager.getValue("base"));
        assertTrue(ConfigManager.getValue("configFeedUrl").startsWith(base + "/"));
    }

    @Test
    public void placeholderRules() {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("host", "h");
        params.put("base", "http://${host}");
        params.put("feed", "${base}/${season}/${week}.xml");
        // An unclosed placeholder and an empty one are both left exactly as written.
        params.put("open", "x${ab");
        params.put("dollar", "$5 ${}");
        params.put("season", "2013");
        // Nested placeholders expand; an unknown one becomes empty.
        assertEquals("http://h/2013/.xml", ConfigManager.getValue("feed", params));
        assertEquals("x${ab", ConfigManager.getValue("open", params));
        assertEquals("$5 ${}", ConfigManager.getValue("dollar", params));

        // Call-site pairs override the global params.
        ConfigManager.load(new ContainerConfig());
        ConfigManager.putParams(params);
        // The call-site pairs supply season 2014 and week 1 over the global params; the
        // one-element array is ignored without error.
        assertEquals("http://h/2014/1.xml", ConfigManager.getValue("feed", null,
                new String[] { "season", "2014" }, new String[] { "week", "1" }, new String[] { "bad" }));
    }
}

/*
 * Robolectric test that walks every constant of the generated R.layout class. It inflates each one
 * into a fresh FrameLayout under the app theme, once with default qualifiers and once as a sw600dp
 * tablet. Before inflating, it brings the application into its post-launch state with empty
 * session data. Any runtime failure is rethrown as an assertion failure that names the layout.
 */
package com.garlavo.android.nfl.basename;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.garlavo.android.nfl.basename.application.NFLApplication;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.AccountConfig;
import com.garlavo.android.nfl.library.account.NFLAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.bean.Countries;
import com.garlavo.android.nfl.library.bean.LocationInformation;
import com.garlavo.android.nfl.library.bean.season.NFLSeasons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * Every layout the app inflates (the activities', their fragments' and the list rows') builds
 * with the app's theme, on a phone and on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    @Test
    public void layoutsInflateOnPhone() throws Exception {
        // true: the default qualifiers must be detected as a phone.
        inflateAll(true);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void layoutsInflateOnTablet() throws Exception {
        // false: the sw600dp qualifier must be detected as not a phone.
        inflateAll(false);
    }

    private static void inflateAll(boolean phone) throws Exception {
        // Guards the qualifier setup. If both runs saw the same device class, they would cover the
        // same layout variants, and the tablet run would prove nothing.
        assertEquals(phone, NFLManager.getInstance().isPhone());
        // The state the screens start in: the config assets loaded and the start's data made
        // (here empty: no seasons, countries or account details).
        NFLApplication app = (NFLApplication) RuntimeEnvironment.getApplication();
        app.notifyApplicationLaunched();
        app.notifyCustomDataCreated(new CustomData.Builder().setSeasons(new NFLSeasons())
                .setCountries(new Countries())
                .setAccount(new NFLAccount.Builder().setConfig(new AccountConfig()).build())
                .setLocationInformation(new LocationInformation()).build());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        // Set after create() and before any inflation, so every inflated view resolves theme
        // attributes against NLTheme rather than the activity's default theme.
        activity.setTheme(R.style.NLTheme);
        LayoutInflater inflater = activity.getLayoutInflater();
        // Reflection over R.layout finds every layout resource without a hand-kept list; each
        // field is a static int, hence getInt(null).
        for (Field layout : R.layout.class.getFields()) {
            // Attached to a parent, as <merge> layouts need one.
            FrameLayout parent = new FrameLayout(activity);
            try {
                // attachToRoot is true, so the inflated views land in parent, where the child
                // count below can see them.
                inflater.inflate(layout.getInt(null), parent, true);
            } catch (RuntimeException e) {
                // Wrapping the error in an AssertionError with the field name reports which layout
                // failed, not just the inflater's stack trace.
                throw new AssertionError(layout.getName(), e);
            }
            // A parent with no children means inflation added nothing, for example a merge layout
            // with no children, and that also fails the test.
            assertTrue(layout.getName(), parent.getChildCount() > 0);
        }
    }
}

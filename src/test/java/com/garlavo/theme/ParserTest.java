/*
 * Checks the two parsers on small inputs. SharedPreferencesParser saves a SkinInfo into a
 * SharedPreferences file and reads it back. XmlParser reads selector and colour-table XML that the
 * write helper puts in a per-test temporary folder. Each test builds its own input, so the tests
 * need no call order.
 */
package com.garlavo.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.garlavo.theme.parser.SharedPreferencesParser;
import com.garlavo.theme.parser.XmlParser;
import com.garlavo.theme.skin.bean.Selector;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.bean.StateListItem;
import com.garlavo.theme.skin.util.DrawableUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    /**
     * A fresh folder for each test, removed after it.
     */
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void preferencesKeepTheBeanUntilCleared() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("skin", Context.MODE_PRIVATE);
        // Nothing is saved yet, so parse returns null instead of filling the bean passed in.
        assertNull(SharedPreferencesParser.parse(sp, new SkinInfo()));

        SharedPreferencesParser.saveObj(sp, new SkinInfo("blue", "http://host/blue.zip", null));
        SkinInfo read = SharedPreferencesParser.parse(sp, new SkinInfo());
        assertEquals("blue", read.getId());
        assertEquals("http://host/blue.zip", read.getLink());
        // A null md5 is saved and comes back as null.
        assertNull(read.getMd5());

        // Saving null clears what was stored, so parse returns null again.
        SharedPreferencesParser.saveObj(sp, null);
        assertNull(SharedPreferencesParser.parse(sp, new SkinInfo()));
    }

    @Test
    public void selectorKeepsItemsWithTheirResourceAndPrefixedStates() throws Exception {
        File file = write("selector.xml", "<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">"
                + "<item android:state_pressed=\"true\" android:drawable=\"@drawable/btn_down\"/>"
                + "<item android:state_pressed=\"false\"/>"
                + "<item android:drawable=\"@drawable/btn_up\"/></selector>");
        // The second item has no drawable and is dropped. Index 1 is therefore the third item,
        // which has a drawable but no state attributes and so an empty states array.
        StateListItem[] items = XmlParser.parser(file).getItems();
        assertEquals(2, items.length);
        assertEquals("@drawable/btn_down", items[0].getDrawableName());
        assertEquals("true", items[0].getStates()[0].getSwitcher());
        // The attribute's value, "true", is kept apart as the switcher, and the state read from
        // the attribute is a key of DrawableUtil.S_STATES_MAP.
        assertTrue(DrawableUtil.S_STATES_MAP.containsKey(items[0].getStates()[0].getState()));
        assertEquals(0, items[1].getStates().length);

        Selector colours = XmlParser.parser(file, new XmlParser.XmlParserBuilder("item", "android:color"));
        // No item carries android:color, so this selector is not valid.
        assertFalse(colours.isValid());
        // A missing file gives an invalid selector rather than an exception.
        assertFalse(XmlParser.parser(new File(mTmp.getRoot(), "none.xml")).isValid());
    }

    @Test
    public void colourTableIsKeyedByNameAttribute() throws Exception {
        File file = write("colors.xml", "<resources><color name=\"title\"> #FF0000 </color>"
                + "<color>#000000</color><dimen name=\"gap\">4dp</dimen></resources>");
        HashMap<String, String> colours = new HashMap<String, String>();
        // Only color elements with a name attribute are stored, keyed by that name, and the value
        // is trimmed, so " #FF0000 " becomes "#FF0000". The nameless color and the dimen are
        // skipped.
        XmlParser.parser(file, "color", "name", colours);
        assertEquals(1, colours.size());
        assertEquals("#FF0000", colours.get("title"));
    }

    private File write(String name, String text) throws Exception {
        File file = mTmp.newFile(name);
        // getBytes uses the platform charset, which is enough for these ASCII texts.
        Files.write(file.toPath(), text.getBytes());
        return file;
    }
}

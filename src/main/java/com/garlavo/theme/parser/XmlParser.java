/*
 * Reads skin XML through a pull parser from newParser, gathering either selector items into a
 * Selector or element text into a caller's map. Each read opens the file itself, catches every
 * error and closes the stream in finally, so a bad file shortens the result instead of throwing.
 */
package com.garlavo.theme.parser;

import android.util.Xml;

import com.garlavo.theme.skin.bean.Selector;
import com.garlavo.theme.skin.bean.StateListItem;
import com.garlavo.theme.skin.bean.StatesParam;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the skin's XML files. Namespaces are not processed, so attribute names keep their
 * "android:" prefix as written.
 */
public class XmlParser {

    /** drawable selector: item elements naming their drawable in android:drawable */
    private static final XmlParserBuilder S_DRAWABLE_SELECTOR_BUILDER = new XmlParserBuilder("item",
            "android:drawable");

    /**
     * Which elements are items and which of their attributes names the resource; every other
     * attribute is a state.
     */
    public static class XmlParserBuilder {
        /**
         * The outer class reads both fields directly and calls equals on them, so a null one
         * throws inside the try and yields an empty Selector.
         */
        private String mElementName;

        private String mAttrName;

        public XmlParserBuilder(String elementName, String attrName) {
            mElementName = elementName;
            mAttrName = attrName;
        }
    }

    /**
     * Parses a drawable selector file.
     */
    public static Selector parser(File file) {
        return parser(file, S_DRAWABLE_SELECTOR_BUILDER);
    }

    /**
     * Items without the named attribute are left out. A file that can't be read gives the items
     * read so far, so the result is never null.
     */
    public static Selector parser(File file, XmlParserBuilder builder) {
        List<StateListItem> items = new ArrayList<StateListItem>();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = newParser(in);
            // Matching elements count at any depth; the loop ends at END_DOCUMENT or the first
            // parse error.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !builder.mElementName.equals(parser.getName())) {
                    continue;
                }
                String name = null;
                List<StatesParam> states = new ArrayList<StatesParam>();
                // E.g. <item android:state_pressed="true" android:drawable="@drawable/x"/> gives
                // name @drawable/x and the state android:state_pressed=true, prefix kept.
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String attr = parser.getAttributeName(i);
                    if (builder.mAttrName.equals(attr)) {
                        name = parser.getAttributeValue(i);
                    } else {
                        states.add(new StatesParam(attr, parser.getAttributeValue(i)));
                    }
                }
                if (name != null) {
                    // An item whose only attribute is the named one still gets an empty state
                    // array.
                    items.add(new StateListItem(name, states.toArray(new StatesParam[states.size()])));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        // Items keep file order; a null or missing file gives an empty Selector.
        return new Selector(items.toArray(new StateListItem[items.size()]));
    }

    /**
     * Puts the text of every elementName element into out, keyed by its attrName attribute, e.g.
     * &lt;color name="title"&gt;#FF0000&lt;/color&gt; gives title=#FF0000. Elements without the
     * attribute are left out.
     */
    public static void parser(File file, String elementName, String attrName, HashMap<String, String> out) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = newParser(in);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && elementName.equals(parser.getName())) {
                    // With namespaces off the attribute is matched by its name as written, prefix
                    // included.
                    String key = parser.getAttributeValue(null, attrName);
                    // nextText leaves the parser on the end tag, so the loop resumes after it;
                    // child elements inside make it throw, ending the read.
                    String value = parser.nextText();
                    if (key != null) {
                        // out is never cleared, so earlier entries stay and a repeated key keeps
                        // the last value.
                        out.put(key, value.trim());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
    }

    private static XmlPullParser newParser(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);
        return parser;
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                // A failed close is ignored, so it never replaces the result.
                in.close();
            } catch (Exception e) {
                // do nothing.
            }
        }
    }
}

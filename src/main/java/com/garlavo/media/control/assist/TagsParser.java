/*
 * Reads "name=value;name=value" strings from view tags and reports each pair to a Callback. A
 * value in square brackets becomes an array: items starting with ^ go to off, the rest to on, and
 * a ^ before the bracket sets reverse. getViewTag can require the tag to be wrapped as label(...)
 * and returns only the inner text. The TagsValue and lists behind array results are static and
 * reused, so callbacks must copy the data before the next array value and calls must stay on one
 * thread.
 */
package com.garlavo.media.control.assist;

import android.view.View;

import java.util.ArrayList;

public final class TagsParser {

    private static final TagsValue TEMP_TAGS_VALUE = new TagsValue();

    private static final ArrayList<String> TEMP_ON = new ArrayList<String>();

    private static final ArrayList<String> TEMP_OFF = new ArrayList<String>();

    private static final int ARRAY_START = 1;

    private static final int ARRAY_START_REVERSED = 2;

    private TagsParser() {
    }

    public static String getViewTag(View view) {
        return getViewTag(view, null);
    }

    /**
     * Only CharSequence tags are read, and a blank tag gives null.
     */
    public static String getViewTag(View view, String tagsLabel) {
        String value = null;
        final Object tag = view.getTag();
        if (tag instanceof CharSequence) {
            value = tag.toString().trim();
            if (value.length() == 0)
                value = null;
            else
                value = wipeLabel(value, tagsLabel);
        }
        return value;
    }

    /**
     * Stops at the first malformed element after reporting it, so the elements before it have
     * already been delivered.
     */
    public static void parse(View view, String tag, Callback callback) {
        if (tag == null || (tag = tag.trim()).length() == 0)
            return;

        final TagsValue rT = TEMP_TAGS_VALUE;
        final ArrayList<String> tTags = TEMP_ON;
        final ArrayList<String> fTags = TEMP_OFF;
        for (String element : tag.split(";")) {
            element = element.trim();
            if (element.length() == 0)
                continue;

            // Values cannot contain '='. "a=b=c" splits into three parts, and "a=" splits into one
            // because split drops trailing empty strings, so both fail.
            final String[] param = element.split("=");
            if (param.length != 2) {
                callback.onParseFailed("token", element, tag);
                return;
            }
            final String name = param[0].trim();
            final String value = param[1].trim();
            if (name.length() == 0 || value.length() == 0) {
                callback.onParseFailed("token", element, tag);
                return;
            }
            // For "^[x,^y]", next becomes 2 and ch becomes '['. A bare "^" keeps ch as '^' and is
            // reported as a plain value.
            char ch = value.charAt(0);
            int next = ARRAY_START;
            if (ch == '^') {
                next = ARRAY_START_REVERSED;
                if (value.length() > 1)
                    ch = value.charAt(1);
            }
            if (ch == '[') {
                if (value.charAt(value.length() - 1) != ']') {
                    callback.onParseFailed("array", value, tag);
                    return;
                }
                // Strips the brackets and any leading ^, so "^[x,^y]" gives items "x" and "^y".
                // "[]" yields one empty item and is rejected below.
                final String[] items = value.substring(next, value.length() - 1).split(",");
                tTags.clear();
                fTags.clear();
                for (int i = 0; i < items.length; i++) {
                    String item = items[i].trim();
                    int length = item.length();
                    if (length == 0) {
                        callback.onParseFailed("array", value, tag);
                        return;
                    }
                    boolean reverse = false;
                    if (item.charAt(0) == '^') {
                        reverse = true;
                        if (length == 1) {
                            callback.onParseFailed("array", value, tag);
                            return;
                        }
                    }
                    // Off items keep their leading ^; "^y" is stored as "^y".
                    if (reverse)
                        fTags.add(item);
                    else
                        tTags.add(item);
                }
                rT.reverse = next == ARRAY_START_REVERSED;
                // Either array is null when it has no items.
                rT.on = toArray(tTags);
                rT.off = toArray(fTags);
                callback.onDetected(view, name, rT);
            } else {
                callback.onDetected(view, name, value);
            }
        }
    }

    /**
     * Accepts only "label(inner)", with optional spaces before the parenthesis. Label "media" with
     * "media (volume=on)" gives "volume=on". "media()" is too short and gives null, and so does
     * anything not starting with the label and ending with ')'. An unlabelled tag therefore gives
     * null whenever a label is given.
     */
    private static String wipeLabel(String tag, String label) {
        if (label == null || (label = label.trim()).length() == 0)
            return tag;

        final int labelEnd = label.length();
        final int lastIndex = tag.length() - 1;
        if (lastIndex - labelEnd < 2 || tag.charAt(lastIndex) != ')' || !tag.startsWith(label))
            return null;

        char ch;
        int index = labelEnd;
        for (; index < lastIndex; index++) {
            ch = tag.charAt(index);
            if (ch == ' ')
                continue;

            if (ch != '(' || lastIndex <= index)
                return null;

            tag = tag.substring(index + 1, lastIndex).trim();
            return tag.length() != 0 ? tag : null;
        }
        return null;
    }

    /**
     * Gives null for an empty list, so callers see null rather than an empty array.
     */
    private static String[] toArray(ArrayList<String> items) {
        final int count = items.size();
        if (count == 0)
            return null;

        final String[] array = new String[count];
        for (int i = 0; i < count; i++) {
            array[i] = items.get(i);
        }
        return array;
    }

    public interface Callback {

        /**
         * Its three %s placeholders take type, value and tag in the order onParseFailed receives
         * them.
         */
        static final String FAILED_FORMAT = "Failed to parse %s '%s' in tag '%s'";

        void onDetected(View view, String name, String value);

        void onDetected(View view, String name, TagsValue value);

        /**
         * type is "token" for a malformed name=value element and "array" for a malformed bracket
         * value.
         */
        void onParseFailed(String type, String value, String tag);

    }

    /**
     * The constructor is package-private, and TagsParser fills and reuses one instance for every
     * array value.
     */
    public static final class TagsValue {

        public boolean reverse;

        public String[] on;

        public String[] off;

        TagsValue() {
        }

    }

}

/*
 * Maps a bean's fields to keys of the same names by reflection. saveObj clears the file and writes
 * the String fields; parse copies every stored entry into the matching fields of the given
 * template, changing it in place. Both use getFields, so the same own and inherited fields are
 * covered each way.
 */
package com.garlavo.theme.parser;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Saves a bean's String fields in a SharedPreferences file, one key per field name, and reads
 * them back into a template; static and transient fields are left out.
 */
public class SharedPreferencesParser {

    /**
     * @return the template with the saved values set, or null when nothing is saved.
     */
    public static <T> T parse(SharedPreferences sp, T template) {
        if (sp == null || template == null) {
            return null;
        }
        Map<String, ?> saved = sp.getAll();
        // An empty file, as saveObj with a null object leaves, gives null rather than the
        // untouched template.
        if (saved == null || saved.isEmpty()) {
            return null;
        }
        for (Field field : getFields(template.getClass())) {
            Object value = saved.get(field.getName());
            // Fields without a stored key keep the template's value.
            if (value != null) {
                try {
                    field.set(template, value);
                } catch (Exception e) {
                    // A value of another type than the field is left out.
                    e.printStackTrace();
                }
            }
        }
        return template;
    }

    /**
     * Replaces what is saved with the object's fields; a null object leaves the file empty.
     */
    public static void saveObj(SharedPreferences sp, Object obj) {
        if (sp == null) {
            return;
        }
        // Clearing first drops keys of fields that are now null, since null fails instanceof and
        // is never written.
        SharedPreferences.Editor editor = sp.edit().clear();
        if (obj != null) {
            for (Field field : getFields(obj.getClass())) {
                try {
                    Object value = field.get(obj);
                    if (value instanceof String) {
                        editor.putString(field.getName(), (String) value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    private static List<Field> getFields(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        // Stops before Object, so superclass fields are included; a subclass and superclass field
        // sharing a name share one key.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}

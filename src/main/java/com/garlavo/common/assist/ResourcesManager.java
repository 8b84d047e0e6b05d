/*
 * Looks up Android resource ids by type and name at runtime, using reflection on the app's
 * generated R inner classes. One shared instance builds the class prefix from the package name of
 * the first context it is given. Each resource type gets its own lookup table, created lazily from
 * the matching inner class and then reused. A lookup returns the caller's default when the class,
 * the table or the name is missing.
 */
package com.garlavo.common.assist;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class ResourcesManager {

    private static final String TYPE_ID = "id";

    private static final String TYPE_STRING = "string";

    private static final String TYPE_DRAWABLE = "drawable";

    private final String mClassPrefix;

    private HashMap<String, TypedResourcesManager> mTypedResourcesManagers;

    private static ResourcesManager sInstance;

    private ResourcesManager(Context context) {
        // The '$' matches the binary name of a nested class, so appending a type such as "id"
        // gives the name Class.forName expects for R.id.
        this.mClassPrefix = context.getPackageName() + ".R$";
    }

    /**
     * Creates the instance lazily without synchronization; later calls ignore their context
     * argument.
     */
    public static ResourcesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ResourcesManager(context);
        }
        return sInstance;
    }

    public int getResource(String type, String resName, int defaultValue) {
        return getTypedResourcesManager(type).get(resName, defaultValue);
    }

    public int getIdResource(String resName) {
        // Id lookups return -1 when the name or its type's table is not found.
        return getResource(TYPE_ID, resName, -1);
    }

    public int getStringResource(String resName, int defaultValue) {
        return getResource(TYPE_STRING, resName, defaultValue);
    }

    public int getDrawableResource(String resName) {
        return getDrawableResource(resName, 0);
    }

    public int getDrawableResource(String resName, int defaultValue) {
        return getResource(TYPE_DRAWABLE, resName, defaultValue);
    }

    /**
     * Tables are cached by type string, so reflection over an R class happens at most once per
     * type for the life of the instance.
     */
    private TypedResourcesManager getTypedResourcesManager(String type) {
        if (mTypedResourcesManagers == null) {
            mTypedResourcesManagers = new HashMap<>();
        }
        TypedResourcesManager manager = mTypedResourcesManagers.get(type);
        if (manager == null) {
            manager = new TypedResourcesManager(mClassPrefix, type);
            mTypedResourcesManagers.put(type, manager);
        }
        return manager;
    }

    private static class TypedResourcesManager {

        private HashMap<String, Integer> mMappedResources;

        /**
         * If the class is missing, the stack trace is printed and the table stays null, so every
         * later get returns its default.
         */
        TypedResourcesManager(String classPrefix, String type) {
            try {
                loadFields(Class.forName(classPrefix + type));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the mapped id, or defaultValue when name is null, no fields were loaded, or the
         * name is absent.
         */
        int get(String name, int defaultValue) {
            if (name != null && mMappedResources != null) {
                Integer value = mMappedResources.get(name);
                if (value != null) {
                    defaultValue = value;
                }
            }
            return defaultValue;
        }

        private void loadFields(Class<?> cls) {
            Field[] fields = cls.getDeclaredFields();
            if (fields != null) {
                for (Field field : fields) {
                    if (field.getType() == int.class) {
                        int modifiers = field.getModifiers();
                        // Only public static int fields are kept; instance ints and non-public
                        // ints are skipped.
                        if (((modifiers & Modifier.PUBLIC) == 0) || ((modifiers & Modifier.STATIC) == 0)) {
                            continue;
                        }
                        // The map is created on the first matching field, so a class with none
                        // leaves it null.
                        if (mMappedResources == null) {
                            mMappedResources = new HashMap<>();
                        }
                        try {
                            // getInt(null) reads the static value; an argument or access failure
                            // drops only that field.
                            mMappedResources.put(field.getName(), field.getInt(null));
                        } catch (IllegalArgumentException ignore) {
                        } catch (IllegalAccessException ignore) {
                        }
                    }
                }
            }
        }
    }
}

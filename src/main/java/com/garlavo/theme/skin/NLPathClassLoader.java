/*
 * Swaps view class names at load time. A single shared PathClassLoader looks each requested name
 * up in a map of replacement names. It then asks its parent to load either the replacement or,
 * when the name has no entry, the name as asked. The map and the parent are fixed by the first
 * getInstance call.
 */
package com.garlavo.theme.skin;

import java.util.HashMap;

import dalvik.system.PathClassLoader;

/**
 * Loads the NL view named in the map in place of the android view it stands for, e.g.
 * com.garlavo.theme.nlviews.widget.NLButton for android.widget.Button; every class is loaded by
 * the parent.
 */
public class NLPathClassLoader extends PathClassLoader {

    /**
     * Shared by every getInstance call; it is set once under the class lock and never cleared.
     */
    private static NLPathClassLoader sInstance;

    /** android view class name to NL view class name */
    private HashMap<String, String> mViewsMap;

    private NLPathClassLoader(String apkPath, ClassLoader parent, HashMap<String, String> map) {
        super(apkPath, parent);
        mViewsMap = map;
    }

    /**
     * Built once; later calls return the same loader. A PathClassLoader optimises into the
     * system's dex cache, so dexOutputPath is not used.
     */
    public static synchronized ClassLoader getInstance(String apkPath, String dexOutputPath, ClassLoader parent,
            HashMap<String, String> map) {
        // Only the first call's apkPath, parent and map take effect; later calls get the same
        // loader and their arguments are ignored.
        if (sInstance == null) {
            sInstance = new NLPathClassLoader(apkPath, parent, map);
        }
        return sInstance;
    }

    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        // A null map, or a name with no entry, leaves the name unchanged; for example, a class
        // missing from the map is loaded under its own name.
        String nlName = mViewsMap == null ? null : mViewsMap.get(className);
        // If the parent cannot find the name, mapped or not, its ClassNotFoundException reaches
        // the caller unchanged.
        return getParent().loadClass(nlName == null ? className : nlName);
    }
}

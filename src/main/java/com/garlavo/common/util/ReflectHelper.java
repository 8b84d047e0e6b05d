/*
 * Loads classes by fully qualified name, then checks them or creates instances of them as
 * support-library Fragments. Each reflective failure is turned into an IllegalStateException.
 */
package com.garlavo.common.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ReflectHelper {

    private ReflectHelper() {
    }


    /**
     * An unknown class name throws rather than returning false.
     */
    public static boolean isFragment(String cls) {
        try {
            Class<?> target = Class.forName(cls);
            Class<?> fragment = Fragment.class;
            return fragment.isAssignableFrom(target);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Fragment createFragment(String cls, Bundle args) {
        Fragment fragment;
        Class<?> clazz;
        Class<?> targetClazz = Fragment.class;
        try {
            clazz = Class.forName(cls);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }

        if (!targetClazz.isAssignableFrom(clazz)) {
            throw new IllegalStateException("Class is not a Fragment: " + cls);
        }

        try {
            // newInstance needs an accessible no-argument constructor. If that constructor is
            // missing or throws, the failure surfaces as an IllegalStateException wrapping the
            // cause.
            fragment = (Fragment) clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Failed to create Fragment.", e);
        }

        // With null args the fragment gets no arguments, so getArguments() returns null inside it.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }


}

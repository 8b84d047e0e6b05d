/*
 * Scans every class name in the app's own dex file and caches a static map from framework view
 * class names to this package's NL replacement classes. getViewsMap builds the map on demand
 * through initNlViewsMap, which passes each dex entry to parser for filtering and renaming into
 * the shared sMap.
 */
package com.garlavo.theme.nlviews;

import android.content.Context;

import com.garlavo.theme.nlviews.tools.NLReadableView;

import dalvik.system.DexFile;

import java.util.Enumeration;
import java.util.HashMap;

public class ViewsReader {
    private static HashMap<String, String> sMap;

    private final static String S_PACKAGE_NAME = ViewsReader.class.getPackage().getName();
    private final static String S_PACKAGE_NAME_EXCEPT = NLReadableView.class.getPackage().getName();
    private static final String S_NLVIEWS_HEADER = ".NL";
    private static final String S_ANDROID_VIEW_PACKAGE = "android";

    /**
     * @param context app context
     * @return map from android view class name to its NL view class name
     */
    public static HashMap<String, String> getViewsMap(Context context) {
        // An empty map counts as unbuilt, so if a scan finds no NL classes, every call scans the
        // dex file again.
        if (sMap == null || sMap.size() <= 0) {
            initNlViewsMap(context);
        }
        return sMap;
    }

    private static void initNlViewsMap(Context context) {
        try {
            // The map is replaced before scanning, and any exception below ends the scan, leaving
            // sMap with only the entries added up to that point.
            sMap = new HashMap<String, String>();
            // sourceDir is the installed APK path, which DexFile opens to enumerate the class
            // names it contains.
            String sourceDir = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
            DexFile dx = new DexFile(sourceDir);
            Enumeration<String> enumeration = dx.entries();
            while (enumeration.hasMoreElements()) {
                parser(enumeration.nextElement());
            }
        } catch (Exception e) {
        }
    }

    private static void parser(String entryName) {
        if (entryName == null || entryName.trim().length() <= 0) {
            return;
        }
        // The tools package also starts with S_PACKAGE_NAME, so this exclusion must run before the
        // prefix match below.
        if (entryName.startsWith(S_PACKAGE_NAME_EXCEPT)) {
            return;
        }
        // e.g. <package>.widget.NLButton is registered under android.widget.Button
        if (entryName.startsWith(S_PACKAGE_NAME)) {
            // String.replace rewrites every occurrence, not just the prefix; names that still
            // contain no ".NL" after the rewrite are not mapped.
            String TempName = entryName.replace(S_PACKAGE_NAME, S_ANDROID_VIEW_PACKAGE);
            if (TempName.contains(S_NLVIEWS_HEADER)) {
                TempName = TempName.replace(S_NLVIEWS_HEADER, ".");
                sMap.put(TempName, entryName);
            }
        }
    }
}

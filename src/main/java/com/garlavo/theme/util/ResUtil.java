/*
 * Holds two pieces of static state for the skin system: a set of resource keys built from a
 * directory tree, and a weak-reference cache of drawables loaded from files. resetResourceSet
 * (called through initData or cleanData) must run before uploadResources, which adds one key per
 * file, and isContainsResource answers lookups against that set. getDrawableFromStorage checks the
 * cache before parsing XML or decoding an image, and stores each new result's ConstantState. The
 * remaining methods map attribute values and resource ids to names, types and Res objects.
 */
package com.garlavo.theme.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.util.AttributeSet;

import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;
import com.garlavo.theme.skin.bean.SkinFile;
import com.garlavo.theme.skin.util.ColorUtil;
import com.garlavo.theme.skin.util.DrawableUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;

/**
 * 用户处理资源文件的实用工具类.
 */
public class ResUtil {
    private static final String S_TYPE_DRAWABLE = "drawable";
    private static final String S_TYPE_COLOR = "color";

    public static boolean isContainsResource(String key) {
        // Returns false for a null key and also while the set has not been created.
        return key != null && sSkinResource != null ? sSkinResource.contains(key) : false;
    }

    private static HashSet<String> sSkinResource;


    public static void uploadResources(File file, String key) {
        if (file == null || !file.exists())
            return;

        // A null or empty key means the tree root, so keys start with the separator: a folder
        // color holding an entry red yields "/color/red", each part being what
        // getFileNameNoExtrnal returns.
        String absKey = (key == null || key.length() <= 0) ? "" : key;

        if (file.isFile()) {
            // A plain file given directly is stored under its own name appended to the key.
            sSkinResource.add(absKey + File.separator + ThemeFileUtil.getFileNameNoExtrnal(file));
        } else {
            File[] subs = file.listFiles();
            for (File sub : subs) {

                String name = ThemeFileUtil.getFileNameNoExtrnal(sub);
                String newKey = absKey + File.separator + name;
                if (sub.isFile()) {
                    sSkinResource.add(newKey);
                } else {
                    uploadResources(sub, newKey);
                }
            }
        }
    }

    public static void resetResourceSet() {
        // Creates the set on first use and clears it afterwards, so the same instance stays
        // shared.
        if (sSkinResource == null)
            sSkinResource = new HashSet<>();
        else
            sSkinResource.clear();

    }

    public static void cleanData() {
        ResUtil.resetResourceSet();
        ColorUtil.resetColorUtil();
    }

    public static void initData() {
        ResUtil.resetResourceSet();
    }

    private static final Object sLock = new Object();
    /**
     * Cache of drawable constant states loaded from storage. The keys are the
     * hash of the file's absolute path shifted into the upper 32 bits. The
     * values are corresponding constant state weak references.
     */
    private static final LongSparseArray<WeakReference<Drawable.ConstantState>> sDrawableCache = new LongSparseArray<>();


    public static void clearDrawableCache() {
        // Nulls the entries whose state is still alive and leaves the array size unchanged;
        // getCachedDrawable treats a null entry as a miss.
        int length = sDrawableCache.size();
        for (int i = 0; i < length; i++) {
            WeakReference<Drawable.ConstantState> ref = sDrawableCache.valueAt(i);
            if (ref != null && ref.get() != null) {
                sDrawableCache.setValueAt(i, null);
            }
        }
    }

    private static Drawable getCachedDrawable(Resources resources, long key) {
        synchronized (sLock) {
            // Reads and writes here and in putInCache hold sLock.
            final WeakReference<Drawable.ConstantState> wr = sDrawableCache.get(key);
            if (wr != null) { // we have the key
                final Drawable.ConstantState entry = wr.get();
                if (entry != null) {
                    // Each hit builds a new Drawable from the shared ConstantState, so callers get
                    // separate drawables over the same state.
                    return entry.newDrawable(resources);
                } else { // our entry has been purged
                    // The state was garbage-collected, so the dead reference is removed and the
                    // next load stores a fresh one.
                    sDrawableCache.delete(key);
                }
            }
        }
        return null;
    }

    public static Drawable getDrawableFromStorage(Context context, String path, Res res) {
        return getDrawableFromStorage(context, new SkinFile(path), res);
    }


    private static long getKey(File file) {
        // The 32-bit path hash moves into the high half: hash 5 becomes 5 << 32 = 21474836480. A
        // null file maps to key 0.
        return file != null ? (long) file.getAbsolutePath().hashCode() << 32 : 0;
    }

    public static Drawable getDrawableFromStorage(Context context, SkinFile file, Res res) {
        if (context == null)
            return null;
        Drawable drawable = null;
        final long key = getKey(file);
        // The cache is checked before the existence check, so a cached drawable is returned even
        // if the file has since been removed.
        drawable = getCachedDrawable(context.getResources(), key);
        if (drawable != null) {
            return drawable;
        }

        if (file == null || !file.exists())
            return null;

        // Files ending in .xml are parsed as drawable XML; anything else is decoded as an image,
        // where an exception is printed and leaves the result null.
        if (file.getPath().endsWith(".xml")) {
            drawable = DrawableUtil.getDrawableFromXml(context, file);
        } else if (file != null && file.exists()) {
            try {
                drawable = DrawableUtil.decodeDrawableFromFile(context, file, res);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (drawable != null) {
            // Only the ConstantState is cached, and only weakly, so an entry can disappear once
            // its state is collected.
            putInCache(key, drawable.getConstantState());
        }
        return drawable;
    }

    private static void putInCache(long key, Drawable.ConstantState cs) {
        synchronized (sLock) {
            sDrawableCache.put(key, new WeakReference<>(cs));
        }
    }


    public static int getResourceId(AttributeSet attrs, String attrName) {
        if (attrs == null || attrName == null)
            return 0;
        // Reads the attribute from the Android namespace; 0 means it is absent or not a resource
        // reference.
        return attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", attrName, 0);
    }

    public static Res getIdResource(Resources resources, int id) {
        if (resources == null || id == 0)
            return null;
        // For an unknown id, getResourceEntryName and getResourceTypeName throw
        // Resources.NotFoundException.
        String name = resources.getResourceEntryName(id);
        String type = resources.getResourceTypeName(id);
        // Types other than drawable and color give a null ResType, which is still passed to
        // Res.obtain.
        ResType resType = getType(type);
        return Res.obtain(resType, name, id);
    }

    private static ResType getType(String type) {
        if (S_TYPE_DRAWABLE.equals(type)) {
            return ResType.drawable;
        } else if (S_TYPE_COLOR.equals(type)) {
            return ResType.color;
        }
        return null;
    }

    public static int getIdUseName(Context context, String type, String name, String pkg) {
        if (context == null || type == null || name == null || pkg == null)
            return 0;
        // getIdentifier returns 0 when no such resource exists, the same value returned here for a
        // null argument.
        return context.getResources().getIdentifier(name, type, pkg);
    }
}

/*
 * Builds NLColorStateList objects from skin XML files named <resName>.xml in the color-state-list
 * storage directory, to be used in place of app colors when the skin module is on.
 * getColorStateList(id) maps a resource id to its color name, while getColorStateList(name) checks
 * a weak-reference cache before parsing the file with XmlParser and resolving each item's color
 * and states in buildColorStateList. The directory is kept in a static field after the first
 * non-null lookup, and the cache is guarded by S_SYNC_OBJ. ColorUtil.initColors clears the cache
 * when skin colors are reloaded.
 */
package com.garlavo.theme.skin.util;

import android.content.Context;
import android.util.SparseArray;

import com.garlavo.theme.parser.XmlParser;
import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;
import com.garlavo.theme.skin.bean.Selector;
import com.garlavo.theme.skin.bean.StateListItem;
import com.garlavo.theme.skin.bean.StatesParam;
import com.garlavo.theme.skin.widget.NLColorStateList;
import com.garlavo.theme.util.ResUtil;
import com.garlavo.theme.util.ThemeFileUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class ColorStateListUtil
{
    private static final String S_ELEMENTNAMELIMIT = "item";
    
    private static final String S_ATTRNAMELIMIT = "android:color";
    
    private static final String S_FILE_END = ".xml";
    
    /**
     * Storage directory, set once by the first non-null lookup and then reused for the life of the
     * process.
     */
    private static File sColorSListPat;
    
    /**
     * Parser setup that reads the android:color attribute of each item element.
     */
    private static final XmlParser.XmlParserBuilder S_COLOR_STATE_LIST_BUILDER = new XmlParser.XmlParserBuilder(S_ELEMENTNAMELIMIT,S_ATTRNAMELIMIT);
    
    private static final Object S_SYNC_OBJ = new Object();
    
    /**
     * Keyed by resName.hashCode() (0 for null); weak values let lists that are no longer used be
     * collected.
     */
    private static final SparseArray<WeakReference<NLColorStateList>> mColorStateListCache = new SparseArray<WeakReference<NLColorStateList>>(); 
    
    /**
     * True only when the storage path is an existing directory and <dir>/<resName>.xml is an
     * existing regular file, for example btn_text resolves to <dir>/btn_text.xml.
     */
    public static boolean isHadColorSList(Context context, String resName)
    {
        File path = getColorSListPath(context);
        if (path == null || !path.exists() || path.isFile())
        {
            return false;
        }
        String UriStr = getFullPath(path, resName);
        if (UriStr == null || UriStr.trim().length() <= 0)
        {
            return false;
        }
        else
        {
            File file = new File(UriStr);
            if (file == null || !file.exists() || !file.isFile())
            {
                return false;
            }
            return true;
        }

    }

    private static File getColorSListPath(Context context)
    {
        // A null result is not stored, so the lookup is retried on the next call.
        if (sColorSListPat == null)
        {
            sColorSListPat = ThemeFileUtil.getColorSListStorage(context);
        }
        return sColorSListPat;
    }
    
    private static String getFullPath(File parent, String fileName)
    {
        if (parent == null || !parent.exists() || fileName == null)
        {
            return null;
        }
        // Joins the directory, a separator, the name and ".xml"; the name is used as given, with
        // no check on its characters.
        return new StringBuffer().append(parent.getPath()).append(File.separator).append(fileName).append(S_FILE_END).toString();
    }
    
    public static NLColorStateList getColorStateList(Context context, int id)
    {
        NLColorStateList colorStateList = null;
        // With the skin module off this always returns null, and callers fall back to their own
        // colors.
        if (SkinManager.isUseSkinModule())
        {
            Res colorRes = ResUtil.getIdResource(context.getResources(), id);
            if (colorRes != null && ResType.color == colorRes.getType())
            {
                String colorName = colorRes.getName();
                // The Res is recycled as soon as its name has been read, and on the non-color
                // branch as well, so it is released on every path where it was obtained.
                colorRes.recycle();
                if (ColorStateListUtil.isHadColorSList(context, colorName))
                {
                    colorStateList = ColorStateListUtil.getColorStateList(
                            context, colorName);
                }
            }
            else if (colorRes != null)
            {
                colorRes.recycle();
            }
        }
        return colorStateList;
    }

    /**
     * 获取ColorStateList
     */
    public static NLColorStateList getColorStateList(Context context, String resName)
    {
        // A cache hit skips all file access. On a miss the file is parsed, and the result, even a
        // null one, is cached under the same key.
        NLColorStateList colorStateList = getCachedColorStateList(getKey(resName));
        if(colorStateList == null)
        {
            File path = getColorSListPath(context);
            if (path == null || !path.exists())
            {
                return null;
            }
            String UriStr = getFullPath(path, resName);
            if (UriStr == null || UriStr.trim().length() <= 0)
            {
                return null;
            }
            else
            {
                File file = new File(UriStr);
                // Unlike isHadColorSList, this check only requires that the path exists.
                if (file == null || !file.exists())
                {
                    return null;
                }
                colorStateList = buildColorStateList(context, XmlParser.parser(file, S_COLOR_STATE_LIST_BUILDER));
                putCachedNLColorStateList(getKey(resName), colorStateList);
            }
        }
        return colorStateList;
    }

    private static NLColorStateList buildColorStateList(Context context,
            Selector selector)
    {
        NLColorStateList cacheList = null;
        // Each item becomes one state set and one color at the same index. With no items the
        // method returns null.
        StateListItem[] items = selector.getItems();
        int count = items.length;
        if (count > 0)
        {
            int[][] stateSets = new int[count][];
            int[] colors = new int[count];
            int color;
            for (int i = 0; i < count; i++)
            {
                StateListItem item = items[i];
                String colorName = item.getDrawableName();
                String colorResName = ColorUtil.coverToResName(colorName);
                // Colors are resolved in this order: a "#" literal, an "@android:color/" system
                // resource, a skin color from ColorUtil, then an app color resource by name. A
                // name that matches no resource is skipped.
                if (colorName.startsWith(ColorUtil.S_COLOR_HEADER))
                {
                    color = ColorUtil.converHexInt(colorName);
                }
                else if (colorName.startsWith(ColorUtil.S_COLOR_HEADER_ID_ANDROID))
                {// 导入了R文件
                    int colorId = ResUtil.getIdUseName(context,
                            ResType.color.toString(), colorResName, ColorUtil.S_PACKAGENAME_DEFAULT);
                    if (colorId == 0)
                    {
                        continue;
                    }
                    else
                    {
                        color = context.getResources().getColor(colorId);
                    }
                }
                else if (ColorUtil.isHadColor(colorResName))
                {
                    color = ColorUtil.getSkinColor(colorResName);
                }
                else
                {
                    int colorId = ResUtil.getIdUseName(context,
                            ResType.color.toString(), colorResName, context.getPackageName());
                    if (colorId == 0)
                    {
                        continue;
                    }
                    else
                    {
                        color = context.getResources().getColor(colorId);
                    }
                }
                colors[i] = color;
                StatesParam[] statePs = item.getStates();
                int[] states = new int[statePs.length];
                // Each state name maps to an attribute id through DrawableUtil.S_STATES_MAP. A
                // switcher of "true" keeps the id positive, and any other value negates it, so the
                // state must be absent. For example, a pressed state with switcher "false" gives
                // -id. An unknown state name leaves 0 at that position.
                for (int j = 0; j < statePs.length; j++)
                {
                    int swi = 0;
                    Integer state = DrawableUtil.S_STATES_MAP.get(statePs[j].getState());
                    try
                    {
                        swi = Boolean.valueOf(statePs[j].getSwitcher())  ? 1
                                : 0;
                    }
                    catch (Exception e)
                    {
                        
                    }
                    if(state != null)
                    {
                        states[j] = swi == 1 ?  state.intValue() : -state.intValue();
                    }
                }
                stateSets[i] = states;
            }

            cacheList = new NLColorStateList(stateSets, colors);

        }
        return cacheList;
    }
    
    
    private static NLColorStateList getCachedColorStateList(int key)
    {
        // Shares its lock with the put and clear methods, so cache reads and writes never overlap.
        synchronized (S_SYNC_OBJ)
        {
            NLColorStateList colorStateList = null;
            WeakReference<NLColorStateList> wf = mColorStateListCache.get(key);
            if(wf != null && (colorStateList = wf.get()) != null)
            {
                return colorStateList;
            }
            else if(wf != null)
            {
                // Removes an entry whose list was already collected, so a dead reference is not
                // looked up again.
                mColorStateListCache.delete(key);
            }
            return null;
        }
    }
    
    private static void putCachedNLColorStateList(int key, NLColorStateList colorStateList)
    {
        synchronized (S_SYNC_OBJ)
        {
            mColorStateListCache.put(key, new WeakReference<NLColorStateList>(colorStateList));
        }
    }
    
    /**
     * Drops every cached list so the next lookups rebuild them from the files.
     */
    public static void clear()
    {
        synchronized (S_SYNC_OBJ)
        {
            mColorStateListCache.clear();
        }
    }
    
    private static int getKey(String resName)
    {
        return resName == null ? 0 : resName.hashCode();
    }
}

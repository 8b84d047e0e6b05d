/*
 * Loads skin color XML files from the color storage directory into a static map from color name to
 * ARGB int, resolving literal, system and app-resource references. getSkinColor and
 * ColorStateListUtil read this map to override app colors by name. initColors first clears
 * ColorStateListUtil's cache and then parses, so state lists are rebuilt against the new colors.
 */
package com.garlavo.theme.skin.util;

import android.content.Context;
import android.graphics.Color;

import com.garlavo.theme.parser.XmlParser;
import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.interfaces.EveryFileListener;
import com.garlavo.theme.util.ResUtil;
import com.garlavo.theme.util.ThemeFileUtil;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;

public class ColorUtil
{
    public static final String S_COLORFILTER_NAME = "color";
    
    public static final String S_COLORFILTER_ATTR = "name";
    
    public static final String S_COLOR_HEADER = "#";
    
    public static final String S_COLOR_HEADER_ID = "@color/";
    
    public static final String S_COLOR_HEADER_ID_ANDROID = "@android:color/";
    
    public static final String S_PACKAGENAME_DEFAULT = "android";
    
    public static final int S_COLOR_DEFAULT = 0xFF000000;
    
    public static final int S_HEX = 16;
    
    /**
     * Null until a parse produces entries; resetColorUtil sets it back to null.
     */
    private static HashMap<String, Integer> sColorMap;
    
    public static boolean isHadColor(String colorName)
    {
        return colorName == null || sColorMap == null ? false : sColorMap.containsKey(colorName);
    }
    
    public static int getSkinColor(String colorName)
    {
        // Callers check isHadColor first. S_COLOR_DEFAULT (opaque black) is returned only when the
        // name or the map is null.
        return colorName == null ||  sColorMap == null ? S_COLOR_DEFAULT : sColorMap.get(colorName);
    }
    
    public static int getSkinColor(Context context, int id)
    {
        String name;
        int color;
        Res colorRes = ResUtil.getIdResource(context.getResources(), id);
        if(colorRes != null)
        {
            name = colorRes.getName();
            // A skin color with the same resource name takes precedence over the app's own color
            // for that id.
            color =  isHadColor(name) ? getSkinColor(name) : context.getResources().getColor(id);
        }
        else
        {
            color = context.getResources().getColor(id);
        }
        if(colorRes != null)
        {
            colorRes.recycle();
        }
        return color;
    }
    
    public static void initColors(Context context, SkinInfo skin)
    {
        ColorStateListUtil.clear();
        // The skin argument is not read; colors always come from the shared color storage
        // directory.
        parser(context, ThemeFileUtil.getColorStorage(context));
    }
    
    private static void parser(Context context, final File colorPath)
    {
        if(colorPath == null)
        {
            return;
        }
        final HashMap<String, String> map = new HashMap<String, String>();
        ThemeFileUtil.everyFileIn(colorPath, getCompartor(), new EveryFileListener()
        {
            
            @Override
            public boolean everyFileIn(File file)
            {
                // A subdirectory is entered only when its name equals the root's name; every other
                // file is parsed into the name-to-raw-value map.
                if(file.isDirectory())
                {
                    // 只进入与颜色根目录同名的目录
                    return file.getName().equals(colorPath.getName()) ? true : false;
                }
                else
                {
                    XmlParser.parser(file, S_COLORFILTER_NAME, S_COLORFILTER_ATTR, map);
                }
                return true;
            }
        });
        converMap(context, map);
    }
    
    /**
     * Orders files by name length, shortest first, with nulls last; for example a.xml comes before
     * colors.xml, and names of equal length compare as equal.
     */
    private static Comparator<File> getCompartor()
    {
        return new Comparator<File>()
        {
            /*
             * (non-Javadoc)
             * @see java.util.Comparator#compare(java.lang.Object,
             * java.lang.Object)
             */
            @Override
            public int compare(File f1, File f2)
            {
                int result = 0;
                if (f1 != null || f2 != null)
                {
                    if (f1 == null)
                    {
                        result = 1;
                    }
                    else if (f2 == null)
                    {
                        result = -1;
                    }
                    else if (f1.getName().length() < f2.getName().length())
                    {
                        result = -1;
                    }
                    else if (f1.getName().length() > f2.getName().length())
                    {
                        result = 1;
                    }
                    else
                    {
                        result = 0;
                    }
                }
                return result;
            }

        };
    }
    
    private static void converMap(Context context, HashMap<String, String> sourceMap)
    {
        // An empty parse leaves sColorMap as it was. Otherwise the map is cleared and filled in
        // two passes.
        if(sourceMap != null && sourceMap.size() > 0)
        {
            initMap();
            // First pass: "#" literals and "@android:color/" system colors. System names that
            // don't resolve are dropped.
            for(String key : sourceMap.keySet())
            {
                String colorStr = sourceMap.get(key);
                if(colorStr.startsWith(S_COLOR_HEADER))
                {// START：'#',转换成int值
                    sColorMap.put(key, converHexInt(colorStr));
                    
                }
                else if(colorStr.startsWith(S_COLOR_HEADER_ID_ANDROID))
                {// START：'@android:color/',在android系统中搜索是否有R文件
                    String resName = coverToResName(colorStr);
                    int colorId = ResUtil.getIdUseName(context, ResType.color.toString(), resName, S_PACKAGENAME_DEFAULT);
                    if(colorId != 0)
                    {
                        int color = context.getResources().getColor(colorId);
                        sColorMap.put(key, color);
                    }
                }
            }
            // Second pass: "@color/" references, resolved against app resources, or else against
            // entries already in sColorMap. For example, text_main = "@color/primary" with primary
            // = "#FF0000" and no app resource named primary gives text_main 0xFFFF0000. The
            // variable colorId holds a color value from here on.
            for(String key : sourceMap.keySet())
            {
                String colorStr = sourceMap.get(key);
                if(colorStr.startsWith(S_COLOR_HEADER_ID))
                {// START：使用R文件进行进行搜索'@color/'在本地R文件中搜索，不行再在NL Map中搜索。
                    String resName = coverToResName(colorStr);
                    int colorId = ResUtil.getIdUseName(context, "color", resName, context.getPackageName());
                    if(colorId == 0)
                    {
                        if(sColorMap != null && sColorMap.containsKey(resName))
                        {
                            colorId = sColorMap.get(resName);
                        }
                        else
                        {
                            continue;
                        }
                    }
                    else
                    {
                        // An app resource is passed through getSkinColor, so a skin override of
                        // that resource name wins.
                        colorId = getSkinColor(context, colorId);
                    }
                    sColorMap.put(key, colorId);
                }
            }
        }
    }
    
    public static String coverToResName(String colorStr)
    {
        if(colorStr != null)
        {
            if(colorStr.startsWith(S_COLOR_HEADER_ID))
            {
                // Strips the prefix, so "@color/primary" becomes "primary"; a string with neither
                // prefix, or null, comes back unchanged.
                return colorStr.replace(S_COLOR_HEADER_ID, "");
            }
            else if(colorStr.startsWith(S_COLOR_HEADER_ID_ANDROID))
            {
                return colorStr.replace(S_COLOR_HEADER_ID_ANDROID, "");
            }
        }
        return colorStr;
    }
    
    /** 
     * 转换成容器
     */
    private static void initMap()
    {
        // Reuses the existing map object after clearing it, rather than allocating a new one.
        if(sColorMap == null)
        {
            sColorMap = new HashMap<String, Integer>();
        }
        else
        {
            sColorMap.clear();
        }
    }
    
    /**
     * 清空颜色表
     */
    public static void resetColorUtil()
    {
        if(sColorMap!=null)
        {
            sColorMap = null;
        }
    }
    
    
    public static int converHexInt(String hex)
    {
        // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException
        // otherwise. For example, "#FF0000" gives 0xFFFF0000. Short #RGB and #ARGB forms are
        // first expanded by doubling each digit.
        if(hex.length() == 4 || hex.length() == 5)
        {
            StringBuilder sb = new StringBuilder(S_COLOR_HEADER);
            // For example "#F0A" becomes "#FF00AA", which parses to 0xFFFF00AA, and "#8F0A"
            // becomes "#88FF00AA".
            for(int i = 1; i < hex.length(); i++)
            {
                sb.append(hex.charAt(i)).append(hex.charAt(i));
            }
            hex = sb.toString();
        }
        return Color.parseColor(hex);
    }
    
}

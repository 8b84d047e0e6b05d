/*
 * Swaps an app's PathClassLoader for an NLPathClassLoader built from the app's own APK path, a
 * private dex output directory and the view map read by ViewsReader. Any other loader, or a
 * missing context, is returned unchanged.
 */
package com.garlavo.theme.skin.util;

import android.content.Context;
import android.os.Environment;

import com.garlavo.theme.nlviews.ViewsReader;
import com.garlavo.theme.skin.NLPathClassLoader;

import dalvik.system.PathClassLoader;

public class ClassLoaderHelper
{
    /**
     * 获得新的ClassLoader
     * 
     * @param context
     *            上下文
     * @return 新的ClassLoader 或者 老的ClassLoader
     */
    public static ClassLoader coverToNlClassLoader(Context context,
            ClassLoader oldClassloader)
    {
        // Only a PathClassLoader is replaced; a null context or loader, or any other loader type,
        // comes back as given.
        if (context == null || oldClassloader == null
                || !(oldClassloader instanceof PathClassLoader))
        {
            return oldClassloader;
        }
        ClassLoader classLoader = null;
        String apkPas = context.getPackageResourcePath();
        // Optimized dex files go to the app's private "dex" directory, which getDir creates if
        // needed.
        String m_szDexOutputPath = context.getDir("dex", Context.MODE_PRIVATE)
                .getAbsolutePath();// 目前设定默认的路径是应用的私有目录
        if (apkPas != null && m_szDexOutputPath != null)
        {
            // The old loader is passed in as the parent of the new one.
            classLoader = NLPathClassLoader.getInstance(apkPas,
                    m_szDexOutputPath, oldClassloader,
                    ViewsReader.getViewsMap(context));
        }
        else
        {
            classLoader = oldClassloader;
        }
        return classLoader;
    }

}

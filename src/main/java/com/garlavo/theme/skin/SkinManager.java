/*
 * Keeps the app-wide skin state in static fields and works only after initSkinModule has stored
 * the Application, since every preference and file lookup goes through it. Two private preference
 * files hold the on/off flag and the saved current SkinInfo; both values are read lazily and
 * cached in static fields. Switching a skin on or saving one runs initCurrentSkin, which checks
 * the install directory, resets resources, optionally verifies MD5 and loads drawables and colors.
 * The refreshViews overloads then push the change to the screen, either through an activity's own
 * refresh or by walking its view tree.
 */
package com.garlavo.theme.skin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.garlavo.theme.nlviews.tools.actions.NLActionRefresh;
import com.garlavo.theme.parser.SharedPreferencesParser;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.bean.SkinManagerBuilder;
import com.garlavo.theme.skin.exception.MD5NotMatchingException;
import com.garlavo.theme.skin.exception.SkinNotFoundException;
import com.garlavo.theme.skin.interfaces.SkinModuleActivitySupport;
import com.garlavo.theme.skin.interfaces.SkinModuleAppSupport;
import com.garlavo.theme.skin.util.ColorUtil;
import com.garlavo.theme.skin.util.ViewUtil;
import com.garlavo.theme.util.MD5Util;
import com.garlavo.theme.util.ResUtil;
import com.garlavo.theme.util.ThemeFileUtil;
import com.garlavo.theme.util.ThemeLog;

import java.io.File;

/**
 * SkinManager
 *
 */
public class SkinManager {
    /** skinmanager tag */
    private static final String S_SKINMANAGER_TAG = "SkinManager";

    /** s_current */
    private static SkinInfo sCurrentSkin;

    /**
     * Name of the preference file that stores only the on/off flag; the current SkinInfo goes to a
     * separate file so the two never share keys.
     */
    private static final String S_SHAREPRE_NAME_SKIN_MAIN = "S_SHAREPRE_NAME_SKIN_MAIN";

    /** obj */
    private static final String S_SHAREPRE_NAME_OBJ_SAVER = "S_SHAREPRE_NAME_OBJ_SAVER";

    /** skin */
    private static final String S_SHAREPRE_KEY_SKIN_IF_USE = "IF_USE_SKIN";

    /** use_module */
    private static Boolean sIsUseSkinModule;

    /** application */
    private static Application sApplication;

    /** builder */
    private static SkinManagerBuilder sSkinManagerBuilder;

    /**
     * NonApp.
     *
     * @param paramApp Application
     */
    public static void initSkinModule(Application paramApp) {
        // Only an Application that implements SkinModuleAppSupport is accepted; anything else,
        // including null, stops startup with a RuntimeException.
        if (paramApp == null || (!(paramApp instanceof SkinModuleAppSupport))) {
            throw new RuntimeException("Application must be a subclass of SkinModuleAppSupport!!!");
        }

        sApplication = paramApp;
        log("Init Skin module with SkinManagerBuilder:Application[" + paramApp + "] SkinManagerBuilder["
                + sSkinManagerBuilder + "]");
        log("isUseSkinModule:" + sIsUseSkinModule);
    }

    /**
     * NonApp.
     *
     * @param paramApp Application
     * @param paramSkinManagerBuilder SkinManagerBuilder
     */
    public static void initSkinModule(Application paramApp, SkinManagerBuilder paramSkinManagerBuilder) {
        // The builder is stored before the one-argument overload runs, so that overload's log line
        // already shows it.
        sSkinManagerBuilder = paramSkinManagerBuilder;
        // then apply the builder's logging setting
        if (sSkinManagerBuilder != null) {
            // Logging is switched before initSkinModule(paramApp) so the init log lines obey the
            // builder's setting.
            ThemeLog.setNeedLog(sSkinManagerBuilder.isNeedLog());
        }
        initSkinModule(paramApp);
    }

    /**
     * NonApp.
     *
     * @param text String
     */
    private static void log(String text) {
        ThemeLog.i(S_SKINMANAGER_TAG, text);
    }

    /**
     * May be NULL when SkinModule was initialised without a builder.
     *
     * @return SkinManagerBuilder
     */
    public static SkinManagerBuilder getSkinManagerBuilder() {
        return sSkinManagerBuilder;
    }

    /**
     * NonApp.
     *
     * @param paramString String
     * @return String
     */
    public static String getResourceFullPath(String paramString) {
        log("getResourceFullPath:" + paramString);
        File file = ThemeFileUtil.getSkinInstallStorage(sApplication);
        // Joins the install storage directory and the name, so a storage of /s/skin and "a.png"
        // give "/s/skin/a.png"; null when no storage directory is known.
        return file == null ? null : file + File.separator + paramString;
    }

    /**
     * NonApp.
     *
     * @return SkinInfo
     */
    public static SkinInfo getCurrentSkin() {
        // Loaded once from the object-saver preferences and then served from the static cache;
        // when the Application is not set yet it returns null without caching, so a later call
        // tries again.
        if (sCurrentSkin == null) {
            SharedPreferences sp = getObjSaverPreference();
            if (sp == null) {
                return null;
            }
            sCurrentSkin = SharedPreferencesParser.parse(sp, newInstance());
        }
        log("getCurrentSkin:" + sCurrentSkin);
        return sCurrentSkin;
    }

    /**
     * NonApp.
     */
    private static void setCurrentNull() {
        log("setCurrentNull");
        try {
            // saveSkin declares these checked exceptions; any that occur are printed and not
            // rethrown, so deleteInstalledSkin still finishes.
            saveSkin(null);
        } catch (SkinNotFoundException e) {
            e.printStackTrace();
        } catch (MD5NotMatchingException e) {
            e.printStackTrace();
        }
    }

    /**
     * DoNotCallMe.
     *
     * @param sCurrentSkin SkinInfo
     * @throws MD5NotMatchingException
     * @throws SkinNotFoundException
     * @deprecated
     */
    @Deprecated
    public static void saveSkin(SkinInfo sCurrentSkin) throws MD5NotMatchingException, SkinNotFoundException {
        log("saveSkin:" + sCurrentSkin);
        // The skin is persisted before the cache is updated, so if initCurrentSkin later throws,
        // the new skin is already saved and cached.
        SharedPreferencesParser.saveObj(getObjSaverPreference(), sCurrentSkin);
        SkinManager.sCurrentSkin = sCurrentSkin;
        if (SkinManager.sCurrentSkin == null) {
            // A null skin clears the loaded resource data instead of trying to load one.
            ResUtil.cleanData();
        } else {
            initCurrentSkin();
        }
    }

    /**
     * NonApp.
     *
     * @param paramSkinInfo SkinInfo
     * @return boolean
     */
    public static boolean isCurrentSkin(SkinInfo paramSkinInfo) {
        SkinInfo current = getCurrentSkin();
        // Skins match by id only: ids "a" and "a" give true, while a null skin, no current skin or
        // a null id on either side give false.
        if (paramSkinInfo == null || current == null) {
            log("isCurrentSkin:false");
            return false;
        }
        String str1 = paramSkinInfo.getId();
        String str2 = current.getId();
        if (str1 == null || str2 == null) {
            log("isCurrentSkin:false");
            return false;
        }
        boolean result = str1.equals(str2);
        log("isCurrentSkin:" + result);
        return result;
    }

    /**
     * NonApp.
     *
     * @return boolean
     */
    public static boolean isUseSkinModule() {
        // Read once and cached; a missing key counts as false, and with no Application it returns
        // false without caching.
        if (sIsUseSkinModule == null) {
            SharedPreferences sp = getSkinConfigPreference();
            if (sp == null) {
                return false;
            }
            sIsUseSkinModule = Boolean.valueOf(sp.getBoolean(S_SHAREPRE_KEY_SKIN_IF_USE, false));
        }
        return sIsUseSkinModule.booleanValue();
    }

    /**
     * NonApp.
     *
     * @param isUse boolean
     * @return boolean
     */
    public static boolean setUseSkinModule(boolean isUse) {
        try {
            SharedPreferences sp = getSkinConfigPreference();
            if (sp != null) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean(S_SHAREPRE_KEY_SKIN_IF_USE, isUse);
                // commit writes synchronously, so the flag is on disk before the cache and
                // resources change.
                edit.commit();
                sIsUseSkinModule = Boolean.valueOf(isUse);
                if (sIsUseSkinModule.booleanValue()) {
                    ResUtil.initData();
                    // If loading the skin throws, the generic catch below returns false even
                    // though the flag was already committed and cached as on.
                    initCurrentSkin();
                } else {
                    ResUtil.cleanData();
                }
                log("setUseSkinModule:" + isUse);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("setUseSkinModule:Function on error!");
        }
        return false;
    }

    /**
     * NonApp.
     *
     * @param skinInfo SkinInfo
     * @return boolean
     */
    public static boolean isDownloaded(SkinInfo skinInfo) {
        File file = ThemeFileUtil.getSkinZipFile(sApplication, skinInfo);
        // Downloaded means the skin's zip file exists; the install directory is not consulted.
        boolean isDownloaded = (file != null && file.exists());
        log("isDownloaded:Skin[" + skinInfo + "] is[" + isDownloaded + "]");
        return isDownloaded;
    }

    /**
     * NonApp.
     *
     * @param preferenceName String
     * @return SharedPreferences
     */
    private static SharedPreferences getSharedPreferences(String preferenceName) {
        if (sApplication == null) {
            log("getSharedPreferences: NULL!");
            return null;
        }
        SharedPreferences preferences = sApplication.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        log("getSharedPreferences:" + preferences);
        return preferences;
    }

    /**
     * NonApp.
     *
     * @return SharedPreferences
     */
    private static SharedPreferences getSkinConfigPreference() {
        return getSharedPreferences(S_SHAREPRE_NAME_SKIN_MAIN);
    }

    /**
     * NonApp.
     *
     * @return SharedPreferences
     */
    private static SharedPreferences getObjSaverPreference() {
        return getSharedPreferences(S_SHAREPRE_NAME_OBJ_SAVER);
    }

    /**
     * param is must not be NULL.
     *
     * @param skinInfo SkinInfo
     * @return String
     */
    public static String getZipName(SkinInfo skinInfo) {
        // skinInfo is dereferenced directly, so null causes a NullPointerException.
        String result = ThemeFileUtil.getZipName(skinInfo.getLink());
        log("getZipName:Skin[" + skinInfo + "] ZipName:[" + result + "]");
        return result;
    }

    /**
     * NonApp.
     *
     * @return SkinInfo
     */
    private static SkinInfo newInstance() {
        return new SkinInfo();
    }

    /**
     * NonApp.
     *
     * @return boolean
     * @throws MD5NotMatchingException
     * @throws SkinNotFoundException
     */
    public static boolean initCurrentSkin() throws MD5NotMatchingException, SkinNotFoundException {
        // The drawable cache is cleared first, even on the early false return when no skin is
        // saved.
        ResUtil.clearDrawableCache();
        SkinInfo current = getCurrentSkin();
        if (current == null) {
            log("initCurrentSkin:" + current);
            return false;
        }
        // Check If Exist From InstallPath
        File installPath = ThemeFileUtil.getSkinInstallStorage(sApplication);
        // A missing install directory throws SkinNotFoundException before any resources are reset.
        if (installPath == null || (!installPath.exists())) {
            log("initCurrentSkin:SkinNotFoundException");
            throw new SkinNotFoundException(current);
        }
        // Reset Resource
        ResUtil.resetResourceSet();
        // Check MD5
        if (isCheckMd5() && !checkSkinMD5(current)) {
            log("initCurrentSkin:MD5NotMatchingException");
            throw new MD5NotMatchingException(current);
        }
        // Upload Drawable Resource
        ResUtil.uploadResources(new File(installPath.getPath() + File.separator + "drawable"), File.separator
                + "drawable");

        // Colors are set up last, after drawables from the install directory's drawable folder are
        // uploaded.
        ColorUtil.initColors(sApplication, current);
        log("initCurrentSkin: function OK");
        return true;
    }

    /**
     * NonApp.
     *
     * @return boolean
     */
    private static boolean isCheckMd5() {
        // Without a builder the MD5 check stays on.
        boolean result = true;
        SkinManagerBuilder builder = getSkinManagerBuilder();
        if (builder != null) {
            result = builder.isCheckMd5();
            log("isCheckMd5:" + result);
        } else {
            log("isCheckMd5:" + result);
        }
        return result;
    }

    /**
     * NonApp.
     *
     * @param activity Activity
     */
    public static void refreshViews(final Activity activity) {
        // Defaults to setting the application's refresh flags before refreshing.
        refreshViews(activity, true);
    }

    /**
     * NonApp.
     *
     * @param activity Activity
     * @param isNeedToSetOpenFlag boolean
     */
    public static void refreshViews(final Activity activity, boolean isNeedToSetOpenFlag) {
        if (activity == null) {
            return;
        }
        // An activity implementing SkinModuleActivitySupport takes over its own refresh; others
        // get their decor view tree walked.
        if (activity instanceof SkinModuleActivitySupport) {
            // If the activity support SkinManager, then should take over the
            // refresh Actions.
            if (isNeedToSetOpenFlag) {
                setFlagAllOpen(activity);
            }
            ((SkinModuleActivitySupport) activity).refresh();
        } else {
            // if not, then refresh the decor view tree.
            refreshViews(activity.getWindow().getDecorView(), isNeedToSetOpenFlag);
        }
    }

    /**
     * NonApp.
     *
     * @param rootView View
     */
    public static void refreshViews(final View rootView) {
        refreshViews(rootView, true);
    }

    /**
     * NonApp.
     *
     * @param rootView View
     * @param isNeedToSetOpenFlag boolean
     */
    public static void refreshViews(final View rootView, boolean isNeedToSetOpenFlag) {
        log("refreshViews:rootView[" + rootView + "] isNeedToSetOpenFlag[" + isNeedToSetOpenFlag + "]");
        if (rootView == null) {
            return;
        }
        if (isNeedToSetOpenFlag) {
            // The flag is set from the root view's context, which only has an effect when that
            // context is an Activity.
            setFlagAllOpen(rootView.getContext());
        }
        // Each view ViewUtil.everyView hands over is passed to refresh.
        ViewUtil.everyView(rootView, new ViewUtil.EveryViewListener() {
            @Override
            public boolean actionIn(View view) {
                refresh(view);
                return true;
            }
        });
    }

    /**
     * NonApp.
     *
     * @param obj Object
     */
    private static void setFlagAllOpen(Object obj) {
        log("setFlagAllOpen:" + obj);
        if (obj == null) {
            return;
        }
        Activity activity = null;
        if (obj instanceof View) {
            Context context = ((View) obj).getContext();
            // A View whose context is not directly an Activity sets no flag.
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
        } else if (obj instanceof Activity) {
            activity = (Activity) obj;
        }
        if (activity != null) {
            Application application = activity.getApplication();
            // Only an application implementing SkinModuleAppSupport receives
            // setAllRefreshFlagOpen.
            if (application instanceof SkinModuleAppSupport) {
                ((SkinModuleAppSupport) application).setAllRefreshFlagOpen();
            }
        }
    }

    /**
     * NonApp.
     *
     * @param view View
     */
    public static void refresh(View view) {
        log("refresh:" + view);
        // Views that do not implement NLActionRefresh are left untouched.
        if (view instanceof NLActionRefresh) {
            ((NLActionRefresh) view).refresh();
        }
    }

    /**
     * @param skinInfo SkinInfo
     * @return boolean
     */
    private static boolean checkSkinMD5(SkinInfo skinInfo) {
        if (skinInfo == null) {
            log("checkSkinMD5:" + skinInfo + "[" + false + "]");
            return false;
        }
        // A skin without an MD5 value fails the check, which makes initCurrentSkin throw while
        // checking is on.
        if (skinInfo.getMd5() == null) {
            log("checkSkinMD5:" + skinInfo + "[" + false + "]");
            return false;
        }
        File installStorage = ThemeFileUtil.getSkinInstallStorage(sApplication);
        if (installStorage == null || (!installStorage.exists()) || (!installStorage.isDirectory())) {
            log("checkSkinMD5:" + skinInfo + "[" + false + "]");
            return false;
        }
        // The expected value is compared against the whole install directory, not the downloaded
        // zip.
        boolean isMD5Matched = MD5Util.checkFileMD5(installStorage, skinInfo.getMd5());
        log("checkSkinMD5:" + skinInfo + "[" + isMD5Matched + "]");
        return isMD5Matched;
    }

    /**
     * @param skinInfo SkinInfo
     */
    public static void deleteDownloadedSkin(SkinInfo skinInfo) {
        log("deleteDownloadedSkin:" + skinInfo);
        File file = ThemeFileUtil.getSkinZipFile(sApplication, skinInfo);
        // The result of delete is ignored, so a failed delete is not reported.
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * NonApp.
     */
    public static void deleteInstalledSkin() {
        File installStorage = ThemeFileUtil.getSkinInstallStorage(sApplication);
        log("deleteInstalledSkin:" + installStorage);
        if (installStorage != null && installStorage.exists()) {
            // A directory has its contents deleted through ThemeFileUtil; a plain file at that
            // path is deleted directly.
            if (installStorage.isDirectory()) {
                ThemeFileUtil.deleteAllInDir(installStorage);
            } else {
                installStorage.delete();
            }
        }
        // The saved current skin is cleared even when there was nothing to delete.
        setCurrentNull();
    }

}

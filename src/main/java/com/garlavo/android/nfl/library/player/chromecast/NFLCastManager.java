/*
 * Provides the app's single cast manager and plugs custom route dialogs and a show-case hint into
 * NLCastManager. createInstance must run before getInstance, which returns null until then. Later
 * createInstance calls keep the first instance and ignore their arguments. Route dialogs come from
 * one shared factory that records an analytics click action each time a chooser or controller
 * dialog is created.
 */
package com.garlavo.android.nfl.library.player.chromecast;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;
import android.view.View;

import com.garlavo.android.chromecast.NLCastConfiguration;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.utils.CastUtil;
import com.garlavo.android.chromecast.widget.NLCastTarget;
import com.garlavo.android.chromecast.widget.NLMediaRouteChooserDialogFragment;
import com.garlavo.android.nfl.basename.activity.MainActivity_Base;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;

public class NFLCastManager extends NLCastManager {

    private static class CastDialogFactory extends MediaRouteDialogFactory {
        /**
         * The factory keeps no state, so one static instance serves every request made through
         * getMediaRouteDialogFactory.
         */
        private static final CastDialogFactory sMyDefault = new CastDialogFactory();

        /**
         * Gets the default factory.
         */
        public static CastDialogFactory getNFLDefault() {
            return sMyDefault;
        }

        @Override
        public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
            // The click is tracked before the fragment is built, and any exception is swallowed so
            // tracking can never stop the dialog from opening.
            try {
                AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.CHROMECAST_CLICK, "true");
            } catch (Exception ex) {
                //避免埋点引发的异常
            }
            // This fragment creates CastControllerDialog, which disables volume and shows team
            // logos or a program icon.
            return new NFLCastCtrlDialogFragment();
        }

        @Override
        public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
            try {
                AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.CHROMECAST_CLICK, "true");
            } catch (Exception ex) {
                //避免埋点引发的异常
            }
            // The chooser uses the library's own fragment; only the tracking call is added.
            return new NLMediaRouteChooserDialogFragment();
        }
    }


    private static NFLCastManager sInstance;

    public static void createInstance(Context context, NLCastConfiguration configuration) {
        // The instance is created only when none exists, so the context and configuration from the
        // first call are the ones kept.
        if (sInstance == null) {
            sInstance = new NFLCastManager(context, configuration);
        }
    }

    public static NFLCastManager getInstance() {
        return sInstance;
    }

    private NFLCastManager(Context context, NLCastConfiguration configuration) {
        super(context, configuration);
    }

    /** 如果继续往上层浮现ShowCase指引，可以重载此方法。 */
    @Override
    public boolean notifyShowCaseView(Context context) {
        // Returns false for a null context or any context that is not an Activity. Otherwise the
        // result of showCaseView is returned.
        return context != null && context instanceof Activity && showCaseView((Activity) context);

    }

    @Override
    public boolean showCaseView(Activity activity) {

        // The hint is shown only on MainActivity_Base screens that contain the m_cast_panel view.
        // The title comes from the cast configuration, and the returned boolean is CastUtil's
        // result.
        if (activity instanceof MainActivity_Base) {
            View view = activity.findViewById(R.id.m_cast_panel);
            if (view != null) {
                return CastUtil.showCaseView(activity, new NLCastTarget(view), getCastConfiguration().getShowCaseViewTitle(), R.style.ShowCaseviewStyle);
            }
        }

        return false;

    }

    @Override
    public MediaRouteDialogFactory getMediaRouteDialogFactory() {
        // The base manager asks for this factory when building route dialogs, so both dialog
        // fragments above come from here.
        return CastDialogFactory.getNFLDefault();
    }
}

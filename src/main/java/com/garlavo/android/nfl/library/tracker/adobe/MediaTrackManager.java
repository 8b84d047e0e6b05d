/*
 * Keeps one shared collection of media analytics trackers. On first access it adds the Adobe media
 * tracker and the quality-of-service tracker unless the configuration disables either one.
 */
package com.garlavo.android.nfl.library.tracker.adobe;

import com.garlavo.android.tracker.QualityOfServiceTracker;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaAnalytics;

public class MediaTrackManager extends MediaAnalytics.MergedMediaAnalytics {

    /**
     * JVM class initialization runs the private constructor exactly once, on the first getInstance
     * call. The config flags are therefore read only at that moment.
     */
    private static class MediaTrackManagerHolder {
        private static final MediaTrackManager INSTANCE = new MediaTrackManager();
    }

    private MediaTrackManager(){


        String disableADTracker=ConfigManager.getValue("isDisableAdobeMediaTracker");
        String dissableQosTracker=ConfigManager.getValue("isDisableQosMediaTracker");

        boolean disableADTrackerb=stringToBool(disableADTracker);
        boolean disableQosTrackerb=stringToBool(dissableQosTracker);

        if(!disableADTrackerb){
            add(AdobeAnalyticsMediaTracker.ADOBE_MEDIA_ANALYTICS);
        }
        if(!disableQosTrackerb){
            add(QualityOfServiceTracker.MEDIA_ANALYTICE_FACTORY);
        }
    }

    public static final MediaTrackManager getInstance() {
        return MediaTrackManagerHolder.INSTANCE;
    }

    /**
     * Boolean.valueOf yields true only for "true" in any case. Null, empty or any other text gives
     * false, so a missing config key leaves the tracker enabled.
     */
    private static boolean stringToBool(String booleanStr){
        boolean flag=false;
        if(booleanStr!=null&&booleanStr.length()>0){
            try{
                flag=Boolean.valueOf(booleanStr);
            }catch (Exception e){

            }
        }
        return flag;
    }
}

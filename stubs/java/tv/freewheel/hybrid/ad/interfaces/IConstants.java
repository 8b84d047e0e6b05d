/*
 * Stand-in for the FreeWheel hybrid ad SDK, which is not served by Maven Central: only the members
 * the project calls, doing no ad work.
 */
package tv.freewheel.hybrid.ad.interfaces;

/**
 * Names of the SDK's events, capabilities and keys.
 */
public interface IConstants {
    String EVENT_AD_CLICK();

    String EVENT_AD_QUARTILE();

    String EVENT_AD_FIRST_QUARTILE();

    String EVENT_AD_MIDPOINT();

    String EVENT_AD_THIRD_QUARTILE();

    String EVENT_AD_COMPLETE();

    String EVENT_AD_LOADED();

    String EVENT_AD_STARTED();

    String EVENT_AD_STOPPED();

    String EVENT_PROGRESS_UPDATE();

    int CAPABILITY_STATUS_ON();

    int CAPABILITY_STATUS_OFF();

    String INFO_KEY_MODULE_TYPE();

    String MODULE_TYPE_RENDERER();

    String TIME_POSITION_STRING();
}

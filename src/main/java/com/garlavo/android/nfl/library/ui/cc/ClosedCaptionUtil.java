/*
 * Applies a Configuraion.CC to the video controller's caption configurator, and offers helpers
 * that style a TextView preview with the same kinds of values. resetClosedCaption turns the stored
 * typeface name, colors with opacity and edge style into configurator calls. It then scales a text
 * ratio, read from ConfigManager key "ClosedCaptionRatio", by a factor for the size level and
 * commits everything at once.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.VideoClosedCaptionDrawer;
import com.garlavo.media.control.impl.CommonVideoController;

public class ClosedCaptionUtil {

    /**
     * Multipliers for the size levels from CC.getLevel, applied on top of the configured base
     * ratio.
     */
    private static final float TEXT_RATIO_MEDIUM = 0.9f;
    private static final float TEXT_RATIO_SMALL = 0.75f;
    private static final float TEXT_RATIO_LARGE = 1.05f;
    private static final float TEXT_RATIO_EXTRA_LARGE = 1.2f;

    /**
     * Base ratio used when "ClosedCaptionRatio" is absent or empty.
     */
    private static final float CC_RATIO_DEFAULT = 1.0f;

    public static void resetClosedCaption(final CommonVideoController controller, final Configuraion.CC cc) {
        // If either argument is null, nothing is configured.
        if (controller != null && cc != null) {
            final VideoClosedCaptionDrawer.CCConfigurator configurator = controller.getClosedCaptionConfigurator();
            // Text Typeface
            configurator.setTextTypeface(ClosedCaptionFontManager.getInatance().getTypefaceByName(cc.typeface));
            // Text Color
            configurator.setTextColor(Configuraion.CC.argb(255, cc.color));
            // Backgroud Color
            configurator.setBackgroundColor(Configuraion.CC.argb(cc.opacity, cc.background));
            // Size
            configurator.setTextSizeMode(2);
            // TEXT EDGE
            configurator.setTextEdge(cc.edgeStyle);
            // Roll Mode
            configurator.setRollup(true);

            final int level = cc.getLevel();

            final String ratioStr = ConfigManager.getValue("ClosedCaptionRatio");
            // A non-numeric configured value makes Float.valueOf throw NumberFormatException.
            // Example: a value of "1.2" at LEVEL_LARGE gives 1.2 × 1.05 = 1.26, and with no value
            // LEVEL_SMALL gives 0.75.
            final float ratio = ratioStr != null && ratioStr.length() != 0 ? Float.valueOf(ratioStr) : CC_RATIO_DEFAULT;
            // Level 0, getLevel's fallback, matches no case, so setTextRatio is skipped and the
            // configurator keeps its previous ratio.
            switch (level) {
                case Configuraion.CC.LEVEL_SMALL:
                    configurator.setTextRatio(ratio * TEXT_RATIO_SMALL);
                    break;
                case Configuraion.CC.LEVEL_NORMAL:
                    configurator.setTextRatio(ratio * TEXT_RATIO_MEDIUM);
                    break;
                case Configuraion.CC.LEVEL_LARGE:
                    configurator.setTextRatio(ratio * TEXT_RATIO_LARGE);
                    break;
                case Configuraion.CC.LEVEL_X_LARGE:
                    configurator.setTextRatio(ratio * TEXT_RATIO_EXTRA_LARGE);
                    break;
            }

            // The setters above only stage values, and this single commit applies them together.
            configurator.commit();
        }
    }

    public static void updateTxtSize(final TextView txt, final float value) {
        // The value is taken in dp, not sp, so the preview size does not follow the system font
        // scale.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, value);
    }

    public static void updateTxtColor(final TextView txt, final int color) {
        txt.setTextColor(color);
    }

    public static void updateTxtBackground(final TextView txt, final int background) {
        txt.setBackgroundColor(background);
    }

    public static void updateTxtTypeface(final TextView txt, final Typeface typeface) {
        // A null typeface, for example from an unknown name, leaves the TextView's current
        // typeface in place.
        if (typeface != null) {
            txt.setTypeface(typeface);
        }
    }

    public static void updateTxtEdgeStyle(final TextView txt, final int edgeStyle) {
        // Codes 0 to 4 select none, drop shadow, outline shadow, depressed filter and raised
        // filter. Each case sets both the shadow and the mask filter, which clears whatever the
        // previous style left. Any other code changes nothing.
        switch (edgeStyle) {
            case 0:
                VideoClosedCaptionDrawer.ShadowLayer.set(txt, null);
                txt.getPaint().setMaskFilter(null);
                break;
            case 1:
                VideoClosedCaptionDrawer.ShadowLayer.set(txt, VideoClosedCaptionDrawer.DROP_SHADOW);
                txt.getPaint().setMaskFilter(null);
                break;
            case 2:
                VideoClosedCaptionDrawer.ShadowLayer.set(txt, VideoClosedCaptionDrawer.OUTLINE_SHADOW);
                txt.getPaint().setMaskFilter(null);
                break;
            case 3:
                VideoClosedCaptionDrawer.ShadowLayer.set(txt, null);
                txt.getPaint().setMaskFilter(VideoClosedCaptionDrawer.DEPRESSED_FILTER);
                break;
            case 4:
                VideoClosedCaptionDrawer.ShadowLayer.set(txt, null);
                txt.getPaint().setMaskFilter(VideoClosedCaptionDrawer.RAISED_FILTER);
                break;
        }
    }


}

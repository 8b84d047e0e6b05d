/*
 * Bitrate selector for the player that reverses the order of the loaded bitrate list before
 * handing it to CommonBitrateSelector, and logs an analytics action each time the quality popup
 * actually opens.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.PopupWindow;

import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.media.control.impl.CommonBitrateSelector;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.List;

public class NFLBitrateSelector extends CommonBitrateSelector {

    public NFLBitrateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBitrateLoaded(List<DataType.IdBitrate> values, int bitrate) {
        // Null is passed on as it is; otherwise a reversed copy replaces the list, leaving the
        // caller's list unchanged.
        super.onBitrateLoaded(values == null ? values : sortList(values), bitrate);
    }

    @Override
    protected boolean showPopup(PopupWindow popup) {
        // Tracks only when the base class reports the popup was shown, so failed opens are not
        // counted.
        if (super.showPopup(popup)) {
            AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.QUALITYCLICK, "qualityclick");
            return true;
        }
        return false;
    }

    /**
     * Builds a new list in reverse index order: [a, b, c] gives [c, b, a] and an empty list gives
     * an empty list; bitrates are never compared.
     */
    private List<DataType.IdBitrate> sortList(List<DataType.IdBitrate> values) {
        ArrayList<DataType.IdBitrate> sorted = new ArrayList<>();
        int length = values.size();
        for (int i = length - 1; i >= 0; i--) {
            sorted.add(values.get(i));
        }
        return sorted;
    }
}

/*
 * Picks a RedZone stream URL from the given week: a live week gets the live RedZone URL, and any
 * other week gets the archive URL for this season and the week's id.
 */
package com.garlavo.android.nfl.library.bean.stream.impl;

import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;

public class RedzoneStreamRequest extends StreamRequest {
    public final String season;
    public final RedZoneWeeks.RedZoneWeek week;

    public RedzoneStreamRequest(StreamContext context, String season, RedZoneWeeks.RedZoneWeek week) {
        super(context);
        this.season = season;
        this.week = week;
    }

    @Override
    public void loadResult(StreamResult result) {
        // With a null week nothing is written, so streamUrl keeps whatever value the result
        // already held.
        if (week != null) {
            if (week.isLive()) {
                result.streamUrl = NFLAccountManager.getLiveRedzoneUrl(context);
            } else {
                result.streamUrl = NFLAccountManager.getArchiveRedzoneUrl(context, season, week.getId());
            }
        }
    }
}

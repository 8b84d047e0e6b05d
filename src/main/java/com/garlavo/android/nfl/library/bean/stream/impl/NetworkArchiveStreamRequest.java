/*
 * Looks up the archived network stream URL for the given id through NFLAccountManager and the
 * shared context, and stores it in the result. It runs no geo check and leaves isGeoBlackout as it
 * was.
 */
package com.garlavo.android.nfl.library.bean.stream.impl;

import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;

public class NetworkArchiveStreamRequest extends StreamRequest {
    public final String id;

    public NetworkArchiveStreamRequest(StreamContext context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public void loadResult(StreamResult result) {
        result.streamUrl = NFLAccountManager.getArchiveNetworkUrl(context, id);
    }
}

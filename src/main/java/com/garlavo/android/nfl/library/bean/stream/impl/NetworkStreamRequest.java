/*
 * Sets the result's stream URL to the live network URL from NFLAccountManager. It takes no input
 * besides the shared context and does not touch the blackout flag.
 */
package com.garlavo.android.nfl.library.bean.stream.impl;

import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;

public class NetworkStreamRequest extends StreamRequest {

    public NetworkStreamRequest(StreamContext context) {
        super(context);
    }

    @Override
    public void loadResult(StreamResult result) {
        result.streamUrl = NFLAccountManager.getLiveNetworkUrl(context);
    }
}

/*
 * Cast consumer that only reports connection changes to the user as toasts shown with the context
 * given at construction.
 */
package com.garlavo.android.nfl.library.player.chromecast;

import android.content.Context;
import android.widget.Toast;

import com.garlavo.android.chromecast.provider.NLVideoCastConsumerImpl;
import com.garlavo.android.nfl.gamepass.R;

public class NFLCastVideoConsumer extends NLVideoCastConsumerImpl
{
    private final Context mContext;

    public NFLCastVideoConsumer(Context context)
    {
        super();
        mContext = context;
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // The cause code is ignored, so every kind of suspension shows the same long message.
        Toast.makeText(mContext, R.string.connection_temp_lost, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnectivityRecovered()
    {
        Toast.makeText(mContext, R.string.connection_recovered, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Receives broadcasts for one GamePreviewFragment and updates that fragment's views directly for
 * the three actions the fragment registers. A locale-time change reformats the game date, and a
 * game-rewind block change sets or clears the block message. A schedule refresh checks whether the
 * previewed game has been published and, if so, fires the fragment's live-start callback.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.util.GamesUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

class GamePreviewReceiver extends BroadcastReceiver
{
    /**
     * Fields read through this reference are set in the fragment's onViewCreated, which also
     * registers this receiver.
     */
    final GamePreviewFragment fragment;

    GamePreviewReceiver(final GamePreviewFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // The locale-time action is matched case-sensitively, while the other two actions ignore
        // case.
        if (action.equals(Extras.key(K.SETTINGS.LOCALE_TIME)))
        {
            final boolean isLocaleTime = SettingsUtil.isLocaleTime(fragment.getActivity());
            fragment.mGameDate.setText(fragment.formatGameDate(isLocaleTime, fragment.mArguments.game));
        }
        else if (action.equalsIgnoreCase(Extras.key(K.GAME_REWIND_BLOCK.ACTION)))
        {
            if (CustomData.getCurrentInstance().getAccount().isGRBlocked())
            {
                fragment.mGameBlock.setText(ConfigManager.getValue("disableVideoMsg"));
            }
            else
            {
                // Unblocking clears any message set earlier by initComponent or by a previous
                // broadcast.
                fragment.mGameBlock.setText("");
            }
        }
        else if (action.equalsIgnoreCase(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED)))
        {
            Games games = (Games) intent.getSerializableExtra(Extras.key(K.GAMES_SCHEDULE.KEY_GAMES));
            // hasPublish yields the matching game from the refreshed list, or null; only a
            // non-null result ends the preview.
            Game game = GamesUtil.hasPublish(games, fragment.mArguments.game);
            if (game != null)
            {
                fragment.onLiveGameStarted(game);
            }
        }
    }
}

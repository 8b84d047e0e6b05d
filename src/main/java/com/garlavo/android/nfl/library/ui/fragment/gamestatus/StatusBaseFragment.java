/*
 * Base for the game status fragments: it turns the fragment arguments into mArguments when the
 * view is created and reads the live and archive refresh periods from configuration. It builds
 * feed addresses from a configuration key plus the season and game id. Subclasses call
 * super.onViewCreated before reading mArguments and call getFeed only when a game is present. It
 * also supplies a shared holder for status list rows.
 */
package com.garlavo.android.nfl.library.ui.fragment.gamestatus;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.arguments.GameArguments;
import com.garlavo.android.nfl.library.dao.parser.NFLConfigParser;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.framework.application.config.ConfigManager;

public class StatusBaseFragment extends NFLBaseFragment {

    /**
     * Fallback values for NFLConfigParser.parseLong: 60 (1 * 60) for live and 300 (5 * 60) for
     * archive.
     */
    private static final long DEFAULT_LIVE_FREQUENCY = 1* 60;
    private static final long DEFAULT_ARCHIVE_FREQUENCY = 5L * 60;

    /**
     * Read once per fragment instance, when it is constructed.
     */
    protected final long LIVE_FREQUENCY = NFLConfigParser.parseLong("refreshPlayByPlayLive", DEFAULT_LIVE_FREQUENCY);
    protected final long ARCHIVE_FREQUENCY = NFLConfigParser.parseLong("refreshPlayByPlayArchive", DEFAULT_ARCHIVE_FREQUENCY);

    protected GameArguments mArguments;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mArguments stays null until this runs, so subclasses must call super first.
        mArguments = GameArguments.newInstance(getArguments());
    }

    protected String getFeed(String feedKey) {
        // Looks up feedKey with the season and the game id passed as name/value pairs;
        // mArguments.game must be non-null.
        return ConfigManager.getValue(feedKey, null, new String[]{"season", mArguments.season}, new String[]{"gameId", mArguments.game.getId()});
    }

    /**
     * Caches the views of one status list row; SummaryFragment's adapter uses it for each play
     * row.
     */
    protected static class Holder {
        public final TextView title;
        public final TextView date;
        public final TextView description;
        public final ImageView image;
        public final View selector;
        public final View bg;
        public final ImageView typeIcon;

        public Holder(View v) {
            title = (TextView) v.findViewById(R.id.nl_gamedetails_status_list_top_title);
            date = (TextView) v.findViewById(R.id.nl_gamedetails_status_list_date);
            description = (TextView) v.findViewById(R.id.nl_gamedetails_status_list_description);
            image = (ImageView) v.findViewById(R.id.nl_gamedetails_status_list_image);
            selector = v.findViewById(R.id.nl_gamedetails_status_selected_bg);
            bg = v.findViewById(R.id.nl_gamedetails_status_bg);
            typeIcon = (ImageView) v.findViewById(R.id.nl_gamedetails_status_list_playtype_icon);
        }

        /**
         * Swaps the selector background between the pressed drawable and the normal row
         * background.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                selector.setBackgroundResource(R.drawable.nl_common_list_pressed);
            } else {
                selector.setBackgroundResource(R.drawable.nl_gamedetails_status_list_bg);
            }
        }
    }
}

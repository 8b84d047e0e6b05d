/*
 * Inflates the settings layout into itself once inflation finishes, then wires each row. Account,
 * closed captions, help and the three config links share one click listener that forwards to the
 * ISettingsEventsListener and does nothing until one is set. The local time box and the favorite
 * team boxes save a change through SettingsUtil at once and send a broadcast without extras. The
 * version and device id are shown as plain text read once from NFLManager.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

/**
 * The settings list: account, closed captions and help open their pages through the listener;
 * local game times and the favorite teams are saved here and broadcast; the config's terms,
 * privacy and FAQ links open through the listener; the version and device id close the list.
 */
public class SettingsView extends ScrollView {

    /**
     * May stay null; clicks are then ignored.
     */
    private ISettingsEventsListener mEventsListener;

    /**
     * The saved favorite team abbreviations, loaded in initFavoriteTeams, changed in place by the
     * team boxes and saved whole after each change.
     */
    private LinkedHashSet<String> mFavoriteTeams;

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSettingsChangedListener(ISettingsEventsListener listener) {
        mEventsListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final Context context = getContext();
        // A ScrollView takes a single direct child, so the layout's root is that one container,
        // and the findViewById calls below reach the rows inside it.
        LayoutInflater.from(context).inflate(R.layout.nl_comp_settings, this, true);

        findViewById(R.id.settings_account).setOnClickListener(mClickListener);
        findViewById(R.id.settings_closed_captions).setOnClickListener(mClickListener);
        findViewById(R.id.settings_help).setOnClickListener(mClickListener);
        // The tag set in bindLink is the config key itself; the click listener's default branch
        // reads it back to fetch the URL.
        bindLink(R.id.settings_terms, "tosURL");
        bindLink(R.id.settings_privacy, "privacyURL");
        bindLink(R.id.settings_faq, "faqURL");

        CheckBox localTime = (CheckBox) findViewById(R.id.settings_local_time);
        // The state is set before the listener is attached, so showing the saved value neither
        // saves nor broadcasts.
        localTime.setChecked(SettingsUtil.isLocaleTime(context));
        localTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtil.setLocaleTime(getContext(), isChecked);
                // The broadcast carries no extras, so the new value is kept only through
                // SettingsUtil.
                getContext().sendBroadcast(new Intent(Extras.key(K.SETTINGS.LOCALE_TIME)));
            }
        });

        initFavoriteTeams((ViewGroup) findViewById(R.id.settings_favorite_teams));

        ((TextView) findViewById(R.id.settings_version)).setText(NFLManager.getInstance().getVersion(context));
        ((TextView) findViewById(R.id.settings_device_id)).setText(NFLManager.getInstance().getDeviceId(context));
    }

    /**
     * A link whose config value is blank is hidden.
     */
    private void bindLink(int id, String configKey) {
        View view = findViewById(id);
        // This is checked once at inflation, so a value that appears in the config later does not
        // bring the row back.
        if (StringUtil.isAllBlankSpace(ConfigManager.getValue(configKey))) {
            view.setVisibility(GONE);
        } else {
            view.setTag(configKey);
            view.setOnClickListener(mClickListener);
        }
    }

    /**
     * One check box per normal team, by name. Checking more than SettingsUtil.MAX_FAVORITE_TEAMS
     * teams is refused.
     */
    private void initFavoriteTeams(ViewGroup container) {
        final NFLTeamsManager manager = NFLTeamsManager.getInstance();
        mFavoriteTeams = SettingsUtil.getFavoriteTeams(getContext());

        ArrayList<NFLTeamsManager.NFLTeam> teams = new ArrayList<NFLTeamsManager.NFLTeam>();
        for (NFLTeamsManager.NFLTeam team : manager.getAllNFLTeams()) {
            // Teams that the manager does not call normal get no box.
            if (manager.isNormalTeam(team.getAbbr())) {
                teams.add(team);
            }
        }
        // String.compareTo is case-sensitive, so names with upper-case initials sort before
        // lower-case ones whatever order the manager returns.
        Collections.sort(teams, new Comparator<NFLTeamsManager.NFLTeam>() {
            @Override
            public int compare(NFLTeamsManager.NFLTeam t1, NFLTeamsManager.NFLTeam t2) {
                return t1.getName().compareTo(t2.getName());
            }
        });

        for (final NFLTeamsManager.NFLTeam team : teams) {
            CheckBox box = new CheckBox(getContext());
            box.setText(team.getName());
            // The state is set before the listener, so building the list saves nothing.
            box.setChecked(mFavoriteTeams.contains(team.getAbbr()));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking inside the listener calls it again with false. For example, with
                    // a limit of 3 and three teams chosen, checking a fourth team runs remove for
                    // an abbreviation that was never added, which leaves the set unchanged, and
                    // then saves and broadcasts that same set.
                    if (isChecked && mFavoriteTeams.size() >= SettingsUtil.MAX_FAVORITE_TEAMS) {
                        buttonView.setChecked(false);
                        return;
                    }
                    if (isChecked) {
                        mFavoriteTeams.add(team.getAbbr());
                    } else {
                        mFavoriteTeams.remove(team.getAbbr());
                    }
                    // The whole set is written on every change, in the LinkedHashSet's insertion
                    // order.
                    SettingsUtil.setFavoriteTeams(getContext(), mFavoriteTeams);
                    getContext().sendBroadcast(new Intent(Extras.key(K.FAVORITE_TEAMS_RECEIVER.ACTION)));
                }
            });
            container.addView(box);
        }
    }

    private final OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mEventsListener == null) {
                return;
            }
            // Rows with a fixed id go to their own callback. Any other view reaching here was
            // wired by bindLink, so its tag holds a config key.
            switch (v.getId()) {
                case R.id.settings_account:
                    mEventsListener.onRequestAccountPage();
                    break;
                case R.id.settings_closed_captions:
                    mEventsListener.onRequestClosedCaptionPage();
                    break;
                case R.id.settings_help:
                    mEventsListener.onRequestHelpPage();
                    break;
                default:
                    // The URL is read from the config at click time, not at binding.
                    mEventsListener.onLinkUrl(ConfigManager.getValue((String) v.getTag()));
                    break;
            }
        }
    };

    /**
     * The screen hosting the list implements this and sets it through
     * setOnSettingsChangedListener.
     */
    public interface ISettingsEventsListener {
        void onLinkUrl(String url);

        void onRequestAccountPage();

        void onRequestClosedCaptionPage();

        void onRequestHelpPage();
    }
}

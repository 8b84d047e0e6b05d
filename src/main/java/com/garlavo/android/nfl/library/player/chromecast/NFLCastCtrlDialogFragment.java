/*
 * Supplies the cast controller dialog, with volume control turned off, and chooses the artwork it
 * shows for the current media. updateImageContent reads the same custom data keys that
 * NFLCastMediaFactory writes. When both away and home team identifiers are present, it shows the
 * two team logos looked up through NFLTeamsManager. Otherwise it shows one program icon, taken
 * from the custom "image" field or else the first metadata image. Whichever layout is shown gets
 * this dialog as its click listener.
 */
package com.garlavo.android.nfl.library.player.chromecast;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.garlavo.android.chromecast.widget.NLMediaRouteControllerDialog;
import com.garlavo.android.chromecast.widget.NLMediaRouteControllerDialogFragment;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
import com.garlavo.common.util.StringUtil;

import org.json.JSONObject;

/**
 * Description：控制面板
 * Class: NFLCastCtrlDialogFragment
 */

public class NFLCastCtrlDialogFragment extends NLMediaRouteControllerDialogFragment {

    @Override
    public NLMediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        // The base fragment builds its dialog through this hook, so returning CastControllerDialog
        // is what puts the artwork logic below in use.
        return new CastControllerDialog(context);
    }

    public static class CastControllerDialog extends NLMediaRouteControllerDialog {

        public CastControllerDialog(Context context) {
            super(context);
            // The volume slider is disabled for every dialog created by this fragment.
            setVolumeControlEnabled(false);
        }

        @Override
        protected void updateImageContent(View iconLayout, View teamLogosLayout, MediaInfo info) {
            // Without metadata nothing is touched, so both layouts keep whatever visibility they
            // had before.
            if (info == null || info.getMetadata() == null) {
                return;
            }

            MediaMetadata mediaMetadata = info.getMetadata();
            JSONObject customData = info.getCustomData();

            String imgUrl = null;
            String awayAbbr = null;
            String homeAbbr = null;
            if (customData != null) {
                // optString returns an empty string for a missing key, so the blank checks below
                // cover both absent and empty values.
                imgUrl = customData.optString("image");
                JSONObject data = customData.optJSONObject("data");
                if (data != null) {
                    awayAbbr = data.optString("awayTeamId");
                    homeAbbr = data.optString("homeTeamId");
                    // A blank team id falls back to the team name. For example, awayTeamId "" and
                    // awayTeamName "SF" gives "SF". The factory writes the same uppercased value
                    // under both keys.
                    if (StringUtil.isAllBlankSpace(awayAbbr)) {
                        awayAbbr = data.optString("awayTeamName");
                    }
                    if (StringUtil.isAllBlankSpace(homeAbbr)) {
                        homeAbbr = data.optString("homeTeamName");
                    }

                }
            }

            //任一队伍缩写为空时
            if (isBlank(awayAbbr) || isBlank(homeAbbr)) {
                //显示频道图标
                iconLayout.setVisibility(View.VISIBLE);
                teamLogosLayout.setVisibility(View.GONE);
                //找到频道图标
                ImageView iconView = (ImageView) iconLayout.findViewById(R.id.iconView);
                if (iconView != null) {
                    Uri imgUri = null;
                    // A custom image URL takes priority over metadata images. If neither exists,
                    // imgUri stays null.
                    if (isBlank(imgUrl)) {
                        if (mediaMetadata.hasImages()) {
                            imgUri = mediaMetadata.getImages().get(0).getUrl();
                        }
                    } else {
                        imgUri = Uri.parse(imgUrl);
                    }
                    iconView.setOnClickListener(this);

                    // mProgramIconUri remembers the last icon loaded, so setIcon runs only on the
                    // first call or when the URI changes. A switch from some URI to null also
                    // calls setIcon, with null.
                    if (mProgramIconUri == null || !mProgramIconUri.equals(imgUri)) {
                        mProgramIconUri = imgUri;
                        setIcon(iconView, imgUri);
                    }
                }
            } else {
                //显示队伍图标,隐藏频道图标布局
                iconLayout.setVisibility(View.GONE);
                teamLogosLayout.setVisibility(View.VISIBLE);
                ImageView awayLogo = (ImageView) teamLogosLayout.findViewById(R.id.iconView_away);
                ImageView homeLogo = (ImageView) teamLogosLayout.findViewById(R.id.iconView_home);
                // The whole logos layout, rather than each logo, receives clicks.
                teamLogosLayout.setOnClickListener(this);

                // The abbreviations are resolved to team records, whose res_Logo resource is
                // passed with the view to NFLTeamImageUtil.
                NFLTeamsManager.NFLTeam away = NFLTeamsManager.getInstance().getNFLTeamByAbbr(awayAbbr);
                NFLTeamsManager.NFLTeam home = NFLTeamsManager.getInstance().getNFLTeamByAbbr(homeAbbr);

                NFLTeamImageUtil.setTeamImage(null, away, awayLogo, away.res_Logo);
                NFLTeamImageUtil.setTeamImage(null, home, homeLogo, home.res_Logo);
            }
        }
    }
}

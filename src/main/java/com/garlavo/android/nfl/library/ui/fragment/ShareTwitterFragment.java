/*
 * Twitter variant of the share dialog. It pre-fills the text with the app's share message cut to
 * 140 characters, shows how many characters remain, and undoes input beyond that limit. A location
 * toggle fills mLocation either from configured coordinates or from a one-shot device location
 * request shown behind a cancelable progress dialog. On share with non-blank text and a Twitter
 * login, it posts the text and location and shows mLoadingDialog until onSuccess or onFailed
 * dismisses it; without a login it opens the no-account dialog in Twitter mode.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.share.listener.impl.OnThirdPartyTwitterTweetListener;
import com.garlavo.android.nfl.library.share.twitter.TwitterAccount;
import com.garlavo.android.nfl.library.share.twitter.TwitterConfiguration;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.util.LocationUtil;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.List;

import twitter4j.GeoLocation;

public class ShareTwitterFragment extends ShareFragmentBase implements OnThirdPartyTwitterTweetListener{

    /**
     * Limit counted in characters of the text (its length), not in words.
     */
    private static final int S_MAX_TWEET_WORDS_NUM = 140;
    private Button mNoneBtn;
    TextView mWordsCount;
    Button mLocationBtn;
    /**
     * Null means the tweet is sent without a location; set by the location listener and cleared by
     * the toggle.
     */
    GeoLocation mLocation;
    /**
     * Created in onShare and dismissed in onSuccess or onFailed, so those callbacks rely on
     * onShare having run first.
     */
    private Dialog mLoadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Twitter account singleton is rebuilt on every attach with keys read from
        // ConfigManager.
        TwitterAccount.createInstance(activity.getApplicationContext(), createConfiguration());
    }

    private TwitterConfiguration createConfiguration(){
        return new TwitterConfiguration(true, ConfigManager.getValue("twitterConsumerKey"),
                ConfigManager.getValue("twitterConsumerSecret"),
                ConfigManager.getValue("twitterCallbackUrl"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_share_twitter_layout, container, false);
    }

    @Override
    protected void initComponent(View rootView) {
        // Must run first: the base class finds mEditText, which the counter setup below needs.
        super.initComponent(rootView);

        mLocationBtn = (Button)rootView.findViewById(R.id.share_twitter_btn_location);
        // Starts unselected, matching mLocation being null.
        mLocationBtn.setSelected(false);
        // Location and clear clicks go to this class's onClick, which also passes them to the base
        // class.
        mLocationBtn.setOnClickListener(ShareTwitterFragment.this);

        mNoneBtn = (Button)rootView.findViewById(R.id.share_twitter_btn_none);
        mNoneBtn.setOnClickListener(ShareTwitterFragment.this);

        mWordsCount = (TextView)rootView.findViewById(R.id.share_twitter_edit_text_left_words_num);

        if(mEditText != null && mWordsCount != null){
            // Shows the full limit before pre-filling; the setText call further down runs the
            // watcher, which then shows the real remainder.
            mWordsCount.setText(String.valueOf(S_MAX_TWEET_WORDS_NUM));
            mEditText.addTextChangedListener(new TextWatcher() {

                private CharSequence temp;
                private int selectionStart ;
                private int selectionEnd ;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the changed text so afterTextChanged can test its length.
                    temp = s;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The counter can briefly go negative; for example, typing one character after
                    // 140 gives 141 and shows -1 before the extra character is removed.
                    int number = S_MAX_TWEET_WORDS_NUM - s.length();
                    mWordsCount.setText(number + "");
                    selectionStart = mEditText.getSelectionStart();
                    selectionEnd = mEditText.getSelectionEnd();
                    if (temp.length() > S_MAX_TWEET_WORDS_NUM) {
                        // Removes the character before the cursor, or the selection plus that
                        // character, and then sets the shortened text back into the field.
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        mEditText.setText(s);
                        // Restores the cursor, clamped to the new length so setSelection is never
                        // past the end of the text.
                        mEditText.setSelection(Math.min(tempSelection, mEditText.getText().length()));
                    }
                }
            });
            String s = NFLUtils.getShareMsg();
            // For example, a 200-character share message is cut to its first 140 characters, so
            // the watcher does not have to trim it.
            if(s != null && s.length() > S_MAX_TWEET_WORDS_NUM){
                s = s.substring(0, S_MAX_TWEET_WORDS_NUM);
            }
            mEditText.setText(s);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles cancel and share; the switch below handles this dialog's extra
        // buttons.
        super.onClick(v);
        switch (v.getId()){
            case R.id.share_twitter_btn_location:
                // The selected state shows whether a location is attached; turning it off also
                // drops the stored location.
                if(v.isSelected()){
                    v.setSelected(false);
                    mLocation = null;
                } else{
                    // Selected at once; onLocationFailed unselects it again if the lookup fails or
                    // is cancelled.
                    v.setSelected(true);
                    getLocation(mLocationListener);
                }
                break;
            case R.id.share_twitter_btn_none:
                // Clearing the text runs the watcher, which resets the counter to 140.
                mEditText.setText("");
                break;
        }
    }

    /**
     * Receives the result of getLocation, either at once from configured coordinates or later from
     * a device location callback, and keeps the button state in line with mLocation.
     */
    private OnLocationUpdatedListener mLocationListener = new OnLocationUpdatedListener() {

        @Override
        public void onLocationLoaded(GeoLocation location) {
            ShareTwitterFragment.this.mLocation = location;
            mLocationBtn.setSelected(true);
        }

        @Override
        public void onLocationFailed() {
            ShareTwitterFragment.this.mLocation = null;
            mLocationBtn.setSelected(false);
        }
    };

    private void getLocation(final OnLocationUpdatedListener listener) {
        final LocationManager locationManager = LocationUtil.getLocationManager(getActivity());
        // Configured coordinates take precedence over a device lookup.
        String lat = ConfigManager.getValue("latValue");
        String lon = ConfigManager.getValue("lonValue");
        boolean isLocationReady = false;
        if (lat != null && lon != null) {
            try {
                // Double.valueOf throws on a malformed value; the exception is caught and the
                // device lookup is used instead.
                double libLatValue = Double.valueOf(lat);
                double libLonValue = Double.valueOf(lon);

                // Both values must be strictly positive; for example, latitude 40.7 with longitude
                // -74.0 fails this test and falls back to the device lookup.
                if (libLatValue > 0 && libLonValue > 0) {
                    isLocationReady = true;
                    listener.onLocationLoaded(new GeoLocation(libLatValue, libLonValue));
                }
            } catch (Exception e) {
            }
        }
        if (!isLocationReady) {
            // A one-element array lets the cancel runnable, created before the listener exists,
            // remove the listener assigned later.
            final LocationListenerImpl[] request = new LocationListenerImpl[1];
            Runnable cancel = new Runnable() {
                @Override
                public void run() {
                    if (request[0] != null) {
                        locationManager.removeUpdates(request[0]);
                    }
                    // Cancelling always reports failure, which clears mLocation and unselects the
                    // button.
                    listener.onLocationFailed();
                }
            };
            // The cancel runnable is passed to the progress dialog, so it runs when the user
            // cancels the fetch.
            ProgressDialog progressDialog = DialogHelper.showProgressDialog(getActivity(), null,
                            getString(R.string.ALERT_DIALOG_FETCHING_LOCATION),
                            getString(R.string.ALERT_DIALOG_BUTTON_CANCEL), false, true, false, cancel);
            List<String> providers = LocationUtil.getEnabledProviders(locationManager);
            // Only the first enabled provider other than the passive one is used; if there is
            // none, no request is made and the progress dialog stays up until it is cancelled.
            if (providers != null) {
                for (String provider : providers) {
                    if (!LocationManager.PASSIVE_PROVIDER.equalsIgnoreCase(provider)) {
                        request[0] = new LocationListenerImpl(listener, progressDialog);
                        // Zero time and distance ask for the next fix at once; the listener
                        // removes itself after the first update.
                        locationManager.requestLocationUpdates(provider, 0, 0, request[0]);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onShare() {
        String shareContent = getShareContent();
        // Blank text, or no edit text at all, does nothing.
        if(shareContent != null && shareContent.trim().length() > 0){
            if(TwitterAccount.getInstance().isLoginTwitter()){

                // Dismissed by onSuccess or onFailed when the tweet call reports back to this
                // fragment.
                mLoadingDialog = DialogHelper.showProgressDialog(getActivity(), -1, R.string.SHARE_TWITTER_TWEET_LOADING_MSG, false);
                // mLocation may be null, in which case the tweet is sent without a location.
                TwitterAccount.getInstance().tweetMessage(getShareContent(), mLocation, ShareTwitterFragment.this);
                // Recorded when the tweet is started, before its result is known.
                AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.SHARE, "twshare");
            } else{
                ShareNoAccountFragment.createInstance(false).show(getChildFragmentManager(), "ShareNoAccountTwitter");
            }
        }
    }

    @Override
    public void onSuccess() {
        mLoadingDialog.dismiss();
        Toast.makeText(getActivity(), getString(R.string.SHARE_TWITTER_TWEET_SUCCESS), Toast.LENGTH_LONG).show();
        // The share dialog closes only on success; after a failure it stays open so the text can
        // be changed and sent again.
        dismiss();
    }

    @Override
    public void onFailed(int code) {
        mLoadingDialog.dismiss();
        String msg = getString(R.string.SHARE_TWITTER_TWEET_ERROR_DEFAULT);
        // For example, code 403 shows the duplicate-message text, 401 the authentication text, and
        // any other code the default error.
        if(code == 403){
            msg = getString(R.string.SHARE_TWITTER_TWEET_ERROR_SAME_MSG);
        }else if(code == 401){
            msg = getString(R.string.SHARE_TWITTER_TWEET_ERROR_AUTHENTICATION);
        }
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Callback through which the location lookup reports back to the fragment.
     */
    interface OnLocationUpdatedListener{
        public void onLocationLoaded(GeoLocation location);
        public void onLocationFailed();
    }

    /**
     * One-shot device location listener: either the first fix or the provider being disabled
     * removes it, closes the progress dialog and reports to the fragment.
     */
    private class LocationListenerImpl implements LocationListener {

        private OnLocationUpdatedListener listener;

        private ProgressDialog dialog;

        public LocationListenerImpl(final OnLocationUpdatedListener updateListener, final ProgressDialog dialog) {
            this.listener = updateListener;
            this.dialog = dialog;
        }

        /**
         * Unregisters itself through the dialog's context before reporting, so only the first fix
         * is delivered.
         */
        @Override
        public void onLocationChanged(Location location) {
            ((LocationManager) dialog.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            dialog.dismiss();
            listener.onLocationLoaded(new GeoLocation(location.getLatitude(), location.getLongitude()));
        }

        /**
         * Status changes are ignored; only a fix or the provider being disabled ends the request.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        /**
         * When the provider is turned off mid-request, the listener stops its updates, closes the
         * progress dialog, shows an error message and reports failure, which unselects the button.
         */
        @Override
        public void onProviderDisabled(String provider) {

            ((LocationManager) dialog.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
            dialog.dismiss();
            DialogHelper.showMessageDialog(getActivity(), getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                    getString(R.string.ALERT_DIALOG_ERROR_LOCATION),
                    getString(R.string.ALERT_DIALOG_BUTTON_OK), null);
            listener.onLocationFailed();
        }
    }
}

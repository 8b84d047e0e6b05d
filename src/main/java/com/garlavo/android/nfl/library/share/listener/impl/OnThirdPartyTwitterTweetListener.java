package com.garlavo.android.nfl.library.share.listener.impl;

/**
 * Receives the result of TwitterAccount.tweetMessage.
 */
public interface OnThirdPartyTwitterTweetListener {

	/**
	 * Share Success Callback
	 */
	void onSuccess();

	/**
	 * Share Failed Callback
	 * 
	 * @param errorCode status code of the failed request, or 0 when not logged in
	 */
	void onFailed(int errorCode);
}

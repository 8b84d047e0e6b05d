/*
 * Abstract base for Twitter login callers; every login-listener callback is left to subclasses.
 */
package com.garlavo.android.nfl.library.share.listener.impl;

import com.garlavo.android.nfl.library.share.listener.OnThirdPartyLoginListener;

public abstract class OnThirdPartyTwitterLoginImpl implements OnThirdPartyLoginListener {

}

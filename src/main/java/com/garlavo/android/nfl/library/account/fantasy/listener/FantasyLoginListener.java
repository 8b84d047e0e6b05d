/*
 * Login outcome callbacks: success after the token is stored, failure after the account is
 * cleared.
 */
package com.garlavo.android.nfl.library.account.fantasy.listener;

public interface FantasyLoginListener
{
    void onSignInSuccess();

    void onSignInFailed();
}

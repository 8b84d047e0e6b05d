/*
 * Holds one process-wide fantasy account; getInstance() returns null until createInstance() runs,
 * and each later createInstance() replaces the held instance.
 */
package com.garlavo.android.nfl.library.account.fantasy;

import android.content.Context;

public class NFLFantasyAccount extends BaseFantasyAccount
{
    private static NFLFantasyAccount sAccount;

    private NFLFantasyAccount(Context context)
    {
        super(context);
    }

    public static void createInstance(Context context)
    {
        sAccount = new NFLFantasyAccount(context);
    }

    public static NFLFantasyAccount getInstance()
    {
        return sAccount;
    }
}

/*
 * Maps fantasy screens to the page-name strings returned by getValue.
 */
package com.garlavo.android.nfl.library.tracker.adobe.type;

public enum FantasyPageName
{
    /**
     * Some values cannot be derived from the constant name. For example, FANTASYLEAGUE maps to
     * fantasy, and the sub-pages use a colon, as in fantasypickem:groups.
     */
    FANTASYSIGNIN("fantasysignin"), FANTASYSIGNUP("fantasysignup"), FANTASYLEAGUE("fantasy"), FANTASYLEAGUE_HOME(
        "fantasyleague:home"), FANTASYPICKEM_MYPICKS("fantasypickem:mypicks"), FANTASYPICKEM_GROUPS(
        "fantasypickem:groups"), FANTASYPICKEM_LEADERBOARD("fantasypickem:leaderboard");

    private String value;

    private FantasyPageName(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}

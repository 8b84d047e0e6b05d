/*
 * Builds each fantasy and weekly-pick feed URL by passing ConfigManager.getValue a config key, a
 * null second argument, and name/value pairs for the request's parameters. Feeds that need
 * authorization add an authToken pair taken from the fantasy account when the URL is built.
 */
package com.garlavo.android.nfl.library.dao.provider.fantasy;

import com.garlavo.android.nfl.library.account.fantasy.NFLFantasyAccount;
import com.garlavo.framework.application.config.ConfigManager;

class FantasyFeedUtil {

    public static String getLoginUrl(String userName, String password){
        // The secure server value is itself read from config under locServer_Secure and passed as
        // a pair along with the credentials.
        return ConfigManager.getValue("fantasyLoginUrl",
                                    null,
                                    new String[]{"locServer_Secure", ConfigManager.getValue("locServer_Secure")},
                                    new String[]{"username", userName},
                                    new String[]{"password", password});
    }

    public static String getUserLeaguesUrl(){
        return ConfigManager.getValue("fantasyUserLeaguesFeed", null, getAuthTokenParam());
    }

    public static String getMatchupUrl(String leagueId, String teamId){
        return ConfigManager.getValue("fantasyMatchupFeed",
                null,
                getAuthTokenParam(),
                new String[]{"leagueId", leagueId},
                new String[]{"teamId", teamId});
    }

    public static String getUserGamesUrl(String userName){
        // Identifies the user by nflUsername rather than by auth token.
        return ConfigManager.getValue("weeklyPickUserGamesFeed",
                null,
                new String[]{"nflUsername", userName});
    }

    public static String getCreateEntryUrl(){
        return ConfigManager.getValue("weeklyPickCreateEntryUrl",
                null,
                getAuthTokenParam());
    }

    public static String getJoinGroupUrl(String entryId, String groupId, String groupPassword){
        return ConfigManager.getValue("weeklyJoinGroupUrl",
                null,
                getAuthTokenParam(),
                new String[]{"entryId", entryId},
                new String[]{"groupId", groupId},
                new String[]{"groupPassword", groupPassword});
    }

    public static String getGroupStandingsUrl(String groupId){
        return ConfigManager.getValue("weeklyPickGroupStandingsUrl",
                null,
                new String[]{"groupId", groupId});
    }

    public static String getLeaderboardUrl(){
        // Uses the single-argument lookup with no parameter pairs.
        return ConfigManager.getValue("weeklyPickLeaderboardUrl");
    }

    /**
     * Reads the account's token on every call, so a URL built after the token changes carries the
     * new value.
     */
    public static String[] getAuthTokenParam(){
        return new String[]{"authToken", NFLFantasyAccount.getInstance().getAuthToken()};
    }



}

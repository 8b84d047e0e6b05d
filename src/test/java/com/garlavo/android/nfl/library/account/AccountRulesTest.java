/*
 * Unit tests of the account access rules with no server. Accounts and games are built in memory:
 * an account from a packages object that carries only a country code, and a game by parsing a
 * fixed playoff games XML string and attaching detail attributes. Each test moves one account
 * through a series of setter changes. After each step it checks the constant returned by
 * computeSubscription or checkMediaPermission, so the order of steps matters: later checks depend
 * on the flags set earlier.
 */
package com.garlavo.android.nfl.library.account;

import static com.garlavo.android.nfl.library.account.BaseAccount.CHECK_PERMISSION_ERROR_LOCATION;
import static com.garlavo.android.nfl.library.account.BaseAccount.CHECK_PERMISSION_LOCATION_BLOCK;
import static com.garlavo.android.nfl.library.account.BaseAccount.CHECK_PERMISSION_NO_ACCESS;
import static com.garlavo.android.nfl.library.account.BaseAccount.CHECK_PERMISSION_NO_COACH_FILM;
import static com.garlavo.android.nfl.library.account.BaseAccount.CHECK_PERMISSION_SUCCESS;
import static com.garlavo.android.nfl.library.account.BaseAccount.LOCATION_TYPE_VALID;
import static com.garlavo.android.nfl.library.account.BaseAccount.PERMISSION_TYPE_NETWORK;
import static com.garlavo.android.nfl.library.account.BaseAccount.PERMISSION_TYPE_REDZONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlavo.android.nfl.basename.application.NFLApplication;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.bean.Countries;
import com.garlavo.android.nfl.library.bean.LocationInformation;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameDetails;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.bean.season.NFLSeasons;
import com.garlavo.android.nfl.library.util.PermissionUtil;
import com.garlavo.common.parser.CommonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The access rules: the subscription ladder, location and blocking, the country rules, PermissionUtil. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Needed only where the rules take a context, as when a preview starts.
     */
    private final NFLApplication mApp = (NFLApplication) RuntimeEnvironment.getApplication();

    /**
     * Every account here shares the same preview duration and flags; only the country code varies,
     * and the GB, CA and DE cases show the rules reading it.
     */
    private static NFLAccount account(String country) {
        final NFLPackages packages = new NFLPackages();
        packages.setCountryCode(country);
        return new NFLAccount.Builder().setConfig(new AccountConfig()).setPackages(packages)
                .setPreviewDuration(60000).setResetSampleTime(true).setSupportLiveGame(true).build();
    }

    /** A playoff game of the current season, GB at SEA, with the given detail attributes. */
    private static Game game(String details) {
        // details is spliced verbatim into the details XML as attributes, e.g. isFGOW='true' or
        // blocked='true'; an empty string gives a game with default extras.
        final Games games = CommonParser.parseFromString(
                "<games type='POST'><game id='g' p='FINAL'><away id='GB'/><home id='SEA'/></game></games>", new Games());
        games.initialize(null, "2014", true, true, false, null);
        final Game game = games.getGames()[0];
        // The single parsed extras entry is attached to the single game directly, by index rather
        // than by lookup.
        game.setGameExtras(CommonParser.parseFromString("<result><games><game id='g' " + details + "/></games></result>",
                new GameDetails()).getGamesExtras()[0]);
        return game;
    }

    @Test
    public void subscriptionLadder() {
        final NFLAccount account = account("DE");
        final Game game = game(""), freeGame = game("isFGOW='true'");
        account.setSubscription("SEASON");
        // SEASON gives the season level whatever the game's teams.
        assertEquals(BaseAccount.SUBSCRIPTION_SEASON, account.computeSubscription(game));
        account.setTeam("NE");
        // Lower-case team is accepted like TEAM, so subscription codes are compared without regard
        // to case.
        account.setSubscription("team");
        // A team subscription for NE on a GB at SEA game gives the team-none level; with no game
        // (null) it gives the plain team level.
        assertEquals(BaseAccount.SUBSCRIPTION_SEASON_TEAM_NONE, account.computeSubscription(game));
        assertEquals(BaseAccount.SUBSCRIPTION_SEASON_TEAM, account.computeSubscription(null));
        // ' sea ' still matches the home team SEA, so the team is compared trimmed and without
        // regard to case.
        account.setTeam(" sea ");
        account.setSubscription("TEAM");
        assertEquals(BaseAccount.SUBSCRIPTION_SEASON_TEAM, account.computeSubscription(game));
        account.setSubscription("SEASON_PLUS");
        assertEquals(BaseAccount.SUBSCRIPTION_SEASON_PLUS, account.computeSubscription(game));
        // A blank subscription code counts as none.
        account.setSubscription(" ");
        assertEquals(BaseAccount.SUBSCRIPTION_NONE, account.computeSubscription(game));
        account.setSubscription("SEASON_PLUS");
        // No product access overrides even SEASON_PLUS.
        account.setNoProductAccess(true);
        assertEquals(BaseAccount.SUBSCRIPTION_NO_PRODUCT_ACCESS, account.computeSubscription(game));
        // A free game outranks the missing product, but only while it is being watched.
        assertEquals(BaseAccount.SUBSCRIPTION_NO_PRODUCT_ACCESS, account.computeSubscription(freeGame));
        account.setWatchingFreeGame(true);
        assertEquals(BaseAccount.SUBSCRIPTION_FREE_GAME, account.computeSubscription(freeGame));
        // Watching a free game does not lift the restriction for a game that is not free.
        assertEquals(BaseAccount.SUBSCRIPTION_NO_PRODUCT_ACCESS, account.computeSubscription(game));
        // A started preview outranks the missing product for any game.
        account.startPreview(mApp);
        assertEquals(BaseAccount.SUBSCRIPTION_PREVIEW, account.computeSubscription(game));
    }

    @Test
    public void locationAndBlockingComeBeforeTheSubscription() {
        final NFLAccount account = account("GB");
        final Game game = game(""), blocked = game("blocked='true'");
        account.setSubscription("SEASON");
        // In GB, a SEASON subscription does not count until the location is valid, and the media
        // check reports a location error rather than no access.
        assertFalse(account.hasSubscription());
        assertEquals(CHECK_PERMISSION_ERROR_LOCATION, account.checkMediaPermission(game, false, false));
        account.setLocationType(LOCATION_TYPE_VALID);
        assertTrue(account.hasSubscription());
        assertEquals(CHECK_PERMISSION_SUCCESS, account.checkMediaPermission(game, false, false));
        // A blocked game fails on location even with a valid location and a subscription.
        assertEquals(CHECK_PERMISSION_ERROR_LOCATION, account.checkMediaPermission(blocked, false, false));
        // Live playoffs of the current season are kept from non-VIP viewers in GB and CA.
        assertEquals(CHECK_PERMISSION_ERROR_LOCATION, account.checkMediaPermission(game, true, false));
        account.setVIP(true);
        account.setLocationType(BaseAccount.LOCATION_TYPE_NONE);
        // VIP clears the location checks entirely: even with location type NONE, both the live
        // playoff and the blocked game succeed.
        assertEquals(CHECK_PERMISSION_SUCCESS, account.checkMediaPermission(game, true, false));
        assertEquals(CHECK_PERMISSION_SUCCESS, account.checkMediaPermission(blocked, false, false));
        account.setGRBlock(true);
        // GR blocking beats VIP and gives its own block result, not the plain location error.
        assertEquals(CHECK_PERMISSION_LOCATION_BLOCK, account.checkMediaPermission(game, false, false));
    }

    @Test
    public void canadaKeepsNetworkAndLiveRedZoneFromNonVips() {
        final NFLAccount canada = account("CA");
        canada.setLocationType(LOCATION_TYPE_VALID);
        canada.setSubscription("SEASON_PLUS");
        // With SEASON_PLUS in CA, network is refused on location, while live
        // PERMISSION_TYPE_REDZONE passes.
        assertEquals(CHECK_PERMISSION_ERROR_LOCATION, canada.checkMediaPermission(PERMISSION_TYPE_NETWORK, false));
        assertEquals(CHECK_PERMISSION_SUCCESS, canada.checkMediaPermission(PERMISSION_TYPE_REDZONE, true));
        canada.setSubscription("SEASON");
        assertEquals(CHECK_PERMISSION_ERROR_LOCATION, canada.checkMediaPermission(PERMISSION_TYPE_NETWORK, false));
        // With SEASON, live red zone is refused on location as well, while the non-live check at
        // the next step succeeds, so the flag decides this case.
        assertEquals(CHECK_PERMISSION_ERROR_LOCATION, canada.checkMediaPermission(PERMISSION_TYPE_REDZONE, true));
        assertEquals(CHECK_PERMISSION_SUCCESS, canada.checkMediaPermission(PERMISSION_TYPE_REDZONE, false));
        canada.setVIP(true);
        // VIP lifts the network restriction in CA even with the flag set.
        assertEquals(CHECK_PERMISSION_SUCCESS, canada.checkMediaPermission(PERMISSION_TYPE_NETWORK, true));

        final NFLAccount germany = account("DE");
        germany.setLocationType(LOCATION_TYPE_VALID);
        germany.setSubscription("SEASON");
        // In DE, the same SEASON subscription opens network with no country restriction.
        assertEquals(CHECK_PERMISSION_SUCCESS, germany.checkMediaPermission(PERMISSION_TYPE_NETWORK, true));
        germany.setSubscription("TEAM");
        // TEAM gives NO_ACCESS, a subscription refusal rather than a location one.
        assertEquals(CHECK_PERMISSION_NO_ACCESS, germany.checkMediaPermission(PERMISSION_TYPE_NETWORK, false));
    }

    @Test
    public void permissionUtilAsksTheSessionAccount() {
        final NFLAccount account = account("DE");
        account.setLocationType(LOCATION_TYPE_VALID);
        account.setSubscription("SEASON");
        // PermissionUtil reads the account from the current CustomData, so the account is
        // installed as session data first; the other builder parts are empty.
        mApp.notifyCustomDataCreated(new CustomData.Builder().setSeasons(new NFLSeasons()).setCountries(new Countries())
                .setAccount(account).setLocationInformation(new LocationInformation()).build());
        final SearchResult.Doc play = new SearchResult.Doc(), coachPlay = new SearchResult.Doc();
        coachPlay.setCoachesFilm(true);
        // A play without coaches film, with coaches film not asked for, needs no more than SEASON.
        assertEquals(CHECK_PERMISSION_SUCCESS, PermissionUtil.checkPbpPermission(play, false));
        // Coaches film needs Season Plus (or a preview), and a play that has it.
        assertEquals(CHECK_PERMISSION_NO_ACCESS, PermissionUtil.checkPbpPermission(coachPlay, true));
        account.setSubscription("SEASON_PLUS");
        assertEquals(CHECK_PERMISSION_SUCCESS, PermissionUtil.checkPbpPermission(coachPlay, true));
        // Asking for coaches film on a play without it gives NO_COACH_FILM, even with SEASON_PLUS.
        assertEquals(CHECK_PERMISSION_NO_COACH_FILM, PermissionUtil.checkPbpPermission(play, true));
        // checkPermissionAccess gives a yes/no answer from the same session account: SEASON_PLUS
        // in DE may watch live red zone.
        assertTrue(PermissionUtil.checkPermissionAccess(PERMISSION_TYPE_REDZONE, true));
        // checkGamesPermission on an ordinary game succeeds through the same session account.
        assertEquals(CHECK_PERMISSION_SUCCESS, PermissionUtil.checkGamesPermission(game(""), false, false));
    }
}

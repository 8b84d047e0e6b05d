/*
 * Checks Adobe analytics tracking by reading what the analytics SDK logs under the ADBMobile tag,
 * with no collecting server involved. It covers the sign-in event, an action followed by a game
 * event that must carry the scores toggle, and the refusal of data that does not fit a template.
 * The app starts against the feed server, then a tracker instance is created from a built activity
 * and its assets before each test.
 */
package com.garlavo.android.nfl.library.tracker.adobe;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.net.Uri;

import com.garlavo.android.nfl.library.account.AppStart;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.tracker.adobe.js.JSObject;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventGameParams;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private FeedServer mServer;
    private AdobeAnalyticsTrackerImpl mTracker;

    @Before
    public void setUp() throws Exception {
        mServer = AppStart.start(false);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As the main screen does when it opens.
        mTracker = AdobeAnalyticsTrackerImpl.createInstance(activity, activity.getAssets(), true);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The first hit that the analytics SDK queued for its server holding every part, as its debug log shows it. */
    private static String hitWith(String... parts) throws InterruptedException {
        // Up to 100 polls, 100 ms apart, about 10 s; each pass rebuilds the list from the whole
        // log, so the failure message lists every queued hit seen last.
        final List<String> hits = new ArrayList<>();
        for (int wait = 0; wait < 100; wait++, Thread.sleep(100)) {
            hits.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
                // Logged hits are URL-encoded; decoding lets the parts match as plain text.
                final String hit = Uri.decode(item.msg);
                if (hit.contains("Request Queued")) {
                    hits.add(hit);
                    // All parts must sit in one hit; parts spread over different hits don't match.
                    if (Arrays.stream(parts).allMatch(hit::contains)) {
                        return hit;
                    }
                }
            }
        }
        throw new AssertionError("no hit with " + Arrays.toString(parts) + " in " + hits);
    }

    @Test
    public void signInEventIsAssembledByTheTemplateAndSentAsAPageState() throws Exception {
        // Set before tracking because the hit must carry it as profile_id.
        NFLAccountManager.getAccount().setUserName("demo");
        AdobeAnalyticsTrackHelper.tarckSignin();

        final String hit = hitWith("&login_event=login_success&");
        // The page name must begin with nfl:, end with phone:signin, and may have any text without
        // & in between.
        assertTrue(hit, hit.matches(".*&pageName=nfl:[^&]*phone:signin&.*"));
        assertTrue(hit, hit.contains("&profile_id=demo&") && hit.contains("&auth_status=logged in&"));
    }

    @Test
    public void actionsGoUnderTheirTypeAndTheScoresToggleReachesTheNextGameEvent() throws Exception {
        // The toggle is tracked as an action with value off; the later game event must carry
        // scores=off even though its params don't name it.
        mTracker.trackAction(TrackerActionType.SCORESTOGGLE, "off");
        final String action = hitWith("&action=scorestoggle&");
        assertTrue(action, action.contains("&value=off&") && action.contains("pev2=AMACTION:scorestoggle"));

        mTracker.trackGameEvent(new EventGameParams("demo", "v1", "NYG@DAL", null, null, "hd", null, "1", null, "2014"));
        final String game = hitWith("&matchup=NYG@DAL&");
        assertTrue(game, game.contains("&scores=off&") && game.contains("&pageName="));
    }

    @Test
    public void dataThatDoesNotMatchTheTemplateIsRefused() {
        // One object lacks template keys and the other adds an unknown key; track must throw
        // IllegalArgumentException for both.
        final JSObject missing = new JSObject.JSObjectBuilder().put("app_name", "a").build();
        final JSObject extra = new JSObject.JSObjectBuilder().put("app_name", "a").put("action_type", "t")
                .put("value", "v").put("other", "x").build();
        for (JSObject data : new JSObject[]{missing, extra}) {
            try {
                mTracker.track("cllckAction", data);
                // Reached only if track accepted the data.
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}

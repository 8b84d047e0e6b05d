package com.garlavo.android.nfl.library.tracker.adobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.adobe.mobile.b;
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
        b.SENT.clear();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static b.Hit lastHit() {
        return b.SENT.get(b.SENT.size() - 1);
    }

    @Test
    public void signInEventIsAssembledByTheTemplateAndSentAsAPageState() {
        NFLAccountManager.getAccount().setUserName("demo");
        AdobeAnalyticsTrackHelper.tarckSignin();

        final b.Hit hit = lastHit();
        assertEquals("state", hit.kind);
        assertTrue(hit.name, hit.name.startsWith("nfl:") && hit.name.endsWith("phone:signin"));
        assertEquals("login_success", hit.data.get("login_event"));
        assertEquals("demo", hit.data.get("profile_id"));
        assertEquals("logged in", hit.data.get("auth_status"));
    }

    @Test
    public void actionsGoUnderTheirTypeAndTheScoresToggleReachesTheNextGameEvent() {
        mTracker.trackAction(TrackerActionType.SCORESTOGGLE, "off");
        assertEquals("action", lastHit().kind);
        assertEquals("scorestoggle", lastHit().name);
        assertEquals("off", lastHit().data.get("value"));

        mTracker.trackGameEvent(new EventGameParams("demo", "v1", "NYG@DAL", null, null, "hd", null, "1", null, "2014"));
        assertEquals("state", lastHit().kind);
        assertEquals("off", lastHit().data.get("scores"));
        assertEquals("NYG@DAL", lastHit().data.get("matchup"));
    }

    @Test
    public void dataThatDoesNotMatchTheTemplateIsRefused() {
        final JSObject missing = new JSObject.JSObjectBuilder().put("app_name", "a").build();
        final JSObject extra = new JSObject.JSObjectBuilder().put("app_name", "a").put("action_type", "t")
                .put("value", "v").put("other", "x").build();
        for (JSObject data : new JSObject[]{missing, extra}) {
            try {
                mTracker.track("cllckAction", data);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}

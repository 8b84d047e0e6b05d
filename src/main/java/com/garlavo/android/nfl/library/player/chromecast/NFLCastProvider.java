/*
 * Builds the cast provider for one stream request. The constructor decides whether the user is
 * logged in from whether the account user name is non-blank. Only when logged in does it read the
 * JSESSIONID cookie for the locserver domain. It then takes the content id and live flag from the
 * media info that NFLCastMediaFactory produces. getCustomData later adds a caption flag, the
 * session-poll flag and the session id to that media info's JSON, and returns null on any
 * exception. Login state and session id are fixed at construction, so a later login or cookie
 * change is not picked up.
 */
package com.garlavo.android.nfl.library.player.chromecast;

import android.content.Context;

import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.assist.NFLLogger;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.util.StringUtil;

import java.io.Serializable;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class NFLCastProvider extends NLCastProvider implements Serializable
{
    private static final long serialVersionUID = 1382801990432146304L;

    private final boolean mLogin;

    private final String mJsessionId;

    private final NFLLogger mCastLog;

    private final NFLCastMediaFactory.ICastMediaInfo mCastMediaInfo;

    public NFLCastProvider(Context context, StreamRequest request, String packageName)
    {
        super(context, null, false);
        mCastLog = new NFLLogger();
        mLogin = !StringUtil.isAllBlankSpace(CustomData.getCurrentInstance().getAccount().getUserName());
        // Stays null for a guest, and also for a logged-in user when no matching cookie is found.
        mJsessionId = mLogin ? getJsessionId() : null;
        mCastMediaInfo = NFLCastMediaFactory.createCastMediaInfo(request, packageName);
        setContentId(mCastMediaInfo.getContentId());
        setLive(mCastMediaInfo.isLive());
    }

    @Override
    protected JSONObject getCustomData()
    {
        JSONObject customData = null;
        try
        {
            customData = mCastMediaInfo.getCustomData();
            // If the media info returns null, this put throws and the catch below turns the whole
            // result into null.
            customData.put("cc608", false);
            customData.put("sessionpoll", mLogin);
            // With org.json, putting a null value removes the key, so a guest or cookie-less
            // session sends no jsessionid entry.
            customData.put("jsessionid", mJsessionId);

            mCastLog.printCustomData(customData);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            mCastLog.log("NFL cast provider getCustomData exception:\n" +
                    "    " + ex.getClass().getSimpleName() + "\n" +
                    "    " + ex.getMessage());
            customData = null;
        }
        return customData;
    }

    public String getContentTitle()
    {
        return mCastMediaInfo != null ? mCastMediaInfo.getContentTitle() : null;
    }

    private String getJsessionId()
    {
        String jsessionid = null;
        // Returns the value of the first cookie whose name matches JSESSIONID ignoring case, or
        // null when none matches.
        for (Cookie one : HttpDataService.getCookiesByDomain(NFLAccountManager.getLocserverDomain()))
        {
            if (one.getName().equalsIgnoreCase("JSESSIONID"))
            {
                jsessionid = one.getValue();
                break;
            }
        }
        return jsessionid;
    }
}

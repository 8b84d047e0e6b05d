/*
 * Fetches red-zone data from remote URLs and turns each response into beans through static methods
 * that keep no state between calls. The episode parser downloads the raw text, parses it with
 * CommonParser, then rewrites each episode's date from one pattern to another. If the response has
 * no episode list, it falls back to scanning the raw text for the no-access marker. The weeks
 * parser delegates to CommonParser and then to RedZoneWeeks.initialize. getPoblishPoint posts
 * three form parameters and returns the text of the "path" node in the XML reply.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.bean.RedZoneEpisodes;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.util.DOMUtil;
import com.garlavo.common.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RedZoneWeeksParser
{
    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private RedZoneWeeksParser()
    {
    }
    
    public static RedZoneEpisodes parse(final String redZoneUrl, final boolean isHD)
    {
        final HttpDataTask task = HttpDataTask.obtain(redZoneUrl);
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        
        // The raw text is kept, not just the parsed bean, because the no-access check below
        // searches it directly.
        final String strData = HttpDataService.getRemoteData(task);
        RedZoneEpisodes episodes = null;
        episodes = CommonParser.parseFromString(strData, new RedZoneEpisodes());
        if (null != episodes)
        {
            if (null != episodes.getRedZoneEpisodes())
            {
                for (final RedZoneEpisodes.RedZoneEpisode episode : episodes.getRedZoneEpisodes())
                {
                    // Both formatters are passed Locale.US, so date parsing and output do not
                    // follow the device locale; a fresh pair is created for every episode.
                    final DateFormat inputFormat = DateUtil.createDateFormater(RedZoneEpisodes.RedZoneEpisode.DATE_PATSE_FORMATTER, Locale.US);
                    final DateFormat outputFormat = DateUtil.createDateFormater(RedZoneEpisodes.RedZoneEpisode.DATE_FORMAT_FORMATTER, Locale.US);
                    
                    try
                    {
                        // A ParseException from one episode is swallowed, so that episode keeps
                        // whatever formatDate left and the loop goes on to the next.
                        episode.formatDate(inputFormat, outputFormat);
                    }
                    catch (final ParseException e)
                    {
                        //ignore exception
                    }
                }
            }
            else
            {
                // Only when parsing produced no episode list is the raw response searched for the
                // CODE_NOACCESS text; setting the code lets callers tell a no-access reply from an
                // empty one.
                if (strData.contains(RedZoneEpisodes.CODE_NOACCESS))
                {
                    episodes.setCode(RedZoneEpisodes.CODE_NOACCESS);
                }
            }
        }
        
        // The result is null when CommonParser could not build a bean from the response.
        return episodes;
    }
    
    public static RedZoneWeeks parse(final String subUrl, final boolean isHD, final boolean isOrderByDesc)
            throws NotFoundException
    {
        RedZoneWeeks weeks = null;
        
        weeks = CommonParser.parse(subUrl, new RedZoneWeeks());
        if (null == weeks)
        {
            return null;
        }
        // initialize reports whether valid data was found; a false result throws NotFoundException
        // only in the non-HD case, while in HD mode the weeks object is returned anyway.
        final boolean state = weeks.initialize(isHD, isOrderByDesc);
        if (!isHD && !state)
        {
            throw new NotFoundException("No valid data.");
        }
        
        return weeks;
    }
    
    public static String getPoblishPoint(final String rssRedZonePointUrl, final String userId)
    {
        String point = null;
        
        // The form sends id set to the user id, type set to "video" and nt set to "1".
        final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("id", userId));
        parameters.add(new BasicNameValuePair("type", "video"));
        parameters.add(new BasicNameValuePair("nt", "1"));
        
        final HttpDataTask task = HttpDataTask.obtain(rssRedZonePointUrl);
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        task.requestMode = HttpDataTask.RequestMode.POST;
        task.parameters = parameters;
        
        final String xmlData = HttpDataService.getRemoteData(task);
        // The point comes from a "path" node under the document root; when no such node exists the
        // method returns null.
        final Element root = DOMParser.parseFromXml(xmlData).getDocumentElement();
        final Node pointPathNode = DOMUtil.getChildNode(root, null, "path");
        if (null != pointPathNode)
        {
            point = DOMUtil.getTextValue(pointPathNode);
        }
        
        return point;
    }
}

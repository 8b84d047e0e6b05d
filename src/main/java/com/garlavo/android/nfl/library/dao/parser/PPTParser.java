/*
 * Asks a publish-point service for a stream path. Query parameters are built from the request and
 * the stream context, a time-stamped MD5 token is added when the context requires one, and the
 * request is sent network-only. getPublishPoint returns the text of the path child of the XML
 * response root.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.bean.PPTQueryRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.util.DOMUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PPTParser {
    private PPTParser() {
    }

    /**
     * Returns null when the response root has no path child.
     */
    public static String getPublishPoint(String url, String fmsApplication, StreamContext context, PPTQueryRequest params) {
        String ret = null;

        Document doc = DOMParser.parseFromXml(getPublishPointData(url, fmsApplication, context, params));
        Element root = doc.getDocumentElement();

        Node pathNode = DOMUtil.getChildNode(root, null, "path");
        if (pathNode != null) {
            ret = DOMUtil.getTextValue(pathNode);
        }


        return ret;
    }

    private static String getPublishPointData(String url, String fmsApplication, StreamContext context, PPTQueryRequest params) {
        HttpDataTask task = HttpDataTask.obtain(url);
        // The cache is bypassed, so every call reaches the service.
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        task.parameters = getPublishPointParams(fmsApplication, context, params);

        return HttpDataService.getRemoteData(task);
    }

    private static ArrayList<NameValuePair> getPublishPointParams(String fmsApplication, StreamContext context, PPTQueryRequest params) {
        String id = params.getId();
        String type = params.getType();


        // Without a context the token is still sent, and nt, sto and mvpd are left out.
        boolean needToken = true;
        String mvpd = null;
        String sto = null;
        String nt = null;

        if (context != null) {
            needToken = context.isNeedToken();
            sto = context.getSto();
            mvpd = context.getMvpdId();
            nt = context.getNetworkType();
        }


        ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
        // id and type are always sent, even when null; the keys marked optional are sent only when
        // they have a value.
        appendParam(ret, "id", id, false);
        appendParam(ret, "type", type, false);
        appendParam(ret, "nt", nt, true);
        appendParam(ret, "gt", params.getGt(), true);
        appendParam(ret, "feed", params.getFeed(), true);
        appendParam(ret, "gdate", params.getGdate(), true);
        appendParam(ret, "event", params.getEvent(), true);
        appendParam(ret, "bitrate", params.getBitrate(), true);
        appendParam(ret, "season", params.getSeason(), true);
        appendParam(ret, "date1", params.getDate1(), true);
        appendParam(ret, "date2", params.getDate2(), true);
        appendParam(ret, "sto", sto, true);
        appendParam(ret, "mvpd", mvpd, true);
        if (needToken) {
            appendParam(ret, "token", generateToken(fmsApplication, type, id), true);
        }


        return ret;
    }

    private static void appendParam(ArrayList<NameValuePair> list, String key, String value, boolean isOptional) {
        if (!isOptional || (isOptional && value != null)) {
            list.add(new BasicNameValuePair(key, value));
        }
    }


    /**
     * The hashed content is a fixed string literal followed by fmsApplication, then
     * ".time.type.id". The token is the same millisecond time, a dot and 32 lowercase hex digits
     * of the MD5 of that content in UTF-8. For example, at time 1000 the token is "1000." plus the
     * hash. It returns null if MD5 or UTF-8 is unavailable.
     */
    public static String generateToken(String fmsApplication, String type, String id) {
        long currentTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append("TOKEN_SALT_PLACEHOLDER").append(fmsApplication);
        sb.append('.').append(currentTime);
        sb.append('.').append(type);
        sb.append('.').append(id);

        String content = sb.toString();
        // The builder is cleared and reused, so the token starts with the same timestamp that went
        // into the hash.
        sb.setLength(0);
        sb.append(currentTime).append('.');

        try {
            appendHashString(sb, content);
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void appendHashString(StringBuilder sb, String content) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest mDigest = MessageDigest.getInstance("MD5");
        mDigest.reset();
        mDigest.update(content.getBytes("UTF-8"));
        byte[] bts = mDigest.digest();
        for (int i = 0, size = bts.length; i < size; i++) {
            // Single-digit bytes get a leading zero, so 0x0A becomes "0a" and every byte takes two
            // characters.
            if (Integer.toHexString(bts[i] & 0xFF).length() == 1)
                sb.append('0');
            sb.append(Integer.toHexString(bts[i] & 0xFF));
        }
    }

}

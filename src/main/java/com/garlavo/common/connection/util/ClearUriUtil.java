/*
 * Rebuilds a URI's query string in decoded form. Parameters that lack a value or have a blank key
 * are dropped. The raw query is split on '&' and each pair on '=', and the rebuilt query then
 * replaces the raw query text in the uri string. The second variant follows the same steps but can
 * re-encode each kept key and value.
 */
package com.garlavo.common.connection.util;

import com.garlavo.common.util.StringUtil;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class ClearUriUtil {

    public static String clearUri(String uri) {
        // URI.create throws IllegalArgumentException for a string that is not a valid URI.
        String encoded = URI.create(uri).getRawQuery();

        if (!StringUtil.isBlankSpace(encoded)) {
            final StringBuilder sb = new StringBuilder();

            final StringTokenizer pairsTokenizer = new StringTokenizer(encoded, "&");
            while (pairsTokenizer.hasMoreTokens()) {
                StringTokenizer pairTokenizer = new StringTokenizer(pairsTokenizer.nextToken(), "=");
                int size = pairTokenizer.countTokens();
                // StringTokenizer skips empty tokens, so "a" counts 1 and "a=b" counts 2; "=b"
                // counts 1 and is dropped as key "b" with no value; "a==b" counts 2 and is kept as
                // a=b; "a=b=c" counts 3 and is dropped.
                if (size > 0 && size <= 2) {
                    String k = pairTokenizer.nextToken();
                    if (!StringUtil.isBlankSpace(k)) {
                        // The one-argument URLDecoder.decode uses the platform default charset; it
                        // turns '+' into a space and decodes %XX escapes.
                        k = URLDecoder.decode(k);
                        // parameters without a value are dropped
                        if (size == 2) {
                            String v = pairTokenizer.nextToken();
                            if (!StringUtil.isBlankSpace(k)) {
                                v = URLDecoder.decode(v);

                                if (sb.length() > 0) sb.append("&");
                                sb.append(k);
                                sb.append("=");
                                sb.append(v);
                            }
                        }
                    }
                }
            }

            final String s = sb.toString();
            StringTokenizer t = new StringTokenizer(s, "&");
            // with no parameters left, the "?" goes as well
            encoded = t.hasMoreTokens() ? encoded : ("?" + encoded);
            uri = uri.replace(encoded, s);
        }

        return uri;
    }

    public static String clearUri(String uri, boolean encode) {
        String encoded = URI.create(uri).getRawQuery();

        if (!StringUtil.isBlankSpace(encoded)) {
            final StringBuilder sb = new StringBuilder();

            final StringTokenizer pairsTokenizer = new StringTokenizer(encoded, "&");
            while (pairsTokenizer.hasMoreTokens()) {
                StringTokenizer pairTokenizer = new StringTokenizer(pairsTokenizer.nextToken(), "=");
                int size = pairTokenizer.countTokens();
                if (size > 0 && size <= 2) {
                    String k = pairTokenizer.nextToken();
                    if (!StringUtil.isBlankSpace(k)) {
                        k = URLDecoder.decode(k);
                        // parameters without a value are dropped
                        if (size == 2) {
                            String v = pairTokenizer.nextToken();
                            if (!StringUtil.isBlankSpace(k)) {
                                v = URLDecoder.decode(v);

                                if (sb.length() > 0) sb.append("&");
                                // With encode set, each decoded key and value is encoded again
                                // with URLEncoder, so a space comes back as '+'; without it, the
                                // decoded text goes into the uri as it is.
                                sb.append(encode ? URLEncoder.encode(k) : k);
                                sb.append("=");
                                sb.append(encode ? URLEncoder.encode(v) : v);
                            }
                        }
                    }
                }
            }

            final String s = sb.toString();
            StringTokenizer t = new StringTokenizer(s, "&");
            // with no parameters left, the "?" goes as well
            encoded = t.hasMoreTokens() ? encoded : ("?" + encoded);
            uri = uri.replace(encoded, s);
        }

        return uri;
    }
}

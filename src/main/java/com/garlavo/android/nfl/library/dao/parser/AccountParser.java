/*
 * Builds network-only HTTP requests for sign-in, sign-out and password-reset calls, and maps each
 * XML response onto a new result object through CommonParser. The three parse overloads differ
 * only in their parameter lists. Sign-in and password reset send form parameters, while sign-out
 * sends none.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.account.AccountSignin;
import com.garlavo.android.nfl.library.account.AccountSignout;
import com.garlavo.android.nfl.library.account.ForgotPassword;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.CommonParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AccountParser {

    public static AccountSignin parse(String url, String user, String pwd, boolean local) {
        AccountSignin result = null;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", user));
        params.add(new BasicNameValuePair("password", pwd));
        // The device flag is added only for local sign-ins, so other sign-ins send just the
        // username and password.
        if (local) {
            params.add(new BasicNameValuePair("device", "true"));
        }

        HttpDataTask dataTask = HttpDataTask.obtain(url);
        // Forces a network read, so an earlier sign-in response is not served from the cache.
        dataTask.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        dataTask.parameters = params;
        result = CommonParser.parse(dataTask, new AccountSignin());

        result.setUrl(url);

        return result;
    }

    public static AccountSignout parse(String url) {
        HttpDataTask dataTask = HttpDataTask.obtain(url);
        dataTask.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        return CommonParser.parse(dataTask, new AccountSignout());
    }

    /**
     * Sends the email address as the only form parameter, with no device flag.
     */
    public static ForgotPassword parse(String url, String email) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("email", email));

        HttpDataTask dataTask = HttpDataTask.obtain(url);
        dataTask.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        dataTask.parameters = list;

        return CommonParser.parse(dataTask, new ForgotPassword());
    }

}

/*
 * Checks a media token against the app's server off the main thread. doInBackground builds the
 * form, posts it and keeps the token and the reply text in fields. onPostExecute reads them on the
 * main thread and calls the listener. Each instance runs once, as an AsyncTask must.
 */
package com.garlavo.android.adobepass.task;

import android.os.AsyncTask;

import com.garlavo.android.adobepass.bean.ResourceInfo;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts a media token to the app's validation server: execute(serverUrl, token). The form holds
 * requestor, mvpd and token. A 200 reply means valid; any other reply, or none, fails with the
 * reply's text as the message.
 */
public class ValidateMVPDTokenTask extends AsyncTask<String, Void, Boolean> {

    private final String mRequestorId;
    private final String mMvpd;
    private final ValidateMVPDTokenListener mListener;

    /**
     * Written in doInBackground and read in onPostExecute.
     */
    private String mToken;
    private String mMessage;

    public ValidateMVPDTokenTask(final String requestorId, final String mvpd, final ValidateMVPDTokenListener listener,
                                 final ResourceInfo resourceInfo) {
        mRequestorId = requestorId;
        mMvpd = mvpd;
        mListener = listener;
    }

    /**
     * Subclasses can return a prepared request for the URL.
     */
    protected HttpPost getHttpPost(final String url) {
        return new HttpPost(url);
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        // params must hold the server URL at index 0 and the token at index 1.
        mToken = params[1];
        final List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("requestor", mRequestorId));
        form.add(new BasicNameValuePair("mvpd", mMvpd));
        form.add(new BasicNameValuePair("token", mToken));
        try {
            final HttpPost post = getHttpPost(params[0]);
            // The form is sent URL-encoded as UTF-8.
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            final HttpResponse response = new DefaultHttpClient().execute(post);
            // The reply body becomes the message even on success, and stays null when the reply
            // has no body.
            mMessage = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
            return response.getStatusLine().getStatusCode() == 200;
        } catch (IOException e) {
            mMessage = e.getMessage();
        } catch (IllegalArgumentException e) {
            mMessage = e.getMessage();
        }
        return false;
    }

    @Override
    protected void onPostExecute(final Boolean valid) {
        if (mListener == null) {
            return;
        }
        // Only a 200 reply counts as valid.
        if (valid) {
            mListener.onValidateTokenSuccess(mToken);
        } else {
            mListener.onValidateTokenFailed(new AdobeFailedSupporter.AdobeError(mMessage), mMessage);
        }
    }
}

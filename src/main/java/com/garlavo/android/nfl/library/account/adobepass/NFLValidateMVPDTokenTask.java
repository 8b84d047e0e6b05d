/*
 * A token-validation task whose only change is to add the app's shared HTTP headers to the POST
 * built by the base task.
 */
package com.garlavo.android.nfl.library.account.adobepass;

import com.garlavo.android.adobepass.bean.ResourceInfo;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.task.ValidateMVPDTokenTask;
import com.garlavo.common.connection.HttpDataService;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpPost;

class NFLValidateMVPDTokenTask extends ValidateMVPDTokenTask {

    public NFLValidateMVPDTokenTask(final String requestor, final String resourceId,
                                    final ValidateMVPDTokenListener listener, final ResourceInfo resourceInfo) {
        super(requestor, resourceId, listener, resourceInfo);
    }

    @Override
    protected HttpPost getHttpPost(final String url) {
        // Starts from the request built by the base task, so its URL and body stay as they are.
        final HttpPost hp = super.getHttpPost(url);
        Header[] headers = HttpDataService.getHttpHeaders();
        // A null or empty header array leaves the base request as it is.
        if (headers != null && headers.length > 0) {
            for (int i = 0; i < headers.length; i++) {
                Header header = headers[i];
                // Null entries are skipped. If the base request has X: a and the shared headers
                // have X: b, only X: b remains. If the shared array itself repeats a name, the
                // later entry replaces the earlier one.
                if (header != null) {
                    // Replace any header of the same name instead of adding a duplicate
                    if (hp.containsHeader(header.getName())) {
                        hp.removeHeaders(header.getName());
                    }
                    hp.addHeader(headers[i]);
                }
            }
        }
        return hp;
    }
}

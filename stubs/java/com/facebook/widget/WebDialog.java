// Stand-in for the Facebook SDK's feed dialog. No post reaches Facebook: the dialog shows what
// would be posted, and closing it reports the post as canceled.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context mContext;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            // The SDK throws FacebookException for a null or unopened session; this stub ignores
            // the session.
            mContext = context;
            mParameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mContext, mParameters, mListener);
        }
    }

    WebDialog(Context context, final Bundle parameters, final OnCompleteListener listener) {
        super(context);
        TextView text = new TextView(context);
        text.setText(parameters.getString("name") + "\n" + parameters.getString("description") + "\n"
                + parameters.getString("link"));
        setContentView(text);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onComplete(new Bundle(), new FacebookOperationCanceledException("Not posted."));
                }
            }
        });
    }
}

/*
 * Static entry point that lets any thread request a toast. initToastManager() must run first with
 * the Application: it creates the one shared MyToast and a Handler on the main looper. Each show()
 * wraps a ToastInfo in a Message. MyHandler then hands that info to the shared toast on the main
 * thread.
 */
package com.garlavo.common.widget;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.garlavo.common.application.Log;

public class ToastManager {

    public static final String TAG = "ToastManager";

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private static Application sApplication;

    /**
     * Reused for every request, which keeps MyToast's repeat-suppression history across calls.
     */
    protected static MyToast sToast;

    protected static Handler sHandler;

    public static void initToastManager(Application application) {
        if(application != null) {
            ToastManager.sApplication = application;
            sToast = new MyToast(ToastManager.sApplication);
            sHandler = new MyHandler(ToastManager.sApplication.getMainLooper());
        } else {
            Log.e(TAG, "\"application\" is null!!!");
        }
    }

    /**
     * Takes a Message from the platform pool, carrying the info as obj.
     */
    private static Message getMessage(ToastInfo info) {
        Message msg = Message.obtain();
        msg.obj = info;
        return msg;
    }

    public static void show(CharSequence message, int duration) {
        ToastInfo info = ToastInfo.obtain();
        info.setText(message);
        info.setDuration(duration);
        show(info);
    }

    /**
     * Shows the default settings produced by ToastInfo.obtain().
     */
    public static void show() {
        show(ToastInfo.obtain());
    }

    public static void show(ToastInfo info) {
        if(info != null) {
            // Before initialization, the request is logged and dropped, and the info is not
            // recycled.
            if(sHandler != null) {
                sHandler.sendMessage(getMessage(info));
            } else {
                Log.e(TAG, "The instance of \"sHandler\" is null, you had never initManager in Application.");
            }
        }
    }

    private static class MyHandler extends Handler {

        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so the toast is built and shown on the UI thread.
            ToastInfo info = (ToastInfo) msg.obj;
            if(sToast != null) {
                sToast.setToastInfo(info);
                sToast.show();
            } else {
                Log.e(TAG, "The instance of \"sToast\" is null, you had never initManager in Application.");
            }
        }
    }
}

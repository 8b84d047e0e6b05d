/*
 * Reports whether a second display is attached and tells a listener when displays come and go,
 * picking an implementation by API level. On Jelly Bean MR1 and later, the inner implementation
 * keeps a list of display ids from the system DisplayManager. It refreshes that list on register
 * and updates it from DisplayListener callbacks delivered on the given Handler. Each add or remove
 * re-evaluates isConnected and may fire onDisplayConnected or onDisplayDisconnected. On older
 * versions every call does nothing and isConnected is always false. Callers set the listener,
 * register, and later unregister, which also drops the listener.
 */
package com.garlavo.android.chromecast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.view.Display;

import java.util.ArrayList;

public class NLDisplayManager {

    private NLDisplayManagerCompat mDisplayManagerCompat;

    public NLDisplayManager(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mDisplayManagerCompat = new NLDisplayManagerCompatImpl(context);
        } else {
            mDisplayManagerCompat = new NLDisplayManagerCompatDefaultImpl();
        }
    }

    public void register(Handler handler) {
        mDisplayManagerCompat.register(handler);
    }

    public void unregister() {
        mDisplayManagerCompat.unregister();
    }

    public boolean isConnected() {
        return mDisplayManagerCompat.isConnected();
    }

    public void setOnDisplayChangedListener(IDisplayChangedListener listener) {
        mDisplayManagerCompat.setOnDisplayChangedListener(listener);
    }

    private interface NLDisplayManagerCompat {
        void register(Handler handler);

        void unregister();

        boolean isConnected();

        void setOnDisplayChangedListener(IDisplayChangedListener listener);
    }

    @SuppressLint("NewApi")
    class NLDisplayManagerCompatImpl implements NLDisplayManagerCompat {
        private final DisplayManager mDisplayManager;
        /**
         * Holds every current display id, including the default display. Listener callbacks change
         * it on the register Handler's thread, and isConnected reads it.
         */
        final ArrayList<Integer> mDisplayList;
        IDisplayChangedListener mDisplayManagerChangedListener;

        public NLDisplayManagerCompatImpl(Context context) {
            // Assigned before createDisplayList, which reads it. A null service leaves the list
            // empty and makes register and unregister skip the system calls.
            mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            mDisplayList = createDisplayList();
        }

        @Override
        public boolean isConnected() {
            // Connected means more than one display id is listed. The list [0] gives false, [0, 2]
            // gives true, and an empty list gives false.
            if (mDisplayList.size() == 1 && mDisplayList.get(0) == Display.DEFAULT_DISPLAY)
                return false;
            return mDisplayList.size() > 1;
        }

        @Override
        public void register(Handler handler) {
            if (mDisplayManager != null) {
                // Rebuilds the list because displays may have been added or removed while no
                // listener was registered.
                mDisplayList.clear();
                mDisplayList.addAll(createDisplayList());
                mDisplayManager.registerDisplayListener(mDisplayListener, handler);
            }
        }

        @Override
        public void unregister() {
            if (mDisplayManager != null) {
                mDisplayManager.unregisterDisplayListener(mDisplayListener);
            }
            // The listener is cleared here, so setOnDisplayChangedListener must be called again
            // before the next register for events to reach a listener.
            mDisplayManagerChangedListener = null;
        }

        @Override
        public void setOnDisplayChangedListener(IDisplayChangedListener listener) {
            mDisplayManagerChangedListener = listener;
        }

        private ArrayList<Integer> createDisplayList() {
            ArrayList<Integer> displayList = new ArrayList<>();
            if (mDisplayManager != null && mDisplayManager.getDisplays() != null) {
                Display[] displays = mDisplayManager.getDisplays();
                for (Display display : displays) {
                    displayList.add(display.getDisplayId());
                }
            }
            return displayList;
        }

        private DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
            @Override
            public void onDisplayAdded(int displayId) {
                mDisplayList.add(displayId);
                // Fires on every addition that leaves more than one display, so adding a third
                // display reports connected again.
                if (mDisplayManagerChangedListener != null && isConnected()) {
                    mDisplayManagerChangedListener.onDisplayConnected();
                }
            }

            @Override
            public void onDisplayRemoved(int displayId) {
                // Boxing to Integer selects remove(Object), which removes the id value.
                // remove(int) would treat displayId as an index instead.
                mDisplayList.remove(Integer.valueOf(displayId));
                // Fires on each removal that leaves at most one display, for example going from
                // [0, 2] to [0].
                if (mDisplayManagerChangedListener != null && !isConnected()) {
                    mDisplayManagerChangedListener.onDisplayDisconnected();
                }
            }

            // Property changes to an existing display do not change the id list, so nothing is
            // reported.
            @Override
            public void onDisplayChanged(int displayId) {
            }
        };
    }

    /**
     * Used below API 17, where DisplayManager is not available. No listener is ever called and no
     * display is ever reported.
     */
    private class NLDisplayManagerCompatDefaultImpl implements NLDisplayManagerCompat {

        @Override
        public void register(Handler handler) {
        }

        @Override
        public void unregister() {
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public void setOnDisplayChangedListener(IDisplayChangedListener listener) {
        }

    }

    public interface IDisplayChangedListener {
        void onDisplayDisconnected();
        void onDisplayConnected();
    }

}

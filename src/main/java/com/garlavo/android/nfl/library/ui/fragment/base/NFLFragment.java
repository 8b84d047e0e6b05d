/*
 * An abstract fragment base that inflates a layout chosen by a subclass and keeps broadcast
 * receivers registered through it until the fragment is destroyed. onCreateView inflates only when
 * getLayout() is positive. It then calls readParameters and onCreate in that order, so subclasses
 * read their arguments before building on the view. registerReceiver records each receiver, and
 * onDestroy unregisters every recorded one from the activity. Static helpers build a fragment from
 * a configured page id and an error for an activity lacking an interface, and
 * setArgumentsByActivity merges the activity intent's extras into the arguments.
 */
package com.garlavo.android.nfl.library.ui.fragment.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.library.ui.cc.Configuraion;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;
import com.garlavo.framework.fragment.BaseFragment;

import java.util.LinkedList;
import java.util.List;

public abstract class NFLFragment extends BaseFragment {
    private List<BroadcastReceiver> mReceivers;

    private View mContentView;

    private LayoutInflater mInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout of zero or less skips inflation, readParameters and onCreate, so the method
        // returns whatever content view is already set, which is null on a fresh fragment.
        if (getLayout() > 0) {
            mContentView = inflater.inflate(getLayout(), container, false);
            readParameters();
            onCreate();
        }

        return mContentView;
    }

    @Override
    public void onDestroy() {
        if (mReceivers != null) {
            Activity activity = getActivity();
            // Receivers are unregistered on the current activity, and the list is then set to
            // null, so a later call finds nothing to unregister.
            for (BroadcastReceiver receiver : mReceivers) {
                activity.unregisterReceiver(receiver);
            }

            mReceivers = null;
        }

        super.onDestroy();
    }

    /**
     * The default of false leaves the back press unhandled by this fragment.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onClosedCaptionChanged(Configuraion.CC cc) {

    }

    protected void readParameters() {

    }

    protected abstract int getLayout();

    protected abstract void onCreate();

    public static final ClassCastException newClassCastException(Activity activity, Class<?> klass) {
        return new ClassCastException(activity.getClass().getName() + " must implement " + klass.getName());
    }

    /**
     * Returns null when no page is configured for pageId; otherwise the page's fragment is cast to
     * NFLFragment and given the bundle as its arguments.
     */
    public static final NFLFragment createFragment(String pageId, Bundle bundle) {
        NFLFragment fragment = null;
        Page page = ConfigManager.getPage(pageId);

        if (page != null) {
            fragment = (NFLFragment) page.createFragment(null);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    public final void setArgumentsByActivity(Activity activity) {
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                // Extras are merged over any existing arguments, so on a key clash the intent's
                // value wins; missing or empty extras leave the arguments untouched.
                if (bundle != null && !bundle.isEmpty()) {
                    Bundle arguments = getArguments();
                    if (arguments == null) {
                        arguments = new Bundle();
                    }

                    arguments.putAll(bundle);

                    setArguments(arguments);
                }
            }
        }
    }

    public final LayoutInflater getInflater() {
        // The inflater is cached after the first lookup; with no activity attached it stays null
        // and the lookup is retried on the next call.
        if (mInflater == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                mInflater = LayoutInflater.from(activity);
            }
        }

        return mInflater;
    }

    protected final View findViewById(int id) {
        // When onCreateView set no content view, the view from getView() is cached and used
        // instead; with neither, every lookup returns null.
        if (mContentView == null) {
            mContentView = getView();
        }

        return mContentView != null ? mContentView.findViewById(id) : null;
    }

    protected final View getContentView() {
        return mContentView;
    }


    protected final void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (receiver != null) {
            if (mReceivers == null) {
                mReceivers = new LinkedList<BroadcastReceiver>();
            }

            // A receiver is recorded at most once, but it is registered on the activity on every
            // call, including repeats.
            if (!mReceivers.contains(receiver)) {
                mReceivers.add(receiver);
            }

            getActivity().registerReceiver(receiver, filter);
        }
    }
}

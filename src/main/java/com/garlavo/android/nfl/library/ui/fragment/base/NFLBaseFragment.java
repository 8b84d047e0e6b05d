/*
 * A concrete fragment base that defers work while paused: runnables handed over while isPaused()
 * reports true are queued and then run in order on the next onResume. The queue is cleared when
 * the view is destroyed. It also creates the image task context once the view exists, switches
 * child fragments with a commit that tolerates state loss when paused, and keeps a tab label.
 */
package com.garlavo.android.nfl.library.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garlavo.android.nfl.basename.activity.NFLBaseActivity;
import com.garlavo.android.nfl.library.assist.NFLDisplayManager;

import java.util.ArrayList;

public class NFLBaseFragment extends NFLFragment {

    private String mTab;

    private ArrayList<Runnable> mRunnables = new ArrayList<Runnable>();

    @Override
    protected void onCreate() {

    }

    @Override
    protected int getLayout() {
        // A value of -1 makes NFLFragment.onCreateView skip inflation, so this class has no
        // content view unless a subclass overrides this.
        return -1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getImageTaskContext().create();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRunnables.size() > 0) {
            // The count is captured before the loop and each pass removes the head, so runnables
            // run in queue order, and any entry added while the loop runs stays queued for a later
            // resume.
            final int count = mRunnables.size();
            for (int i = 0; i < count; i++) {
                Runnable r = mRunnables.remove(0);
                r.run();
            }
        }
    }

    @Override
    public void onDestroyView() {
        mRunnables.removeAll(mRunnables);
        super.onDestroyView();
    }

    public void replaceFragment(int containerId, Fragment f) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(containerId, f);
        // A paused fragment may already have saved its state, and commit() throws after that, so
        // while paused the replace uses commitAllowingStateLoss.
        if (isPaused()) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }
    
    public void executeTask(Runnable r) {
        if (isPaused()) {
            mRunnables.add(r);
        } else {
            r.run();
        }
    }
    
    /**
     * Unlike executeTask, a runnable given while not paused is dropped rather than run.
     */
    public void addPendingTask(Runnable r) {
        if (isPaused()) {
            mRunnables.add(r);
        }
    }

    public String getTab() {
        return mTab;
    }

    public NFLDisplayManager getDisplayManager() {
        return ((NFLBaseActivity) getActivity()).getDisplayManager();
    }

    public void setTab(String tab) {
        mTab = tab;
    }
}

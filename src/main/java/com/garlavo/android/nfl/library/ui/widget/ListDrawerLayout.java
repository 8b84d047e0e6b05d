/*
 * Drawer layout whose left drawer is a menu ListView with a share footer, forwarding item taps and
 * share taps to one MainActivity_Base.OnMenuItemClickListener. The list is inflated in
 * onFinishInflate, so the setters need inflation to have finished. setSelection also fires the
 * listener as if the row had been tapped, and toggleDrawer reports whether it opened the drawer.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garlavo.android.nfl.basename.activity.MainActivity_Base;
import com.garlavo.android.nfl.gamepass.R;

public class ListDrawerLayout extends DrawerLayout{

    MainActivity_Base.OnMenuItemClickListener mDrawerLayoutClickListener;

    private static final int DRAWER_GRAVITY = Gravity.LEFT;

    private ListView mListView;

    public ListDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A zero scrim color is fully transparent, so content behind an open drawer is not dimmed.
        setScrimColor(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflating with this as root attaches the menu layout and returns this layout, which
        // initComponent then searches for the list.
        View view = inflate(getContext(), R.layout.nl_menu_list_view, this);
        initComponent(view);
    }

    public void hideDrawer () {
        if(isDrawerOpen(DRAWER_GRAVITY)) {
            closeDrawer(DRAWER_GRAVITY);
        }
    }

    public void setOnItemClickListener(MainActivity_Base.OnMenuItemClickListener listener) {
        mDrawerLayoutClickListener = listener;
        // Also stored so setSelection and the share buttons call the same listener.
        mListView.setOnItemClickListener(mDrawerLayoutClickListener);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return mListView.getAdapter();
    }

    public void setSelection(int position) {
        mListView.setSelection(position);
        // Simulates a tap: the row view is passed as null and the id as the position, so a
        // listener reading the view gets null.
        if(mDrawerLayoutClickListener != null)
            mDrawerLayoutClickListener.onItemClick(mListView, null, position, position);
    }

    /**
     * Returns 1 when this call opened the drawer and 0 when it closed it.
     */
    public int toggleDrawer() {
        int isFirstItem = 0;
        if(isDrawerOpen(DRAWER_GRAVITY)) {
            closeDrawer(DRAWER_GRAVITY);
        } else {
            openDrawer(DRAWER_GRAVITY);
            isFirstItem = 1;
        }
        return isFirstItem;
    }

    private void initComponent(View view) {
        mListView = (ListView) view.findViewById(R.id.list_view);

        View footerView = LayoutInflater. from(getContext()).inflate(R.layout.nl_comp_main_menu_share, mListView, false);

        footerView.findViewById(R.id.menu_share_facebook).setOnClickListener(mClickListener);
        footerView.findViewById(R.id.menu_share_twitter).setOnClickListener(mClickListener);

        // Added at inflation, before any adapter can be set; with a footer, getAdapter returns the
        // list's wrapping adapter, not the one passed to setAdapter.
        mListView.addFooterView(footerView);
    }

    private final OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_share_facebook:
                    // Share targets are passed as indexes: 0 for the Facebook button, 1 for the
                    // Twitter button.
                    mDrawerLayoutClickListener.onOpenSharePage(0);
                    break;
                case R.id.menu_share_twitter:
                    mDrawerLayoutClickListener.onOpenSharePage(1);
                    break;
            }
        }
    };
}

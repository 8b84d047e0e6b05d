/*
 * A LinearLayout whose children come from a ListAdapter. Adapter and item-click calls are passed
 * to a Helper built for this view. This class supplies only the two protected hooks the Helper
 * subclass overrides: one makes child layout params from the current orientation, the other adds a
 * child with addViewInLayout.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.garlavo.android.nfl.library.assist.AdapterLayout;

public class AdapterLinearLayout extends LinearLayout implements AdapterLayout {

    /**
     * Created in the field initializer with this view passed in, so it exists before either
     * constructor body runs.
     */
    private final Helper mHelper = new Helper(this) {
        @Override
        protected ViewGroup.LayoutParams generateChildLayoutParams() {
            // Children fill the cross axis and wrap along the orientation axis.
            if (AdapterLinearLayout.this.getOrientation() == HORIZONTAL) {
                return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        protected void addChildInLayout(View v, int index, ViewGroup.LayoutParams params) {
            // addViewInLayout attaches the child without asking for a new layout pass, unlike
            // addView.
            AdapterLinearLayout.this.addViewInLayout(v, index, params);
        }
    };

    public AdapterLinearLayout(Context context) {
        super(context);
    }

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // These three methods only delegate; this view keeps no adapter or listener state of its
        // own.
        mHelper.setAdapter(adapter);
    }

    @Override
    public ListAdapter getAdapter() {
        return mHelper.getAdapter();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mHelper.setOnItemClickListener(listener);
    }
}

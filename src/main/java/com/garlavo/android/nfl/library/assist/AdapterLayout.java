/*
 * Lets a plain ViewGroup show the items of a ListAdapter as direct children, without recycling by
 * scroll. Helper holds the adapter, listens for its changes, and after each change brings the
 * children into line with the adapter positions, reusing a child whenever the adapter hands back
 * that same view. Clicks on a child are turned into its index and passed to the item click
 * listener. A concrete Helper supplies the default layout params and the way a child is added.
 */
package com.garlavo.android.nfl.library.assist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface AdapterLayout {
    void setOnItemClickListener(OnItemClickListener listener);
    void setAdapter(ListAdapter adapter);
    ListAdapter getAdapter();

    interface OnItemClickListener {
        void onItemClick(AdapterLayout parent, View container, int index);
    }

    abstract class Helper {

        public Helper(ViewGroup root) {
            mRoot = root;

            // The click handler casts mRoot to AdapterLayout, so a root of any other type is
            // rejected here, at construction.
            if (!(root instanceof AdapterLayout)) {
                throw new ClassCastException("Root must instance of AdapterLayout.");
            }
        }

        final ViewGroup mRoot;

        OnItemClickListener mOnItemClickListener;

        private ListAdapter mAdapter;

        private DataSetObserver mDataSetObserver;

        public void setAdapter(ListAdapter adapter) {
            // The observer is taken off the old adapter first, so changes in an adapter that was
            // replaced do not rebuild this layout.
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mDataSetObserver);
                mDataSetObserver = null;
            }

            mAdapter = adapter;

            if (mAdapter != null) {
                mDataSetObserver = new DataSetObserver();
                mAdapter.registerDataSetObserver(mDataSetObserver);
            }

            // Runs even when the adapter is null; count is then 0 and every child is removed.
            onDataSetChanged();
        }

        public ListAdapter getAdapter() {
            return mAdapter;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }

        /**
         * Returns whether any child was added, removed or replaced. For example, with 2 items and
         * 4 children, positions 0 and 1 are offered to getView, and the last two children are
         * removed from index 2. With 4 items and 2 children, the second loop adds views for
         * positions 2 and 3.
         */
        protected boolean onDataSetChanged() {
            boolean changed = false;
            final ViewGroup parent = mRoot;
            final ListAdapter adapter = mAdapter;
            final View.OnClickListener onClickListener = mOnClickListener;

            final int count = adapter != null ? adapter.getCount() : 0;
            int i;
            int childCount = parent.getChildCount();
            for (i = 0; i < childCount; i++) {
                final View currentChild = parent.getChildAt(i);

                if (i >= count) {
                    // surplus children shift down to index count as they are removed
                    parent.removeViewsInLayout(count, 1);
                    changed = true;
                } else {
                    final View view = adapter.getView(i, currentChild, parent);
                    // A different view takes the old child's place at the same index, so the child
                    // order always matches the adapter positions the click handler relies on.
                    if (currentChild != view) {
                        parent.removeViewsInLayout(i, 1);
                        view.setOnClickListener(onClickListener);
                        innerAddView(view, i);
                        changed = true;
                    }
                }
            }

            for (; i < count; i++) {
                final View view = adapter.getView(i, null, parent);
                view.setOnClickListener(onClickListener);
                innerAddView(view, i);
                changed = true;
            }

            // Layout and redraw are requested once, after all changes, and only when something
            // changed.
            if (changed) {
                parent.requestLayout();
                parent.invalidate();
            }

            return changed;
        }

        private void innerAddView(View child, int index) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A child's own layout params are kept, and the subclass defaults apply only when it
            // has none.
            addChildInLayout(child, index, params != null ? params : generateChildLayoutParams());
        }

        protected abstract ViewGroup.LayoutParams generateChildLayoutParams();
        protected abstract void addChildInLayout(View child, int index, ViewGroup.LayoutParams params);

        private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The child index equals the adapter position because children are kept in adapter
                // order; a view that is no longer a child gives -1 and is ignored.
                final int childIndex = mRoot.indexOfChild(v);
                if (childIndex >= 0) {
                    final OnItemClickListener listener = mOnItemClickListener;
                    if (listener != null) {
                        listener.onItemClick((AdapterLayout) mRoot, v, childIndex);
                    }
                }
            }
        };

        private class DataSetObserver extends android.database.DataSetObserver {
            @Override
            public void onChanged() {
                onDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                onDataSetChanged();
            }
        }
}
}

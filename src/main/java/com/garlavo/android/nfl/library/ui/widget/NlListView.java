/*
 * Lays out adapter items in one row or column and lets the user drag, fling and tap through them,
 * keeping one item selected at a fixed offset along the scroll axis. A full rebuild in layout()
 * places the selected item at mDisplayOffset and fills toward both ends. Touch input goes through
 * trackMotionScroll, which shifts the children, detaches those that leave the view, fills the gap
 * and picks the selection again from the window between mSelectionCheckStart and
 * mSelectionCheckEnd. FlingRunnable drives flings and snap animations frame by frame through that
 * same method, and when movement stops, scrollIntoSlots snaps the selected item back to its
 * offset. Detached views pass through RecycleBin, first as scrap keyed by position and then as
 * convertView candidates for the adapter, while listeners receive selection, expand, collapse,
 * click and scroll events.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Orientation defaults to HORIZONTAL because mOrientation starts at 0, and children are rebuilt
 * only when a layout is asked for through innerRequestLayout (see mBlockLayoutRequests).
 */
public class NlListView extends ViewGroup {

    /** Horizontal orientation. */
    public static final int HORIZONTAL = 0;

    /** Vertical orientation. */
    public static final int VERTICAL = 1;

    static final int SCROLL_TO_FLING_UNCERTAINTY_TIMEOUT = 250;

    /** 同步的最大时长 100毫秒 */
    static final int SYNC_MAX_DURATION_MILLIS = 100;

    /** Indicates that we are not in the middle of a touch gesture */
    static final int TOUCH_MODE_RESET = -1;

    /** Indicates we just received the touch event and we are waiting to see if the it is a tap or a scroll gesture. */
    static final int TOUCH_MODE_DOWN = 0;

    /** Indicates the touch gesture is a scroll */
    static final int TOUCH_MODE_SCROLL = 1;

    /** Indicates the view is in the process of being flung */
    static final int TOUCH_MODE_FLING = 2;

    /**
     * Indicates that we have not chosen a position to move
     */
    static final int INVALID_POSITION = -1;

    /** 是否可以滑动过顶端 */
    boolean mCanScrollOverDisplayOffset;

    /** 按下时所在的位置 */
    int mDownTouchPosition;

    /** 主要用于点击事件，获取所点击的View */
    View mDownTouchView;

    /** 第一个子视图的top或left */
    Integer mSyncFirstSpecificEdge;

    /** 滑动动画时长 */
    private int mAnimationDuration = 400;

    /** {@link BaseAdapter}的数据的个数 */
    int mItemCount;

    /** 是否在{@link #layout()}方法里 */
    boolean mInLayout;

    /** 用于加载数据并创建子视图 */
    BaseAdapter mAdapter;

    /** 下一个选中的位置 */
    int mNextSelectedPosition = INVALID_POSITION;

    /** 当前选中的位置 */
    int mSelectedPosition = INVALID_POSITION;

    /** 上一个选中的位置 */
    int mOldSelectedPosition = INVALID_POSITION;

    /** The first visible child view position or -1 */
    int mSyncFirstPosition = INVALID_POSITION;

    /** 数据集监听 */
    DataSetObserver mDataSetObserver;

    /** 是否屏蔽requestLayout */
    boolean mBlockLayoutRequests = true;

    /** view之间的间距 */
    int mSpacing = 0;

    /** 第一个可见的子视图位置 */
    int mFirstPosition;

    /** 选中项显示的偏移量 */
    int mDisplayOffset;

    /** 是否至中间 */
    boolean mIsDisplayInCenter;

    /** 是否铺满 */
    boolean mIsFillItem;

    /** 当前选中的视图 */
    View mSelectedView;

    /** 监听器 */
    OnItemSelectedListener mOnItemSelectedListener;

    /** 监听器 */
    OnItemExpandListener mOnItemExpandListener;

    /** 监听器 */
    OnItemClickListener mOnItemClickListener;

    /** 监听器 */
    OnItemScrolledListener mOnItemScrolledListener;

    /** 数据是否已改变 */
    boolean mDataChanged;

    /** 用于 {@link #trackMotionScroll(int)}回收子视图 */
    private RecycleBin mRecycler;

    /** 用于快速滑动相关 */
    FlingRunnable mFlingRunnable;

    /** 是否该停止滑动 */
    private boolean mShouldStopFling;

    /** 滚动过程中是否触发选中 */
    boolean mShouldFireSelectionDuringScroll;

    /** 滚动过程中是否触发扩展 */
    boolean mShouldFireViewExpandDuringScroll;

    /** 选取位置计算相关 */
    int mSelectionCheckStart;

    /** 选取位置计算相关 */
    int mSelectionCheckEnd = INVALID_POSITION;

    /** 是否过顶/底 */
    boolean mIsOverScroll;

    /** The width measurement spec */
    int mWidthMeasureSpec;

    /** The height measurement spec */
    int mHeightMeasureSpec;

    /**
     * Obtained on the first touch event and recycled on ACTION_UP, so it covers one gesture from
     * down to up; its velocity decides whether a release becomes a fling.
     */
    private VelocityTracker mVelocityTracker;

    /** 最大和最小的滑动速度 */
    private int mMinimumFlingVelocity;

    /** 最大和最小的滑动速度 */
    private int mMaximumFlingVelocity;

    /** 累计的纵向滑动距离 */
    private float mYmtionDistance;

    /** 累计的横向滑动距离 */
    private float mXmtionDistance;

    /** 最后的y像素值 用于判断是否滑动距离长度 */
    private float mLastMotionY;

    /** 最后的x像素值 用于判断是否滑动距离长度 */
    private float mLastMotionX;

    /** 是否点击并没有滑动 */
    private boolean mAlwaysInTapRegion;

    /** 当前的触摸模式 */
    int mTouchMode;

    /** 触发滑动的最小距离的平方 */
    private int mTouchSlopSquare;

    /**
     * Reused by pointToPosition for every hit test so a tap does not allocate a new Rect.
     */
    private Rect mTouchFrame;

    /**
     * Set once onInterceptTouchEvent sees more movement along the scroll axis than across it;
     * cleared on down, up and cancel.
     */
    private boolean mIsDragged;

    /** 当前的方向 */
    int mOrientation;

    /**
     * Each constructor ends in initListView, which creates the recycler and fling runner that
     * measuring, touch handling and layout use without null checks.
     */
    public NlListView(Context context) {
        super(context);
        initListView();
    }

    public NlListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListView();
    }

    public NlListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListView();
    }

    /** 获取选中item的position */
    public int getSelectedItemPosition() {
        // Returns the next position, not mSelectedPosition; layout() and checkSelectionChanged set
        // both to the same value, so they differ only between a setSelection or data change and
        // the following layout.
        return mNextSelectedPosition;
    }

    /** 获取数据集适配器 */
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /** 获取选中item的视图 */
    public View getSelectedView() {
        // The child index is the adapter position minus mFirstPosition, and getChildAt yields null
        // when that index has no child, e.g. selected 3 with first 5 gives index -2.
        if (mItemCount > 0 && mSelectedPosition >= 0) {
            return getChildAt(mSelectedPosition - mFirstPosition);
        } else {
            return null;
        }
    }

    /** 设置方向 */
    public void setOrientation(int orientation) {
        // Only stores the value; children are not rearranged until the next layout, which
        // setAdapter and setSelection do trigger.
        if (mOrientation != orientation) {
            mOrientation = orientation;
        }
    }

    /** 是否铺满 */
    public void setFillItem() {
        // Makes onMeasure size the list to its first item and makes checkLimitedScrollAmount use
        // the measured size as its end limit.
        mIsFillItem = true;
    }

    /** 设置间距 */
    public void setSpacing(int spacing) {
        // Gap added between neighbouring items by every fill loop and by layoutChildren.
        mSpacing = spacing;
    }

    /** 是否显示滚动过程中选中项的效果 */
    public void setShouldCheckSelectionDuringScroll(boolean should) {
        // When true, checkSelectionChanged reports each selection change while scrolling; when
        // false, the report waits for mSelectionChangedNotifier after movement ends.
        mShouldFireSelectionDuringScroll = should;
    }

    /** 是否显示滚动过程中扩展的item效果 */
    public void setShouldExpandViewDuringScroll(boolean should) {
        // When true, the newly selected item is expanded while scrolling; when false, expansion
        // waits for mSelectionChangedNotifier after movement ends.
        mShouldFireViewExpandDuringScroll = should;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** 设置监听器 */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /** 设置监听器 */
    public void setOnItemExpandListener(OnItemExpandListener listener) {
        mOnItemExpandListener = listener;
    }

    public void setOnItemScrolledListener(OnItemScrolledListener listener) {
        mOnItemScrolledListener = listener;
    }

    /** 设置数据集适配器 */
    public void setAdapter(BaseAdapter adapter) {
        // The observer is taken off the old adapter first so that adapter's changes no longer
        // relay out this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            resetList();
        }
        mAdapter = adapter;
        mOldSelectedPosition = INVALID_POSITION;
        if (mAdapter != null) {
            mItemCount = mAdapter.getCount();
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);

            // An adapter with items starts with item 0 selected; an empty one leaves both
            // positions invalid.
            int position = mItemCount > 0 ? 0 : INVALID_POSITION;
            setSelectedPositionInt(position);
            setNextSelectedPositionInt(position);
            if (mItemCount == 0) {
                fireOnSelected();
            }
        } else {
            resetList();
            fireOnSelected();
        }
        // Clears mBlockLayoutRequests so the next onLayout really rebuilds the children.
        innerRequestLayout(true);
    }

    /**
     * 设置滚动的选项居中
     */
    public void setSelectionDisplayInCenter() {
        // The offset is then recomputed as half the view height on every onLayout, overriding
        // setSelectionDisplayOffset.
        mIsDisplayInCenter = true;
    }

    /**
     * 设置选择项显示的位置
     *
     * @param offset
     */
    public void setSelectionDisplayOffset(int offset) {
        // The offset is where the selected item is placed and snapped back to, and also the start
        // of the window checkSelectionChanged uses; the window end is set from the first child
        // laid out while mSelectionCheckEnd is unset.
        mDisplayOffset = offset;
        mSelectionCheckStart = mDisplayOffset;
    }

    /** 设置选中项 */
    public void setSelection(int position) {
        setSelection(position, false);
    }

    /** 设置选中项 */
    public void setSelection(int position, boolean animate) {
        // Animated selection works only for a position that currently has a child, since
        // scrollToChild returns false otherwise; the immediate path rebuilds all children around
        // the new position synchronously.
        if (mSelectedPosition != position) {
            if (animate) { // 是否是动画效果
                scrollToChild(position - mFirstPosition);
            } else {
                setNextSelectedPositionInt(position);
                layout();
            }
        }
    }

    /** 适配器更新数据，用于外部调用 */
    public void notifyDataSetChanged() {
        // Requires an adapter; its observers then reach AdapterDataSetObserver, which lays out
        // synchronously.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void requestLayout() {
        // Requests, including those from children, are dropped while mBlockLayoutRequests is true,
        // which it is except between innerRequestLayout(true) and the next onLayout.
        if (!mBlockLayoutRequests) {
            super.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { // 填充时会用到
        // The specs are kept because measureChild measures every item against the list's own
        // specs.
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // In fill mode the list takes the first item's measured height; if no child exists yet,
        // item 0 is built from the adapter (so one must be set) and parked in scrap under position
        // 0, so a later fill of position 0 can take it without asking the adapter again.
        if (mIsFillItem) {
            View child = getChildAt(0);
            if (null == child) {
                child = obtainView(0);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (null == lp) {
                    lp = (LayoutParams) generateDefaultLayoutParams();
                }
                measureChild(child, lp);
                mRecycler.put(0, child);
            }
            setMeasuredDimension(isVertical() ? child.getMeasuredWidth() : getMeasuredWidth(),
                    child.getMeasuredHeight());
        }

    }

    /** 停止快速滑动 */
    public void stopFlying() {
        // Ends the scroller without the snap back to mDisplayOffset that a fling ending on its own
        // gets.
        mFlingRunnable.stop(false);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        mRecycler = new RecycleBin();
        mFlingRunnable = new FlingRunnable();
        setWillNotDraw(false);
        setFocusable(true);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        final int touchSlop = configuration.getScaledTouchSlop(); // 触发滑动的最小值
        mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity(); // 快速滑动的最小和最大值，小于最小值会被忽略
        mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        // Stored squared so onTouchEvent can compare a squared movement with it and skip a square
        // root; e.g. a slop of 8 gives 64, and a 6 by 6 move (72) leaves the tap region.
        mTouchSlopSquare = touchSlop * touchSlop;
    }

    /**
     * 重新设置布局
     *
     * @param useLayout
     */
    void innerRequestLayout(boolean useLayout) {
        // true defers to the framework: requestLayout passes through once and onLayout then calls
        // layout(); false runs layout() at once, as AdapterDataSetObserver does.
        if (useLayout) {
            mBlockLayoutRequests = false;
            requestLayout();
        } else {
            mInLayout = true;
            layout();
            mInLayout = false;
        }
    }

    /**
     * 重置数据
     */
    void resetList() {
        // Also clears mDataChanged so a change that left the adapter empty is not handled again,
        // and resets mSelectionCheckEnd so the next child laid out sets it again.
        mDataChanged = false;
        removeAllViewsInLayout();
        mOldSelectedPosition = INVALID_POSITION;
        setSelectedPositionInt(INVALID_POSITION);
        setNextSelectedPositionInt(INVALID_POSITION);
        mSelectionCheckEnd = INVALID_POSITION;
        mSyncFirstPosition = INVALID_POSITION;
        mSyncFirstSpecificEdge = null;
        invalidate();
    }

    /**
     * 选中项
     *
     * @param position
     */
    void setSelectedPositionInt(int position) {
        // The cached mSelectedView comes from the current children, so it is null if the position
        // has no child at this moment.
        mSelectedPosition = position;
        updateSelectedItemMetadata();
    }

    /**
     * 选中项的view
     */
    private void updateSelectedItemMetadata() {
        mSelectedView = getChildAt(mSelectedPosition - mFirstPosition);
    }

    /**
     * 下一个选中项
     *
     * @param position
     */
    void setNextSelectedPositionInt(int position) {
        mNextSelectedPosition = position;
    }

    /** 选中项改变时通知监听器 */
    void fireOnSelected() {
        // mOldSelectedPosition removes duplicates: a position is reported once, and it is updated
        // before the visibility checks below, so a report skipped there is not retried for the
        // same position.
        if (null == mOnItemSelectedListener || mSelectedPosition == mOldSelectedPosition) {
            return;
        } else {
            mOldSelectedPosition = mSelectedPosition;
        }
        int selection = getSelectedItemPosition();
        // Reports the next position together with the view at the selected position; layout() and
        // checkSelectionChanged set both to the same value.
        if (selection >= 0) {
            View v = getSelectedView();
            if (null != v) {
                // While over-scrolled, a selected view lying wholly outside the visible span is
                // not reported.
                if (mIsOverScroll) {
                    int maxBottom = (isVertical() ? getHeight() : getWidth());
                    if ((v.getBottom() <= 0) || (v.getTop() >= maxBottom)) {
                        return;
                    }
                }
                mOnItemSelectedListener.onItemSelected(this, v, selection);
            }
        }
    }

    /**
     * 扩展选中项，调用onViewExpand 用于回掉
     */
    void fireOnViewExpand() {
        // Only an item not yet expanded is passed to the listener, which may change the view or
        // its params; the item is then measured again, all children are restacked by
        // layoutChildren, and lp.expanded() records the resulting width and height as the expanded
        // size.
        if (null == mOnItemExpandListener) return;
        int selection = getSelectedItemPosition();
        if (selection >= 0) {
            View v = getSelectedView();
            if (null == v) return;
            LayoutParams lp = (LayoutParams) v.getLayoutParams(); // 获取当前选中的lp
            if (null == lp || lp.expanded) return;
            if (mIsOverScroll) {
                int maxBottom = (isVertical() ? getHeight() : getWidth());
                if ((v.getBottom() <= 0) || (v.getTop() >= maxBottom)) {
                    return;
                }
            }
            mOnItemExpandListener.onViewExpand(v, selection); // 扩展
            measureChild(v, lp); // 测量
            invalidate();
            layoutChildren(); // 用于更新显示
            lp.expanded();

        }
    }

    /**
     * Counterpart of fireOnViewExpand for an expanded selection: after the listener runs, the view
     * is measured again, the children are restacked, and lp.collapse() records the resulting size
     * as the collapsed size.
     */
    void fireOnViewCollapse() {
        if (null == mOnItemExpandListener) return;
        int selection = getSelectedItemPosition();
        if (selection >= 0) {
            View v = getSelectedView();
            if (null == v) return;
            LayoutParams lp = (LayoutParams) v.getLayoutParams(); // 获取当前选中的lp
            if (null != lp && lp.expanded) {
                mOnItemExpandListener.onViewCollapse(v, selection); // 收起
                measureChild(v, lp); // 测量
                invalidate();
                layoutChildren(); // 用于更新显示
                lp.collapse();
            }
        }
    }

    /**
     * Decides whether to take the gesture from the children: each move adds the distance from the
     * down point on each axis to a running sum, and once the scroll-axis sum exceeds the
     * cross-axis sum the stream is intercepted and the parent is told not to intercept. Vertical
     * example: moves at (dx 4, dy 3) then (dx 5, dy 9) give sums of 9 and 12, so the second move
     * intercepts.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final float y = ev.getY();
        final float x = ev.getX();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mIsDragged = false;
            mLastMotionY = y;
            mLastMotionX = x;
            mYmtionDistance = 0.0F;
            mXmtionDistance = 0.0F;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsDragged = false;
            mYmtionDistance = 0.0F;
            mXmtionDistance = 0.0F;
            break;
        case MotionEvent.ACTION_MOVE:
            // mLastMotion stays at the down point until dragging starts, so each move adds its
            // whole displacement from that point, not the step since the previous move.
            mYmtionDistance += (int) Math.abs(y - mLastMotionY);
            mXmtionDistance += (int) Math.abs(x - mLastMotionX);
            if ((isVertical() && mYmtionDistance > mXmtionDistance) ||
                    (!isVertical() && mXmtionDistance > mYmtionDistance)) {
                mIsDragged = true;
                mLastMotionY = y;
                mLastMotionX = x;
                final ViewParent parent = getParent();
                if (null != parent) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            break;
        }
        return mIsDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        final int action = ev.getAction();
        final float y = ev.getY();
        final float x = ev.getX();
        // The tracker gets every event of the gesture, including the down event, so the velocity
        // on ACTION_UP covers the whole drag.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev); // 用于计算快速滑动时的速度
        // Reset on every event and set again only by the branches below, so after a release
        // without fling, or a cancel, the mode is RESET and onFinishedMovement may post the
        // selection notice.
        mTouchMode = TOUCH_MODE_RESET;
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
            mLastMotionX = x;
            mLastMotionY = y;
            mAlwaysInTapRegion = true;
            mTouchMode = TOUCH_MODE_DOWN;
            handled = onDown(ev);
            break;
        }
        case MotionEvent.ACTION_UP: {
            // A release that never left the slop circle counts as a tap; otherwise the velocity in
            // pixels per second, capped at the system maximum, decides between a fling and a plain
            // release.
            if (mAlwaysInTapRegion) {
                handled = onSingleTapUp(ev);
            } else {
                final VelocityTracker t = mVelocityTracker;
                t.computeCurrentVelocity(1000, mMaximumFlingVelocity);
                final float yVelocity = t.getYVelocity();
                final float xVelocity = t.getXVelocity();
                // Either axis above the minimum starts a fling, but onFling uses only the
                // scroll-axis component, and a zero component makes startUsingVelocity return
                // without starting.
                if (Math.abs(yVelocity) > mMinimumFlingVelocity ||
                        Math.abs(xVelocity) > mMinimumFlingVelocity) {// 快速滑动
                    mTouchMode = TOUCH_MODE_FLING;
                    handled = onFling(ev, xVelocity, yVelocity);
                }
                // onUp snaps only when the scroller is idle, so after a real fling the snap is
                // left to FlingRunnable when the fling ends.
                onUp();
            }
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // dx and dy are positive when the finger moves left or up; onScroll negates them so
            // the children follow the finger.
            final float dx = mLastMotionX - x; // 从左往右滑动时dx为负值
            final float dy = mLastMotionY - y;
            // The first scroll uses the whole displacement since the down point, so the slop
            // distance is not lost; later moves scroll once either axis has changed by at least
            // one pixel.
            if (mAlwaysInTapRegion) {
                final int deltaX = (int) (x - mLastMotionX);
                final int deltaY = (int) (y - mLastMotionY);
                // Squared length compared with the squared slop, e.g. a move of 5 by 7 pixels
                // gives 74.
                int distance = (deltaX * deltaX) + (deltaY * deltaY);
                if (distance > mTouchSlopSquare) {
                    mTouchMode = TOUCH_MODE_SCROLL;
                    handled = onScroll(ev, dx, dy);
                    mLastMotionX = x;
                    mLastMotionY = y;
                    mAlwaysInTapRegion = false;
                }
            } else if (Math.abs(dx) >= 1.0f || Math.abs(dy) >= 1.0f) {
                mTouchMode = TOUCH_MODE_SCROLL;
                handled = onScroll(ev, dx, dy);
                mLastMotionX = x;
                mLastMotionY = y;
            }
            break;
        }
        // A cancelled gesture is handled like a release without fling, so the children still snap
        // back to the slot.
        case MotionEvent.ACTION_CANCEL:
            onUp();
            break;
        }
        return handled;
    }

    /**
     * 按下屏幕
     */
    protected boolean onDown(MotionEvent ev) {
        // Records which item, if any, the finger landed on; returning true keeps the rest of the
        // gesture coming to onTouchEvent.
        mDownTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (mDownTouchPosition >= 0) {
            mDownTouchView = getChildAt(mDownTouchPosition - mFirstPosition);
        }
        return true;
    }

    /**
     * 抬起事件
     */
    protected boolean onUp() {
        if (mFlingRunnable.mScroller.isFinished()) {
            scrollIntoSlots();
        }
        return true;
    }

    /** 是否触发点击的监听 */
    protected boolean onSingleTapUp(MotionEvent ev) {
        // A consumed click on an item other than the selected one animates that item to the
        // selection slot; with no click listener, a tap animates the item only when an expand
        // listener is set.
        if (mDownTouchPosition >= 0) {
            if (mOnItemClickListener != null) {
                final boolean isSelected = mDownTouchPosition == mSelectedPosition ? true : false;
                boolean consumed = mOnItemClickListener.onItemClick(this, mDownTouchView, mDownTouchPosition, isSelected);
                if (consumed && !isSelected) {
                    scrollToChild(mDownTouchPosition - mFirstPosition);
                }
            } else {
                if (mOnItemExpandListener != null) {
                    scrollToChild(mDownTouchPosition - mFirstPosition);
                }
            }
            return true;
        }
        return false;
    }

    /** 手动滑动屏幕 */
    protected boolean onScroll(MotionEvent ev, float distanceX, float distanceY) {
        // A running fling or snap is stopped without snapping, since the finger now controls the
        // position.
        mFlingRunnable.stop(false);
        final ViewParent parent = getParent();
        if (null != parent) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // Only the scroll-axis component is used, and negating it turns a finger move down by 20
        // pixels (dy -20) into +20, which moves the children down.
        int deltaPixel = (int) (isVertical() ? distanceY : distanceX);
        int distance = deltaPixel * -1;
        trackMotionScroll(distance);
        return true;
    }

    /** 快速滑动 */
    protected boolean onFling(MotionEvent ev, float velocityX, float velocityY) {
        mFlingRunnable.stop(false);
        // Negated like in onScroll: a finger flung upward has a negative y velocity, which becomes
        // positive here, and FlingRunnable turns that into negative steps per frame that move the
        // children up.
        int deltaPixel = (int) (isVertical() ? velocityY : velocityX);
        int velocity = deltaPixel * -1;
        mFlingRunnable.startUsingVelocity(velocity);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes a pending selection notice so listeners are not called after the view leaves the
        // window.
        removeCallbacks(mSelectionChangedNotifier);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Items default to filling the list in both directions.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The source's width and height are copied and recorded as the collapsed size.
        return new LayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /**
     * 将选中项滑动到预期的位置，用于滑动结束后调整view的位置
     */
    void scrollIntoSlots() {
        // Aligns the leading edge (top or left) of the selected view with mDisplayOffset by an
        // animated scroll; e.g. a top of 130 with offset 100 gives -30, moving the children up 30
        // pixels over mAnimationDuration. When the edge is already aligned the movement is over,
        // so the selection notice is posted at once.
        if (getChildCount() == 0 || mSelectedView == null) return;
        int selectedCenter = isVertical() ? mSelectedView.getTop() : mSelectedView.getLeft();
        int targetCenter = getExpectscrollIntoSlots();
        int scrollUpcrollIntoSlots = targetCenter - selectedCenter;
        if (scrollUpcrollIntoSlots != 0) {
            mFlingRunnable.startUsingDistance(scrollUpcrollIntoSlots);
        } else {
            mTouchMode = TOUCH_MODE_RESET;
            onFinishedMovement();
        }
    }

    /**
     * Target of scrollIntoSlots; it returns the same mDisplayOffset as
     * getFixedScrollChildPosition.
     */
    int getExpectscrollIntoSlots() {
        return mDisplayOffset;
    }

    /**
     * Collapses an expanded selection first so the distance is measured on collapsed sizes, then
     * animates the child at this child index (not adapter position) until its leading edge reaches
     * mDisplayOffset.
     */
    boolean scrollToChild(int childIndex) {
        View child = getChildAt(childIndex);
        if (child != null) {
            if (mOnItemExpandListener != null) {
                fireOnViewCollapse();
            }
            int childTop = isVertical() ? child.getTop() : child.getLeft();
            int scroll = getFixedScrollChildPosition() - childTop;
            mFlingRunnable.startUsingDistance(scroll);
            return true;
        }
        return false;
    }

    int getFixedScrollChildPosition() {
        return mDisplayOffset; // 滑动至mDisplayOffset的位置
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The centre offset uses half the height in either orientation and is refreshed on every
        // layout pass, even when no rebuild follows.
        if (mIsDisplayInCenter) {
            setSelectionDisplayOffset(getHeight() / 2);
        }
        // The bounds passed in are ignored; children are rebuilt only for a layout asked for
        // through innerRequestLayout(true), and requests are blocked again afterwards.
        if (!mBlockLayoutRequests) {
            mInLayout = true;
            layout();
            mInLayout = false;
            mBlockLayoutRequests = true;
        }
    }

    /**
     * Moves all children by deltaY pixels along the scroll axis (positive toward the bottom or
     * right) and keeps the views filled. The order matters: the amount is limited first, the
     * children are moved, those now outside are parked in scrap by position, the opened side is
     * filled (scrap for the same position is reused), leftover scrap goes to the cache, and the
     * selection is picked again from the new geometry.
     */
    void trackMotionScroll(int deltaY) {
        if (getChildCount() == 0 || deltaY == 0) {
            return;
        }
        if (mOnItemExpandListener != null) {
            fireOnViewCollapse();
        }
        // down means the content moves toward the end of the list (negative delta), so the start
        // side empties and the end side must be filled.
        final boolean down = deltaY < 0;
        int movePixel = checkLimitedScrollAmount(down, deltaY);
        // A limited amount means an end of the list was reached, so the fling is stopped without
        // snapping and the movement is handled as finished.
        if (movePixel != deltaY) {
            mFlingRunnable.endFling(false);
            onFinishedMovement();
        }
        offsetChildren(movePixel);
        detachOffScreenChildren(down);
        if (isVertical()) {
            if (down) {
                fillVerticalBottom();
            } else {
                fillVerticalTop();
            }
        } else {
            if (down) {
                fillHorizontalRight();
            } else {
                fillHorizontalLeft();
            }
        }

        mRecycler.clear();
        checkSelectionChanged(); // 核心方法 用于计算选中项
        invalidate();
    }

    /**
     * Keeps the selection while the selected view lies wholly inside the window from
     * mSelectionCheckStart to mSelectionCheckEnd; otherwise the child with the best score among
     * those overlapping the window becomes both selected and next selected.
     */
    void checkSelectionChanged() {
        View selView = mSelectedView;
        if (mSelectedView != null) {
            int start = mSelectionCheckStart;
            int end = mSelectionCheckEnd;
            int selTop = isVertical() ? selView.getTop() : selView.getLeft();
            int selBottom = isVertical() ? selView.getBottom() : selView.getRight();
            if (selTop >= start && selBottom <= end) {
                return;
            }
            int maxVisibleHeight = Integer.MIN_VALUE;
            int bestIndex = -1;
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) { // 寻找最大显示的view
                View child = getChildAt(i);
                int viewTop = isVertical() ? child.getTop() : child.getLeft();
                int viewBottom = isVertical() ? child.getBottom() : child.getRight();
                if (viewTop >= end || viewBottom <= start) {
                    continue;
                }
                // A child whose leading edge lies inside the window scores the window end minus
                // that edge; any other overlapping child scores its trailing edge minus the window
                // start. With window 100..300, a child at 50..250 scores 150 and one at 260..460
                // scores 40, so the first wins.
                int height = viewTop > start && viewTop < end ? end - viewTop : viewBottom - start;
                if (height > maxVisibleHeight) {
                    bestIndex = i;
                    maxVisibleHeight = height;
                }
            }
            if (bestIndex != -1) {
                int pos = mFirstPosition + bestIndex;
                if (pos != mSelectedPosition) {
                    setSelectedPositionInt(pos);
                    setNextSelectedPositionInt(pos);
                    if (mShouldFireSelectionDuringScroll) {
                        fireOnSelected();
                    }
                    if (mShouldFireViewExpandDuringScroll) {
                        fireOnViewExpand();
                    }
                }
            }
        }
    }

    /**
     * 回收已经不在视图的子视图
     *
     * @param toEnd true 内容向上滚动 false 向下滚动
     */
    private void detachOffScreenChildren(boolean toEnd) {
        // Leaving children stay in the child list until detachViewsFromParent runs once at the
        // end; each is parked in scrap under its adapter position, computed from the first
        // position as it was before any increment.
        int numChildren = 0;
        int start = 0;
        int firstPosition = mFirstPosition;
        // After a move toward the end, leading children whose trailing edge lies before the start
        // padding leave, and mFirstPosition advances by one for each; a child exactly at the edge
        // stays.
        if (toEnd) {
            int top = isVertical() ? getPaddingTop() : getPaddingLeft();
            for (int i = 0, count = getChildCount(); i < count; i++) {
                View child = getChildAt(i);
                if ((isVertical() ? child.getBottom() : child.getRight()) < top) {
                    numChildren++;
                    mFirstPosition++;
                    mRecycler.put(firstPosition + i, child);
                } else {
                    break;
                }
            }
        } else { // Find the first view that should become recycled
            // Otherwise trailing children whose leading edge lies past the end padding leave;
            // start ends at the lowest such index, so one contiguous run at the end is detached.
            int bottom = isVertical() ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if ((isVertical() ? child.getTop() : child.getLeft()) > bottom) {
                    numChildren++;
                    start = i;
                    mRecycler.put(firstPosition + i, child);
                } else {
                    break;
                }
            }
        }
        detachViewsFromParent(start, numChildren);
    }

    /**
     * Walks the children from last to first and reports each moved child with its adapter position
     * to the scroll listener, if one is set.
     */
    private void offsetChildren(int offset) {
        if (isVertical()) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                child.offsetTopAndBottom(offset);
                if (mOnItemScrolledListener != null) {
                    mOnItemScrolledListener.onItemScrolled(child, mFirstPosition + i);
                }
            }
        } else {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                child.offsetLeftAndRight(offset);
                if (mOnItemScrolledListener != null) {
                    mOnItemScrolledListener.onItemScrolled(child, mFirstPosition + i);
                }
            }
        }
    }

    /**
     * Acts only outside a gesture or fling; removing before posting keeps at most one notice
     * queued.
     */
    void onFinishedMovement() {
        if (mTouchMode == TOUCH_MODE_RESET) {
            removeCallbacks(mSelectionChangedNotifier);
            post(mSelectionChangedNotifier);
            invalidate();
        }
    }

    /**
     * Limits a scroll so the list stops at its ends, and records in mIsOverScroll whether the end
     * item would pass mDisplayOffset with the full amount. Only the last item (moving toward the
     * end) or the first item (moving toward the start) is checked, and only while it is a child;
     * otherwise the amount passes unchanged.
     */
    int checkLimitedScrollAmount(boolean down, int amountToScroll) {
        // 最后一项/第一项 判断是否越界等等
        mIsOverScroll = false;
        int index = down ? mItemCount - 1 : 0;
        index = index - mFirstPosition;
        View child = getChildAt(index);
        if (child == null) {
            return amountToScroll;
        }
        if (down) {
            int childBottom = isVertical() ? child.getBottom() : child.getRight();
            int maxBottom = isVertical() ? getHeight() : getWidth(); // = 底部的参考线
            if (mIsFillItem) {
                maxBottom = isVertical() ? getMeasuredHeight() : getMeasuredWidth();
            }
            mIsOverScroll = childBottom + amountToScroll < mDisplayOffset;
            // Once the last item's trailing edge is within the limit nothing moves; otherwise the
            // move is capped at the remaining gap, e.g. height 800, last bottom 900 and amount
            // -150 give max(-100, -150) = -100.
            if (childBottom <= maxBottom) {
                return 0;
            } else {
                int offset = maxBottom - childBottom; // 不超过剩余可滚动的距离
                return Math.max(offset, amountToScroll);
            }
        } else {
            int childTop = isVertical() ? child.getTop() : child.getLeft();
            int minTop = 0;
            mIsOverScroll = childTop + amountToScroll > mDisplayOffset;
            // Toward the start the limit is 0, e.g. a first top of -50 with amount 80 gives
            // min(50, 80) = 50.
            if (childTop >= minTop) {
                return 0;
            } else {
                int offset = minTop - childTop;
                return Math.min(offset, amountToScroll);
            }
        }
    }

    /** 点击位置 的position */
    public int pointToPosition(int x, int y) {
        // Children are searched from last to first, so the later child wins on overlap; invisible
        // children are skipped, and hit rects are in this view's coordinates, like the touch
        // point.
        Rect frame = mTouchFrame;
        if (frame == null) {
            mTouchFrame = new Rect();
            frame = mTouchFrame;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                child.getHitRect(frame);
                if (frame.contains(x, y)) {
                    return mFirstPosition + i;
                }
            }
        }
        return INVALID_POSITION;
    }

    /**
     * 调用onLayout后会调用这个方法
     */
    void layout() {
        // Full rebuild around the selection: an expanded item is collapsed first so all sizes are
        // collapsed ones, an empty adapter clears the list, and a data change first clamps the
        // next selection into range.
        fireOnViewCollapse(); // 为避免计算混乱，在View改变前 优先恢复
        if (mItemCount == 0) {
            resetList();
            return;
        }
        if (mDataChanged) {
            handleDataChanged();
        }
        if (mNextSelectedPosition >= 0) {
            setSelectedPositionInt(mNextSelectedPosition);
        }

        // Scrap keyed by position lets makeAndAddView put back the same view for positions still
        // shown, unless the data changed.
        recycleAllViews(); // 回收视图
        detachAllViewsFromParent(); // 分离所有子视图
        // Filling restarts from the selected item, so the first position begins equal to it and
        // the top or left fill moves it back.
        mFirstPosition = mSelectedPosition;
        if (isVertical()) { // 填充
            fillVertical();
        } else {
            fillHorizontal();
        }
        // Views that were not reused go to the convertView cache.
        mRecycler.clear();
        invalidate();
        // The callbacks run after the children exist so getSelectedView finds the selected view.
        fireOnSelected(); // 触发选中时的回掉方法
        fireOnViewExpand(); // 触发扩展效果的回掉方法
        setNextSelectedPositionInt(mSelectedPosition);
        if (mDataChanged) { // 数据更改后的处理
            finishedDataChanged();
        }

        // mSelectedView was computed in setSelectedPositionInt from the old children, so it is
        // refreshed against the new ones.
        updateSelectedItemMetadata();
    }

    /**
     * The selected item is placed first at the display offset, then the space before and after it
     * is filled.
     */
    private void fillVertical() {
        makeAndAddView(mSelectedPosition, mDisplayOffset, true, false);
        fillVerticalTop();
        fillVerticalBottom();
    }

    /**
     * Prepends items before the first child, each ending at the previous top minus spacing, until
     * the edge reaches the top padding or position 0 is added. Example: a first child at top 200
     * and spacing 10 put the next item's bottom at 190; one 100 high spans 90..190 and the next
     * edge is 80. With no child the loop cannot run for non-negative padding, the list restarts at
     * position 0 and the fling is told to stop.
     */
    private void fillVerticalTop() {
        int itemSpacing = mSpacing;
        int paddingTop = getPaddingTop();
        View topChild = getChildAt(0);
        int itemTopEdge;
        int nextTopPosition;
        if (topChild != null) {
            itemTopEdge = topChild.getTop();
            nextTopPosition = mFirstPosition - 1;
            itemTopEdge -= itemSpacing;
        } else {
            nextTopPosition = 0;
            itemTopEdge = 0;
            mFirstPosition = 0;
            mShouldStopFling = true;
        }
        while (itemTopEdge > paddingTop && nextTopPosition >= 0) {
            View nextTop = makeAndAddView(nextTopPosition, itemTopEdge, true, true);
            itemTopEdge = nextTop.getTop() - itemSpacing;
            mFirstPosition = nextTopPosition;
            nextTopPosition--;
        }
    }

    /**
     * Appends items after the last child, starting at its bottom plus spacing, until the bottom
     * padding edge or the last item is reached. With no child, filling starts from the position
     * and edge saved by a data change, each used once and cleared, or else from position 0 at edge
     * 0, and the fling is told to stop.
     */
    private void fillVerticalBottom() {
        int itemSpacing = mSpacing;
        int effectivePaddingBottom = getBottom() - getTop() - getPaddingBottom();

        int bottomViewBottom;
        int bottomPosition;
        int count = getChildCount();
        int itemCount = mItemCount;
        View bottomChild = getChildAt(count - 1);
        if (null != bottomChild) {
            bottomViewBottom = bottomChild.getBottom() + itemSpacing;
            // The next position follows the last child: count children starting at mFirstPosition.
            bottomPosition = count + mFirstPosition;
        } else {
            mFirstPosition = 0;
            if (mSyncFirstPosition != INVALID_POSITION) {
                bottomPosition = mSyncFirstPosition;
                mFirstPosition = bottomPosition;
                mSyncFirstPosition = INVALID_POSITION;
            } else {
                bottomPosition = 0;
            }
            if (mSyncFirstSpecificEdge != null) {
                bottomViewBottom = mSyncFirstSpecificEdge;
                mSyncFirstSpecificEdge = null;
            } else {
                bottomViewBottom = 0;
            }
            mShouldStopFling = true;
        }
        while (bottomViewBottom < effectivePaddingBottom && bottomPosition < itemCount) {
            View viewToAdd = makeAndAddView(bottomPosition, bottomViewBottom, true, false);
            bottomViewBottom = viewToAdd.getBottom() + itemSpacing;
            bottomPosition += 1;
        }
    }

    /**
     * Same as fillVertical along the x axis.
     */
    private void fillHorizontal() {
        makeAndAddView(mSelectedPosition, mDisplayOffset, false, false);
        fillHorizontalLeft();
        fillHorizontalRight();
    }

    /**
     * Horizontal counterpart of fillVerticalTop, using left edges and the left padding.
     */
    private void fillHorizontalLeft() {
        int itemSpacing = mSpacing;
        int paddingLeft = getPaddingLeft();
        View leftChild = getChildAt(0);
        int itemLeftEdge;
        int nextLeftPosition;
        if (leftChild != null) {
            itemLeftEdge = leftChild.getLeft();
            nextLeftPosition = mFirstPosition - 1;
            itemLeftEdge -= itemSpacing;
        } else {
            nextLeftPosition = 0;
            itemLeftEdge = 0;
            mFirstPosition = 0;
            mShouldStopFling = true;
        }
        while (itemLeftEdge > paddingLeft && nextLeftPosition >= 0) {
            View nextLeft = makeAndAddView(nextLeftPosition, itemLeftEdge, false, true);
            itemLeftEdge = nextLeft.getLeft() - itemSpacing;
            mFirstPosition = nextLeftPosition;
            nextLeftPosition--;
        }
    }

    /**
     * Horizontal counterpart of fillVerticalBottom, using right edges and the right padding.
     */
    private void fillHorizontalRight() {
        int itemSpacing = mSpacing;
        int effectivePaddingRight = getRight() - getLeft() - getPaddingRight();

        int rightViewRight;
        int rightPosition;
        int count = getChildCount();
        int itemCount = mItemCount;
        View bottomChild = getChildAt(count - 1);
        if (null != bottomChild) {
            rightViewRight = bottomChild.getRight() + itemSpacing;
            rightPosition = count + mFirstPosition;
        } else {
            mFirstPosition = 0;
            if (mSyncFirstPosition != INVALID_POSITION) {
                rightPosition = mSyncFirstPosition;
                mFirstPosition = rightPosition;
                mSyncFirstPosition = INVALID_POSITION;
            } else {
                rightPosition = 0;
            }
            if (mSyncFirstSpecificEdge != null) {
                rightViewRight = mSyncFirstSpecificEdge;
                mSyncFirstSpecificEdge = null;
            } else {
                rightViewRight = 0;
            }
            mShouldStopFling = true;
        }
        while (rightViewRight < effectivePaddingRight && rightPosition < itemCount) {
            View viewToAdd = makeAndAddView(rightPosition, rightViewRight, false, false);
            rightViewRight = viewToAdd.getRight() + itemSpacing;
            rightPosition += 1;
        }
    }

    private View makeAndAddView(int position, int offset, boolean vertical, boolean flow) {
        View child;
        // A scrap view for the same position is already bound to that item and is reused as is,
        // but only while the data has not changed; otherwise the adapter builds or rebinds one.
        if (!mDataChanged) {
            child = mRecycler.get(position);
            if (null != child) {
                setUpChild(child, offset, vertical, flow);
                return child;
            }
        }
        child = obtainView(position);
        setUpChild(child, offset, vertical, flow);
        return child;
    }

    private View obtainView(int position) {
        // Offers the oldest cached view as convertView, which may be null, then converts whatever
        // params the returned view carries into this class's LayoutParams.
        View recycleView = mRecycler.obtain();
        View child = mAdapter.getView(position, recycleView, this);
        LayoutParams lp;
        final ViewGroup.LayoutParams vlp = child.getLayoutParams();

        if (vlp == null) {
            lp = (LayoutParams) generateDefaultLayoutParams();
        } else if (!checkLayoutParams(vlp)) {
            lp = generateLayoutParams(vlp);
        } else {
            lp = (LayoutParams) vlp;
        }
        // 防止重用的子视图被扩展 需要去除
        if (lp.expanded) {
            // Restores the recorded collapsed width and height into the params.
            lp.setCollapse();
        }

        child.setLayoutParams(lp);
        return child;
    }

    private void setUpChild(View child, int offset, boolean vertical, boolean flow) {
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (null == lp) {
            lp = (LayoutParams) generateDefaultLayoutParams();
        }
        // Prepended children (flow) go to index 0 and end at the offset; appended ones go last and
        // start at it. The view is added without requesting a layout.
        addViewInLayout(child, flow ? 0 : -1, lp); // 添加进去会设置child.parent
        measureChild(child, lp); // 测量
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int childTop = offset;
        int childLeft = 0;
        // Vertical items sit at left 0 and horizontal ones at top 0.
        if (vertical) {
            if (flow) {
                childTop -= childHeight;
            }
        } else {
            childLeft = offset;
            childTop = 0;
            if (flow) {
                childLeft -= childWidth;
            }
        }
        // 选取位置计算的结束值，未设置时按第一个子视图计算
        if (mSelectionCheckEnd == INVALID_POSITION) {
            // Set from the first child laid out after a reset (in layout() the selected one), e.g.
            // offset 100 and an item 200 high give a window end of 300.
            mSelectionCheckEnd = mDisplayOffset + (vertical ? childHeight : childWidth);
        }
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight); // 布局
    }

    /**
     * Measures against the list's own stored specs with no padding and the item's requested size,
     * so MATCH_PARENT items take the list's size when those specs are exact.
     */
    void measureChild(View child, NlListView.LayoutParams lp) {
        int childHeight = lp.height;
        int childWidth = lp.width;
        int heighMeasureSpec = ViewGroup.getChildMeasureSpec(mHeightMeasureSpec, 0, childHeight);
        child.measure(ViewGroup.getChildMeasureSpec(mWidthMeasureSpec, 0, childWidth), heighMeasureSpec);
    }

    /**
     * 子视图重新布局
     */
    private void layoutChildren() {
        // Restacks all children back to back from the first child's current leading edge, using
        // measured sizes plus spacing, so neighbours move after a resize; e.g. first top 0,
        // heights 100 and 150 and spacing 10 give 0..100 and 110..260.
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        View child = getChildAt(0);
        int offset = isVertical() ? child.getTop() : child.getLeft();
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (isVertical()) {
                child.layout(0, offset, childWidth, offset + childHeight);
            } else {
                child.layout(offset, 0, offset + childWidth, childHeight);
            }
            offset += (isVertical() ? childHeight : childWidth) + mSpacing;
        }
    }

    /**
     * 处理数据改变
     */
    void handleDataChanged() {
        // Clamps the next selection into the new range and records a first position for refilling.
        // When the selection falls past the end, the first position keeps the selected item's
        // distance from the first child: with 5 items left, selected 8 and first 6, the selection
        // becomes 4 and the first 2.
        int count = mItemCount;
        if (count > 0) {
            int newPos;
            int selectablePos;
            // 获取选择项
            final int curPos = getSelectedItemPosition();
            // 针对于最后一项和当前选中项的处理
            newPos = curPos;
            mSyncFirstPosition = mFirstPosition;
            if (newPos >= count) {
                newPos = count - 1;
                mSyncFirstPosition = newPos - (mSelectedPosition - mFirstPosition);
                // If the first position is still past the range it becomes the last index.
                if (mSyncFirstPosition >= count) {
                    mSyncFirstPosition = --count;
                }
            }
            if (newPos < 0) {
                newPos = 0;
                mSyncFirstPosition = newPos;
            }
            selectablePos = newPos;
            // 设置下一个选中项
            setNextSelectedPositionInt(selectablePos);
        } else {
            mSelectedPosition = INVALID_POSITION;
            mNextSelectedPosition = INVALID_POSITION;
        }
    }

    /**
     * Ends a data change: the flag and the saved first position and edge are cleared so later
     * fills start fresh.
     */
    void finishedDataChanged() {
        mDataChanged = false;
        mSyncFirstPosition = INVALID_POSITION;
        mSyncFirstSpecificEdge = null;
    }

    /** 将所有子View加入缓存 */
    void recycleAllViews() {
        final int childCount = getChildCount();
        final RecycleBin recycleBin = mRecycler;
        int position = mFirstPosition;
        for (int i = 0; i < childCount; i++) {
            // Each child is keyed by its adapter position, its child index plus mFirstPosition.
            recycleBin.put(position + i, getChildAt(i));
        }
    }

    /**
     * Two levels: scrap holds views detached in the current pass, keyed by adapter position for
     * exact reuse, and the cache list holds views handed to the adapter as convertView. clear()
     * moves all scrap into the cache and finishes removing each detached view from this parent.
     */
    class RecycleBin { // 用于缓存子View

        // 缓存view
        private final LinkedList<View> mCachedViews = new LinkedList<View>();

        // 用于移除Parent前回收闲置的view
        private final SparseArray<View> mScrapViews = new SparseArray<View>();

        /** 存入scrap */
        public void put(int position, View v) {
            mScrapViews.put(position, v);
        }

        /** 获得scrap */
        View get(int position) {
            View result = mScrapViews.get(position);
            if (null != result) {
                // A view leaves scrap when taken, so it cannot be added twice.
                mScrapViews.delete(position);
            }
            return result;
        }

        /** 获得使用 */
        View obtain() {
            // Returns null when the cache is empty, so the adapter has to create a view.
            return mCachedViews.poll(); // 取列表里第一个view
        }

        /** 所有闲置view回收利用 */
        void clear() {
            final SparseArray<View> scrapViews = mScrapViews;
            final int scrapCount = scrapViews.size();
            for (int i = 0; i < scrapCount; i++) {
                final View victim = scrapViews.valueAt(i); // 在数组按索引寻找值
                mCachedViews.add(victim);
                if (null != victim) {
                    removeDetachedView(victim, true);
                }
            }
            scrapViews.clear();
        }
    }

    /**
     * 选中项变化的通知任务
     */
    private Runnable mSelectionChangedNotifier = new Runnable() {
        public void run() {
            // While a data change is pending the notice reposts itself until layout clears the
            // flag; otherwise, with no gesture or fling under way, it sends the selection and
            // expand callbacks that were not already sent while scrolling.
            if (mDataChanged) {
                if (getAdapter() != null) {
                    post(this);
                }
            } else if (mTouchMode == TOUCH_MODE_RESET) {
                if (!mShouldFireSelectionDuringScroll) {
                    fireOnSelected();
                }
                if (!mShouldFireViewExpandDuringScroll) {
                    fireOnViewExpand();
                }
            }
        }
    };

    /**
     * 计算要滑动的值
     */
    class FlingRunnable implements Runnable {

        /**
         * Previous scroller coordinate; each frame moves the children by its difference from the
         * new one.
         */
        private int mLastFling;
        private Scroller mScroller;

        public FlingRunnable() {
            mScroller = new Scroller(getContext());
        }

        private void startCommon() {
            // Removes a queued frame so only one animation runs at a time.
            removeCallbacks(this);
        }

        /**
         * 按速度开始快速滑动
         *
         * @param velocity 负数时从Integer.MAX_VALUE开始，否则从0开始
         */
        public void startUsingVelocity(int velocity) {
            if (velocity == 0) return;
            startCommon();
            // The scroller runs between 0 and Integer.MAX_VALUE, so a negative velocity starts at
            // the top of that range and a positive one at 0, leaving room to move.
            int initYAndX = velocity < 0 ? Integer.MAX_VALUE : 0;
            mLastFling = initYAndX;
            if (isVertical()) {
                mScroller.fling(0, initYAndX, 0, velocity, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            } else {
                mScroller.fling(initYAndX, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
            }
            post(this);
        }

        /**
         * Animates a move of exactly distance pixels: the scroller goes from 0 to -distance, and
         * since each frame moves by the previous value minus the current one, the steps add up to
         * +distance. Zero returns at once, so no snap or finish follows.
         */
        public void startUsingDistance(int distance) {
            if (distance == 0)
                return;
            startCommon();
            mLastFling = 0;
            if (isVertical()) {
                mScroller.startScroll(0, 0, 0, -distance, mAnimationDuration);
            } else {
                mScroller.startScroll(0, 0, -distance, 0, mAnimationDuration);
            }
            post(this);
        }

        /**
         * The argument chooses whether the children then snap back to the slot.
         */
        public void stop(boolean scrollIntoSlots) {
            removeCallbacks(this);
            endFling(scrollIntoSlots);
        }

        private void endFling(boolean scrollIntoSlots) {
            mScroller.forceFinished(true);
            if (scrollIntoSlots) {
                scrollIntoSlots();
            }
        }

        @Override
        public void run() {
            // With no items the animation ends and a snap is asked for.
            if (mItemCount == 0) {
                endFling(true);
                return;
            }
            // A fill sets this when it starts with no children left, which ends the animation
            // after this frame.
            mShouldStopFling = false;
            final Scroller scroller = mScroller;
            boolean more = scroller.computeScrollOffset();
            final int y = isVertical() ? scroller.getCurrY() : scroller.getCurrX();
            int delta = mLastFling - y;
            int pos; // 滑动量
            // Each frame's step is limited to the inner extent minus one pixel, e.g. a height of
            // 800 with no padding allows at most 799 either way.
            int maxHeight = getHeight() - getPaddingBottom() - getPaddingTop() - 1;
            int maxWidth = getWidth() - getPaddingRight() - getPaddingLeft() - 1;
            if (isVertical()) {
                pos = maxHeight;
            } else {
                pos = maxWidth;
            }
            if (delta > 0) {
                delta = Math.min(pos, delta);
            } else {
                delta = Math.max(-pos, delta);
            }
            trackMotionScroll(delta); // 计算实际滑动+滑动后的view位置
            // Another frame is queued while the scroller runs; when it ends, or a fill stopped it,
            // the children snap to the slot.
            if (more && !mShouldStopFling) {
                mLastFling = y;
                post(this);
            } else {
                endFling(true);
            }
        }
    }

    /**
     * Receives the position from getSelectedItemPosition together with the view at the selected
     * position.
     */
    public interface OnItemSelectedListener {
        /**
         * @param position Adapter data和view 位置
         */
        public void onItemSelected(NlListView parent, View view, int position);
    }

    /**
     * Either method may change the view or its layout params; the list measures and restacks after
     * each call, and the returned values are not used here.
     */
    public interface OnItemExpandListener {
        public boolean onViewExpand(View view, int position);

        public boolean onViewCollapse(View view, int position);
    }

    /**
     * Returning true lets the list animate a tapped item that is not yet selected into the slot;
     * isSelected tells whether the tap hit the current selection.
     */
    public interface OnItemClickListener {
        /**
         * @param position Adapter data和view 位置
         */
        public boolean onItemClick(NlListView parent, View view, int position, boolean isSelected);
    }

    /**
     * Called for every child on each scroll step, after it was moved, with its adapter position.
     */
    public interface OnItemScrolledListener {
        public void onItemScrolled(View view, int position);
    }

    /**
     * Writes a message at info level, prefixed with this class's simple name.
     */
    void Log(String str) {
        Log.i("ssss",
                this.getClass().getSimpleName() + ":" + str);
    }

    /**
     * Lays out synchronously on every change: it flags the change, reads the count again and saves
     * the first child's leading edge for refilling.
     */
    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            mDataChanged = true;
            // Reads the count through getAdapter(), so an adapter must be set when a change
            // arrives.
            mItemCount = getAdapter().getCount();
            View v = getChildAt(0);
            if (v != null) {
                mSyncFirstSpecificEdge = isVertical() ? v.getTop() : v.getLeft();
            }
            innerRequestLayout(false);
        }

        @Override
        public void onInvalidated() {
        }

    }

    /**
     * Carries the item's requested size plus two recorded snapshots, collapsed and expanded.
     * expanded() and collapse() record the current size into a snapshot, while setExpand() and
     * setCollapse() copy a snapshot back into width and height. Each constructor starts collapsed
     * and records the initial size as the collapsed size.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        boolean expanded; // 是否扩展  true为扩展状态，通常为选中项 false为非扩展状态，非选中项
        public int collapseHeight;
        public int collapseWidth;
        public int expandedHeight;
        public int expandedWidth;
        public Animation animation;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            collapse();
        }

        public LayoutParams(int w, int h) {
            super(w, h);
            collapse();
        }

        public LayoutParams(int w, int h, int childType) {
            super(w, h);
            collapse();
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            collapse();
        }

        public void expanded() {
            expanded = true;
            expandedHeight = height;
            expandedWidth = width;
        }

        public void collapse() {
            expanded = false;
            collapseHeight = height;
            collapseWidth = width;
        }

        public void setExpand() {
            expanded = true;
            height = expandedHeight;
            width = expandedWidth;
        }

        public void setCollapse() {
            expanded = false;
            height = collapseHeight;
            width = collapseWidth;
        }
    }

    boolean isVertical() {
        // Any value other than VERTICAL, including the default 0, is laid out horizontally.
        return mOrientation == VERTICAL;
    }

}

package com.garlavo.android.nfl.library.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A horizontal gallery that shows its pages on at most three reused cards.
 * <p/>
 * With an {@link EndlessGalleryAdapter} the gallery scrolls endlessly; with a {@link NormalGalleryAdapter}
 * it behaves like a normal gallery over the adapter's items.
 */
@SuppressLint("ViewConstructor")
public class ThreeCardsGallery extends ViewGroup {

    private static int sInstanceCount = 0;

    private static final int TOUCH_STATE_REST = 0;

    /**
     * The touch state while the user drags the gallery.
     */
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * The snap velocity
     */
    private static final int SNAP_VELOCITY = 500;

    /**
     * The defualt duration to change screen
     */
    private static final int DEFAULT_DURATION = 300;

    /**
     * Marks that no screen change is pending.
     */
    private static final int INVALID_SCREEN = -1;

    /**
     * Mask for the action code of a motion event.
     */
    private static final int ACTION_MASK = 0xFF;

    /**
     * Action code of a secondary pointer going up.
     */
    private static final int ACTION_POINTER_UP = 6;

    /**
     * Invalid pointer
     */
    private static final int INVALID_POINTER = -1;

    /**
     * Minimum length for fling.
     */
    private static final int MIN_LENGTH_FOR_FLING = 100;

    /**
     * The scroll track state ready.
     */
    private static final int SCROLL_STATE_READY = 1;

    /**
     * The scroll track state horizontal.
     */
    private static final int SCROLL_STATE_HORIZONTAL = 2;

    /**
     * The scroll track state vertical.
     */
    private static final int SCROLL_STATE_VERTICAL = 3;

    /**
     * The scroll track state reset, which means the progress is ended.
     */
    private static final int SCROLL_STATE_REST = 0;

    /**
     * Initialize view for endless gallery.
     */
    public static final int ENDLESS_INITIALIZE_POSITION = 0;

    /**
     * Drives the scroll animation between screens.
     */
    private Scroller mScroller;

    /**
     * Every thing really be show by this class.
     */
    private Content[] mContents;

    /**
     * The container for {@link android.view.View} of {@link #mContents}.
     */
    private Card[] mCards;

    /**
     * The adapter providing the views of the gallery.
     */
    private GalleryAdapter mGalleryAdapter;

    /**
     * Listener for scroll changed
     */
    private OnScrollChangedListener mOnScrollChangedListener;

    /**
     * Is this a endless gallery.
     */
    private boolean mEndless;

    /**
     * Count of all gallerys.
     */
    private int mGalleriesCount;

    /**
     * Count of show gallery.
     */
    private int mCardsCount;

    /**
     * Current screen index.
     */
    private int mCurrentScreen;

    /**
     * The screen who is next to.
     */
    private int mNextScreen;

    /**
     * Mark if it is measured at first time.
     */
    private boolean mFirstLayout;

    /**
     * The scroll track state.
     */
    private int mScrollState;

    /**
     * Duration in milliseconds from the start of a scroll to its completion.
     */
    private int mDuration;

    /**
     * The system default value.
     */
    private int mTouchSlop;

    /**
     * The system default value.
     */
    private int mPagingTouchSlop;

    /**
     * The x-coordinate at which the pointer started the scroll track.
     */
    private float mScrollDownMotionX;

    /**
     * The y-coordinate at which the pointer started the scroll track.
     */
    private float mScrollDownMotionY;

    /**
     * The x-coordinate at which the pointer started the touch events.
     */
    private float mDownMotionX;

    /**
     * The x-coordinate at which the pointer proceeded the touch events.
     */
    private float mLastMotionX;

    /**
     * The y-coordinate at which the pointer proceeded the touch events.
     */
    private float mLastMotionY;

    /**
     * The current touch state.
     */
    private int mTouchState;

    /**
     * The current active pointer.
     */
    private int mActivePointerId;

    /**
     * The tool for analysis the velocity
     */
    private VelocityTracker mVelocityTracker;


    /**
     * Should the scrolling be limited.
     */
    private boolean mLimitScrolling;

    /**
     * Should the mouse events be swallowed.
     */
    private boolean mSwallowMouseEvent;

    /**
     * Creates the gallery without an interpolator.
     * <p/>
     * Remember to call {@link #setOnScrollChangedListener} if you will create scroll bar dragger.
     *
     * @param context        the context used to create the views.
     * @param galleryAdapter an {@link EndlessGalleryAdapter} or a {@link NormalGalleryAdapter}.
     */
    public ThreeCardsGallery(Context context, GalleryAdapter galleryAdapter) {
        this(context, galleryAdapter, null);
    }

    public ThreeCardsGallery(Context context, GalleryAdapter galleryAdapter, Interpolator interpolator) {
        super(context);

        // Incremented for each instance created and decremented only in finalize, so the count
        // includes galleries not yet garbage collected.
        sInstanceCount++;

        mGalleryAdapter = galleryAdapter;

        int initPosition = 0;
        mFirstLayout = true;
        mLimitScrolling = false;
        mSwallowMouseEvent = true;
        mDuration = DEFAULT_DURATION;
        mNextScreen = INVALID_SCREEN;
        mTouchState = TOUCH_STATE_REST;
        mActivePointerId = INVALID_POINTER;

        if (galleryAdapter instanceof EndlessGalleryAdapter) {
            mEndless = true;
            // Endless galleries have no item count, and always use three cards.
            mGalleriesCount = -1;
            mCardsCount = 3;
        } else if (galleryAdapter instanceof NormalGalleryAdapter) {
            final NormalGalleryAdapter nga = (NormalGalleryAdapter) galleryAdapter;
            mEndless = false;
            mGalleriesCount = nga.getCount();
            // The initial position is clamped into 0..count-1. An empty adapter yields 0 and no
            // cards at all.
            initPosition = Math.max(Math.min(nga.getInitialPosition(), mGalleriesCount - 1), 0);
            mCardsCount = Math.min(mGalleriesCount, 3);
        } else {
            throw new IllegalArgumentException("Error IGalleryAdapter.");
        }

        mCards = new Card[mCardsCount];
        mContents = new Content[mCardsCount];

        mScroller = new Scroller(context, interpolator);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Uses the value from the platform when the method exists; otherwise it falls back to 10
        // pixels.
        mPagingTouchSlop = ReflectionUtils.callWithDefault(configuration, "getScaledPagingTouchSlop", 10);
        setHorizontalFadingEdgeEnabled(false);
        setHapticFeedbackEnabled(false);

        setLayoutParams(createLayoutParams());
        initGallery(context, initPosition);
        notifyScreenChangedListener();
    }

    private void initGallery(Context context, int initPosition) {
        Card card;
        for (int i = 0; i < mCardsCount; i++) {
            card = mCards[i] = new Card(context, i);
            mContents[i] = new Content(context, i, initPosition);
            card.refresh();
        }
        mCurrentScreen = computeCurrScreen(initPosition);
    }

    public static int getInstanceCount() {
        return sInstanceCount;
    }

    /**
     * Set the duration in milliseconds from the start of a scroll to its completion
     *
     * @param duration the duration in milliseconds
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Should the scrolling be limited
     *
     * @param limit limit state
     */
    public void setLimitScrolling(boolean limit) {
        mLimitScrolling = limit;
    }

    /**
     * Should the mouse events be swallowed.
     *
     * @param swallow swallow state
     */
    public void setSwallowMouseEvent(boolean swallow) {
        mSwallowMouseEvent = swallow;
    }

    /**
     * Set the listener to do something when screen changed or scrolled.
     *
     * @param onScrollChangedListener the listener to notify.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
        notifyOnScrollChangedListener(getScrollX(), getScrollWidth());
    }

    public GalleryAdapter<?> getGalleryAdapter() {
        return mGalleryAdapter;
    }

    /**
     * Change the current screen
     *
     * @param incrementOrDecrement change from to the other side
     */
    public void translate(boolean incrementOrDecrement) {
        if (mEndless) {
            // Endless mode always snaps to a neighbour of the middle card: true goes to the
            // previous card and false to the next. The call is ignored if that move is already
            // pending.
            final int screen = incrementOrDecrement ? 0 : 2;
            if (screen != mNextScreen) {
                snapToScreen(screen);
            }
        } else {
            final int screen = (incrementOrDecrement ? -1 : 1) + mCurrentScreen;
            // Normal mode moves one screen from the current one, only to a card that exists.
            if (screen != mNextScreen && mContents != null && screen >= 0 && screen < mContents.length && mContents[screen] != null) {
                snapToScreen(screen);
            }
        }
    }

    /**
     * Translate to a location
     */
    public void translate(int position) {
        // Rebuilds the three-position window around the requested position using the same clamping
        // as Content.initializePosition, then jumps there without animation. It has no effect in
        // endless mode or when the position is already current.
        if (!mEndless && position != mContents[mCurrentScreen].mPosition) {
            for (int i = 0; i < mCardsCount; i++) {
                mContents[i].mInvalid = true;

                if (mCardsCount == 3) {
                    if (position <= 0) {
                        mContents[i].mPosition = i;
                    } else if (position >= mGalleriesCount - 1) {
                        mContents[i].mPosition = mGalleriesCount + i - 3;
                    } else {
                        mContents[i].mPosition = position + i - 1;
                    }
                }
            }

            for (Card con : mCards) {
                con.removeAllViews();
            }

            // add new views.
            for (Card con : mCards) {
                con.refresh();
            }

            // fix scroll
            mCurrentScreen = computeCurrScreen(position);
            scrollTo(getScrollWidth() * mCurrentScreen, 0);

            notifyScreenChangedListener();
        }
    }

    public void refreshImmediately() {
        if (mContents != null) {
            for (Content con : mContents) {
                con.refresh();
            }
        }
    }

    /**
     * Snaps to the screen nearest to the current scroll position.
     */
    public void invalidateScroll() {
        final int width = getScrollWidth();
        // A zero width before layout would divide by zero, so nothing is snapped then.
        if (width != 0) {
            final int offset = (getScrollX() + (width / 2)) / width;
            snapToScreen(offset);
        }
    }

    /**
     * Each card's view is returned to the adapter. The gallery cannot be used afterwards because
     * the cards and scroller are released.
     */
    public void destory() {
        for (Card con : mCards) {
            con.destory();
        }
        mCards = null;
        mScroller = null;
        mVelocityTracker = null;
        mGalleryAdapter = null;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextScreen != INVALID_SCREEN) {
            final int c = mCurrentScreen;
            // The target is clamped to the existing cards before it is compared, because
            // snapToScreen may have been given an index past the ends.
            final int n = Math.max(0, Math.min(mNextScreen, getScreenCount() - 1));

            final int interval = c - n;
            // Only moves of zero or one screen are handled here; a larger gap between the current
            // and target screen reaches the exception below.
            if (0 == interval) {
                // the screen did not change.
            } else if (1 == interval * interval) {
                // moved by exactly one screen.
                final int s = mContents[c].mPosition;
                final int t = mContents[n].mPosition;
                // A one-screen move shifts the three contents along by a full card count instead
                // of reloading them all. For a normal gallery this happens only when both the old
                // and new positions are interior. Otherwise the cards already hold the first three
                // or last three positions, and only the screen index changes. Example with 10
                // items: moving from position 0 to 1 keeps [0,1,2], and moving from 1 to 2 turns
                // [0,1,2] into [1,2,3].
                final boolean changePageNow = mEndless || (s > 0 && t > 0 && s < mGalleriesCount - 1 && t < mGalleriesCount - 1);

                if (changePageNow) {
                    Content[] newCons = new Content[mCardsCount];
                    for (int i = 0; i < mCardsCount; i++) {
                        // Worked example moving forward from screen 1 to 2 (interval -1): slots 0
                        // and 1 take old contents 1 and 2. Slot 2 gets m = 3, so k = 3 + 3 * -1 =
                        // 0, and old content 0 is reused with its position raised by 3.
                        // [p-1,p,p+1] becomes [p,p+1,p+2].
                        final int m = i - interval;
                        if (m < 0 || m >= mCardsCount) {
                            final int k = m + mCardsCount * interval;
                            // The reused content now shows a different position, so it must be
                            // rebuilt by the adapter on the next card refresh.
                            mContents[k].mInvalid = true;
                            mContents[k].mPosition -= mCardsCount * interval;
                            newCons[i] = mContents[k];
                        } else {
                            newCons[i] = mContents[m];
                        }
                    }
                    mContents = newCons;

                    // Remove all old views.
                    for (Card con : mCards) {
                        con.removeAllViews();
                    }

                    // add new views.
                    for (Card con : mCards) {
                        con.refresh();
                    }
                }

                // After a rotation the current content is back in the middle card. Jumping the
                // scroll to one width re-centres the gallery without animation, so the shift is
                // not visible.
                mCurrentScreen = computeCurrScreen(t);
                if (mCurrentScreen == 1) {
                    scrollTo(getScrollWidth(), 0);
                }
                notifyScreenChangedListener();
            } else {
                throw new IllegalStateException("Unknown state.");
            }

            // Clearing the pending screen marks the gallery stable again, which dispatchDraw uses
            // to draw only the current card.
            mNextScreen = INVALID_SCREEN;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyOnScrollChangedListener(l, getScrollWidth());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // When idle, only the current card is drawn. During a one-screen move, only the two cards
        // involved are drawn.
        final boolean stable = mTouchState != TOUCH_STATE_SCROLLING && (mNextScreen == INVALID_SCREEN);
        if (stable) {
            drawChild(canvas, mCards[mCurrentScreen], getDrawingTime());
        } else {
            final long drawingTime = getDrawingTime();
            if (mNextScreen >= 0 && mNextScreen < getScreenCount() && Math.abs(mCurrentScreen - mNextScreen) == 1) {
                // Only draw the target children when scrolling.
                drawChild(canvas, mCards[mCurrentScreen], drawingTime);
                drawChild(canvas, mCards[mNextScreen], drawingTime);
            } else {
                // just draw all.
                final int count = getChildCount();
                for (int i = 0; i < count; i++) {
                    drawChild(canvas, getChildAt(i), drawingTime);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each card is measured with the gallery's own spec, so every screen is exactly one
        // gallery width wide; onLayout and the scroll math rely on this.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("The gallery can only be used in EXACTLY mode.");
        }

        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new IllegalStateException("The gallery can only be used in EXACTLY mode.");
        }

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // The first measure scrolls straight to the initial screen. The scroll bar is disabled
        // around the jump so the jump does not wake it. mFirstLayout is cleared before notifying,
        // because the listener is skipped while it is set.
        if (mFirstLayout) {
            setHorizontalScrollBarEnabled(false);
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int offset = mCurrentScreen * width;
            scrollTo(offset, 0);
            setHorizontalScrollBarEnabled(true);
            mFirstLayout = false;

            notifyOnScrollChangedListener(offset, width);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = 0;
        int childWidth;
        View child;
        final int count = getChildCount();
        // Cards are placed side by side, so screen i starts at i times the card width.
        for (int i = 0; i < count; i++) {
            child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }

        // After a size change the scroll is realigned to the current screen, because screen
        // offsets are multiples of the width.
        if (!mFirstLayout && changed) {
            scrollTo(mCurrentScreen * getScrollWidth(), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final boolean ret;
        // Axis locking: the first move beyond the paging slop fixes the direction. After that, the
        // other coordinate is pinned to its down value, so a diagonal drag acts purely horizontal
        // or purely vertical.
        if (mLimitScrolling) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // initialize the scroll track state, you should receive the (MotionEvent.ACTION_MOVE) messages after.
                    mScrollState = SCROLL_STATE_READY;

                    // record the start points
                    mScrollDownMotionX = event.getX();
                    mScrollDownMotionY = event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    final float x = event.getX();
                    final float y = event.getY();

                    if (mScrollState == SCROLL_STATE_READY) {
                        // track the scroll, determine if it is a horizontal scroll or a vertical scroll according to how far the finger moves.
                        final float xDiff = Math.abs(mScrollDownMotionX - x);
                        final float yDiff = Math.abs(mScrollDownMotionY - y);
                        boolean xTouchSlopBeyond = xDiff > mTouchSlop;
                        boolean yTouchSlopBeyond = yDiff > mTouchSlop;

                        if (xTouchSlopBeyond || yTouchSlopBeyond) {
                            boolean xPagingTouchSlopBeyond = xDiff > mPagingTouchSlop;
                            boolean yPagingTouchSlopBeyond = yDiff > mPagingTouchSlop;

                            if (xPagingTouchSlopBeyond) {
                                //set the scroll state, then you should never receive this message after until the progress is reset
                                mScrollState = SCROLL_STATE_HORIZONTAL;
                                break;
                            } else if (yPagingTouchSlopBeyond) {
                                mScrollState = SCROLL_STATE_VERTICAL;
                                break;
                            }
                        }

                        // Before a direction is known, moves are not dispatched at all while
                        // swallowing is on.
                        if (mSwallowMouseEvent) {
                            // swallow the move while its direction is not known yet.
                            return false;
                        }
                    }

                    switch (mScrollState) {
                        case SCROLL_STATE_HORIZONTAL:
                            // only accept the horizontal position for horizontal scroll.
                            event.setLocation(x, mScrollDownMotionY);
                            break;
                        case SCROLL_STATE_VERTICAL:
                            // only accept the vertical position for vertical scroll.
                            event.setLocation(mScrollDownMotionX, y);
                            break;
                        default:
                            break;
                    }

                    break;

                // Any other action, including pointer down and up, ends the tracked direction.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                default:
                    // initialize the scroll track state, the progress is reset, you should never receive the (MotionEvent.ACTION_MOVE) messages after.
                    mScrollState = SCROLL_STATE_REST;
                    break;
            }

            ret = super.dispatchTouchEvent(event);
        } else {
            ret = super.dispatchTouchEvent(event);
        }
        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // Once dragging, every move is intercepted without further checks; this test uses the
        // unmasked action.
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != TOUCH_STATE_REST)) {
            return true;
        }

        switch (action & ACTION_MASK) {
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                final int touchSlop = mTouchSlop;
                final boolean xMoved = xDiff > mPagingTouchSlop;
                // A drag starts only when the horizontal distance passes the paging slop. Vertical
                // movement alone never starts one.
                final boolean yMoved = xDiff > touchSlop || yDiff > touchSlop;

                if (xMoved && yMoved) {
                    // Scroll if the user moved far enough along the X axis
                    mTouchState = TOUCH_STATE_SCROLLING;
                    mLastMotionX = x;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                // Remember location of down touch

                final float downX = event.getX();
                final float downY = event.getY();
                // A touch while the scroller is still animating starts a drag at once, so the user
                // can catch a fling.
                mLastMotionX = downX;
                mDownMotionX = downX;
                mLastMotionY = downY;

                // if being flinged and user touches the screen, initiate drag; otherwise don't
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag
                mTouchState = TOUCH_STATE_REST;
                mActivePointerId = INVALID_POINTER;
                break;

            case ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;

            default:
                break;
        }

        // Intercept the events only while dragging.
        return mTouchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);
        final int action = event.getAction();
        final float x = event.getX();

        switch (action & ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                // Remember where the motion event started
                mLastMotionX = x;
                mDownMotionX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // A move outside the view's horizontal bounds ends the drag as if the finger
                    // were lifted.
                    if (x < 0 || x > getWidth()) {
                        performMotionUp(event);
                        break;
                    }

                    // Scroll to follow the motion event
                    final int deltaX = (int) (mLastMotionX - x);
                    mLastMotionX = x;

                    // The drag is clamped to the content. It never goes left of 0, nor right past
                    // the last card's right edge. Example with three 1000 px cards and scroll
                    // 1500: 3000 - 1500 - 1000 leaves 500 px to scroll.
                    int scrollX = getScrollX();
                    if (deltaX < 0) {
                        if (scrollX > 0) {
                            scrollBy(Math.max(-scrollX, deltaX), 0);
                        }
                    } else if (deltaX > 0) {
                        final int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollX - getWidth();
                        if (availableToScroll > 0) {
                            scrollBy(Math.min(availableToScroll, deltaX), 0);
                        }
                    } else {
                        ReflectionUtils.tryInvoke(this, "awakenScrollBars");
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                performMotionUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                mActivePointerId = INVALID_POINTER;
                break;
            case ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
        }
        return true;
    }

    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        final int screen = indexOfChild(child);
        // Scrolls to the card holding the child unless it is already shown and settled.
        if (screen != mCurrentScreen || !mScroller.isFinished()) {
            snapToScreen(screen);
            return true;
        }

        return false;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // While a scroll is pending, focus goes to the card being scrolled to.
        final int searchFocusedScreen = (mNextScreen != INVALID_SCREEN) ? mNextScreen : mCurrentScreen;
        View searchFocusedView;

        if (mCards != null && (searchFocusedView = mCards[searchFocusedScreen]) != null) {
            searchFocusedView.requestFocus(direction, previouslyFocusedRect);
        }

        return false;
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // Left and right focus moves that find no target inside a card change the screen by one.
        if (direction == FOCUS_LEFT) {
            if (mCurrentScreen > 0) {
                snapToScreen(mCurrentScreen - 1);
                return true;
            }
        } else if (direction == FOCUS_RIGHT) {
            if (mCurrentScreen < getScreenCount() - 1) {
                snapToScreen(mCurrentScreen + 1);
                return true;
            }
        }

        return super.dispatchUnhandledMove(focused, direction);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction) {
        if (mCurrentScreen >= 0 && mCurrentScreen < getScreenCount()) {
            mCards[mCurrentScreen].addFocusables(views, direction);
        }

        if (direction == FOCUS_LEFT) {
            if (mCurrentScreen > 0) {
                mCards[mCurrentScreen].addFocusables(views, direction);
            }
        } else if (direction == FOCUS_RIGHT) {
            if (mCurrentScreen < getScreenCount() - 1) {
                mCards[mCurrentScreen].addFocusables(views, direction);
            }
        }
    }

    @Override
    public void focusableViewAvailable(View focused) {
        // Focus availability is passed up only for views inside the current card.
        View current = mCards[mCurrentScreen];
        View v = focused;
        while (true) {
            if (v == current) {
                super.focusableViewAvailable(focused);
                return;
            }
            if (v == this) {
                return;
            }

            ViewParent parent = v.getParent();
            if (parent instanceof View) {
                v = (View) parent;
            } else {
                return;
            }
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int screen = indexOfChild(child);

        // In non-touch mode, focus moving into another card scrolls that card into view.
        if (screen >= 0 && !isInTouchMode()) {
            snapToScreen(screen);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        sInstanceCount--;
    }

    /**
     * Ends a drag: flings or snaps to the proper screen and resets the touch state.
     *
     * @param event the event ending the drag.
     */
    private void performMotionUp(MotionEvent event) {
        if (mTouchState == TOUCH_STATE_SCROLLING) {
            final float x = event.getX();
            final VelocityTracker velocityTracker = mVelocityTracker;
            // Velocity is in pixels per second. A fling also needs more than MIN_LENGTH_FOR_FLING
            // pixels of travel since the down event. A positive x velocity, with the finger moving
            // right, goes to the previous screen.
            velocityTracker.computeCurrentVelocity(1000);

            final int velocityX = (int) velocityTracker.getXVelocity();
            final boolean delta = Math.abs(mDownMotionX - x) > MIN_LENGTH_FOR_FLING;
            final int d = getScrollX();
            final int width = getWidth();
            // Screen nearest to the current scroll, plus the exact fractional screen. Example with
            // width 1000 and current screen 1: a scroll of 700 gives screen 1 and number 0.7. A
            // hard right fling then picks min(1, 0) = 0, so even a short drag moves one screen
            // back.
            final int screen = (d + width / 2) / width;
            final float number = (float) d / width;

            if (delta && velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                // Fling hard enough to move left
                snapToScreen(Math.min(screen, number < screen ? mCurrentScreen - 1 : mCurrentScreen));
            } else if (delta && velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                // Fling hard enough to move right
                snapToScreen(Math.max(screen, number > screen ? mCurrentScreen + 1 : mCurrentScreen));
            } else {
                snapToDestination();
            }

            // The tracker is released only after a drag. It is reused otherwise and obtained again
            // on the next touch event.
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
        }
        mTouchState = TOUCH_STATE_REST;
        mActivePointerId = INVALID_POINTER;
    }

    /**
     * Calculate the screen index according to a position.
     *
     * @param position position.
     * @return the current screen.
     */
    private int computeCurrScreen(final int position) {
        // Endless galleries always rest on the middle card. A normal gallery uses the first card
        // for the first item, the last card for the last item, and the middle card otherwise. With
        // 2 items, position 1 maps to screen 1.
        int s = 0;
        if (mEndless) {
            s = 1;
        } else {
            if (position <= 0) {
                s = 0;
            } else if (position >= mGalleriesCount - 1) {
                s = mCardsCount - 1;
            } else {
                s = 1;
            }
        }
        return s;
    }

    /**
     * Return the number of all screens.
     */
    private int getScreenCount() {
        return getChildCount();
    }

    /**
     * Full screen width.
     */
    private int getScrollWidth() {
        return getWidth();
    }

    /**
     * Resets the motion tracking when a secondary pointer goes up.
     *
     * @param ev the pointer up event.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = mActivePointerId;
        if (pointerIndex == 0) {
            final float x = ev.getX();
            mDownMotionX = x;
            mLastMotionX = x;
            mLastMotionY = ev.getY();
            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Snap to the most suitable position (center biased).
     */
    private void snapToDestination() {
        final int width = getScrollWidth();
        // Rounds to the nearest screen. With width 1000, a scroll of 1499 gives 1 and 1500 gives
        // 2.
        final int screen = (getScrollX() + (width / 2)) / width;
        snapToScreen(screen);
    }

    /**
     * Snap to a screen.
     *
     * @param whichScreen index of the screen which will be scrolled to.
     */
    private void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getScreenCount() - 1));

        final int interval = Math.abs(whichScreen - mCurrentScreen);
        // computeScroll reads this once the scroller finishes, to rotate contents and update the
        // current screen.
        mNextScreen = whichScreen;

        View focusedChild = getFocusedChild();
        // Focus is dropped from the card being left so it does not stay on a card that scrolls off
        // screen.
        if (focusedChild != null && interval != 0 && focusedChild == mCards[mCurrentScreen]) {
            focusedChild.clearFocus();
        }

        int newX = whichScreen * getScrollWidth();
        int scrollX = getScrollX();

        int delta = newX - scrollX;
        // Each screen crossed adds one mDuration. When the target is the current screen, the
        // leftover distance in pixels is used as the duration in milliseconds, so settling back 40
        // px takes 40 ms.
        int duration = mDuration * interval;
        ReflectionUtils.tryInvoke(this, "awakenScrollBars", new Class[]{Integer.class}, new Object[]{duration});

        duration = duration == 0 ? Math.abs(delta) : duration;

        // Any running animation is stopped first so the new scroll starts from the present scroll
        // position.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }

        mScroller.startScroll(scrollX, 0, delta, 0, duration);

        invalidate();
    }

    private void notifyScreenChangedListener() {
        if (mCardsCount > 0) {
            mCards[mCurrentScreen].fireScreenChanged();
        }
    }

    private void notifyOnScrollChangedListener(int l, int width) {
        // Only endless galleries report scroll changes, and only once measured with a positive
        // width; the last argument is always 3.
        if (!mFirstLayout && width > 0 && mOnScrollChangedListener != null && mEndless) {
            mOnScrollChangedListener.onScrollChanged(l, width, 3);
        }
    }

    /**
     * Create a layout params.
     *
     * @return layout params.
     */
    private ViewGroup.LayoutParams createLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private class Card extends LinearLayout {
        final int mIndex;

        Card(Context context, int i) {
            super(context);
            mIndex = i;
            setClickable(false);
            setLayoutParams(createLayoutParams());
        }

        /**
         * A card is attached to the gallery the first time it has an in-range content. Cards whose
         * content lies outside the adapter's items are never added. The adapter rebuilds the view
         * only when the content is marked invalid.
         */
        void refresh() {
            Content content = mContents[mIndex];
            final boolean visible = mEndless || content.mPosition >= 0 && content.mPosition < mGalleriesCount;

            if (visible) {
                // Guards against adding the card to the gallery twice on later refreshes.
                if (getParent() == null) {
                    ThreeCardsGallery.this.addView(this);
                }

                addView(content.mView);

                if (content.mInvalid) {
                    content.refresh();
                    content.mInvalid = false;
                }
            }
        }

        void fireScreenChanged() {
            final Content con = mContents[mIndex];
            mGalleryAdapter.onScreenChanged(con.mId, con.mView, con.mPosition);
        }

        void destory() {
            removeAllViews();
            mGalleryAdapter.destoryView(mContents[mIndex].mView);
        }
    }

    private class Content {

        /**
         * The view for gallery.
         */
        final View mView;

        /**
         * Unique id for the view.
         */
        final int mId;

        /**
         * Represent the position of this view in all gallery. This field will change while scrolling.
         */
        int mPosition;

        /**
         * Marks that the view needs to be refreshed.
         */
        boolean mInvalid;

        Content(Context context, int i, int initPosition) {
            mId = i;
            mView = mGalleryAdapter.createView(context);
            mInvalid = true;
            mView.setClickable(true);
            mView.setLayoutParams(createLayoutParams());

            initializePosition(i, initPosition);
        }

        /**
         * Sets which item this content shows. Endless contents start at -1, 0 and 1 around
         * ENDLESS_INITIALIZE_POSITION. A normal gallery with three cards shows a window of three
         * around initPosition, clamped at the ends. With 10 items, initPosition 4 gives 3,4,5 and
         * initPosition 9 gives 7,8,9. With fewer than three items, the positions are simply
         * 0..count-1.
         */
        void initializePosition(int i, int initPosition) {
            if (mEndless) {
                mPosition = ENDLESS_INITIALIZE_POSITION + i - 1;
            } else if (mCardsCount != 3) {
                mPosition = i;
            } else {
                if (initPosition <= 0) {
                    mPosition = i;
                } else if (initPosition >= mGalleriesCount - 1) {
                    mPosition = (mGalleriesCount) + i - 3;
                } else {
                    mPosition = initPosition + i - 1;
                }
            }
        }

        void refresh() {
            mGalleryAdapter.refreshView(mId, mView, mPosition);
        }
    }

    private interface GalleryAdapter<GalleryView extends View> {
        GalleryView createView(Context context);

        void refreshView(long id, GalleryView view, final int position);

        void destoryView(GalleryView view);

        void onScreenChanged(long id, GalleryView view, final int position);
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int width, int state);
    }

    public interface NormalGalleryAdapter<GalleryView extends View> extends GalleryAdapter<GalleryView> {
        int getCount();

        int getInitialPosition();
    }

    public interface EndlessGalleryAdapter<GalleryView extends View> extends GalleryAdapter<GalleryView> {
    }
}

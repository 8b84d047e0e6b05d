/*
 * Wraps a focusable, outside-touchable PopupWindow that drops down below an anchor view and sizes
 * itself from layout attributes, explicit sizes and the screen space around the anchor. A caller
 * sets content (a layout resource, whose root tag's layout_width and layout_height become
 * suggested sizes, or a view that is measured), an anchor, and optional sizes, max height and
 * offsets, then calls show. Both show and the anchor's global layout callback go through
 * measureHeight, which clamps the wanted height to the space around the anchor and to any max
 * height; measureWidth applies no clamp. Explicit width and height win over suggested ones, and 0
 * means unset throughout.
 */
package com.garlavo.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public class BasePopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {
	private Context mContext;
	private PopupWindow mPopupWindow;
	private View mContentView;
	private View mAnchorView;
	/**
	 * Sizes read from the content layout's root tag or measured from the content view; 0 means
	 * unknown, while -1 and -2 keep their MATCH_PARENT and WRAP_CONTENT meaning.
	 */
	private int mSuggestedWidth;
	private int mSuggestedHeight;
	/**
	 * Sizes set by the caller, which take precedence over the suggested ones; 0 means unset.
	 */
	private int mHeight;
	private int mWidth;
	private int mMaxHeight;
	private boolean mMaxHeightSet;
	private int mHorizontalOffset;
	private int mVerticalOffset;
	private boolean mIsSetBackground;
	/**
	 * Scratch rect reused whenever background padding is read.
	 */
	private Rect mTempRect = new Rect();
	
	public BasePopupWindow(Context context) {
		mContext = context;
		initPopupWindow(context);
	}
	
	/**
	 * Re-sizes the popup each time the anchor's view tree lays out again; a width of -1 tells
	 * PopupWindow.update to keep the current width, so only the height is recomputed.
	 */
	@Override
	public void onGlobalLayout() {
		if (mPopupWindow != null && mAnchorView != null && mContentView != null) {
			int width = -1;
			int height = measureHeight();
			mPopupWindow.update(mAnchorView, mHorizontalOffset, mVerticalOffset, width, height);
		}
	}
	
	public void setContentView(int layoutRes) {
		if (layoutRes != -1) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			XmlResourceParser parser = inflater.getContext().getResources().getLayout(layoutRes);
			try {
				AttributeSet contentAttr = null;
				// Walks the parser only as far as the root element, so its attributes can be read
				// before inflation; reaching END_DOCUMENT first leaves contentAttr null.
				int state = XmlResourceParser.START_DOCUMENT;
				do {
					try {
						state = parser.next();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (state == XmlResourceParser.START_TAG) {
						contentAttr = Xml.asAttributeSet(parser);
						break;
					} else if (state == XmlResourceParser.END_DOCUMENT){
						break;
					}					
				} while (true);
				TypedArray typedArray = null;
				try {					
					typedArray = mContext.obtainStyledAttributes(contentAttr, new int[] {
						android.R.attr.layout_width, 
						android.R.attr.layout_height
					});
					if (typedArray.hasValue(0)) {
						TypedValue sizeValue = typedArray.peekValue(0);
						// Enum values keep MATCH_PARENT (-1) or WRAP_CONTENT (-2) in data as they
						// are; anything else is a dimension converted to pixels, e.g. 200dp gives
						// 400 at density 2.
						if (sizeValue.data != ViewGroup.LayoutParams.MATCH_PARENT &&
								sizeValue.data != ViewGroup.LayoutParams.WRAP_CONTENT) {
							mSuggestedWidth = typedArray.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT);
						} else {
							mSuggestedWidth = sizeValue.data;
						}
					}
					if (typedArray.hasValue(1)) {
						TypedValue sizeValue = typedArray.peekValue(1);
						if (sizeValue.data != ViewGroup.LayoutParams.MATCH_PARENT &&
								sizeValue.data != ViewGroup.LayoutParams.WRAP_CONTENT) {
							mSuggestedHeight = typedArray.getDimensionPixelSize(1, ViewGroup.LayoutParams.WRAP_CONTENT);
						} else {
							mSuggestedHeight = sizeValue.data;
						}
					}
				} finally {
					if (typedArray != null) {
						typedArray.recycle();
					}
				}
				// Inflated without a parent, so the root's layout params are not kept; the sizes
				// read above carry them instead.
				View contentView = inflater.inflate(layoutRes, null, false);
				setContentView(contentView);
			} finally {
				parser.close();
			}			
		}
	}

	public void setContentView(View content) {
		if (content != null) {
			mContentView = content;
			// If either suggestion is missing, both are replaced by an unspecified-mode
			// measurement, since a spec of 0 is UNSPECIFIED with size 0; e.g. a match_parent width
			// with no height yields measured values for both.
			if (mSuggestedHeight == 0 || mSuggestedWidth == 0) { // use default suggest width and height
				mContentView.measure(0, 0);
				mSuggestedHeight = mContentView.getMeasuredHeight();
				mSuggestedWidth = mContentView.getMeasuredWidth();
			}
			mPopupWindow.setContentView(mContentView);
		}
	}
	
	public void setAnchorView(View anchor) {
		if (anchor != null) {
			mAnchorView = anchor;
			ViewTreeObserver observer = mAnchorView.getViewTreeObserver();
			// Removing first keeps this listener from being registered twice when the same anchor
			// is set again.
			observer.removeGlobalOnLayoutListener(this);
			observer.addOnGlobalLayoutListener(this);
		}
	}
	
	public void setMaxHeight(int height) {
		mMaxHeight = height;
		mMaxHeightSet = true;
	}
	
	public void setHeight(int height) {
		mHeight = height;
	}
	
	public void setWidth(int width) {
		mWidth = width;
		if (mPopupWindow != null) {
			Drawable bg = mPopupWindow.getBackground();
			if (bg != null) {
				// The stored width includes the background's left and right padding, e.g. 300 with
				// 10px on each side stores 320.
				bg.getPadding(mTempRect);				
				mWidth = mTempRect.left + mTempRect.right + width;
			}
		}
	}
	
	public void setHorizontalOffset(int offset) {
		mHorizontalOffset = offset;
	}
	
	public void setVerticalOffset(int offset) {
		mVerticalOffset = offset;
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mPopupWindow.setOnDismissListener(listener);
	}
	
	/**
	 * Marks the background as set, which makes show skip its own size and layout-mode setup on
	 * first display.
	 */
	public void setBackgroundDrawable(Drawable drawable) {
        mPopupWindow.setBackgroundDrawable(drawable);
        mIsSetBackground = true;
    }
	
	public Context getContext() {
		return mContext;
	}
	
	public int getHorizontalOffset() {
		return mHorizontalOffset;
	}
	
	public int getVerticalOffset() {
		return mVerticalOffset;
	}
	
	public int getMaxHeight() {
		return mMaxHeight;
	}
	
	public int getHeight() {
		return mHeight;
	}
	
	/**
	 * Returns the same value as getWidth.
	 */
	@Deprecated
	public int setWidth() {
		return mWidth;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}
	
	public View getAnchorView() {
		return mAnchorView;
	}
	
	public View getContentView() {
		return mContentView;
	}
	
	public boolean isShowing() {
		return mPopupWindow != null ? mPopupWindow.isShowing() : false;
	}
	
	@SuppressWarnings("deprecation")
	public void show() {
		int x = mHorizontalOffset;
        int y = mVerticalOffset;
        show(x, y);
	}
	
	@SuppressWarnings("deprecation")
	public void show(int x, int y) {
		// Does nothing until an anchor is set. The height comes from measureHeight, which uses
		// mVerticalOffset rather than y.
		if (mPopupWindow != null && mAnchorView != null) {
			PopupWindow popup = mPopupWindow;			
			int height = measureHeight();
			int widthSpec = measureWidth();
			int popupWidthSpec = 0;
            int popupHeightSpec = 0;
            // Layout modes pass MATCH_PARENT and WRAP_CONTENT through and turn any exact size into
            // 0, which lets the explicit width set below apply; the caller's width is checked
            // before the suggested one, and height follows the same order.
            if (mWidth != 0) {
            	switch (mWidth) {
				case ViewGroup.LayoutParams.MATCH_PARENT:
					popupWidthSpec = ViewGroup.LayoutParams.MATCH_PARENT;
					break;
				case ViewGroup.LayoutParams.WRAP_CONTENT:
					popupWidthSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
					break;
				default: 
					popupWidthSpec = 0;
					break;
				}
            } else if (mSuggestedWidth != 0) {
            	switch (mSuggestedWidth) {
				case ViewGroup.LayoutParams.MATCH_PARENT:
					popupWidthSpec = ViewGroup.LayoutParams.MATCH_PARENT;
					break;
				case ViewGroup.LayoutParams.WRAP_CONTENT:
					popupWidthSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
					break;					
				default: 
					popupWidthSpec = 0;
					break;
				}
            }
            if (mHeight != 0){
            	switch (mHeight) {
            	case ViewGroup.LayoutParams.WRAP_CONTENT:
            		popupHeightSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
            		break;
            	case ViewGroup.LayoutParams.MATCH_PARENT:
            		popupHeightSpec = ViewGroup.LayoutParams.MATCH_PARENT;
            		break;
            	default:
            		popupHeightSpec = 0;
            		break;
            	}
            } else if (mSuggestedHeight != 0) {
            	switch (mSuggestedHeight) {
				case ViewGroup.LayoutParams.MATCH_PARENT:
					popupHeightSpec = ViewGroup.LayoutParams.MATCH_PARENT;
					break;
				case ViewGroup.LayoutParams.WRAP_CONTENT:
					popupHeightSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
					break;
				default:
					break;
				}
            }
            // A first show applies the size and layout mode and then drops below the anchor; a
            // popup already showing is only moved and resized.
            if (!mPopupWindow.isShowing()) {
            	if (!mIsSetBackground) {
            		popup.setHeight(height);
                    popup.setWidth(widthSpec);
                    popup.setWindowLayoutMode(popupWidthSpec, popupHeightSpec);
				}
                popup.showAsDropDown(mAnchorView, x, y);
            } else {
                popup.update(mAnchorView, x, y, widthSpec, height);
            }
		}
	}
	
	public void dismiss() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	
	/**
	 * Hook run once from the constructor after the defaults are set, so an override can change
	 * them; it runs before any subclass field initializers.
	 */
	protected void onInitializedPopupWindow(PopupWindow popup) {
		
	}
	
	public void destory(View paramView) {

	}
	
	/**
	 * Returns the larger of the space below and above the anchor, less the background's vertical
	 * padding. E.g. frame top 50, bottom 1800, anchor top 400 and height 100, offset 0: below is
	 * 1300, above is 350, so 1300, and 20 of padding leaves 1280.
	 */
	protected int getMaxAvailableHeight(View anchor, int yOffset, boolean ignoreBottomDecorations) {
		Rect displayFrame = new Rect();
		anchor.getWindowVisibleDisplayFrame(displayFrame);
		
		final int[] anchorPos = new int[2];
		anchor.getLocationOnScreen(anchorPos);
		
		int displayFrameBottom = displayFrame.bottom;
		
		// When the input method is needed, the full display height replaces the bottom of the
		// visible frame.
		if (ignoreBottomDecorations) {
			Resources res = anchor.getContext().getResources();
			displayFrameBottom = res.getDisplayMetrics().heightPixels;
		}
		
		int bottomEdge = displayFrameBottom;
		int distanceToBottom = bottomEdge - (anchorPos[1] + anchor.getHeight()) - yOffset;
		int distanceToTop = anchorPos[1] - displayFrame.top + yOffset;
		int returnedHeight = Math.max(distanceToBottom, distanceToTop);
		if (mPopupWindow.getBackground() != null) {
			mPopupWindow.getBackground().getPadding(mTempRect);
			returnedHeight -= mTempRect.top + mTempRect.bottom;
		}
		return returnedHeight;
	}
	
	private void initPopupWindow(Context context) {
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(context);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		onInitializedPopupWindow(mPopupWindow);
	}
	
	private int measureHeight() {
		boolean ignoreBottomDecorations = (mPopupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NEEDED);
		int maxAvailableHeight = getMaxAvailableHeight(mAnchorView, mVerticalOffset, ignoreBottomDecorations);
		
		if (mMaxHeightSet) {
			maxAvailableHeight = Math.min(mMaxHeight, maxAvailableHeight);
        }
		
		// Explicit height, then suggested height, then WRAP_CONTENT; min leaves a negative
		// MATCH_PARENT or WRAP_CONTENT unchanged against a positive limit, while a height of 2000
		// against 1280 becomes 1280.
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (mHeight != 0) {
			height = Math.min(mHeight, maxAvailableHeight);
		} else if (mSuggestedHeight != 0) {
			height = Math.min(mSuggestedHeight, maxAvailableHeight);
		}
		return height;
	}
	
	/**
	 * Same precedence as measureHeight, but the width is not clamped to the screen.
	 */
	private int measureWidth() {
		int width = 0;
		if (mWidth != 0) {
			width = mWidth;
		} else if (mSuggestedWidth != 0) {
			width = mSuggestedWidth;
		} else {
			width = ViewGroup.LayoutParams.WRAP_CONTENT;
		}			
		return width;
	}

}

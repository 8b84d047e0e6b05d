/*
 * Closed-caption control for the video player: an icon whose image level shows captions on (1) or
 * off (0), plus a popup with a caption check box and an options entry. Toggling the box reports 1
 * or 0 to the OnClosedCaptionChangeListener, while the options entry closes the popup and asks
 * IVideoClosedCaptionEventsListener for caption options. The player drives the icon back through
 * onClosedCaptionSwitched and onReset. Popup content is built lazily on first show, and its box
 * starts from the configured default caption setting.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.util.ViewUtil;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.control.impl.CommonBaseSelector;

public class NFLClosedCaptionSelector extends CommonBaseSelector implements VideoController.ClosedCaptionSelector {

    private final LayoutInflater mInflater;
    private final DisplayMetrics mDisplayMetrics;
    /**
     * Null until the popup content is first created.
     */
    private CheckBox mClosedCaption;

    VideoController.ClosedCaptionSelector.OnClosedCaptionChangeListener mClosedCaptionChangeListener;
    private ImageView mClosedCaptionView;
    IVideoClosedCaptionEventsListener mClosedCaptionEventsListener;

    public NFLClosedCaptionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(getContext());
        mDisplayMetrics = getResources().getDisplayMetrics();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Any default above zero starts the icon at level 1.
        int cc = MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(getContext()).getDefaultClosedCaption();
        mClosedCaptionView = (ImageView) findViewById(R.id.m_closed_caption_box);
        ViewUtil.setImageLevel(mClosedCaptionView, cc > 0 ? 1 : 0);
    }

    @Override
    protected PopupWindow createPopup(Context context, PopupWindow.OnDismissListener dismissListener) {
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.nl_common_pop_right_bg));
        // Focusable with a background set, so the popup takes input and closes on back or an
        // outside tap, which calls dismissListener.
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(dismissListener);
        return popupWindow;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createPopupContent() {

        // Inflated without a parent; the popup window hosts it.
        View contentView = mInflater.inflate(R.layout.nl_video_closed_caption_pop_window ,null, false);
        int cc = MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(getContext()).getDefaultClosedCaption();
        mClosedCaption = (CheckBox) contentView.findViewById(R.id.nfl_player_closed_caption);
        // The listener is attached before setChecked, so a nonzero default fires
        // onClosedCaptionSelected(1) as soon as the content is built.
        mClosedCaption.setOnCheckedChangeListener(mCheckedChangeListener);
        // Checked for any nonzero default, while the icon in onFinishInflate needs a positive one.
        mClosedCaption.setChecked(cc != 0);

        View option = contentView.findViewById(R.id.nfl_player_cc_option);
        option.setOnClickListener(mClickListener);

        return contentView;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    protected boolean showPopup(PopupWindow popup) {
        // Reuses earlier content; on first show builds it and registers it with the base class
        // through onPopupContentChanged.
        View contentView = getPopupContent();
        if (contentView == null) {
            contentView = createPopupContent();
            if (contentView != null) {
                onPopupContentChanged(contentView);
            }
        }
        if (contentView == null)
            return false;

        // With a screen 1080 wide and this view at x 900 and 100 wide, the popup's right edge sits
        // 80 pixels in, lined up with this view's right edge. With a view top of 1500, content
        // height 200 and view height 120, y is 1500 - 200 - 30 = 1270, so the popup ends a quarter
        // of the view height above it.
        int[] location = new int[2];
        getLocationOnScreen(location);
        Rect anchorRect = new Rect();
        getWindowVisibleDisplayFrame(anchorRect);
        // Height is 0 before the content has been measured, so the fixed dimension is used then.
        int contentHeight = contentView.getMeasuredHeight();
        if(contentHeight == 0) {
            contentHeight = getResources().getDimensionPixelSize(R.dimen.nl_video_cc_popwindow_height);
        }
        // anchored from the right edge of the screen, above this view
        popup.showAtLocation(this, Gravity.TOP | Gravity.RIGHT ,
                mDisplayMetrics.widthPixels - location[0] - getWidth(),
                location[1] - contentHeight - getHeight() * 1 / 4);
        return true;
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Level 1 whenever checked; unchecking drops the icon to 0 only if the caption box is also
        // off, so captions that are on keep the icon lit.
        super.setChecked(isChecked);
        if (isChecked) {
            ViewUtil.setImageLevel(mClosedCaptionView, 1);
        } else if (!mClosedCaption.isChecked()) {
            ViewUtil.setImageLevel(mClosedCaptionView, 0);
        }
    }
    @Override
    public void onClosedCaptionDetected(int cc) {

    }

    @Override
    public void onClosedCaptionSwitched(int selection) {

        // Any nonzero selection counts as on.
        boolean ccStatus = selection != 0;
        // The box exists only after the popup has been opened once.
        if (mClosedCaption != null) {
            mClosedCaption.setChecked(ccStatus);
        }
        // Re-enables the icon that onReset disabled.
        mClosedCaptionView.setEnabled(true);
        ViewUtil.setImageLevel(mClosedCaptionView, !ccStatus ? 0 : 1);
    }

    @Override
    public void onReset() {
        // Stays disabled until the player reports a caption switch.
        mClosedCaptionView.setEnabled(false);
    }

    @Override
    public void setOnClosedCaptionChangeListener(VideoController.ClosedCaptionSelector.OnClosedCaptionChangeListener listener) {
        this.mClosedCaptionChangeListener = listener;
    }

    public void setOnClosedCaptionEventsListener(IVideoClosedCaptionEventsListener listener) {
        mClosedCaptionEventsListener = listener;
    }

    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mClosedCaptionChangeListener != null) {
                // Maps the box to selection 1 or 0, the same encoding onClosedCaptionSwitched
                // reads back.
                mClosedCaptionChangeListener.onClosedCaptionSelected(isChecked ? 1 : 0);
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the popup before the options request is forwarded.
            dismissPopup();
            if(mClosedCaptionEventsListener != null)
                 mClosedCaptionEventsListener.onRequestClosedCaptionOption();
        }
    };


    public interface IVideoClosedCaptionEventsListener {
        void onRequestClosedCaptionOption();
    }
}

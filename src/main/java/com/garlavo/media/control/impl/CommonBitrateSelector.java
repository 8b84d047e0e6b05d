/*
 * Lists an automatic entry, then the variants reported by the controller, as radio buttons in the
 * popup, with the entry whose id matches the selected id checked. Picking one records its id,
 * relabels the control, closes the popup and passes the variant to the bitrate listener. New data
 * replaces the list and rebuilds content that was already built.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the bitrate from a popup list: automatic first, then the loaded bitrates in the order
 * given. It shows the current choice as its label.
 */
public class CommonBitrateSelector extends CommonBaseSelector implements VideoController.BitrateSelector {

    private final TextView mLabel;
    private final List<DataType.IdBitrate> mBitrates = new ArrayList<DataType.IdBitrate>();
    /**
     * Starts at the automatic id, so the label reads automatic until bitrates are loaded.
     */
    private int mSelectedId = BITRATE_ID_AUTO;
    private OnBitrateChangeListener mOnBitrateChangeListener;

    public CommonBitrateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabel = new TextView(context);
        addView(mLabel);
        updateLabel();
    }

    /**
     * selectedBitrate is the id of the bitrate in use, or BITRATE_ID_AUTO.
     */
    @Override
    public void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int selectedBitrate) {
        mBitrates.clear();
        // The automatic entry always leads the list, even when bitrates is null.
        mBitrates.add(MediaControl.BITRATE_AUTO);
        if (bitrates != null)
            mBitrates.addAll(bitrates);
        mSelectedId = selectedBitrate;
        updateLabel();
        // Content not yet built is left alone, since the first show builds it from the new list.
        if (getPopupContent() != null)
            onPopupContentChanged(createPopupContent());
    }

    @Override
    public void setOnBitrateChangeListener(OnBitrateChangeListener listener) {
        mOnBitrateChangeListener = listener;
    }

    @Override
    protected View createPopupContent() {
        final RadioGroup group = new RadioGroup(getContext());
        group.setOrientation(LinearLayout.VERTICAL);
        for (final DataType.IdBitrate bitrate : mBitrates) {
            final RadioButton button = new RadioButton(getContext());
            button.setText(label(bitrate));
            group.addView(button);
            // Only the entry whose id equals the selected id starts checked; if none matches, no
            // button is.
            button.setChecked(bitrate.id == mSelectedId);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is taken as made here, without waiting for the player to report
                    // it back.
                    mSelectedId = bitrate.id;
                    updateLabel();
                    dismissPopup();
                    if (mOnBitrateChangeListener != null)
                        mOnBitrateChangeListener.onBitrateSelected(bitrate);
                }
            });
        }
        return group;
    }

    private CharSequence label(DataType.IdBitrate bitrate) {
        return bitrate.id == BITRATE_ID_AUTO ? getResources().getText(R.string.m_bitrate_auto) : bitrate.toString();
    }

    private void updateLabel() {
        for (DataType.IdBitrate bitrate : mBitrates) {
            if (bitrate.id == mSelectedId) {
                mLabel.setText(label(bitrate));
                return;
            }
        }
        // An id missing from the list, such as one selected before loading, falls back to the
        // automatic text.
        mLabel.setText(R.string.m_bitrate_auto);
    }
}

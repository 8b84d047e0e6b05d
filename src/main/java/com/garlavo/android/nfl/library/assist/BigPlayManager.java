/*
 * Wires the tablet video controller's big-play bar. A checkbox inside an inflated tab container
 * switches between the plain seek bar and a bar that draws play marks, and an inner adapter
 * supplies mark icons, x positions, offsets and popup views. Callers push marks, duration and the
 * enabled state, and each setter makes the bar redraw. Tapping the watch button in a mark popup
 * hides the popup and reports that mark's time through onSeekTo. The bar, adapter and checkbox are
 * created in the constructor, so it must run before any setter.
 */
package com.garlavo.android.nfl.library.assist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlavo.android.nfl.library.bean.Mark;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.R;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.nfl.widget.BigPlayBar_Base;
import com.garlavo.media.nfl.widget.BigPlayBar_Tablet;

public class BigPlayManager {

    /**
     * This is the bar's scale; mark x positions are computed separately from the pixel width
     * passed to getPosition.
     */
    public static final int SEEK_BAR_MAX = 2000;

    private final View mSeekBar;

    private BigPlayBar_Tablet mBigPlayBar;

    private VideoMarksAdapter mVideoMarksAdapter;

    private IBigPlayEventsListener mChangedListener;

    private View mBigPlayContainer;

    private final LayoutInflater mInflater;

    private final Resources mResources;

    private final ImageTaskContext mImageTaskContext;

    private CheckBox mBigPlayBox;

    /**
     * isEnabled ANDs this flag with the adapter's own flag, so both must be true for marks to be
     * active.
     */
    private boolean mMarksEnabled = true;
    /**
     * Mirrors the checkbox and is written only by the checked-change listener.
     */
    boolean mIsBigPlayMode = false;

    public boolean isBigPlaysMode() {
        return mIsBigPlayMode;
    }

    public void setOnBigPlayChangedListener(IBigPlayEventsListener listener) {
        mChangedListener = listener;
    }

    /**
     * Disabling unchecks the box first; the listener then switches back to the plain seek bar
     * before the box is greyed out.
     */
    public void setBigPlayEnable(boolean enable) {
        if (!enable) {
            mBigPlayBox.setChecked(false);
        }
        if (mBigPlayBox != null) {
            mBigPlayBox.setEnabled(enable);
        }
    }

    /**
     * Each of these setters updates the adapter and then asks the bar to redraw, because the bar
     * reads marks through the adapter.
     */
    public void setVideoEnabled(boolean enabled) {
        mVideoMarksAdapter.setEnabled(enabled);
        mBigPlayBar.notifyDataSetChanged();
    }

    public void setMarks(Mark[] marks) {
        mVideoMarksAdapter.setIMarks(marks);
        mBigPlayBar.notifyDataSetChanged();

    }

    public void setDuration(long duration) {
        mVideoMarksAdapter.setDuration(duration);
        mBigPlayBar.notifyDataSetChanged();
    }

    /**
     * The mark bar and the plain seek bar are shown one at a time: showing one hides the other.
     */
    public void showBigPlays() {
        mBigPlayBar.setVisibility(View.VISIBLE);
        mSeekBar.setVisibility(View.GONE);
    }

    public void showBigPlayTabs() {
        mBigPlayContainer.setVisibility(View.VISIBLE);
    }

    public void hideBigPlays() {
        mBigPlayBar.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.VISIBLE);
    }

    public void hideBigPlayTabs() {
        mBigPlayContainer.setVisibility(View.GONE);
    }

    public BigPlayManager(Context content, ImageTaskContext imageTaskContext, CommonVideoController controller) {

        mImageTaskContext = imageTaskContext;
        mResources = content.getResources();
        mInflater = LayoutInflater.from(content);
        mSeekBar = controller.findViewById(R.id.m_seek_bar);
        // The controller's layout must contain this id as a BigPlayBar_Tablet, or the cast fails.
        mBigPlayBar = (BigPlayBar_Tablet) controller.findViewById(com.garlavo.android.nfl.gamepass.R.id.m_bigplay_bar);
        mBigPlayBar.setMax(SEEK_BAR_MAX);
        mVideoMarksAdapter = new VideoMarksAdapter();
        mBigPlayBar.setAdapter(mVideoMarksAdapter);
        ViewGroup bigPlayTabsContainer = ((ViewGroup) controller.findViewById(com.garlavo.media.nfl.R.id.m_bigplay_container));
        // Inflating with attachToRoot false still uses the container's layout params; the view is
        // then added explicitly.
        mBigPlayContainer = mInflater.inflate(com.garlavo.android.nfl.gamepass.R.layout.nl_comp_video_bigplay,
                bigPlayTabsContainer, false);
        bigPlayTabsContainer.addView(mBigPlayContainer);
        mBigPlayBox = (CheckBox) mBigPlayContainer.findViewById(com.garlavo.android.nfl.gamepass.R.id.big_play_box);
        mBigPlayBox.setOnCheckedChangeListener(mCheckedChangeListener);
        // The checked-change listener fires only when the state actually changes, so this hides
        // the mark bar only if the layout inflated the box checked.
        mBigPlayBox.setChecked(false);
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor attaches it.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mIsBigPlayMode = true;
                showBigPlays();
            } else {
                mIsBigPlayMode = false;
                hideBigPlays();
            }
        }
    };

    /**
     * Stored as the popup view's tag so a reused popup skips its view lookups; it also keeps the
     * current mark's time for the watch button.
     */
    private class PopupHolder implements View.OnClickListener {
        public final TextView description;
        public final ViewGroup playersContainer;

        private int mTime;

        public PopupHolder(View view) {
            description = (TextView) view.findViewById(com.garlavo.android.nfl.gamepass.R.id.description);
            playersContainer = (ViewGroup) view.findViewById(com.garlavo.android.nfl.gamepass.R.id.players_container);
            view.findViewById(com.garlavo.android.nfl.gamepass.R.id.watch).setOnClickListener(this);
        }

        public void setTime(int time) {
            mTime = time;
        }

        @Override
        public void onClick(View v) {
            // The popup is hidden before the seek is reported, so it does not stay open over the
            // new position.
            if (mBigPlayBar != null) {
                mBigPlayBar.hidePopupWindow();
            }

            if (mChangedListener != null) {
                mChangedListener.onSeekTo(mTime);
            }
        }
    }

    private class VideoMarksAdapter implements BigPlayBar_Base.IMarksAdapter {

        /**
         * The value is in dp; getOffset converts it to pixels.
         */
        private static final int OFFSET = 15;

        /**
         * Created lazily and keyed by mark type, so each icon resource is loaded once.
         */
        private SparseArray<Drawable> mDrawables;

        private BigPlayBar_Base.IMark[] mMarks;

        private long mDuration;

        private int mOffset;

        private boolean mEnabled;

        public void setIMarks(BigPlayBar_Base.IMark[] marks) {
            mMarks = marks;
        }

        public void setDuration(long duration) {
            mDuration = duration;
        }

        public void setEnabled(boolean b) {
            mEnabled = b;
        }

        @Override
        public boolean isEnabled() {
            return mMarksEnabled && mEnabled;
        }

        @Override
        public int getCount() {
            return mMarks != null ? mMarks.length : 0;
        }

        /**
         * Types 1 to 6 map to icons; any other type gives 0, which getMark treats as having no
         * icon.
         */
        protected int getMarkResource(int type) {
            int resId;
            switch (type) {
                case 1:
                    resId = com.garlavo.android.nfl.gamepass.R.drawable.nl_comp_video_big_play_mark_score_tablet;
                    break;
                case 2:
                    resId = com.garlavo.android.nfl.gamepass.R.drawable.nl_comp_video_big_play_mark_attempt_tablet;
                    break;
                case 3:
                    resId = com.garlavo.android.nfl.gamepass.R.drawable.nl_comp_video_big_play_mark_bigplay_tablet;
                    break;
                case 4:
                    resId = com.garlavo.android.nfl.gamepass.R.drawable.nl_comp_video_big_play_mark_intercept_tablet;
                    break;
                case 5:
                    resId = com.garlavo.android.nfl.gamepass.R.drawable.nl_comp_video_big_play_mark_fumble_tablet;
                    break;
                case 6:
                    resId = com.garlavo.android.nfl.gamepass.R.drawable.nl_comp_video_big_play_mark_review_tablet;
                    break;
                default:
                    resId = 0;
            }
            return resId;
        }

        @Override
        public Drawable getMark(int position) {
            final int type = mMarks[position].getType();
            Drawable d = null;
            if (mDrawables == null) {
                mDrawables = new SparseArray<Drawable>();

            } else {
                d = mDrawables.get(type);
            }

            if (d == null) {
                final int id = getMarkResource(type);
                if (id > 0) {
                    d = mResources.getDrawable(id);
                    mDrawables.put(type, d);
                }
            }

            return d;
        }

        /**
         * Float division maps a time onto the bar width: time 30000 with duration 120000 and width
         * 800 gives x 200. A duration of zero or less, or a negative time, gives -1.
         */
        @Override
        public int getPosition(int position, int width) {
            if (mDuration > 0) {
                final float time = mMarks[position].getTime();
                return time < 0 ? -1 : (int) (time / mDuration * width);
            }
            return -1;
        }

        /**
         * The pixel value is computed once and then reused for every position; at density 2.0 it
         * is 30 px. It is recomputed only while it is still zero or less.
         */
        @Override
        public int getOffset(int position) {
            if (mOffset <= 0) {
                mOffset = (int) (mResources.getDisplayMetrics().density * OFFSET);
            }
            return mOffset;
        }

        @Override
        public View getPopupContent(View convertView, int position, BigPlayBar_Base.PopupLocation pl) {
            return getMarkPopupContent(convertView, mMarks[position], pl);
        }

        protected View getMarkPopupContent(View view, BigPlayBar_Base.IMark mark, BigPlayBar_Base.PopupLocation pl) {

            // Horizontal adjustment must happen first, because the background and offset chosen
            // below depend on the resulting xGravity.
            pl.adjustHorizontally();

            int bg; // background resId
            int offsetX;
            if (pl.xGravity == Gravity.LEFT) {
                bg = com.garlavo.android.nfl.gamepass.R.drawable.nl_video_bigplay_pop_left;
                offsetX = 34;
            } else {
                bg = com.garlavo.android.nfl.gamepass.R.drawable.nl_video_bigplay_pop_right;
                offsetX = 36;
            }

            float density = mResources.getDisplayMetrics().density;
            // Both offsets are in dp and are scaled by the screen density before being applied.
            pl.applyOffset(offsetX * density, -5 * density);

            // A view is inflated only when none is passed in; a reused view must carry a
            // PopupHolder tag from an earlier inflate.
            if (view == null) {
                view = mInflater.inflate(com.garlavo.android.nfl.gamepass.R.layout.nl_comp_video_big_play_popup_tablet, null);
                view.setTag(new PopupHolder(view));
            }

            PopupHolder holder = (PopupHolder) view.getTag();
            ViewGroup container = holder.playersContainer;
            // Player rows from the previous mark are cleared, because a reused view still holds
            // them.
            container.removeAllViews();
            final BigPlayBar_Base.IMark.IPlayer[] players = mark.getPlayers();
            if (!(players == null || players.length <= 0)) {
                holder.playersContainer.setVisibility(View.VISIBLE);
                for (BigPlayBar_Base.IMark.IPlayer player : mark.getPlayers()) {
                    View av = mInflater.inflate(com.garlavo.android.nfl.gamepass.R.layout.nl_item_video_big_play_popup_player_tablet, container, false);

                    // The image URL comes from the playerImagesUrl config template with the
                    // player's image path filled in, and a default player drawable is passed with
                    // the task.
                    ImageTask task = ImageTask.obtain(mImageTaskContext,
                            ConfigManager.getValue("playerImagesUrl", null, new String[][]{{"path", player.getImagePath()}}),
                            av.findViewById(com.garlavo.android.nfl.gamepass.R.id.player_image), null,
                            com.garlavo.android.nfl.gamepass.R.drawable.nl_comp_video_big_play_player_default_image_tablet);
                    ImageFetcher.getTemporaryFetcher().execute(task);


                    ((TextView) av.findViewById(com.garlavo.android.nfl.gamepass.R.id.player_name)).setText(player.getName());
                    container.addView(av);
                }
            } else {
                holder.playersContainer.setVisibility(View.GONE);
            }
            holder.description.setText(mark.getDescription());

            // Storing the mark time lets the watch button seek to this mark.
            holder.setTime(mark.getTime());
            view.setBackgroundResource(bg);
            return view;
        }

    }

    /**
     * Receives the mark time from a popup's watch button.
     */
    public interface IBigPlayEventsListener {
        void onSeekTo(int time);
    }
}

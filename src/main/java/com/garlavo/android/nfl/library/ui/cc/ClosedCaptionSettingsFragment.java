/*
 * Builds a closed-caption settings screen: a font spinner, an opacity seek bar and four grids
 * (text size, edge style, text color, background). Each selection is written into the shared
 * Configuraion object and mirrored onto a preview TextView. The fragment gets the Configuraion in
 * onAttach. onViewCreated then sets up each control from the current CC values, and refreshView
 * sizes and pads the controls for the current orientation. Each grid adapter holds its current
 * choice; its notifyDataSetChanged(int) overload stores that choice in the config, repaints the
 * preview and redraws the checkmarks. reset() and save() let the host restore defaults or persist
 * the edits.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.media.control.compat.CommonCompat;

import java.util.ArrayList;

public class ClosedCaptionSettingsFragment extends Fragment {


    /**
     * Preview label that every listener and adapter repaints; it stays null until initComponent
     * looks it up, so nothing may touch it before onViewCreated.
     */
    TextView mPreviewText;

    /**
     * Shared settings object obtained in onAttach; all edits made on this screen are applied to it
     * directly, and save() or reset() decide whether they persist.
     */
    Configuraion mConfig;

    private SeekBar mOpacity;

    /**
     * Font spinner listener: the chosen CCFont's name goes to the config and its typeface goes to
     * the preview. It also runs for the selection set programmatically in initComponent.
     */
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Adapter adapter = adapterView.getAdapter();
            // The instanceof check also covers a null adapter, so any other adapter is ignored.
            if (adapter != null && adapter instanceof TypefaceAdapter) {
                TypefaceAdapter typefaceAdapter = (TypefaceAdapter) adapter;
                ClosedCaptionFontManager.CCFont typeface = typefaceAdapter.getItem(i);
                mConfig.setTypeface(typeface.name);
                ClosedCaptionUtil.updateTxtTypeface(mPreviewText, typeface.typeface);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * One click listener shared by the four grids, which tells them apart by adapter type. Each
     * branch hands the clicked value to that adapter's notifyDataSetChanged(int), which records,
     * applies and redraws it.
     */
    private AdapterView.OnItemClickListener mOnClosedCaptionChangedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Adapter adapter = adapterView.getAdapter();
            // Clicks on grids whose adapter is not one of the four types fall through and do
            // nothing.
            if (adapter != null) {
                if (adapter instanceof SizeAdapter) {
                    SizeAdapter sizeAdapter = (SizeAdapter) adapter;
                    final int size = sizeAdapter.getItem(i);
                    sizeAdapter.notifyDataSetChanged(size);
                } else if (adapter instanceof ColorAdapter) {
                    ColorAdapter colorAdapter = (ColorAdapter) adapter;
                    int color = colorAdapter.getItem(i);
                    colorAdapter.notifyDataSetChanged(color);
                } else if (adapter instanceof BackgroundAdapter) {
                    BackgroundAdapter backgroundAdapter = (BackgroundAdapter) adapter;
                    int background = backgroundAdapter.getItem(i);
                    backgroundAdapter.notifyDataSetChanged(background);
                } else if (adapter instanceof EdgeAdapter) {
                    EdgeAdapter edgeAdapter = (EdgeAdapter) adapter;
                    int edge = edgeAdapter.getItem(i);
                    edgeAdapter.notifyDataSetChanged(edge);
                }
            }
        }
    };

    /**
     * Seek bar mapping is inverted: progress 0 means full opacity (maxOpacity), and progress at
     * getMax() means opacity 0.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        // Cached maximum opacity, with -1 meaning "not yet read". onProgressChanged fills it on
        // the first user drag so that it does not query the config on every tick.
        private int MAX_OPACITY = -1;


        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The config is written only when the finger lifts, not on every progress tick.
            // Example: with getMax() 100, progress 25 and maxOpacity 200, the percent is 0.75 and
            // the stored opacity is 150.
            final int MAX_OPACITY = mConfig.getCC().maxOpacity;
            final float percent = getPercent(seekBar);
            mConfig.setOpacity((int)(percent * MAX_OPACITY));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Only user drags repaint the preview, so setProgress calls from initComponent and
            // reset() leave it alone. The adapter check keeps this from running before
            // initComponent has built the grids.
            if(b && mColorAdapter != null) {
                if (MAX_OPACITY == -1) {
                    MAX_OPACITY = Configuraion.getInstance(getActivity()).getCC().maxOpacity;
                }
                float percent = getPercent(seekBar);
                // The current background swatch supplies the RGB; only the alpha channel comes
                // from the bar.
                final int background = mBackgroundAdapter.getBackground();
                // Example: percent 0.75 with MAX_OPACITY 200 gives alpha 150. Color.argb takes the
                // low byte of that value, so alpha values above 255 would wrap.
                int bkColor = Color.argb((int) (percent * (MAX_OPACITY)), Color.red(background), Color.green(background), Color.blue(background));
                ClosedCaptionUtil.updateTxtBackground(mPreviewText, bkColor);
            }
        }

        // Returns the fraction of opacity left: 1 minus progress over max. For example, progress
        // 40 of 100 gives 0.6.
        private float getPercent(SeekBar seekBar) {
            return 1.f - seekBar.getProgress()/(float)seekBar.getMax();
        }
    };

    /**
     * All four grid adapters are created together in initComponent and stay null until then;
     * reset() uses that to tell whether the view exists yet.
     */
    private SizeAdapter mSizeAdapter;
    ColorAdapter mColorAdapter;
    BackgroundAdapter mBackgroundAdapter;
    private EdgeAdapter mEdgeAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The config is fetched here so that reset() and save() work even when no view has been
        // created.
        mConfig = Configuraion.getInstance(getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cc_fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initComponent must run first: refreshView only adjusts layout on views that
        // initComponent has already bound.
        initComponent(view);
        refreshView(getActivity().getResources().getConfiguration());

    }

    /**
     * Restores the config's defaults and returns them. When the view exists, it pushes each
     * default back into the controls, and each adapter's notifyDataSetChanged writes the value to
     * the config again and repaints the preview. Without a view, only the config is reset.
     */
    public Configuraion.CC reset() {
        mConfig.reset();
        final Configuraion.CC cc = mConfig.getCC();
        if (mColorAdapter != null && mSizeAdapter != null && mBackgroundAdapter != null) {
            // Progress is set with the same inverse mapping as initComponent. Because this is not
            // a user change, the listener does not repaint the preview here.
            mOpacity.setProgress((int) (mOpacity.getMax() * (1.f - (cc.opacity * 1.f / cc.maxOpacity))));
            mColorAdapter.notifyDataSetChanged(cc.color);
            mBackgroundAdapter.notifyDataSetChanged(cc.background);
            // cc.size is cast to int because the size adapter and its resource array compare int
            // values.
            mSizeAdapter.notifyDataSetChanged((int) cc.size);
            mEdgeAdapter.notifyDataSetChanged(cc.edgeStyle);
        }

        return cc;
    }

    /**
     * Persists the config's current state, including any unsaved edits made through this screen,
     * and returns its CC snapshot.
     */
    public Configuraion.CC save() {
        mConfig.save();
        return mConfig.getCC();
    }

    /**
     * Binds every control to the config's current CC values, then paints the preview from those
     * same values so that it matches before the user touches anything.
     */
    private void initComponent(View view) {
        final Configuraion.CC cc = mConfig.getCC();
        ClosedCaptionFontManager inatance = ClosedCaptionFontManager.getInatance();

        mOpacity = (SeekBar) view.findViewById(R.id.cc_opacity_bar);
        mOpacity.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        //adjust opacity
        float opacity = 1.f - (cc.opacity * 1.f / cc.maxOpacity);
        // Inverse of getPercent. Example: opacity 150 with maxOpacity 200 gives 1 - 0.75 = 0.25,
        // so with getMax() 100 the progress is 25. Truncation to int can make the round trip lose
        // a step.
        int percent = (int) (mOpacity.getMax() * opacity);
        mOpacity.setProgress(percent);

        // Looked up before the font spinner, whose selection listener updates it.
        mPreviewText = (TextView) view.findViewById(R.id.cc_preview_text);
        Spinner spinner = (Spinner) view.findViewById(R.id.cc_sp_font);
        spinner.setAdapter(new TypefaceAdapter());
        spinner.setOnItemSelectedListener(mOnItemSelectedListener);
        // The spinner position comes from the font manager's index for the stored typeface name.
        spinner.setSelection(inatance.getTypefaceIndex(cc.typeface));

        int currentSize = (int) cc.size;
        GridView sizeGrid = (GridView) view.findViewById(R.id.cc_text_size_grid);
        sizeGrid.setOnItemClickListener(mOnClosedCaptionChangedListener);
        // Sizes come from the cc_txt_size integer array; a grid cell shows a checkmark only when
        // its value equals currentSize.
        sizeGrid.setAdapter(mSizeAdapter = new SizeAdapter(getResources().getIntArray(R.array.cc_txt_size), currentSize));
        sizeGrid.setVisibility(View.VISIBLE);

        int edgeStyle =  cc.edgeStyle;
        GridView edgeGrid = (GridView) view.findViewById(R.id.cc_text_edge_grid);
        edgeGrid.setOnItemClickListener(mOnClosedCaptionChangedListener);
        edgeGrid.setAdapter(mEdgeAdapter = new EdgeAdapter(getResources().getIntArray(R.array.cc_txt_edge_style), edgeStyle));
        edgeGrid.setVisibility(View.VISIBLE);

        int defaultColor = cc.color;
        GridView colorGrid = (GridView) view.findViewById(R.id.cc_text_color_grid);
        colorGrid.setOnItemClickListener(mOnClosedCaptionChangedListener);
        colorGrid.setAdapter(mColorAdapter = new ColorAdapter(getResources().getIntArray(R.array.cc_txt_color), defaultColor));
        colorGrid.setVisibility(View.VISIBLE);

        int defaultBackground = cc.background;
        GridView backgroundGrid = (GridView) view.findViewById(R.id.cc_text_background_grid);
        backgroundGrid.setOnItemClickListener(mOnClosedCaptionChangedListener);
        backgroundGrid.setAdapter(mBackgroundAdapter = new BackgroundAdapter(getResources().getIntArray(R.array.cc_txt_background), defaultBackground));
        backgroundGrid.setVisibility(View.VISIBLE);

        // The preview is drawn with a software layer, the same layer type the edge-style cells use
        // in EdgeAdapter.
        CommonCompat.setLayerType(mPreviewText, View.LAYER_TYPE_SOFTWARE, null);
        // The typeface is applied directly here, in addition to the spinner listener, so the
        // preview is right even before the spinner reports a selection.
        ClosedCaptionUtil.updateTxtTypeface(mPreviewText, inatance.getTypefaceByName(cc.typeface));
        ClosedCaptionUtil.updateTxtSize(mPreviewText, currentSize);
        ClosedCaptionUtil.updateTxtEdgeStyle(mPreviewText, edgeStyle);
        ClosedCaptionUtil.updateTxtColor(mPreviewText, cc.getColor());
        ClosedCaptionUtil.updateTxtBackground(mPreviewText, cc.getBackground());


    }

    /**
     * Adjusts widths, paddings, margins and gravity for landscape or portrait, taking each
     * dimension from a landscape or vertical resource pair. Several casts to
     * LinearLayout.LayoutParams require those views to sit inside a LinearLayout.
     */
    private void refreshView(Configuration newConfig) {
        // getView() is non-null only after onCreateView has returned, so this must not run
        // earlier.
        getView().requestLayout();

        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The same width is given to every section label (font, size, edge, color, background,
        // opacity) so the controls beside them line up.
        final int width = getResources().getDimensionPixelSize(isLandscape ? R.dimen.cc_display_text_width: R.dimen.cc_display_text_width_vertical);
        View parent = getView();

        // Top padding is applied only to the edge, color and background labels.
        final int paddingTopVertical = getResources().getDimensionPixelSize(isLandscape ? R.dimen.cc_display_padding_top : R.dimen.cc_display_padding_top_vertical);

        resetViewWidth(parent.findViewById(R.id.cc_text_font), width);


        resetViewWidth(parent.findViewById(R.id.cc_text_size), width);

        View textEdge = parent.findViewById(R.id.cc_text_edge);
        resetViewWidth(textEdge, width);
        textEdge.setPadding(0, paddingTopVertical, 0, 0);

        View textColor = parent.findViewById(R.id.cc_text_color);
        resetViewWidth(textColor, width);
        textColor.setPadding(0, paddingTopVertical, 0, 0);

        View textBackground = parent.findViewById(R.id.cc_text_background);
        resetViewWidth(textBackground, width);
        textBackground.setPadding(0, paddingTopVertical, 0, 0);

        resetViewWidth(parent.findViewById(R.id.cc_text_opactity), width);

        // Horizontal spacing between cells and the grids' right margin come from separate
        // dimensions, and all four grids get the same pair.
        final int rightPadding = getResources().getDimensionPixelSize(isLandscape ? R.dimen.cc_grid_horizontalSpacing : R.dimen.cc_grid_horizontalSpacing_vertical);
        final int containerRightPadding = getResources().getDimensionPixelSize(isLandscape ? R.dimen.cc_grid_container_padding_rigth : R.dimen.cc_grid_container_padding_rigth_vertical);

        GridView sizeGrid = (GridView) parent.findViewById(R.id.cc_text_size_grid);
        sizeGrid.setHorizontalSpacing(rightPadding);
        // The existing params are changed and reassigned with setLayoutParams so that the change
        // triggers a new layout pass.
        LinearLayout.LayoutParams sizeLp = (LinearLayout.LayoutParams) sizeGrid.getLayoutParams();
        sizeLp.rightMargin = containerRightPadding;
        sizeGrid.setLayoutParams(sizeLp);

        GridView edgeGrid = (GridView) parent.findViewById(R.id.cc_text_edge_grid);
        edgeGrid.setHorizontalSpacing(rightPadding);
        LinearLayout.LayoutParams edgeLp = (LinearLayout.LayoutParams) edgeGrid.getLayoutParams();
        edgeLp.rightMargin = containerRightPadding;
        edgeGrid.setLayoutParams(edgeLp);

        GridView colorGrid = (GridView) parent.findViewById(R.id.cc_text_color_grid);
        colorGrid.setHorizontalSpacing(rightPadding);
        LinearLayout.LayoutParams colorLp = (LinearLayout.LayoutParams) colorGrid.getLayoutParams();
        colorLp.rightMargin = containerRightPadding;
        colorGrid.setLayoutParams(colorLp);

        GridView backgroundGrid = (GridView) parent.findViewById(R.id.cc_text_background_grid);
        backgroundGrid.setHorizontalSpacing(rightPadding);
        LinearLayout.LayoutParams backgroundLp = (LinearLayout.LayoutParams) backgroundGrid.getLayoutParams();
        backgroundLp.rightMargin = containerRightPadding;
        backgroundGrid.setLayoutParams(backgroundLp);


        // The spinner and the seek bar share one right margin, separate from the grids' margin.
        final int rightMargin = getResources().getDimensionPixelSize(isLandscape ? R.dimen.cc_sp_container_padding_rigth : R.dimen.cc_sp_container_padding_rigth_vertical);

        Spinner spinner = (Spinner) parent.findViewById(R.id.cc_sp_font);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) spinner.getLayoutParams();
        lp.rightMargin = rightMargin;
        spinner.setLayoutParams(lp);

        SeekBar opacity = (SeekBar) parent.findViewById(R.id.cc_opacity_bar);
        LinearLayout.LayoutParams opacityLp = (LinearLayout.LayoutParams) opacity.getLayoutParams();
        opacityLp.rightMargin = rightMargin;
        opacity.setLayoutParams(opacityLp);


        //Vertical adjustment
        LinearLayout textEdgeContainer = (LinearLayout) parent.findViewById(R.id.cc_text_edge_container);
        // Landscape centers these rows vertically; portrait pins them to the top.
        textEdgeContainer.setGravity(isLandscape ? Gravity.CENTER_VERTICAL: Gravity.TOP);

        LinearLayout textColorContainer = (LinearLayout) parent.findViewById(R.id.cc_text_color_container);
        textColorContainer.setGravity(isLandscape ? Gravity.CENTER_VERTICAL: Gravity.TOP);

        LinearLayout textBackgroundContainer = (LinearLayout) parent.findViewById(R.id.cc_text_background_container);
        textBackgroundContainer.setGravity(isLandscape ? Gravity.CENTER_VERTICAL: Gravity.TOP);


        // A second layout request after all parameter changes, so the new sizes take effect
        // together.
        parent.requestLayout();
    }

    /**
     * Overwrites only the width; the height and any margins in the existing params are kept.
     */
    private void resetViewWidth(View view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);
    }


    /**
     * Grid of text-size samples. Each cell renders the digit text at its own size, and the cell
     * matching mCurrentSize is checked.
     */
    class SizeAdapter extends BaseAdapter {


        private final LayoutInflater mInflater;
        private final int[] SIZES;
        private int mCurrentSize;
        private final int mMaxSize;

        public SizeAdapter(int[] sizes, int currentSize) {
            SIZES = sizes;
            mCurrentSize = currentSize;
            // The last array entry is taken as the largest size, so the resource array is expected
            // in ascending order; an empty array throws here.
            mMaxSize = SIZES[sizes.length - 1];
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return SIZES.length;
        }

        @Override
        public Integer getItem(int i) {
            return SIZES[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Holder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.cc_settings_grid_box, viewGroup, false);
                holder = new Holder(view);

                // Visibility is set only when a cell is inflated; recycled cells come from this
                // same grid and already have it.
                holder.display.setVisibility(View.VISIBLE);
                holder.color.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            int size = getItem(i);
            // Compared by value, so duplicate entries in the array would both show as checked.
            boolean checked = mCurrentSize == size;
            holder.checkBox.setChecked(checked);
            holder.display.setTextSize(size);
            // Smaller samples get more top padding so they sit lower in the cell. Example: with
            // max 25 and size 15, the padding is (int)(10 / 1.5) = 6 pixels.
            final int top = (int) ((mMaxSize - size) / 1.5);
            holder.display.setPadding(0, top, 0, 0);
            return view;
        }

        /**
         * Selection entry point for the click listener and reset(): it records the size, writes it
         * to the config, resizes the preview and redraws the grid.
         */
        public void notifyDataSetChanged(int size) {
            mCurrentSize = size;
            mConfig.setSize(mCurrentSize);
            ClosedCaptionUtil.updateTxtSize(mPreviewText, mCurrentSize);
            notifyDataSetChanged();
        }






        /**
         * Caches the cell's three child views; the size grid shows only the text and the checkbox.
         */
        private class Holder {
            public final TextView display;
            public final View color;
            public final CheckBox checkBox;


            public Holder(View view) {
                color = view.findViewById(R.id.cc_color_view);
                display = (TextView) view.findViewById(R.id.cc_size_display);
                checkBox = (CheckBox) view.findViewById(R.id.cc_color_check);
            }
        }
    }

    /**
     * Grid that previews each edge style on sample text at one fixed size, with a checkmark on
     * mCurrentEdgeStyle.
     */
    class EdgeAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private int mCurrentEdgeStyle;
        private final int SIZE;

        public EdgeAdapter(int[] edgeStyles, int currentEdgeStyle) {
            mEdgeStyles = edgeStyles;
            mCurrentEdgeStyle = currentEdgeStyle;

            mInflater = getActivity().getLayoutInflater();
            Resources res = getResources();
            // All edge samples share the cc_size_large integer resource as their text size.
            SIZE = res.getInteger(R.integer.cc_size_large);
        }

        private int[] mEdgeStyles;

        @Override
        public int getCount() {
            return mEdgeStyles.length;
        }

        @Override
        public Integer getItem(int i) {
            return mEdgeStyles[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.cc_settings_grid_box_edge, viewGroup, false);
                // Each cell uses the same software layer type as the preview, so its edge style
                // renders the same way.
                CommonCompat.setLayerType(view, View.LAYER_TYPE_SOFTWARE, null);
                holder = new Holder(view);

                view.setTag(holder);
                // The text size is set only at inflation; recycled cells keep it, and only the
                // edge style changes per position.
                ClosedCaptionUtil.updateTxtSize(holder.display, SIZE);
            } else {
                holder = (Holder) view.getTag();
            }

            int edgeStyle = getItem(i);
            boolean checked = mCurrentEdgeStyle == edgeStyle;
            holder.checkBox.setChecked(checked);
            ClosedCaptionUtil.updateTxtEdgeStyle(holder.display, edgeStyle);
            return view;
        }

        /**
         * Records the style, writes it to the config, applies it to the preview and redraws the
         * checkmarks.
         */
        public void notifyDataSetChanged(int edgeStyle) {
            mCurrentEdgeStyle = edgeStyle;
            mConfig.setEdgeStyle(edgeStyle);
            ClosedCaptionUtil.updateTxtEdgeStyle(mPreviewText, edgeStyle);
            notifyDataSetChanged();
        }

        /**
         * Caches the cell's sample text and checkbox; the edge cell layout has no color swatch.
         */
        private class Holder {
            public final TextView display;
            public final CheckBox checkBox;

            public Holder(View view) {
                display = (TextView) view.findViewById(R.id.cc_size_display);
                checkBox = (CheckBox) view.findViewById(R.id.cc_color_check);
            }
        }
    }


    /**
     * Grid of text-color swatches taken from the cc_txt_color array. The checked cell is the one
     * whose full ARGB int equals mCurrentColor.
     */
    class ColorAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private int mCurrentColor;

        public ColorAdapter(int[] colors, int currentColor) {
            COLORS = colors;
            mCurrentColor = currentColor;
            mInflater = getActivity().getLayoutInflater();
        }

        private final int[] COLORS ;

        @Override
        public int getCount() {
            return COLORS.length;
        }

        @Override
        public Integer getItem(int i) {
            return COLORS[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.cc_settings_grid_box, viewGroup, false);
                holder = new Holder(view);
                // Color cells show the swatch and hide the size text.
                holder.color.setVisibility(View.VISIBLE);
                holder.display.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            int color = getItem(i);
            // Matching uses the whole int, alpha included, so a stored color that differs only in
            // alpha from a swatch leaves no cell checked.
            boolean checked = mCurrentColor == color;
            holder.color.setBackgroundColor(color);

            holder.checkBox.setChecked(checked);
            return view;
        }

        /**
         * Records the color, writes it to the config, recolors the preview text and redraws the
         * checkmarks.
         */
        public void notifyDataSetChanged(int color) {
            mCurrentColor = color;
            mConfig.setColor(mCurrentColor);
            ClosedCaptionUtil.updateTxtColor(mPreviewText, mCurrentColor);
            notifyDataSetChanged();
        }

        private class Holder {
            public final TextView display;
            public final View color;
            public final CheckBox checkBox;

            public Holder(View view) {
                color = view.findViewById(R.id.cc_color_view);
                display = (TextView) view.findViewById(R.id.cc_size_display);
                checkBox = (CheckBox) view.findViewById(R.id.cc_color_check);
            }
        }
    }


    /**
     * Grid of background swatches. Besides the checkmark, its current value feeds the seek bar,
     * which combines it with an alpha from the bar.
     */
    class BackgroundAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private int mCurrentBackground;

        public BackgroundAdapter(int[] background, int currentBackground) {
            BACKGROUNDS = background;
            mCurrentBackground = currentBackground;
            mInflater = getActivity().getLayoutInflater();
        }

        private final int[] BACKGROUNDS ;

        @Override
        public int getCount() {
            return BACKGROUNDS.length;
        }

        @Override
        public Integer getItem(int i) {
            return BACKGROUNDS[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Holder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.cc_settings_grid_box, viewGroup, false);
                holder = new Holder(view);
                holder.color.setVisibility(View.VISIBLE);
                holder.display.setVisibility(View.GONE);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            int color = getItem(i);
            // Same whole-int matching as the color grid, so the alpha of the stored background
            // must match a swatch exactly for a cell to show as checked.
            boolean checked = mCurrentBackground == color;
            holder.color.setBackgroundColor(color);
            holder.checkBox.setChecked(checked);
            return view;
        }

        /**
         * Read by the seek bar listener to rebuild the preview background with a new alpha.
         */
        public int getBackground() {
            return mCurrentBackground;
        }

        /**
         * Writes the swatch to the config and repaints the preview with the swatch value exactly
         * as stored in the array.
         */
        public void notifyDataSetChanged(int color) {
            mConfig.setBackground(color);
            mCurrentBackground = color;
            ClosedCaptionUtil.updateTxtBackground(mPreviewText, mCurrentBackground);
            notifyDataSetChanged();
        }


        private class Holder {
            public final TextView display;
            public final View color;
            public final CheckBox checkBox;

            public Holder(View view) {
                color = view.findViewById(R.id.cc_color_view);
                display = (TextView) view.findViewById(R.id.cc_size_display);
                checkBox = (CheckBox) view.findViewById(R.id.cc_color_check);
            }
        }
    }



    /**
     * Spinner adapter over the font manager's fonts. BaseAdapter's default getDropDownView reuses
     * getView, so this styling applies to both the closed spinner and its drop-down rows.
     */
    class TypefaceAdapter extends BaseAdapter {
        /**
         * True until the first view for position 0 is built; that first view is left with its
         * inflated text color.
         */
        private boolean mFirstLanuch = true;

        public TypefaceAdapter() {
            mInflater = getActivity().getLayoutInflater();
            // The font list is read once here, so fonts added to the manager later do not appear
            // until a new adapter is created.
            mTypefaces = ClosedCaptionFontManager.getInatance().getTypeface();
        }

        private final LayoutInflater mInflater;

        private final ArrayList<ClosedCaptionFontManager.CCFont> mTypefaces;
        @Override
        public int getCount() {
            return mTypefaces.size();
        }

        @Override
        public ClosedCaptionFontManager.CCFont getItem(int i) {
            return mTypefaces.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = mInflater.inflate(R.layout.cc_inflate_font_txt, viewGroup, false);
            }
            TextView txtView = (TextView) view;
            ClosedCaptionFontManager.CCFont font = getItem(i);
            txtView.setText(font.name);

            // Every call except that first one colors the row. The font whose name
            // equalsIgnoreCase the config's typeface gets the pressed color; the others get the
            // cc_txt_sp_state state list.
            if (!mFirstLanuch || i != 0) {
                // The lookup reads the config live, so rows redrawn after a selection reflect the
                // newly chosen font.
                int colorRes = mConfig.getCC().typeface.equalsIgnoreCase(font.name) ? R.color.cc_font_txt_color_press : R.drawable.cc_txt_sp_state;
                txtView.setTextColor(getResources().getColorStateList(colorRes));
            } else {
                mFirstLanuch = false;
            }

            return view;
        }
    }
}

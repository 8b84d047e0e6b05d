/*
 * Shows a dialog with the current search play and the next play, each as a title and a
 * description. newInstance builds a "WEEK n AWAY AT HOME" title for each document and passes
 * titles and descriptions through a SearchArguments bundle, which initComponent reads into four
 * text views. The next-play button is hidden when the next title and description are both null.
 * Clicking it dismisses the dialog and calls onPlayNextPbp on the listener resolved in onAttach.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.arguments.SearchArguments;

import java.util.Locale;

public class SearchDialogFragment extends DialogFragment {

    private static final String WEEK = "WEEK ";

    ISearchDialogEventsListener mEventsListener;
    public SearchDialogFragment() {
        // STYLE_NO_TITLE removes the dialog's title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
    }

    public static SearchDialogFragment newInstance(SearchResult.Doc playDoc, SearchResult.Doc nextPlayDoc) {
        SearchDialogFragment fragment = new SearchDialogFragment();

        // A null document gives a null title and a null description, so passing no next play hides
        // the next-play button.
        fragment.setArguments(
                SearchArguments.createSearchBundle(formatDocTitle(playDoc), (null != playDoc) ? playDoc.getPlayDescription(): null,
                formatDocTitle(nextPlayDoc), (null != nextPlayDoc) ? nextPlayDoc.getPlayDescription(): null)
        );

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent fragment implementing the listener is preferred over the activity.
        if(getParentFragment() instanceof ISearchDialogEventsListener)mEventsListener = (ISearchDialogEventsListener) getParentFragment();
        else if(activity instanceof ISearchDialogEventsListener)mEventsListener = (ISearchDialogEventsListener) activity;
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_search_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        return dialog;
    }

    private void initComponent(View rootView) {
        SearchArguments args = SearchArguments.newInstance(getArguments());

        rootView.findViewById(R.id.next_play_start).setOnClickListener(mClickListener);
        ((TextView)rootView.findViewById(R.id.search_play_title)).setText(args.playTitle);
        ((TextView)rootView.findViewById(R.id.search_play_description)).setText(args.playDescription);
        ((TextView)rootView.findViewById(R.id.search_next_play_title)).setText(args.nextPlayTitle);
        ((TextView)rootView.findViewById(R.id.search_next_play_description)).setText(args.nextPlayDescription);
        if((null == args.nextPlayTitle) && (null == args.nextPlayDescription)) {
            rootView.findViewById(R.id.next_play_start).setVisibility(View.GONE);
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog is dismissed before the listener starts the next play.
            dismiss();
            mEventsListener.onPlayNextPbp();
        }
    };

    private static String formatDocTitle(SearchResult.Doc doc) {
        // For example, week 3 with away "sea" and home "gb" gives "WEEK 3 SEA AT GB". Locale.US
        // keeps the uppercasing the same on any device locale.
        return null == doc ? null :  WEEK + doc.getWeek() + " " + doc.getAwayTeam().toUpperCase(Locale.US) + " AT " + doc.getHomeTeam().toUpperCase(Locale.US);
    }

    public interface ISearchDialogEventsListener {
        void onPlayNextPbp();
    }
}

/*
 * A text field that works as a picker and takes no cursor or long-press. Lifting a touch on it
 * opens a dialog that lists the adapter's item texts. Picking one writes that text into the field,
 * clears any error, and passes the chosen item to the adapter's onItemSelected.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class Dropdown extends EditText {

    DropdownAdapter<?> mDropdownAdapter;

    public Dropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEnabled(true);
        setCursorVisible(false);
        setLongClickable(false);
        setFocusable(true);
        // The touch listener returns false, so normal EditText touch handling such as taking focus
        // still runs.
        setOnTouchListener(new DropdownsListener());
    }

    /**
     * Switching adapters clears the text and error, then tells the new adapter null, so it starts
     * with nothing selected.
     */
    public void setAdapter(DropdownAdapter<?> adapter) {
        mDropdownAdapter = adapter;
        setError(null);
        setText(null);
        if (mDropdownAdapter != null) {
            mDropdownAdapter.onItemSelected(null);
        }
    }

    public DropdownAdapter<?> getAdapter() {
        return mDropdownAdapter;
    }

    class DropdownsListener implements View.OnClickListener, View.OnTouchListener {
        private DropdownsListener() {
        }

        @Override
        public void onClick(View v) {
            showDialog();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_UP opens the dialog, so one tap shows it once.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showDialog();
            }
            return false;
        }

        private void showDialog() {
            if (mDropdownAdapter != null) {
                String[] items = mDropdownAdapter.getTexts();
                // No dialog opens when the adapter's data is null or empty, because getTexts
                // returns null then.
                if (items != null) {
                    // The field's hint is used as the dialog title.
                    new AlertDialog.Builder(getContext()).setTitle(getHint()).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setError(null);
                            // Text is set before setSelected, so onItemSelected sees the field
                            // already updated.
                            setText(mDropdownAdapter.getText(which));
                            mDropdownAdapter.setSelected(which);
                        }
                    }).show();
                }
            }
        }

    }

    public static abstract class DropdownAdapter<T> {

        private T[] mData;

        public DropdownAdapter(T[] data) {
            reset(data);
        }

        /**
         * Returns this for chaining; unlike Dropdown.setAdapter it neither clears the field nor
         * notifies onItemSelected.
         */
        public final DropdownAdapter<T> reset(T[] data){
            mData = data;
            return this;
        }

        protected abstract void onItemSelected(T selectedItem);

        /**
         * Subclasses can override this to change labels; the default requires non-null items.
         */
        protected String getText(T item) {
            return item.toString();
        }

        final void setSelected(int position) {
            // Assumes position indexes the current mData, since the dialog list was built from it.
            onItemSelected((mData != null) ? mData[position] : null);
        }

        private String getText(int position) {
            return (mData != null) ? getText(mData[position]) : null;
        }

        private String[] getTexts() {
            if (mData != null && mData.length > 0) {
                String[] items = new String[mData.length];
                for (int i = 0; i < mData.length; i++) {
                    items[i] = getText(mData[i]);
                }
                return items;
            }
            return null;
        }

    }


}

/*
 * A selector popup whose items come from an array and whose height follows the number of items, up
 * to a cap. The constructor copies the array into a new list and hands it to setDataList, which
 * this class overrides so that every data change also recomputes the height through countHeight.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;

import com.garlavo.android.nfl.gamepass.R;

import java.util.ArrayList;
import java.util.List;

public class NFLSeasonsSelectorPopupWindow<T extends NFLSelectorPopupWindow.SelectorSupport>
        extends NFLSelectorPopupWindow<T> {

    public NFLSeasonsSelectorPopupWindow(final Context context, T[] selectSupports,
            OnSelectorItemSelectedListener<T> listener) {
        super(context);
        setOnSelectorItemSelectedListener(listener);
        setDataList(getAllSeasons(selectSupports));
    }
    
    @Override
    public void setDataList(List<T> datas) {
        super.setDataList(datas);
        // Runs after the list is stored, so the height reflects the new size; a null list keeps
        // the old data but the height is still recomputed.
        setHeight(countHeight());
    }

    /**
     * according popupwindow's height, it may full screen height,then may be listview scroll support.
     * otherwise not scroll support.
     */
    protected int countHeight() {
        // Rows plus padding, capped: with an item height of 40, a divider of 1, padding of 5 and 3
        // items, this gives 41 * 3 + 5 * 2 + 1 = 134 pixels, or the cap if that is smaller. An
        // empty list yields 2 * padding + 1.
        int h = Math.min(getResources().getDimensionPixelSize(R.dimen.nl_searach_team_play_type_window_height),
                (getResources().getDimensionPixelSize(R.dimen.nl_popup_window_item_height)+getResources().getDimensionPixelSize(R.dimen.nl_popup_window_dividerHeight))* getDataList().size()
                        + getResources().getDimensionPixelSize(R.dimen.nl_popup_window_padding)*2+1);

        return h;
    }
    
    /**
     * A null array gives an empty list; elements are copied in order, so later changes to the
     * array don't reach the popup's list.
     */
    private List<T> getAllSeasons(T[] selectSupports) {
        List<T> data = new ArrayList<T>();
        if (selectSupports != null) {
            for (int i = 0; i < selectSupports.length; i++) {
                data.add(selectSupports[i]);
            }
        }
        return data;
    }
}

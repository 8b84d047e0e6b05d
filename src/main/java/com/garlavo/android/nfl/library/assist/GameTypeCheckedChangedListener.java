/*
 * Builds on the de-duplicated radio listener: each forwarded check also reports the previous
 * checked id and the checked button's position among the RadioButton children only.
 */
package com.garlavo.android.nfl.library.assist;

import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Tab listener that also tells the previously checked button's id (-1 for the first check) and the
 * position of the checked one among the group's radio buttons (0 for the first).
 */
public abstract class GameTypeCheckedChangedListener extends INFLOnCheckedChangeListener {
    /**
     * The id passed to the last forwarded call; -1 before the first.
     */
    private int mLastCheckedId = -1;

    @Override
    public void onGroupCheckedChanged(RadioGroup group, int checkedId) {
        // Read before it is overwritten, so the callback gets the old value.
        int lastCheckedId = mLastCheckedId;
        mLastCheckedId = checkedId;

        // Stays -1 when no RadioButton child has checkedId.
        int selectedIndex = -1;
        for (int i = 0, index = 0; i < group.getChildCount(); i++) {
            // Children that are not RadioButtons are skipped and not counted. Example: with
            // children RadioButton A, a View, RadioButton B, checking B gives index 1, not 2.
            if (group.getChildAt(i) instanceof RadioButton) {
                if (group.getChildAt(i).getId() == checkedId) {
                    selectedIndex = index;
                    break;
                }
                index++;
            }
        }
        onCheckedChanged(group, checkedId, lastCheckedId, selectedIndex);
    }

    public abstract void onCheckedChanged(RadioGroup group, int checkedId, int lastCheckedId, int selectedIndex);
}

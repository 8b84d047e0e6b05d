/*
 * Filters RadioGroup callbacks down to one per new selection, then forwards that selection to the
 * abstract onGroupCheckedChanged.
 */
package com.garlavo.android.nfl.library.assist;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

/**
 * RadioGroup listener that hands on each newly checked button once. RadioGroup.check also reports
 * the button it unchecks and may report the new one more than once; those calls go no further.
 */
public abstract class INFLOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Last forwarded id; it starts as View.NO_ID so the first real check gets through.
     */
    private int mCheckedId = View.NO_ID;

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View button = group.findViewById(checkedId);
        // All three tests must pass: a repeated id is dropped, a view that is missing or not a
        // CompoundButton fails the instanceof test, and an unchecked button is the one being
        // unchecked.
        if (checkedId != mCheckedId && button instanceof CompoundButton && ((CompoundButton) button).isChecked()) {
            mCheckedId = checkedId;
            onGroupCheckedChanged(group, checkedId);
        }
    }

    public abstract void onGroupCheckedChanged(RadioGroup group, int checkedId);
}

/*
 * Builds drawables from a resource-name pattern and optionally combines pressed and selected
 * variants. Each variant name is made by replacing the pattern's match, which by default is a
 * literal asterisk, with a suffix. A pressed variant is paired with its base in a
 * StateListDrawable, and a selected variant goes under level 1 of a LevelListDrawable. Results are
 * cached by name through soft references, and misses are cached with a sentinel. The flags are
 * read only when a drawable is generated, so changing them later does not alter a name that is
 * already cached.
 */
package com.garlavo.android.nfl.library.assist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.garlavo.common.assist.ResourcesManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Description: enhance Drawable For Pressed and Selected States
 */
public class DrawableCreator {

    public static final int FLAG_PRESSED = 0x01;

    public static final int FLAG_SELECTED = 0X02;

    public static final int FLAG_SELECTED_PRESSED = 0X04;

    /**
     * This is a regular expression that matches one literal asterisk and is passed to replaceAll.
     */
    public static final String DEFAULT_REPLACE_EXPRESSION = "\\*";

    /**
     * The sentinel is compared by identity to tell a name with no resource apart from one never
     * loaded or already collected.
     */
    private static final SoftReference<Drawable> NONE = new SoftReference<Drawable>(null);

    private static final String SUFFIX_NORMAL = "";

    private static final String SUFFIX_PRESSED = "_pressed";

    private static final String SUFFIX_SELECTED = "_selected";

    private static final String SUFFIX_SELECTED_PRESSED = "_selected_pressed";

    private final HashMap<String, SoftReference<Drawable>> mCache = new HashMap<String, SoftReference<Drawable>>();

    private final Resources mResources;

    private final ResourcesManager mResourcesManager;

    private int mFlags;

    private String mReplaceExpression;

    public DrawableCreator(Context context) {
        mResources = context.getResources();
        mResourcesManager = ResourcesManager.getInstance(context);
        mFlags = 0;
        mReplaceExpression = DEFAULT_REPLACE_EXPRESSION;
    }

    public void addFlags(int value) {
        setFlags(value, true);
    }

    public void clearFlages(int value) {
        setFlags(value, false);
    }

    private void setFlags(int value, boolean set) {
        // For example, flags 0x01 plus addFlags(0x04) gives 0x05, and clearing 0x01 then leaves
        // 0x04.
        mFlags = (set ? mFlags | value : mFlags & ~value);
    }

    public void setReplaceExpression(String replaceExpression) {
        mReplaceExpression = replaceExpression;
    }

    public Drawable getDrawable(String name) {
        Drawable result;
        if (name == null) {
            result = null;
        } else {
            SoftReference<Drawable> softReference = mCache.get(name);
            if (softReference == NONE) {
                result = null;
            } else {
                result = softReference != null ? softReference.get() : null;
                if (result == null) {
                    result = generateDrawable(name);
                    softReference = result == null ? NONE : new SoftReference<Drawable>(result);
                    mCache.put(name, softReference);
                }
            }
        }
        // Drawables with a constant state come back as a new instance each time, so callers do not
        // share one object; others are returned as the cached instance itself.
        final Drawable.ConstantState state = result != null ? result.getConstantState() : null;
        return state != null ? state.newDrawable(mResources) : result;
    }

    private Drawable generateDrawable(String name) {
        final Drawable normal = loadDrawable(name, SUFFIX_NORMAL);
        // A missing base resource gives null whatever the flags are; with no flags set the plain
        // drawable is used.
        if (normal == null || mFlags == 0) {
            return normal;
        }

        final Drawable pressed = ((mFlags & FLAG_PRESSED) != 0) ? loadDrawable(name, SUFFIX_PRESSED) : null;

        final Drawable selected = ((mFlags & FLAG_SELECTED) != 0) ? loadDrawable(name, SUFFIX_SELECTED) : null;

        final Drawable selectedPressed = ((mFlags & FLAG_SELECTED_PRESSED) != 0) ? loadDrawable(name, SUFFIX_SELECTED_PRESSED) : null;

        final Drawable normalState = pressed != null ? generateDrawable(normal, pressed) : normal;


        // With a selected-pressed variant, it is paired with the selected variant if one exists,
        // otherwise with the base. With only a selected variant, it is paired with the ordinary
        // pressed variant when that exists. With neither, no selected state is built.
        final Drawable selectedState = selectedPressed != null
                ? (selected != null ? generateDrawable(selected, selectedPressed) : generateDrawable(normal, selectedPressed))
                : selected != null
                ? (pressed != null ? generateDrawable(selected, pressed) : selected)
                : null;

        if (selectedState == null) {
            return normalState;
        } else {
            // Callers show the selected look with setLevel(1) and the normal look with level 0.
            LevelListDrawable result = new LevelListDrawable();
            result.addLevel(0, 0, normalState);
            result.addLevel(1, 1, selectedState);
            return result;
        }
    }

    private StateListDrawable generateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable result = new StateListDrawable();
        // A StateListDrawable uses the first matching entry, and the empty set matches every
        // state, so the pressed entry must be added first.
        result.addState(States.PRESSED_STATE_SET, pressed);
        result.addState(States.EMPTY_STATE_SET, normal);
        return result;
    }

    private Drawable loadDrawable(String name, String suffix) {
        // With the default expression the name btn* gives btn, btn_pressed, btn_selected and
        // btn_selected_pressed.
        final String newName = name.replaceAll(mReplaceExpression, suffix);
        int id = mResourcesManager.getDrawableResource(newName, 0);
        return id != 0 ? mResources.getDrawable(id) : null;
    }

    /**
     * Subclasses View only to reach its protected static state-set constants; the private
     * constructor keeps it from being created.
     */
    private static final class States extends View {

        static final int[] EMPTY_STATE_SET = View.EMPTY_STATE_SET;

        static final int[] PRESSED_STATE_SET = new int[]{android.R.attr.state_pressed};

        private States(Context context) {
            super(context);
        }
    }
}

/*
 * A LinearLayout that keeps its own checked flag and reports it as the state_checked drawable
 * state. This lets state-list drawables on the layout or its children show a checked look when the
 * row is checked.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean mChecked = false;

    @Override
    public boolean isChecked() {
        return mChecked;
    }


    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that the checked state can be merged into the returned
        // array without growing it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes, and refreshDrawableState in turn calls
        // onCreateDrawableState again.
        if (checked != mChecked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}

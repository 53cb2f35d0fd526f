package de.daldabex.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An image that is either checked (fully shown) or unchecked (faded). It starts checked, like the
 * map filters it stands for.
 */
public class ToggleButton extends ImageView implements Checkable {

    private boolean mChecked = true;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        setAlpha(checked ? 1f : 0.25f);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }
}

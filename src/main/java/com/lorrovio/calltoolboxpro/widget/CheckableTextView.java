/*
 * A TextView that stores a checked flag, so that a checkable parent such as CheckableLinearLayout
 * can set or toggle it.
 */
package com.lorrovio.calltoolboxpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

public class CheckableTextView extends TextView implements Checkable {

    public CheckableTextView(Context context) {
        super(context);
        init();
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * This is a plain field: setting or toggling it does not redraw the view or notify anything.
     */
    private boolean checked;

    /**
     * Every constructor runs init, so each view starts unchecked.
     */
    private void init() {
        checked = false;
    }

    /* (non-Javadoc)
     * @see android.widget.Checkable#isChecked()
     */
    public boolean isChecked() {
        return checked;
    }

    /* (non-Javadoc)
     * @see android.widget.Checkable#setChecked(boolean)
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /* (non-Javadoc)
     * @see android.widget.Checkable#toggle()
     */
    public void toggle() {
        this.checked = !this.checked;
    }
}

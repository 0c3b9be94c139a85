/*
 * A LinearLayout that keeps its own checked flag without touching its children. It reports
 * setChecked calls to a SelectorLinearLayoutListener.
 */
package com.lorrovio.calltoolboxpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class SelectorLinearLayout extends LinearLayout implements Checkable {

    private SelectorLinearLayoutListener listener;

    private boolean checked;

    public SelectorLinearLayout(Context context, int orientation) {
        super(context);
        setOrientation(orientation);
        init(null);
    }

    public SelectorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @SuppressWarnings("unused")
	private void init(AttributeSet attrs) {
        checked = false;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setChecked(boolean checked) {
        // The listener fires on every call, even when the value has not changed.
        this.checked = checked;
        if (null != listener) {
            listener.onCheckedChanged(this, checked);
        }
    }

	public void setOnCheckedChangeListener(SelectorLinearLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        // Unlike setChecked, toggle changes the flag silently and does not tell the listener.
        checked = !checked;
    }
}

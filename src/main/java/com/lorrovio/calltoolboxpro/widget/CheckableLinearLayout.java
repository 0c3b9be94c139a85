/*
 * A LinearLayout that acts as one checkable item and copies its state onto every Checkable view
 * inside it. After XML inflation it walks its whole subtree once and keeps the Checkable
 * descendants in a list. setChecked then sets each of them and notifies the listener, while toggle
 * flips each of them without notifying.
 */
package com.lorrovio.calltoolboxpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    private CheckableLinearLayoutListener listener;
    /**
     * This list is filled only by onFinishInflate. Views added in code, or a layout built with the
     * orientation constructor, therefore have no entries.
     */
    private List checkableChildren;

    private boolean checked;

    public CheckableLinearLayout(Context context, int orientation) {
        super(context);
        setOrientation(orientation);
        init(null);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        checked = false;
        checkableChildren = new ArrayList(5);
    }

    /**
     * Recursion continues below a Checkable ViewGroup, so Checkables nested inside it are
     * collected too.
     */
    private void collectCheckables(View v) {
        if (v instanceof Checkable)
            checkableChildren.add(v);
        if (!( v instanceof ViewGroup )) {
            return;
        }
        ViewGroup vg = (ViewGroup) v;
        for (int i = 0, count = vg.getChildCount(); i < count; ++i)
            collectCheckables(vg.getChildAt(i));
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0, count = this.getChildCount(); i < count; ++i)
            collectCheckables(this.getChildAt(i));
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        Checkable checkable;
        for (Object checkableChild : checkableChildren) {
            checkable = (Checkable) checkableChild;
            checkable.setChecked(checked);
        }
        if (null != listener) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(CheckableLinearLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void toggle() {
        // Each child is flipped on its own, so a child already out of step with the layout stays
        // out of step.
        checked = !checked;
        Checkable checkable;
        for (Object checkableChild : checkableChildren) {
            checkable = (Checkable) checkableChild;
            checkable.toggle();
        }
    }
}

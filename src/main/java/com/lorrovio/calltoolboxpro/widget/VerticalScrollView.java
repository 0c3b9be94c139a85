/*
 * A ScrollView that never takes touches away from its children, yet scrolls on any gesture that
 * reaches it directly.
 */
package com.lorrovio.calltoolboxpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

	public VerticalScrollView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalScrollView(Context context) {
		super(context);
	}

	// Feeds down/cancel events to the scroll handling but never intercepts,
	// so child views keep receiving their touch events.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Down and cancel events still reach ScrollView's own handling, so it sees where each
			// gesture starts and ends.
			super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(event);
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Returning true claims the gesture even when the base class would not, so later moves
		// keep arriving here.
		return true;
	}
}

/*
 * A Dialog that closes itself when a touch lands outside its window, then runs an optional
 * TouchOutsideCallback.
 */
package com.lorrovio.calltoolboxpro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

public class TouchDismissDialog extends Dialog {

    public TouchDismissDialog(Context context, int theme) {
        super(context, theme);
    }

    private TouchOutsideCallback outsideTouchCallback;

    public void setOutsideTouchCallback(TouchOutsideCallback listener) {
        this.outsideTouchCallback = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives only if the window has FLAG_WATCH_OUTSIDE_TOUCH, as the reminder
        // dialog in DialogHelper sets. The event is still passed to the base handler afterwards.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            this.dismiss();
            if (null != outsideTouchCallback) {
                outsideTouchCallback.onTouchOutside();
            }
        }
        return super.onTouchEvent(event);
    }
}

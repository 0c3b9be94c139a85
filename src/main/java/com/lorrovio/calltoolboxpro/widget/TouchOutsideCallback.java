package com.lorrovio.calltoolboxpro.widget;

/**
 * Hook that TouchDismissDialog runs after it dismisses on an outside touch.
 */
public abstract class TouchOutsideCallback {
    public abstract void onTouchOutside();
}

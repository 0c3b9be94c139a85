/*
 * Static toast helpers, all with the short duration. Every name funnels into the Context overload
 * or the String overload, so changing those two changes every caller.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.content.Context;
import android.widget.Toast;

import com.lorrovio.calltoolboxpro.CTApp;

/**
 * Short toasts. Without a Context they go through the application context from CTApp; the other
 * names are the same two calls under the names callers use.
 */
public final class ToastUtils {

  /**
   * resId must name a string resource; the caller's context is used as given.
   */
  public static void showToast(Context context, int resId) {
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
  }

  public static void showToast(int resId) {
    showToast(CTApp.getInstance(), resId);
  }

  public static void showToast(String text) {
    Toast.makeText(CTApp.getInstance(), text, Toast.LENGTH_SHORT).show();
  }

  public static void show(int resId) {
    showToast(resId);
  }

  public static void show(String text) {
    showToast(text);
  }

  public static void showRes(int resId) {
    showToast(resId);
  }

  public static void showToastRes(int resId) {
    showToast(resId);
  }

  public static void showToastText(String text) {
    showToast(text);
  }
}

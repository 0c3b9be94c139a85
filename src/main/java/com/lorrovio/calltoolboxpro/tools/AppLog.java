/*
 * Thin wrappers over Android's Log. The info, exception and error-message methods tag entries with
 * the app name from CTApp, while logError takes the caller's tag.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.util.Log;

import com.lorrovio.calltoolboxpro.CTApp;

/**
 * Utility class for logging
 */
public class AppLog {

  public static int logInfo(String s) {
    return Log.i(CTApp.getAppName(), s);
  }

  public static int logError(String tag, String message, Throwable e) {
    return Log.e(tag, message, e);
  }

  public static int logException(String message, Throwable t) {
    return Log.e(CTApp.getAppName(), message, t);
  }

  public static int logErrorMessage(String message) {
    return Log.e(CTApp.getAppName(), message);
  }
}

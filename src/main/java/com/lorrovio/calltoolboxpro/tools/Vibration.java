/*
 * Vibrates once with a pattern chosen by a numeric mode. The pattern is built when the class first
 * loads, from the "vibrator_mode" preference, and setVibrationMode or applyConfiguredMode can
 * replace it later.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.content.Context;
import android.os.Vibrator;

import com.lorrovio.calltoolboxpro.CTApp;

public final class Vibration {


  private static long[] vibrationPattern;

  static {
    applyConfiguredMode();
  }

  public static final void vibrate() {
    final Vibrator v = (Vibrator) CTApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    if (v != null) {
      // A repeat index of -1 plays the pattern once without looping.
      v.vibrate(vibrationPattern, -1);
    }
  }

  public static final void setVibrationMode(int mode) {
    vibrationPattern = buildPattern(mode);
  }

  public static final void applyConfiguredMode() {
    setVibrationMode(CTApp.getPrefInt("vibrator_mode"));
  }

  /**
   * Patterns alternate off and on durations in milliseconds, starting with a 0 ms delay. Even
   * modes use 200 ms pulses and odd modes 500 ms pulses, with 120 ms gaps between them. The pulse
   * count is mode / 2 + 1, so mode 5 gives three 500 ms pulses. Any other mode gets the same
   * single 200 ms pulse as mode 0.
   */
  public static long[] buildPattern(int mode) {
    long[] pattern = null;
    switch (mode) {
      case 0 : {
        pattern = new long[] {0, 200};
        break;
      }
      case 1 : {
        pattern = new long[] {0, 500};
        break;
      }
      case 2 : {
        pattern = new long[] {0, 200, 120, 200};
        break;
      }
      case 3 : {
        pattern = new long[] {0, 500, 120, 500};
        break;
      }
      case 4 : {
        pattern = new long[] {0, 200, 120, 200, 120, 200};
        break;
      }
      case 5 : {
        pattern = new long[] {0, 500, 120, 500, 120, 500};
        break;
      }
      case 6 : {
        pattern = new long[] {0, 200, 120, 200, 120, 200, 120, 200};
        break;
      }
      case 7 : {
        pattern = new long[] {0, 500, 120, 500, 120, 500, 120, 500};
        break;
      }
      default : {
        pattern = new long[] {0, 200};
      }
    }

    return pattern;
  }
}

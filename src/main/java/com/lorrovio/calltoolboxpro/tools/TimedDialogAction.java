package com.lorrovio.calltoolboxpro.tools;

import android.content.DialogInterface;

/**
 * Abstract class for a dialog action
 */
public abstract class TimedDialogAction {

  protected boolean active;
  protected int primary, secondary;
  protected DialogInterface dialog;

  /**
   * Constructor
   * @param primary the primary value
   * @param secondary the secondary value
   */
  public TimedDialogAction(int primary, int secondary) {
    // active starts false and dialog starts null; only the two ints are set here.
    this.primary = primary;
    this.secondary = secondary;
  }

  /**
   * Performs the action
   */
  public abstract void perform();
}

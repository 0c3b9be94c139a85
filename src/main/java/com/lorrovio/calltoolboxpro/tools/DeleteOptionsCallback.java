package com.lorrovio.calltoolboxpro.tools;

/**
 * Callback used for deleting phone book
 */
public abstract class DeleteOptionsCallback {

  /**
   * Callback to delete data
   * @param phoneBook determines if phone book should be cleared
   * @param callLog determines if call log should be cleared
   * @param messages determines if messages should be cleared
   */
  public abstract void onDeleteOptions(boolean phoneBook, boolean callLog, boolean messages);
}

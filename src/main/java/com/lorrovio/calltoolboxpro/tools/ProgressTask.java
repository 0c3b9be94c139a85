package com.lorrovio.calltoolboxpro.tools;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.lorrovio.calltoolboxpro.utils.Utils;

/**
 * AsyncTask that handles progress dialogs
 */
public abstract class ProgressTask extends AsyncTask<Void, Void, Void> {

  public int progressValue = 0;
  public ProgressDialog progressDialog;

  /**
   * Default constructor for subclass use
   */
  public ProgressTask() {
  }

  /**
   * Constructor
   * @param progressDialog the progress dialog being used with the task
   */
  public ProgressTask(ProgressDialog progressDialog) {
    super();
    this.progressDialog = progressDialog;
  }

  /**
   * Template method for doing work in the background
   */
  public abstract void doWork();

  /**
   * Backgrounded work
   * @param params unused
   * @return nothing
   */
  @Override
  public Void doInBackground(Void... params) {
    // Runs on the worker thread; doWork must not touch views.
    doWork();
    return null;
  }

  /**
   * Template method for finishing the task on the UI thread
   * @param aVoid unused
   */
  protected void finishTask(Void aVoid) {
    // Subclasses overriding finishTask should call this version, or the progress dialog stays
    // visible.
    super.onPostExecute(aVoid);
    hideProgress();
  }

  /**
   * Hides the progress dialog
   */
  public void hideProgress() {
    // With the no-argument constructor progressDialog is null, and showing or hiding is skipped.
    if (progressDialog != null) {
      Utils.showProgress(progressDialog, false);
    }
  }

  /**
   * Shows the progress dialog before the task is executed
   */
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    showProgress();
  }

  /**
   * Shows the progress dialog
   */
  public void showProgress() {
    if (progressDialog != null) {
      Utils.showProgress(progressDialog, true);
    }
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    // Runs on the UI thread and delegates to finishTask, which subclasses override.
    finishTask(aVoid);
  }

}

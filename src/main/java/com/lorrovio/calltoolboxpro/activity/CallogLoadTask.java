/*
 * Loads call logs off the main thread. onPreExecute shows only the loading view, doInBackground
 * calls loadCallLogs and always yields true, and onPostExecute refreshes the adapter, whose
 * notifyDataSetChanged hides the loading view again.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.AsyncTask;
import android.view.View;

class CallogLoadTask extends AsyncTask {

	final CallogActivity activity;

	CallogLoadTask(CallogActivity activity) {
		this.activity = activity;
	}

	protected Boolean loadCallogs(String... args) {
		this.activity.loadCallLogs();
		return true;
	}

	protected void onLoaded(Boolean result) {
		this.activity.adapter.notifyDataSetChanged();
		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The raw AsyncTask type forces Object here, and onPostExecute casts the result back to
		// Boolean.
		return loadCallogs();
	}

	@Override
	protected void onPostExecute(Object result) {
		onLoaded((Boolean) result);
	}

	protected void onPreExecute() {
		this.activity.loadingView.setVisibility(View.VISIBLE);
		this.activity.listView.setVisibility(View.GONE);
		this.activity.noContactsView.setVisibility(View.GONE);
		this.activity.contactInfoView.setVisibility(View.GONE);
		super.onPreExecute();
	}
}

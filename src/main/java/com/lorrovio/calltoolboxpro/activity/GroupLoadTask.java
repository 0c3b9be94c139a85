/*
 * Loads groups off the main thread. onPreExecute shows the loading view and hides the list,
 * doInBackground calls loadGroups and yields true, and onPostExecute refreshes the adapter, whose
 * notifyDataSetChanged brings back the list or the empty view.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.AsyncTask;
import android.view.View;

class GroupLoadTask extends AsyncTask {

	final ContactGroupsActivity activity;

	GroupLoadTask(ContactGroupsActivity activity) {
		this.activity = activity;
	}

	protected Boolean loadGroups(String... params) {
		this.activity.loadGroups();
		return true;
	}

	protected void onLoaded(Boolean loaded) {
		this.activity.adapter.notifyDataSetChanged();
		super.onPostExecute(loaded);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return loadGroups();
	}

	@Override
	protected void onPostExecute(Object result) {
		onLoaded((Boolean) result);
	}

	protected void onPreExecute() {
		this.activity.loadingView.setVisibility(View.VISIBLE);
		this.activity.listView.setVisibility(View.GONE);
		super.onPreExecute();
	}
}

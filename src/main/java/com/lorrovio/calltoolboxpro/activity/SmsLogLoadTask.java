/*
 * Loads SMS conversations off the UI thread. onPreExecute shows only the loading view,
 * doInBackground calls the activity's loadConversations, and onPostExecute refreshes the
 * activity's list adapter on the UI thread.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.AsyncTask;
import android.view.View;

class SmsLogLoadTask extends AsyncTask<String, Void, Boolean> {
	final SMSLogActivity activity;

	SmsLogLoadTask(SMSLogActivity smsLogActivity) {
		activity = smsLogActivity;
	}

	protected Boolean loadData(String... params) {
		activity.loadConversations();
		// The result is always true, so no load failure is reported through it.
		return true;
	}

	protected void onLoaded(Boolean result) {
		activity.listAdapter.notifyDataSetChanged();
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return loadData(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onLoaded(result);
	}

	@Override
	protected void onPreExecute() {
		activity.loadingView.setVisibility(View.VISIBLE);
		activity.contactInfoView.setVisibility(View.GONE);
		activity.contactsList.setVisibility(View.GONE);
		activity.noContactsView.setVisibility(View.GONE);
		super.onPreExecute();
	}
}

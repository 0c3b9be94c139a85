/*
 * Shows the app's feature help, read from an HTML resource, with links that respond to taps. The
 * fragment acts as its own action bar tab listener and swaps itself into the activity content area
 * when its tab is selected.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockFragment;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.utils.Utils;

public class HelpFragment extends SherlockFragment implements TabListener{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.help, container, false);
		TextView textView = (TextView) view.findViewById(R.id.helpContentTxt);
		// The raw HTML resource is read as a string and parsed into styled text. Setting
		// LinkMovementMethod on the next line is what makes its links respond to taps.
		textView.setText(Html.fromHtml(Utils.readRawResourceHtml(R.raw.app_features)));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		return view;
	}
	
	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		// Replace puts this fragment into the content area under the tag help. Attach brings it
		// back after a detach from an earlier unselect, which keeps the instance but drops its
		// view.
		ft.replace(android.R.id.content, this, "help");
		ft.attach(this);		
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		ft.detach(this);	
	}
}

/*
 * Shows the About screen as one action-bar tab. The fragment is its own tab listener, so selecting
 * the tab swaps it into the activity's content area and unselecting detaches it. onCreateView
 * fills a text view from an HTML raw resource.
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

public class AboutFragment extends SherlockFragment implements TabListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.about, container,false);
		TextView tv=(TextView)v.findViewById(R.id.aboutContentTxt);
		// The raw HTML is converted to styled text, so its tags render instead of showing
		// literally.
		tv.setText(Html.fromHtml(Utils.readRawResourceHtml(R.raw.about)));
		// Without LinkMovementMethod, links in the styled text would show but would not respond to
		// taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		return v;
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
        ft.replace(android.R.id.content, this, "about");
        ft.attach(this);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
        ft.detach(this);
	}

}

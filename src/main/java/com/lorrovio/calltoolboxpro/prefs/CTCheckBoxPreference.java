/*
 * Checkbox preference that can take an icon resource id from its XML attributes. On devices older
 * than Honeycomb it puts that icon into the row's icon view each time the row is bound.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.Styleables;

public class CTCheckBoxPreference extends CheckBoxPreference {

	/**
	 * -1 means no icon was given. The one-argument constructor never reads attributes, so it stays
	 * -1 and onBindView sets nothing.
	 */
	private int iconResId = -1;

	public CTCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public CTCheckBoxPreference(Context context) {
		super(context, null);
	}

	public CTCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, Styleables.PreferenceExtras);
		// Takes the styleable's first attribute as a resource id, falling back to -1. The array is
		// recycled right after, so it must not be read again.
		iconResId = a.getResourceId(0, -1);
		a.recycle();
	}

	/**
	 * Below API 11 the icon from the custom attribute is set on the icon view by hand.
	 */
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		if (CTApp.sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
			ImageView imageView = (ImageView) view.findViewById(android.R.id.icon);
			if (imageView != null && iconResId != -1) {
				imageView.setImageResource(iconResId);
			}
		}
	}

}

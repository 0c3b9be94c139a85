/*
 * Applies the profile picked in the chooser dialog to the schedule editor, using the picked index
 * into pendingMap's keys as the profile id.
 */
package com.lorrovio.calltoolboxpro.activity;

import com.lorrovio.calltoolboxpro.tools.DialogClickHandler;

import java.util.ArrayList;

class ProfileChoiceCallback extends DialogClickHandler {
	final ProfileChooseClickListener parent;

	ProfileChoiceCallback(ProfileChooseClickListener profileChooseClickListener) {
		parent = profileChooseClickListener;
	}

	@Override
	public void cancelDialog() {
		// An index outside the key range leaves profileId and the summary unchanged.
		if (which >= 0 && which < parent.activity.pendingMap.keySet().size()) {
			parent.activity.profileId = new ArrayList<Long>(
					parent.activity.pendingMap.keySet()).get(which);
			parent.activity.profilePref.setSummary(parent.activity.pendingMap
					.get(parent.activity.profileId));
		}
	}
}

/*
 * Opens a volume dialog for the speaker-volume preference when the preference is clicked.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.tools.Dialogs;

class VolumeSpeakerClickListener implements OnPreferenceClickListener{
	final AutospeakerActivity owner;
	private final Preference pref;

	VolumeSpeakerClickListener(AutospeakerActivity owner, Preference sceneVolumeSpeakerPref){
		this.owner = owner;
		this.pref = sceneVolumeSpeakerPref;
	}
	
	@Override
	public boolean onPreferenceClick(Preference prefSpeaker) {
		// Always targets the preference given to the constructor, not the one passed to the
		// callback. Its key names the stored value, and the speaker title and icon label the
		// dialog.
		Dialogs.showVolumeDialog(pref, 
				pref.getKey(), 
				0, 
				CTApp.getStringRes(R.string.volume_speaker_title), 
				R.drawable.ic_main_autospeaker);
		
		// True marks the click as handled.
		return true;
	}
	

}

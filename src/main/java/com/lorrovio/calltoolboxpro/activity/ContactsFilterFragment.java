/*
 * Backs a preference screen that edits the contact filter settings of one section, chosen by the
 * section type given to the constructor. Stored values live in app preferences under keys built by
 * adding the section's suffix to each layout key, so one layout serves every section. onCreate
 * inflates the layout, loads the stored values, wires the change and click listeners and adjusts
 * summaries for the section type. onResume refreshes the group and number counts shown in
 * summaries. As a tab listener, the fragment puts itself in the content area when its tab is
 * selected and detaches when the tab is left.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.prefs.CTPreferenceFragment;
import com.lorrovio.calltoolboxpro.prefs.ListPref;
import com.lorrovio.calltoolboxpro.prefs.TogglePref;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

/**
 * The lint check is silenced because the fragment has a constructor with arguments; when Android
 * recreates it through the empty constructor, the section fields stay at their defaults.
 */
@SuppressLint("ValidFragment")
public class ContactsFilterFragment extends CTPreferenceFragment implements TabListener {
	/**
	 * The section type and its key suffix are set together by the three-argument constructor; the
	 * type also decides which options and summary notes onCreate shows.
	 */
	private int sectType;
	private String sectSuffix;
	private String sectTitle;
	/**
	 * -1 means no icon: onCreate then skips setting the mode dialog icon, and -1 is still sent as
	 * the icon extra.
	 */
	private int dialogIcon = -1;
	
	/**
	 * One listener instance is shared by every toggle and list preference, and it is built with
	 * this fragment so it can call back into it.
	 */
	private Preference.OnPreferenceChangeListener preferenceChangeListener = new FilterPrefChangeListener(this);

	public ContactsFilterFragment() {}
	
	public ContactsFilterFragment(String title, int sect, int dialogIcon) {
		sectTitle = title;
		sectType = sect;
		sectSuffix = ContactUtils.getProfileKey(sectType);
		this.dialogIcon = dialogIcon;
	} 
	/**
	 * Maps a layout key to its stored key for this section; with suffix S, "filter_contacts_fav"
	 * becomes "filter_contacts_fav_S".
	 */
	String withSectSuffix(String key) { return key + "_" + sectSuffix; }	
	
	/**
	 * Runs on every resume, so counts changed in screens launched from here show when the user
	 * returns. The group count is an int stored under this suffix's group count key, and the
	 * number count comes from the database.
	 */
	private void refreshCountSummaries() {
		// Group items count
		Preference groupPref = findPreference("filter_contacts_groups");
		setCountSummary(groupPref, CTApp.getPrefInt(ContactUtils.getGroupCountKey(sectSuffix)),
		        CTApp.getStringRes(R.string.group).toLowerCase(CTApp.defaultLocale), 
				CTApp.getStringRes(R.string.groups).toLowerCase(CTApp.defaultLocale));
		
		// Number items count
		Preference numsPref = findPreference("filter_contacts_nums");
		// Counts rows in numbers that are checked, have this section type and belong to the
		// profile id kept in "curr_profile_id". Only numeric values are appended, so no arguments
		// are bound.
		StringBuilder q = new StringBuilder();
		q.append("SELECT count(*) FROM ").append("numbers").append(" WHERE ");
		q.append("checked").append(" = ").append(1).append(" AND ");
		q.append("sect_type").append(" = ").append(sectType);
		q.append(" AND ");
		q.append("profile_id").append("=").append(CTApp.getPrefLong("curr_profile_id"));
		int numbers = CallToolboxDatabase.getInstance(CTApp.getInstance()).queryCount(q.toString(), null);
		setCountSummary(numsPref, numbers, CTApp.getStringRes(R.string.number).toLowerCase(CTApp.defaultLocale), 
				CTApp.getStringRes(R.string.numbers).toLowerCase(CTApp.defaultLocale));
	}
	
	/**
	 * Rebuilds the summary from its base text so counts don't pile up across refreshes: everything
	 * from the first "(" on, and the character before it, is dropped. "Pick groups (2 groups)"
	 * with count 1 and one "group" becomes "Pick groups (1 group)"; with count 0 it becomes "Pick
	 * groups".
	 */
	private void setCountSummary(Preference pref, int count, String one, String multi) { 
	    CharSequence prefSummary = pref.getSummary();
	    String summaryText = prefSummary.toString();
	    // A "(" at index 0 is left in place, because the cut also removes the character before it.
	    if (summaryText.indexOf("(") > 0) {
	        summaryText = summaryText.substring(0, (summaryText.indexOf("(")-1));
	    }
		if (count > 0)
			pref.setSummary(summaryText + " (" + count + " " + ((count <= 1) ? one : multi) + ')');
		else
			pref.setSummary(summaryText);
	}
	
	/**
	 * Starts cls for a result, with this section's icon, type and suffix as extras, so the
	 * launched screen works on the same section.
	 */
	void launchActivityForResult(Class<?> cls, int requestCode) {
		Intent addIntent = new Intent(CTApp.getInstance(), cls);
		addIntent.putExtra("com.lorrovio.calltoolboxpro.extras.icon", dialogIcon);
		addIntent.putExtra("com.lorrovio.calltoolboxpro.extras.sect_type", sectType);
		addIntent.putExtra("com.lorrovio.calltoolboxpro.extras.sect", sectSuffix);
		startActivityForResult(addIntent, requestCode);
	}
	
	/**
	 * Only "filter_contacts_all" has an effect. While it is on, favourites and groups are disabled
	 * and unchecked, on screen and in the stored values. Turning it off re-enables them but leaves
	 * their checked state as it is.
	 */
	void applyAllToggle(String key, boolean isChecked) {
		if (key.equals("filter_contacts_all")) {
			CheckBoxPreference favPref = (CheckBoxPreference)findPreference("filter_contacts_fav");
			CheckBoxPreference grpPref = (CheckBoxPreference)findPreference("filter_contacts_groups");
			favPref.setEnabled(!isChecked);
			grpPref.setEnabled(!isChecked);
			// Committing false matters during init: initTogglePrefs handles "filter_contacts_all"
			// before fav and groups, so those two then read the false that was just stored.
			if (isChecked) {
				favPref.setChecked(false);
				grpPref.setChecked(false);
				CTApp.putBooleanAndCommit(withSectSuffix("filter_contacts_fav"), false);
				CTApp.putBooleanAndCommit(withSectSuffix("filter_contacts_groups"), false);
			}
		}
	}
	
	/**
	 * Stored values are ints while the list preference holds strings, so each value is converted
	 * before setValue.
	 */
	private void initListPrefs(String ... keys) {
		for (String key : keys) {
			ListPref listPref = (ListPref) findPreference(key);
			int listPrefValue = CTApp.getPrefInt(withSectSuffix(key));
			listPref.setValue(Integer.toString(listPrefValue));
			listPref.setOnPreferenceChangeListener(preferenceChangeListener);
		}
	}
	
	/**
	 * The order of keys matters (see applyAllToggle). A preference that is neither a
	 * CheckBoxPreference nor a TogglePref still gets the listener but keeps the checked state from
	 * the layout.
	 */
	private void initTogglePrefs(String ... keys) {
		for (String key : keys) {
			boolean checked = CTApp.getBoolean(withSectSuffix(key));
			Preference pref = findPreference(key);
			if (pref instanceof CheckBoxPreference)
				((CheckBoxPreference)pref).setChecked(checked);
			else if (pref instanceof TogglePref)
				((TogglePref)pref).setChecked(checked);
			pref.setOnPreferenceChangeListener(preferenceChangeListener);
			// This has an effect only for "filter_contacts_all": when its stored value is on, it
			// disables and clears fav and groups.
			applyAllToggle(key, checked);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.pref_contact_filter);
		
		if (dialogIcon != -1)
			((ListPref)findPreference("filter_contacts_mode")).setDialogIcon(dialogIcon);
		
		/*
		 * Init preferences
		 */
		initTogglePrefs("filter_contacts_enabled", "filter_contacts_all",
                "filter_contacts_anonymous", "filter_contacts_fav", "filter_contacts_groups", 
                "filter_contacts_nums", "filter_contacts_unknown");
		initListPrefs("filter_contacts_mode");
		
		// The numbers and groups entries open other screens when clicked; each click listener
		// receives this fragment.
		findPreference("filter_contacts_nums").setOnPreferenceClickListener(new FilterPrefClickListener(this));
		findPreference("filter_contacts_groups").setOnPreferenceClickListener(new OpenContactGroupsListener(this));

		// Section type 5 drops the anonymous option and appends an extra note to the
		// unknown-numbers summary. A null summary counts as empty, so in that case the note starts
		// with a space.
		if (sectType == 5) {
			PreferenceCategory prefCate = (PreferenceCategory) findPreference("pref_cate");
			prefCate.removePreference(findPreference("filter_contacts_anonymous"));
			Preference unknownPref = findPreference("filter_contacts_unknown");
			unknownPref.setSummary(
					(unknownPref.getSummary() != null ? unknownPref.getSummary() : "") + " " + 
					CTApp.getStringRes(R.string.num_filter_announce_unk_extra));
		}

		// Types 1, 2, 5 and 6 get an include-all note and types 3 and 4 an exclude-all note; any
		// other type keeps the layout summary. A separating space is added only when a summary
		// already exists.
		Preference enabledPref = findPreference("filter_contacts_enabled");
		if (sectType == 1 
				|| sectType == 2
				|| sectType == 6
				|| sectType == 5) {
			enabledPref.setSummary((enabledPref.getSummary() != null ? enabledPref.getSummary() + " " : "") + CTApp.getStringRes(R.string.num_filter_sum_include_all));
		} else if (sectType == 4 || sectType == 3) {
			enabledPref.setSummary((enabledPref.getSummary() != null ? enabledPref.getSummary() + " " : "") + CTApp.getStringRes(R.string.num_filter_sum_exclude_all));
		}
	}

	@Override
	public void onResume() {
		getSherlockActivity().getSupportActionBar().setSubtitle(CTApp.getStringRes(R.string.num_filter));
		super.onResume();

		refreshCountSummaries();
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {}

	/**
	 * Puts this fragment in the content area under the tag "filter", then attaches it in case an
	 * earlier unselect detached it.
	 */
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		ft.replace(android.R.id.content, this, "filter");
		ft.attach(this);
	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		// Detaching keeps the instance and its fields, so selecting the tab again reuses the same
		// fragment.
		ft.detach(this);
	}
}

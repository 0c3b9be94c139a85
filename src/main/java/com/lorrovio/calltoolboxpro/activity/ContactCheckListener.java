/*
 * Adds or removes one contact in the activity's contacts selection map, keyed by contact id, when
 * its checkbox changes.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.telephony.PhoneNumberUtils;
import android.widget.CompoundButton;

import com.lorrovio.calltoolboxpro.dto.SimplePhoneContactDTO;

class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ContactCursorAdapter adapter;
	private final long contactId;
	private final long rowId;
	private final String displayName;
	private final String number;

	ContactCheckListener(final ContactCursorAdapter adapter,
			final long contactId, final long rowId,
			final String displayName, final String number) {
		this.adapter = adapter;
		this.contactId = contactId;
		this.rowId = rowId;
		this.displayName = displayName;
		this.number = number;
	}

	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		if (isChecked) {
			// Checking keeps any existing entry, so the first checked phone row of a contact wins.
			// The number is stored without separators, so "555-1234" becomes "5551234".
			if (this.adapter.activity.contacts.get(contactId) == null) {
				this.adapter.activity.contacts.put(contactId,
						new SimplePhoneContactDTO(rowId,
								displayName, PhoneNumberUtils.stripSeparators(number)));
			}
		} else {
			// Unchecking removes the contact id, whichever of that contact's phone rows was
			// unchecked.
			this.adapter.activity.contacts.remove(contactId);
		}
	}
}

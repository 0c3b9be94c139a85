/*
 * Edit form for one filter number. When the intent carries an existing rule id, it loads that
 * rule's name, number and match criteria into the form; otherwise it only prefills a number passed
 * by the caller. Saving is done by the listener on the Save menu item, which is given this
 * activity and so its fields.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.ContactDTO;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

public class EditNumberActivity extends CTSherlockActivity {
	EditText nameInput;
	EditText numberInput;
	Spinner matchSpinner;
	/**
	 * This is -1 when the extra is missing; only ids above 0 load an existing rule.
	 */
	private long numberId;
	ContactDTO contact;
	/**
	 * This is -1 when the caller sent no section type.
	 */
	Integer sectType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_number);
		numberId = getIntent().getLongExtra("com.lorrovio.calltoolboxpro.number_list_extra_edit_num_id", -1);
		String title = getIntent().getStringExtra("com.lorrovio.calltoolboxpro.number_list_extra_title");
		sectType = getIntent().getIntExtra("com.lorrovio.calltoolboxpro.extras.sect_type", -1);
		this.setTitle(title);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		nameInput = (EditText)this.findViewById(R.id.num_name);
		numberInput = (EditText)this.findViewById(R.id.number);
		matchSpinner = (Spinner)this.findViewById(R.id.match_criteria);
		
		if (numberId > 0) {
			contact = ContactUtils.findRuleById(numberId);
			// If no rule is found, the form stays empty and contact stays null.
			if (contact != null) {
				if (StringUtils.isNotBlank(contact.getName()))
					nameInput.setText(contact.getName());
				// Separators are stripped so the field holds only dialable characters; "(12)
				// 345-678" becomes "12345678".
				numberInput.setText(PhoneNumberUtils.stripSeparators(contact.getNum()));
				// The stored match criteria value is used directly as the spinner position.
				matchSpinner.setSelection(contact.getMatchCriteria());
			}
		} else {
			String addedNumber = getIntent().getStringExtra("com.lorrovio.calltoolboxpro.number_list_extra_num");
			if (addedNumber != null) {
				numberInput.setText(addedNumber);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(CTApp.getStringRes(R.string.save));
		// The listener receives this activity so it can read the inputs, numberId and sectType
		// when Save is pressed.
		item.setOnMenuItemClickListener(new SaveNumberListener(this));
		item.setIcon(R.drawable.ic_action_content_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
                // Up only finishes this screen, returning to whatever started it.
                finish();
                return false;
        }
        return super.onOptionsItemSelected(item);
	}
}

/*
 * Toggles a group row's checkbox when the row is tapped, which fires its GroupCheckListener and so
 * updates checkedStates. Rows without a GroupViewHolder tag are ignored.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.AdapterView;

class GroupItemClickListener implements AdapterView.OnItemClickListener {

	final ContactGroupsActivity activity;

	GroupItemClickListener(ContactGroupsActivity activity) {
		this.activity = activity;
	}
	
    public void onItemClick(AdapterView parent,
            View view, int position, long id){
        GroupViewHolder holder = (GroupViewHolder)view.getTag();
        if (holder != null) {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
        }
    }
}

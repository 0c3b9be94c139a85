package com.lorrovio.calltoolboxpro.activity;

import android.view.View;
import android.widget.AdapterView;

class GroupItemClickListener implements AdapterView.OnItemClickListener {

	final ContactGroupsActivity activity;

	GroupItemClickListener(ContactGroupsActivity activity) {
		this.activity = activity;
	}
	
    public void onItemClick(AdapterView paramAdapterView,
            View paramView, int paramInt, long paramLong){
        // Toggling the checkbox fires its GroupCheckListener, which stores the new state. A row
        // without a holder tag is ignored.
        GroupViewHolder holder = (GroupViewHolder)paramView.getTag();
        if (holder != null) {
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
        }
    }
}

/*
 * Shows contact groups as checkable rows. Each row's checked state comes from the activity's
 * checkedStates, keyed by group id. Every getView attaches a new GroupCheckListener, so the
 * checkbox writes back for the group the row now shows. After each data change the loading view,
 * empty view and count header are updated.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.PhoneGroupDTO;
import com.lorrovio.calltoolboxpro.utils.StringUtils;

import java.util.List;

class GroupAdapter extends ArrayAdapter {
	
	/**
	 * Package-visible so GroupCheckListener can reach the activity's checkedStates.
	 */
	final ContactGroupsActivity activity;
	
	private LayoutInflater inflater;
    public GroupAdapter(ContactGroupsActivity callGroupsActivity, Context context, List groups) {
        super(context, 0, groups);
        this.activity = callGroupsActivity;
        inflater = (LayoutInflater) callGroupsActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	public View getView(int position, View v, ViewGroup parent){
        PhoneGroupDTO group = (PhoneGroupDTO) getItem(position);

        GroupViewHolder holder = null;
        // Inflates group_row and tags it with a GroupViewHolder only when no recycled view is
        // passed in.
        if(v == null) {
            v = inflater.inflate(R.layout.group_row, null);
            holder = new GroupViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (GroupViewHolder) v.getTag();
        }
        
        holder.titleView.setText(group.getTitle());
        // The account line is hidden when blank, so a group without an account shows only its
        // title.
        if (StringUtils.isNotBlank(group.getAccName())) {
            holder.sumView.setText(group.getAccName());
            holder.sumView.setVisibility(View.VISIBLE);
        } else {
            holder.sumView.setVisibility(View.GONE);
        }
        holder.checkBox.setOnCheckedChangeListener(new GroupCheckListener(this, group));
        // The stored state is unboxed, so every group id shown needs an entry in checkedStates.
        boolean checked = activity.checkedStates.get(group.getId());
        holder.rowLayout.setChecked(checked);

        return v;
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        this.activity.loadingView.setVisibility(View.GONE);
        if (this.activity.groups.isEmpty()) {
            this.activity.contactInfoView.setVisibility(View.GONE);
            this.activity.listView.setVisibility(View.GONE);
            this.activity.noContactsView.setVisibility(View.VISIBLE);
            this.activity.contactCountView.setText(R.string.no_contacts);
        } else {
            this.activity.contactInfoView.setVisibility(View.VISIBLE);
            this.activity.listView.setVisibility(View.VISIBLE);
            this.activity.noContactsView.setVisibility(View.GONE);
            if (this.activity.groups.size() == 1) {
                this.activity.contactCountView.setText("1 " +
                        CTApp.getStringRes(R.string.group).toLowerCase(CTApp.defaultLocale));
            } else {
                this.activity.contactCountView.setText(this.activity.groups.size()
                        + " " + CTApp.getStringRes(R.string.groups).toLowerCase(CTApp.defaultLocale));
            }
        }
    }
}

/*
 * Binds call-log entries to checkable rows and keeps the header, list and empty views in step with
 * the activity's callLogs. filterCallogs rebuilds callLogs from recentCalls and then calls
 * notifyDataSetChanged, which sets visibility and the item count. Check state and photos are both
 * looked up by number in the activity, so rows with the same number share them.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.CallogDTO;

import java.util.List;

class CallogAdapter extends ArrayAdapter {

    final CallogActivity activity;
    private LayoutInflater inflater;

    public CallogAdapter(CallogActivity callogActivity,
            Context context, List<CallogDTO> callLogs) {
        super(context, 0, callLogs);
        this.activity = callogActivity;
        inflater = (LayoutInflater) callogActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null query becomes empty, and a non-empty one is trimmed and lowercased, so "  Bob "
     * matches "bob". An empty query restores every recent call.
     */
    public void filterCallogs(String query) {
        if (query == null) {
            query = "";
        } else if (query.length() > 0) {
            query = query.trim().toLowerCase();
        }
        this.activity.callLogs.clear();
        // A query of only spaces trims to empty here, so it also restores the full list.
        if (query.length() == 0) {
            this.activity.callLogs.addAll(this.activity.recentCalls);
        } else {
            for (CallogDTO p : this.activity.recentCalls) {
                // The name is compared lowercased, but the number is compared exactly as stored,
                // with no lowercasing or separator stripping.
                if ((p.getName() != null && p.getName().toLowerCase().contains(query))
                        || (p.getNum().contains(query))) {
                        this.activity.callLogs.add(p);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Reuses the CallogViewHolder tag on a recycled view and inflates callog_row only when no view
     * is passed in.
     */
    public View getView(int position, View v, ViewGroup parent) {
        CallogDTO callog = (CallogDTO) getItem(position);

        CallogViewHolder holder = null;
        if (v == null) {
            v = inflater.inflate(R.layout.callog_row, null);
            holder = new CallogViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (CallogViewHolder) v.getTag();
        }

        if (!TextUtils.isEmpty(callog.getName())) {
            holder.titleView.setText(callog.getName());
        } else {
            holder.titleView.setText(callog.getNum());
        }
        holder.sumView.setText(callog.getFormatedNum());
        holder.dateView.setText(callog.getTime() + ", " + callog.getDate());
        // A new listener is set on each bind, so a recycled checkbox writes to the current call's
        // number and not to the one it showed before.
        holder.checkBox.setOnCheckedChangeListener(new CallogCheckListener(this, callog));
        if (callog.getType() == Calls.OUTGOING_TYPE) {
        	holder.typeView.setImageResource(R.drawable.ic_outgoing_call_small);
        } else if (callog.getType() == Calls.INCOMING_TYPE) {
        	holder.typeView.setImageResource(R.drawable.ic_incoming_call_small);
        } else if (callog.getType() == Calls.MISSED_TYPE) {
        	holder.typeView.setImageResource(R.drawable.ic_missed_call_small);
        }
        // When no photo is cached for the number, the unknown-contact icon is set explicitly so a
        // recycled row does not keep an old avatar.
        final Bitmap bitmap = (Bitmap) this.activity.photos.get(callog.getNum());
        if (bitmap != null) {
            holder.avatarView.setImageBitmap(bitmap);
        } else {
            holder.avatarView.setImageResource(R.drawable.ic_unknown_contact);
        }
        // The value from checkedStates is unboxed, so every number shown needs an entry there.
        holder.rowLayout.setChecked(this.activity.checkedStates.get(callog.getNum()).booleanValue());
        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        this.activity.loadingView.setVisibility(View.GONE);
        if (this.activity.callLogs.isEmpty()) {
            this.activity.contactInfoView.setVisibility(View.GONE);
            this.activity.listView.setVisibility(View.GONE);
            this.activity.noContactsView.setVisibility(View.VISIBLE);
            this.activity.contactCountView.setText(R.string.no_items);
        } else {
            this.activity.contactInfoView.setVisibility(View.VISIBLE);
            this.activity.listView.setVisibility(View.VISIBLE);
            this.activity.noContactsView.setVisibility(View.GONE);
            if (this.activity.callLogs.size() == 1) {
                this.activity.contactCountView.setText("1 " +
                        CTApp.getStringRes(R.string.item).
                        toLowerCase(CTApp.defaultLocale));
            } else {
            	this.activity.contactCountView.setText(this.activity.callLogs.size() +
                        " " + CTApp.getStringRes(R.string.items).
                        toLowerCase(CTApp.defaultLocale));
            }
        }
    }
}

/*
 * Feeds the SMS log list. filter narrows the activity's items by a search string, getView fills
 * each recycled row from an SMSLogDTO, and notifyDataSetChanged switches between the list, the
 * empty view and the count text. All data lives in the activity's lists, avatar cache, selection
 * map and views, which the adapter reads and writes directly.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.SMSLogDTO;

import java.util.List;

/**
 * filter() rebuilds activity.logItems from activity.itemList. Selection lives in
 * activity.selectedConvs, keyed by conversation id, not in the row views.
 */
class SmsLogAdapter extends ArrayAdapter<SMSLogDTO> {
    private LayoutInflater inflater;
    final SMSLogActivity activity;

    public SmsLogAdapter(SMSLogActivity smsLogActivity, Context context,
            List<SMSLogDTO> items) {

        super(context, 0, items);

        activity = smsLogActivity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void filter(String filter) {
        // A null filter counts as empty, and a non-empty one is trimmed and lowercased: "  Ann "
        // becomes "ann", and a filter of only spaces trims to "" and shows every item.
        if (filter == null)
            filter = "";
        else if (filter.length() > 0)
            filter = filter.trim().toLowerCase();

        activity.logItems.clear();
        if (filter.length() == 0) {
            activity.logItems.addAll(activity.itemList);
        }
        else {
            for (SMSLogDTO i : activity.itemList) {
                // Names match case-insensitively and are skipped when null. The number is checked
                // with contains against the lowercased filter with no null check, so "555" matches
                // "+1555123".
                if ((i.getName() != null
                        && i.getName().toLowerCase().contains(filter))
                        || i.getNum().contains(filter))
                    activity.logItems.add(i);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SMSLogDTO item = getItem(position);

        SmsLogRowHolder existingHolder;
        // A new row view gets a holder stored under R.id.holder, and a recycled view reads that
        // holder back, so each view looks up its children only once.
        if (view == null) {
            view = inflater.inflate(R.layout.sms_row, null);
            existingHolder = new SmsLogRowHolder(view);
            view.setTag(R.id.holder, existingHolder);
        }
        else
            existingHolder = (SmsLogRowHolder) view.getTag(R.id.holder);

        // The title is the name, or the number when the name is null, followed by the type in
        // parentheses when set and by the count when above 1, as in "Ann (Mobile) (3)".
        StringBuilder titleBuilder = new StringBuilder();
        if (item.getName() != null)
            titleBuilder.append(item.getName());
        else
            titleBuilder.append(item.getNum());

        if (item.getsType() != null)
            titleBuilder.append(" (").append(item.getsType()).append(")");

        if (item.getCount() > 1)
            titleBuilder.append(" (").append(item.getCount()).append(")");

        existingHolder.title.setText(titleBuilder.toString());
        existingHolder.sum.setText(item.getSum());

        // Only ids above 0 are looked up in avatarCache; a missing bitmap or a non-positive id
        // shows the unknown-contact icon.
        if (item.getId() > 0) {
            Object data = activity.avatarCache.get(item.getId());

            if (data != null)
                existingHolder.image.setImageBitmap((Bitmap) data);
            else
                existingHolder.image
                        .setImageResource(R.drawable.ic_unknown_contact);
        }
        else
            existingHolder.image
                    .setImageResource(R.drawable.ic_unknown_contact);

        // A new listener is set on every bind, so a recycled checkbox updates the selection of the
        // item it now shows.
        existingHolder.checkBox
                .setOnCheckedChangeListener(new SmsLogCheckListener(this, item));
        // Checked state is read back from selectedConvs, so selections survive scrolling and
        // filtering.
        existingHolder.row
                .setChecked(activity.selectedConvs.get(item.getConvId()) != null);

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        activity.loadingView.setVisibility(View.GONE);
        if (activity.logItems.isEmpty()) {
            activity.contactInfoView.setVisibility(View.GONE);
            activity.contactsList.setVisibility(View.GONE);
            activity.noContactsView.setVisibility(View.VISIBLE);
            activity.contactCountView.setText(R.string.no_sms);
        }
        else {
            activity.contactInfoView.setVisibility(View.VISIBLE);
            activity.contactsList.setVisibility(View.VISIBLE);
            activity.noContactsView.setVisibility(View.GONE);
            // Exactly one item uses the singular word and any other count uses the plural, both
            // lowercased in the default locale.
            if (activity.logItems.size() == 1)
                activity.contactCountView.setText("1 "
                        + CTApp.getStringRes(R.string.message).toLowerCase(CTApp.defaultLocale));
            else
                activity.contactCountView
                        .setText(activity.logItems.size()
                                + " "
                                + CTApp.getStringRes(R.string.messages)
                                        .toLowerCase(CTApp.defaultLocale));
        }
    }
}

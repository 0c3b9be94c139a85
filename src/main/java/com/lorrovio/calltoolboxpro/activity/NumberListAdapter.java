/*
 * Binds rows of the rules cursor to list rows in FilterNumbersListActivity and shares that
 * activity's state. newView attaches an ItemViewHolder. bindView fills that holder and attaches an
 * ItemCheckedListener, which writes back into checkStates or selectedIds. Filtering runs a new
 * rules query on a background thread and also stores the resulting cursor in the activity.
 * changeCursor keeps the activity's count view in step with each cursor swap.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

class NumberListAdapter extends ResourceCursorAdapter {

    final FilterNumbersListActivity activity;

    public NumberListAdapter(FilterNumbersListActivity activity, Context context, int layout,
            Cursor c) {
        super(context, layout, c);
        this.activity = activity;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long numberId;
        String displayName;
        String number;
        int addedInByDefault;
        int blockType;
        int replyType;

        // Expected column layout: 0 is the id, 1 the display name, 2 the number, 3 the
        // default-added flag, 5 the block type and 6 the reply type; column 4 is not read here.
        numberId = cursor.getLong(0);
        displayName = cursor.getString(1);
        number = cursor.getString(2);
        addedInByDefault = cursor.getInt(3);
        blockType = cursor.getInt(5);
        replyType = cursor.getInt(6);

        ItemViewHolder holder = (ItemViewHolder) view.getTag();

        // A null display name falls back to the raw number as the title.
        if (displayName != null) {
            holder.titleView.setText(displayName);
        } else {
            holder.titleView.setText(number);
        }
        holder.summaryView.setText(PhoneNumberUtils.formatNumber(number));
        // The listener is set before setChecked below, so a state change caused by binding is
        // reported to ItemCheckedListener for this row's id.
        holder.checkBox.setOnCheckedChangeListener(new ItemCheckedListener(this, numberId));

        if (!activity.selectMode) {
            // Outside select mode a stored state wins; with none stored, the row is checked only
            // when column 3 equals 1.
            boolean contains = activity.checkStates.get(numberId) != null;
            boolean checked = contains ? (Boolean) activity.checkStates.get(numberId) : addedInByDefault == 1;
            holder.checkBox.setChecked(checked);
        } else {
            // In select mode the row is checked exactly when its id is a key in selectedIds.
            boolean checked = activity.selectedIds.get(numberId) != null;
            holder.checkBox.setChecked(checked);
        }

        if (activity.blockerMode) {
            // Block type 1 shows calls blocked, 2 shows SMS blocked and 3 shows both; any other
            // value shows both icons disabled.
            if (blockType == 1) {
                holder.callIcon.setImageResource(R.drawable.ic_block_call);
                holder.smsIcon.setImageResource(R.drawable.ic_block_sms_disabled);
            } else if (blockType == 2) {
                holder.callIcon.setImageResource(R.drawable.ic_block_call_disabled);
                holder.smsIcon.setImageResource(R.drawable.ic_block_sms);
            } else if (blockType == 3) {
                holder.callIcon.setImageResource(R.drawable.ic_block_call);
                holder.smsIcon.setImageResource(R.drawable.ic_block_sms);
            } else {
                holder.callIcon.setImageResource(R.drawable.ic_block_call_disabled);
                holder.smsIcon.setImageResource(R.drawable.ic_block_sms_disabled);
            }

            // Any nonzero reply type shows the reply icon.
            if (replyType != 0) {
                holder.replyIcon.setVisibility(View.VISIBLE);
            } else {
                holder.replyIcon.setVisibility(View.GONE);
            }
        } else if (activity.photoCache.containsKey(number)) {
            if (activity.photoCache.get(number) != null) {
                holder.callIcon.setImageBitmap((Bitmap) activity.photoCache.get(number));
            } else {
                holder.callIcon.setImageResource(R.drawable.ic_unknown_contact);
            }
        } else {
            // The first bind of a number looks up its photo once; later binds read it from
            // photoCache.
            Bitmap bitmap = ContactUtils.getContactPhoto(number);
            activity.photoCache.put(number, bitmap);
            if (bitmap != null) {
                holder.callIcon.setImageBitmap(bitmap);
            } else {
                holder.callIcon.setImageResource(R.drawable.ic_unknown_contact);
            }
        }
    }

    /**
     * 更新号码计数显示
     */
    @Override
    public void changeCursor(Cursor cursor) {
        // The count view is updated on every cursor swap, including swaps to a filtered cursor.
        super.changeCursor(cursor);
        activity.updateCountView(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setTag(new ItemViewHolder(view, activity.blockerMode));
        return view;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // 用户输入的过滤字符串
        if (constraint != null) {
            // A null constraint keeps the previous lastQuery.
            activity.lastQuery = constraint.toString();
        }

        Cursor rulesCursor;

        // A null or empty constraint queries all rules of the section by passing null.
        if (!TextUtils.isEmpty(constraint)) {
            rulesCursor = ContactUtils.queryRules(constraint.toString(), activity.sectType);
        } else {
            rulesCursor = ContactUtils.queryRules(null, activity.sectType);
        }

        // The activity's numberCursor is also set here, so dialog actions and the selection menu
        // read the same cursor that the filter produced.
        activity.numberCursor = rulesCursor;

        return rulesCursor;
    }
}

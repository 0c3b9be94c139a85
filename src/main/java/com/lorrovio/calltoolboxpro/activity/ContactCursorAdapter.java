/*
 * Binds a contact-phone cursor to checkable rows. Decoded photos are cached in the activity's
 * contactPhotos by phone row id, and selection comes from the activity's contacts map keyed by
 * contact id. Filtering calls queryContactData, and each cursor swap updates the activity's count
 * and cursor field.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;

class ContactCursorAdapter extends ResourceCursorAdapter {

	final ContactListActivity activity;
	
	public ContactCursorAdapter(ContactListActivity activity, Context context, int layoutId, Cursor c) {
		super(context, layoutId, c);
		this.activity = activity;
	}

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Columns are read by fixed position: 0 contact id, 1 name, 2 number, 3 phone type, 4
        // phone row id, 5 photo URI.
        long contactId = cursor.getLong(0);
        long phoneId = cursor.getLong(4);
        String displayName = cursor.getString(1);
        String number = cursor.getString(2);
        int phoneType = cursor.getInt(3);
        // 记录联系人头像
        if (this.activity.contactPhotos.get(phoneId) == null) {
            String photoUri = cursor.getString(5);
            if (photoUri != null) {
                byte[] photoBlob = ContactUtils.getContactPhotoBlob(photoUri);
                if (photoBlob != null && photoBlob.length > 0) {
                    try {
                        Bitmap iconBitmap = BitmapFactory.decodeByteArray(photoBlob, 0, photoBlob.length);
                        if (iconBitmap != null) {
                            this.activity.contactPhotos.put(phoneId, iconBitmap);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        final ContactViewHolder holder = (ContactViewHolder) view.getTag();
        // A named contact shows its name and "type label + formatted number". An unnamed one shows
        // the formatted number as title and an empty summary.
        if (displayName != null) {
            holder.titleView.setText(displayName);
            holder.sumView.setText(new StringBuilder().append(
                    ContactUtils.getPhoneTypeLabel(phoneType)).append(" ").append(
                    PhoneNumberUtils.formatNumber(number)).toString());
        } else {
            holder.titleView.setText(PhoneNumberUtils.formatNumber(number));
            holder.sumView.setText("");
        }
        // The listener is replaced before setChecked, so setting the check state fires only this
        // contact's listener, which matches what the map already holds.
        holder.checkBox.setOnCheckedChangeListener(
            new ContactCheckListener(this, contactId, phoneId, displayName, number));
        holder.checkBox.setChecked(this.activity.contacts.get(contactId) != null);
        Bitmap iconBitmap = (Bitmap) this.activity.contactPhotos.get(phoneId);
        if (iconBitmap != null) {
            holder.imgView.setImageBitmap(iconBitmap);
        } else {
            holder.imgView.setImageResource(R.drawable.ic_unknown_contact);
        }
        holder.rowLayout.setChecked(this.activity.contacts.get(contactId) != null);
    }

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
		this.activity.refreshContactCount(cursor);
		this.activity.cursor = cursor;
	}

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        final View v = super.newView(context, cursor, parent);

        v.setTag(new ContactViewHolder(v));

        return v;
    }

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return ContactUtils.queryContactData(constraint.toString());
	}
}

/*
 * List adapter for the profile table: each row shows the profile name, a creation-day label and a
 * status label for the active profile. Filtering reruns the full profile query on a background
 * thread, ignoring the constraint, and stores the cursor on the activity; each cursor change also
 * updates the activity's profile count.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.Calendar;

class ProfilesCursorAdapter extends ResourceCursorAdapter {
    final ProfilesActivity activity;
    /**
     * Both calendars are shared by every bind; nowCalendar keeps its construction time, since
     * nothing here resets it.
     */
    private Calendar dateCalendar;
    private Calendar nowCalendar;

    public ProfilesCursorAdapter(ProfilesActivity activity, Context context, int layout, Cursor c) {
        super(context, layout, c);
        this.dateCalendar = Calendar.getInstance();
        this.nowCalendar = Calendar.getInstance();
        this.activity = activity;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Column indices 1, 3 and 5 are read as name, active flag and creation time, so they
        // depend on the column order returned by queryProfiles.
        String name = cursor.getString(1);
        int active = cursor.getInt(3);
        long created = cursor.getLong(5);
        ProfileItemViewHolder holder = (ProfileItemViewHolder) view.getTag();
        holder.titleView.setText(name);
        this.dateCalendar.setTimeInMillis(created);
        holder.summaryView.setText(Utils.formatDayLabel(this.dateCalendar, this.nowCalendar, this.activity.dateFormat));
        // The status label is visible only for the active profile, otherwise gone.
        holder.statusView.setVisibility(active == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // Runs after the superclass swaps cursors, so the count reflects the new one.
        this.activity.updateProfileCount(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setTag(new ProfileItemViewHolder(view));
        return view;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).queryProfiles();
        this.activity.cursor = cursor;
        return cursor;
    }
}

/*
 * Shows all schedules in a list with a count, or an empty-state panel when there are none.
 * Clicking or long-clicking a row opens an Edit/Delete menu; delete asks for confirmation first,
 * and the add menu item or an edit opens ScheduleEditActivity for a result. When the editor
 * returns RESULT_OK, the adapter is refiltered so the list reloads. On pause, the enabled states
 * collected in checkedItems are written back as status 1 or 0, and a refresh task is queued if the
 * scheduler is on.
 */
package com.lorrovio.calltoolboxpro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.Dialogs;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Schedule list management page.
 */
public class SchedulesListActivity extends CTSherlockActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener
{
    private LinearLayout infoLayout;
    private TextView countText;
    private RelativeLayout emptyLayout;

    private ListView listView;
    private String[] itemOptions;

    /**
     * Cursor-backed adapter for the rows; the activity passes itself twice to its constructor.
     */
    SchedulesListAdapter adapter;
    private ProgressDialog progressDialog;
    private MenuItem addItem;

    /**
     * Query result shared by the adapter and showItemMenu; it is closed in onDestroy.
     */
    Cursor cursor;

    /**
     * One task id per activity instance, so onPause can check whether its refresh task is already
     * queued before adding another.
     */
    private final int refreshTaskId = ScheduledTask.nextTaskId();

    Map<Integer, String> weekDayLabels = new Utils().buildWeekDayLabels();
    /**
     * Maps a schedule id to its toggled state; onPause turns true entries into status 1 and false
     * entries into status 0.
     */
    Map<Long, Boolean> checkedItems = new HashMap<Long, Boolean>();

    /**
     * Sends no schedule id, so the editor reads -1 and opens in add mode.
     */
    final void openEditor()
    {
        Intent intent = new Intent(SchedulesListActivity.this, ScheduleEditActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private void showItemMenu(long scheduleId, int position)
    {
        // Get schedule name
        cursor.moveToPosition(position);
        // The menu title is the schedule name, or its time when the name is blank.
        String name = cursor.getString(1);
        if (StringUtils.isBlank(name))
            name = cursor.getString(3); // Time

        // Repeat days
        String repeats = cursor.getString(2);

        // Show menu dialog
        ScheduleItemDialogListener listener = new ScheduleItemDialogListener(this, scheduleId, repeats);
        // Shows the two options built in onCreate, Edit and Delete, with the repeat string passed
        // along to the listener.
        Dialogs.showItemList(itemOptions, listener, name, -1);
    }

    /**
     * Click and long click both come here, so either gesture opens the same menu.
     */
    private void handleItemClick(long id, int position, View v)
    {
        showItemMenu(id, position);
    }

    void tryDelete(long scheduleId, String repeats)
    {
        ScheduleDeleteConfirm listener = new ScheduleDeleteConfirm(this, scheduleId, repeats);

        // Fills the confirm message with the lower-case word for "schedule" in the app's default
        // locale.
        String confirmMsg = String.format(
                CTApp.defaultLocale,
                CTApp.getStringRes(R.string.msg_del_one_item_confirm),
                CTApp.getStringRes(R.string.schedule).toLowerCase(CTApp.defaultLocale));
        // ScheduleDeleteConfirm is given the id and repeat string; no listener is passed for the
        // negative button.
        Dialogs.showMessageWithListenersAndIcon(
                CTApp.getStringRes(R.string.confirm_del),
                confirmMsg,
                listener,
                null,
                1,
                -1);
    }

    /**
     * An empty cursor hides the list and info bar and shows the empty panel. Otherwise the count
     * uses the singular word for exactly 1, so 1 gives "1 schedule" and 3 gives "3 schedules".
     */
    final void updateEmptyState(Cursor cursor)
    {
        if (cursor.getCount() <= 0)
        {
            infoLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            countText.setText(R.string.no_schedules);
        }
        else
        {
            infoLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            if (cursor.getCount() == 1)
                countText.setText(cursor.getCount() + " "
                        + CTApp.getStringRes(R.string.schedule).toLowerCase(CTApp.defaultLocale));
            else
                countText.setText(cursor.getCount()
                        + " "
                        + CTApp.getStringRes(R.string.schedules).toLowerCase(CTApp.defaultLocale));
        }
    }

    /**
     * The same code is used in openEditor and checked in onActivityResult.
     */
    final private int requestCode = 1;

    @Override
    public void onActivityResult(int requestedCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK && requestedCode == requestCode)
        {
            // A null filter reloads the list, so a saved edit shows up without restarting the
            // activity.
            adapter.getFilter().filter(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list_noloading);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) findViewById(R.id.no_contacts_txt)).setText(CTApp.getStringRes(R.string.no_schedules));

        emptyLayout = (RelativeLayout) findViewById(R.id.no_contacts);
        listView = (ListView) findViewById(R.id.contactsList);
        infoLayout = (LinearLayout) findViewById(R.id.contact_info);
        countText = (TextView) findViewById(R.id.contact_count);

        // The null argument requests the schedule list with no filter.
        cursor = CallToolboxDatabase.getInstance(CTApp.getInstance()).querySchedules(null);
        adapter = new SchedulesListAdapter(this, this, R.layout.schedule_row, cursor);

        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setFastScrollEnabled(false);

        updateEmptyState(cursor);

        progressDialog = new ProgressDialog(SchedulesListActivity.this);

        // The order of these options is the order in which the menu shows them: Edit first, then
        // Delete.
        itemOptions = new String[]
            {
                CTApp.getStringRes(R.string.edit),
                CTApp.getStringRes(R.string.del)
            };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        addItem = menu.add(CTApp.getStringRes(R.string.add));
        addItem.setOnMenuItemClickListener(new ScheduleAddMenuListener(this));
        addItem.setIcon(R.drawable.ic_action_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT
                | MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id)
    {
        handleItemClick(id, position, v);
    }

    /**
     * Handler for long click.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id)
    {
        handleItemClick(id, position, v);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId())
        {
        case android.R.id.home:
            finish();
            result = false;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    @Override
    public void onPause()
    {
        List<String> checkedList = new ArrayList<String>();
        List<String> uncheckedList = new ArrayList<String>();

        // Each id goes into one of two lists so each state is written in a single status update.
        for (Long id : checkedItems.keySet())
        {
            if (checkedItems.get(id))
                checkedList.add(id.toString());
            else
                uncheckedList.add(id.toString());
        }

        if (checkedList.size() > 0)
            CallToolboxDatabase.getInstance(CTApp.getInstance()).updateScheduleStatus(
                    checkedList.toArray(new String[checkedList.size()]),
                    1);
        if (uncheckedList.size() > 0)
            CallToolboxDatabase.getInstance(CTApp.getInstance()).updateScheduleStatus(
                    uncheckedList.toArray(new String[uncheckedList.size()]),
                    0);

        if (CTApp.getBoolean("scheduler"))
        {
            // Queued only if no task with this id is pending, so repeated pauses do not stack
            // refreshes.
            if (!ScheduledTask.isScheduled(refreshTaskId))
                new RefreshSchedulesTask(this).scheduleWithId(refreshTaskId, 0);
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Dialogs.defaultIcon = R.drawable.ic_main_schedule;
        Dialogs.context = this;

        // Correct progressDialog text
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.setMessage(CTApp.getStringRes(R.string.processing));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}

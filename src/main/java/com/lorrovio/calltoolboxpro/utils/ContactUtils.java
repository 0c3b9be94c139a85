/*
 * Static helpers that read and write through CTApp.getResolver(): the app's own rule rows at
 * ProviderUris.numbersUri, the entry rows at ProviderUris.blockerLogsUri, and the system contacts,
 * SMS and call log providers. The app's rows are always scoped by an integer sect_type, so the
 * same number can hold separate rows in different sects, and lookups, updates and deletes all add
 * the sect to their selection. Most methods catch every exception, log it through AppLog and
 * return a neutral result (false, 0, null or a passed default), so callers cannot tell a failure
 * apart from an empty match. insertAbsentContacts, getContactGroupIds and getContactGroups have no
 * such guard and let exceptions reach the caller. queryRules and queryContactData hand back an
 * open Cursor that the caller must close.
 */
package com.lorrovio.calltoolboxpro.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.Telephony.Sms;
import android.telephony.PhoneNumberUtils;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.dto.ContactDTO;
import com.lorrovio.calltoolboxpro.dto.PhoneContactDTO;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.ProviderUris;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no state of its own; every member is static and reaches data only through the resolver or
 * CallToolboxDatabase.
 */
public final class ContactUtils {
    /**
     * queryContactData returns exactly these columns in this order, so a consumer that reads by
     * position sees _ID at 0, display name at 1, number at 2, type at 3, contact id at 4 and photo
     * id at 5.
     */
    public static final String[] CONTACT_PROJECTION = {
            ContactsContract.Data._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID
    };
    /**
     * Uses the same column names that insertEntry and insertEntryWithMessage write, with _id
     * first.
     */
    public static final String[] SECT_PROJECTION = {
            "_id",
            "name",
            "number",
            "sect_type",
            "created_date"
    };
    /**
     * queryRules projects with this array, so inserting or moving an entry shifts every index that
     * cursor consumers read by position.
     */
    public static final String[] RULE_PROJECTION = {
            "_id",             // [0]
            "name",            // [1]
            "number",          // [2]
            "checked",         // [3]
            "match_criteria",  // [4]
            "block_type",      // [5]
            "reply_type",      // [6]
    };

    /**
     * Use ContentProvider
     */
    public static boolean insertEntry(String name, String number) {
        // Starts true and turns false only when an exception is thrown, so true means the insert
        // call returned without throwing.
        boolean result = true;
        try {
            ContentValues cv = new ContentValues();
            // A blank or null name leaves the column out of the values entirely instead of writing
            // an empty string.
            if (StringUtils.isNotBlank(name)) {
                cv.put("name", name);
            }
            if (StringUtils.isNotBlank(number)) {
                // Separators are stripped only when the whole text passes the global-number check:
                // "555-123-4567" is stored as "5551234567", but "(555) 123-4567" fails the check
                // because of the parentheses and space, so it is stored unchanged.
                if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                    number = PhoneNumberUtils.stripSeparators(number);
                }
                cv.put("number", number);
            }

            // Fixed sect_type 1. insertEntryWithMessage writes the same table with 2, and
            // deleteNumbersByIds groups rows by this value.
            cv.put("sect_type", 1);
            // deleteNumbersByIds later reads this value as epoch milliseconds to work out the
            // calendar day of the entry.
            cv.put("created_date", Utils.currentTimeMillis());
            CTApp.getResolver().insert(ProviderUris.blockerLogsUri, cv);
        } catch (Exception e) {
            result = false;
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Use ContentProvider
     */
    public static Cursor queryRules(String term, int sectType) {
        // Builds the selection from the sect filter and adds a name/number search only when a term
        // is given.
        StringBuilder selection = new StringBuilder();

        // sectType is an int and goes straight into the SQL; only the user's search term is bound
        // through selectionArgs.
        selection.append("sect_type")
                .append("=")
                .append(sectType);

        String[] selectionArgs = null;
        // A null or blank term skips the search clause, so every row of the sect is returned.
        if (StringUtils.isNotBlank(term)) {
            selection.append(" AND (")
                    .append("name")
                    .append(" LIKE ? OR ")
                    .append("number")
                    .append(" LIKE ?")
                    .append(")");
            // Wrapping the term in % makes LIKE match anywhere: "555" becomes "%555%". Any % or _
            // the user types also acts as a wildcard.
            term = "%" + term + "%";
            selectionArgs = new String[] {term, term};
        }

        // Returns the open cursor, sorted by name with Android's LOCALIZED collation; the caller
        // owns it and must close it.
        return CTApp.getResolver().query(ProviderUris.numbersUri
                , RULE_PROJECTION, selection.toString(), selectionArgs, "name" + " COLLATE LOCALIZED ASC");
    }

    /**
     * Use ContentProvider
     */
    public static ContactDTO findRuleById(long id) {
        // Stays null when no row has this id or when the query throws.
        ContactDTO contact = null;

        try {
            // Columns are read by name, not position, so the order of this projection does not
            // matter.
            Cursor cursor = CTApp.getResolver().query(ProviderUris.numbersUri
                    , new String[] {
                            "name"
                            , "number"
                            , "checked"
                            , "match_criteria"
                    }
                    , "_id" + "=" + id, null, null);
            // Only the first row is read.
            if (cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String number = cursor.getString(cursor.getColumnIndex("number"));
                int checked = cursor.getInt(cursor.getColumnIndex("checked"));
                int matchCriteria = cursor.getInt(cursor.getColumnIndex("match_criteria"));

                // Fills only the five basic fields; findFullRuleById is the variant that also
                // loads the block type, log flag, reply type and both reply messages.
                contact = new ContactDTO(id, name, number, matchCriteria, checked);
            }

            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return contact;
    }

    /**
     * Use ContentProvider
     */
    public static ContactDTO findFullRuleById(long id) {
        // Same lookup as findRuleById, widened to the block and reply columns that only sect_type
        // 4 rows are given at insert time.
        ContactDTO contact = null;

        try {
            Cursor cursor = CTApp.getResolver().query(ProviderUris.numbersUri
                    , new String[] {
                            "name"
                            , "number"
                            , "checked"
                            , "match_criteria"
                            , "block_type"
                            , "log"
                            , "reply_type"
                            , "blocked_call_message"
                            , "blocked_sms_message"
                    }
                    , "_id" + "=" + id, null, null);
            if (cursor.moveToFirst()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String number = cursor.getString(cursor.getColumnIndex("number"));
                int checked = cursor.getInt(cursor.getColumnIndex("checked"));
                int matchCriteria = cursor.getInt(cursor.getColumnIndex("match_criteria"));
                int blockType = cursor.getInt(cursor.getColumnIndex("block_type"));
                int log = cursor.getInt(cursor.getColumnIndex("log"));
                int replyType = cursor.getInt(cursor.getColumnIndex("reply_type"));
                String blockedCallReplyMsg = cursor.getString(cursor.getColumnIndex("blocked_call_message"));
                String blockedSMSReplyMsg = cursor.getString(cursor.getColumnIndex("blocked_sms_message"));

                // For rows of other sects these columns were never written by insertContact or
                // insertNumber, so they arrive as whatever the provider stores for absent values.
                contact = new ContactDTO(id, name, number, matchCriteria, checked, blockType, log, replyType, blockedCallReplyMsg, blockedSMSReplyMsg);
            }

            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return contact;
    }

    /**
     * Use ContentProvider
     */
    public static ContactDTO findRuleByNumber(String number, int sectType) {
        // Matches the stored number text exactly, so "555-1234" will not find a row saved as
        // "5551234"; the caller must pass the same form that was inserted.
        ContactDTO contact = null;

        try {
            // _id is added to the projection here because the caller knows the number but not the
            // row id.
            Cursor cursor = CTApp.getResolver().query(ProviderUris.numbersUri
                    , new String[] {
                            "_id"
                            , "name"
                            , "number"
                            , "checked"
                            , "match_criteria"
                    }
                    , "number" + "=? AND " + "sect_type" + "=" + sectType
                    , new String[] {number}, null);
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int checked = cursor.getInt(cursor.getColumnIndex("checked"));
                int matchCriteria = cursor.getInt(cursor.getColumnIndex("match_criteria"));

                // The number comes from the argument rather than the cursor; the selection
                // guarantees they are equal.
                contact = new ContactDTO(id, name, number, matchCriteria, checked);
            }

            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return contact;
    }

    /**
     * Use ContentProvider
     */
    public static boolean insertEntryWithMessage(String name, String number, String msgContent) {
        // Same normalization and sect handling as insertEntry, except that sect_type is 2 and the
        // message text is stored too.
        boolean result = true;
        try {
            ContentValues cv = new ContentValues();
            if (StringUtils.isNotBlank(name)) {
                cv.put("name", name);
            }
            if (StringUtils.isNotBlank(number)) {
                if (PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                    number = PhoneNumberUtils.stripSeparators(number);
                }
                cv.put("number", number);
            }

            cv.put("sect_type", 2);
            cv.put("created_date", Utils.currentTimeMillis());
            // msgContent is stored as given, including null, with no blank check.
            cv.put("msg_content", msgContent);
            CTApp.getResolver().insert(ProviderUris.blockerLogsUri, cv);
        } catch (Exception e) {
            result = false;
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Use ContentProvider
     */
    public static String getMessageContent(long id) {
        // Reads the single projected column by index 0; returns null when the id is missing or the
        // query fails.
        String msgContent = null;
        try {
            Cursor cursor = CTApp.getResolver().query(ProviderUris.blockerLogsUri
                    , new String[] {"msg_content"}, "_id" + "=" + id, null, null);
            if (cursor.moveToFirst()) {
                msgContent = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return msgContent;
    }

    /**
     * Use ContentProvider
     */
    public static boolean existsNumberInSect(String number, int sectType) {
        // True as soon as one row of this number and sect exists. A failed query also yields
        // false, the same as "not present".
        boolean result = false;
        try {
            Cursor cursor = CTApp.getResolver().query(ProviderUris.numbersUri
                    , new String[] {"_id"}
                    , "number" + "=? AND " + "sect_type" + "=" + sectType
                    , new String[] {number}, null);
            result = cursor.moveToFirst();
            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Use ContentProvider
     */
    public static int deleteEntriesBySect(String[] ids, int sectType) {
        // Returns the number of rows the provider reports deleted, or 0 on failure.
        int result = 0;

        try {
            // The ids array is bound as the selection arguments, so the placeholder list built for
            // ids.length must hold exactly one placeholder per id.
            String selection = "_id" + " IN (" + StringUtils.createPlaceholders(ids.length) + ")";
            // The sect clause means an id that belongs to another sect is left alone even if it
            // appears in ids.
            selection += " AND " + "sect_type" + "=" + sectType;
            result = CTApp.getResolver().delete(ProviderUris.numbersUri, selection, ids);
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }
        return result;

    }

    /**
     * Use ContentProvider
     */
    public static boolean insertContact(ContactDTO dto, int sectType) {
        // Writes one numbersUri row from the DTO; the block and reply columns are written only for
        // sect_type 4.
        boolean result = true;
        try {
            ContentValues cv = new ContentValues();
            // Only a positive id is stored as phone_contact_id; 0 or a negative id means the row
            // is not linked to a phone contact.
            if (dto.getId() > 0)
                cv.put("phone_contact_id", dto.getId());

            if (StringUtils.isNotBlank(dto.getName())) {
                cv.put("name", dto.getName());
            }
            // Unlike insertEntry, the number is stored as given, without separator stripping.
            cv.put("number", dto.getNum());
            cv.put("match_criteria", dto.getMatchCriteria());
            cv.put("checked", dto.getChecked());
            cv.put("sect_type", sectType);
            cv.put("created_date", Utils.currentTimeMillis());

            // Sect 4 is the only sect that carries block_type, log, reply_type and the two reply
            // messages; every other sect leaves these columns unset.
            if (sectType == 4) {
                cv.put("block_type", dto.getBlockType());
                cv.put("log", dto.getShowLog());
                cv.put("reply_type", dto.getReplyType());
                cv.put("blocked_call_message", dto.getBlockedCallReplyMsg());
                cv.put("blocked_sms_message", dto.getBlockedSMSReplyMsg());
            }
            CTApp.getResolver().insert(ProviderUris.numbersUri, cv);
        } catch (Exception e) {
            result = false;
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Use ContentProvider
     */
    public static boolean insertNumberWithBlockRule(
            long contactId, String name, String number, int matchCriteria, int checked
            , int blockType, int log, int replyType, String blockedCallReplyMsg, String blockedSMSReplyMsg, int sectType) {
        // Same row layout as insertContact, taking loose values instead of a DTO; the block
        // arguments are ignored unless sectType is 4.
        boolean result = true;
        try {
            ContentValues cv = new ContentValues();
            if (contactId > 0)
                cv.put("phone_contact_id", contactId);

            if (StringUtils.isNotBlank(name)) {
                cv.put("name", name);
            }
            cv.put("number", number);
            cv.put("match_criteria", matchCriteria);
            cv.put("checked", checked);
            cv.put("sect_type", sectType);
            cv.put("created_date", Utils.currentTimeMillis());

            if (sectType == 4) {
                cv.put("block_type", blockType);
                cv.put("log", log);
                cv.put("reply_type", replyType);
                cv.put("blocked_call_message", blockedCallReplyMsg);
                cv.put("blocked_sms_message", blockedSMSReplyMsg);
            }
            CTApp.getResolver().insert(ProviderUris.numbersUri, cv);
        } catch (Exception e) {
            result = false;
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Use ContentProvider
     */
    public static boolean insertNumber(long contactId, String name, String number, int matchCriteria, int checked, int sectType) {
        // Writes only the basic columns, so block settings are never stored, even when sectType is
        // 4.
        boolean result = true;
        try {
            ContentValues cv = new ContentValues();
            if (contactId > 0)
                cv.put("phone_contact_id", contactId);

            if (StringUtils.isNotBlank(name)) {
                cv.put("name", name);
            }
            cv.put("number", number);
            cv.put("match_criteria", matchCriteria);
            cv.put("checked", checked);
            cv.put("sect_type", sectType);
            cv.put("created_date", Utils.currentTimeMillis());

            CTApp.getResolver().insert(ProviderUris.numbersUri, cv);
        } catch (Exception e) {
            result = false;
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Use ContentProvider
     */
    public static int insertAbsentContacts(List<PhoneContactDTO> contacts, List<String> phoneNumbers, int sectType) {
        // One query collects the numbers from phoneNumbers that already exist in the sect, and
        // each contact is then checked against that cursor. There is no try here, so a failing
        // query throws to the caller.
        int count = 0;
        Cursor cursor = CTApp.getResolver().query(ProviderUris.numbersUri
                , new String[] {"number"}
                , "number" + " IN(" + StringUtils.createPlaceholders(phoneNumbers.size())
                + ") AND " + "sect_type" + "=" + sectType
                , phoneNumbers.toArray(new String[phoneNumbers.size()]), null);
        // Example: the sect already holds "5551234" and contacts carry "5551234", "5559999" and
        // "". The blank one is skipped, the first is found, the second is inserted, and the method
        // returns 1.
        int columnNumberIndex = cursor.getColumnIndex("number");
        boolean pass;
        for (PhoneContactDTO pc : contacts) {
            if (StringUtils.isNotBlank(pc.getNum())) {
                pass = false;

                // The cursor is rewound for every contact, so each contact scans all existing
                // numbers. Matching is by text, ignoring case.
                if (cursor.moveToFirst()) {
                    do {
                        if (pc.getNum().equalsIgnoreCase(cursor.getString(columnNumberIndex))) {
                            pass = true;
                            break;
                        }
                    } while (cursor.moveToNext());
                }

                // The cursor is read once before any insert, so two contacts with the same absent
                // number are both inserted. A contact whose number is missing from phoneNumbers is
                // never in the cursor and is always inserted.
                if (!pass) {
                    boolean result;
                    // Sect 4 rows get fixed defaults: match criteria 0, checked 1, block type 3,
                    // log 1, reply type 0 and no reply messages. Other sects get match criteria 0
                    // and checked 1.
                    if (sectType == 4) {
                        result = ContactUtils.insertNumberWithBlockRule(pc.getId(), pc.getName(), pc.getNum()
                                , 0, 1
                                , 3, 1
                                , 0, null, null, 4);
                    } else {
                        result = ContactUtils.insertNumber(pc.getId(), pc.getName(), pc.getNum(), 0, 1, sectType);
                    }
                    // Counts only inserts whose helper returned without throwing.
                    if (result) {
                        count++;
                    }
                }
            }
        }
        cursor.close();

        return count;
    }

    /**
     * Use ContentProvider
     */
    public static void updateContact(String oldNumber, ContactDTO dto, int sectType) {
        // Rewrites every row of the sect that still has oldNumber, which lets the number itself be
        // changed.
        try {
            ContentValues cv = new ContentValues();
            // A blank name writes an explicit null here, while the insert methods leave the column
            // out instead.
            if (StringUtils.isNotBlank(dto.getName())) {
                cv.put("name", dto.getName());
            } else {
                cv.put("name", (String) null);
            }
            cv.put("number", dto.getNum());
            cv.put("match_criteria", dto.getMatchCriteria());
            cv.put("checked", dto.getChecked());

            // As on insert, the block and reply columns are touched only for sect 4.
            if (sectType == 4) {
                cv.put("block_type", dto.getBlockType());
                cv.put("log", dto.getShowLog());
                cv.put("reply_type", dto.getReplyType());
                cv.put("blocked_call_message", dto.getBlockedCallReplyMsg());
                cv.put("blocked_sms_message", dto.getBlockedSMSReplyMsg());
            }

            // modified_date is set on every update; the insert paths set only created_date.
            cv.put("modified_date", Utils.currentTimeMillis());

            // If several rows of the sect share oldNumber, all of them receive the new values.
            CTApp.getResolver().update(ProviderUris.numbersUri, cv, "number" + "=? AND " + "sect_type" + "=" + sectType, new String[] {oldNumber});
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }
    }

    /**
     * Use ContentProvider
     */
    public static boolean deleteEntryById(long id) {
        // Delegates to deleteNumbersByIds, so it removes every blockerLogsUri row with the same
        // number, day and sect as this entry, not only this row. Returns true when at least one
        // row is deleted.
        int result = deleteNumbersByIds(new String[]{String.valueOf(id)});
        return result > 0;
    }

    /**
     * Use ContentProvider
     */
    public static int deleteEntriesByIds(String[] ids) {
        // Deletes exactly the listed ids and nothing else, unlike deleteNumbersByIds.
        int result = 0;

        try {
            result = CTApp.getResolver().delete(ProviderUris.blockerLogsUri, "_id" + " IN(" + StringUtils.createPlaceholders(ids.length) + ")", ids);
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Deletes, for each given log entry, all entries of the same number, day and sect type.
     */
    public static int deleteNumbersByIds(String[] ids) {
        // First reads number, date and sect of each given entry, then builds one OR-joined
        // selection and removes all matching rows in a single delete.
        int result = 0;

        try {
            Cursor c = CTApp.getResolver().query(ProviderUris.blockerLogsUri
                    , new String[] {"number", "created_date", "sect_type"}
                    , "_id" + " IN (" + StringUtils.createPlaceholders(ids.length) + ")", ids, null);
            // "1<>1" is an always-false seed, so each group can be appended as " OR (...)", and
            // when none of the ids exist the delete matches no rows.
            StringBuilder selection = new StringBuilder("1<>1");
            Calendar time = Calendar.getInstance();
            // Only non-blank numbers are added as arguments, matching the "= ?" used for them; a
            // blank number uses "IS NULL" with no placeholder, so arguments and placeholders stay
            // aligned.
            List<String> condArgs = new ArrayList<String>(ids.length);
            while(c.moveToNext()) {
                boolean blankNum = true;
                final String number = c.getString(0);
                if (StringUtils.isNotBlank(number)) {
                    blankNum = false;
                    condArgs.add(number);
                }
                // The day bounds use the device's default time zone. For an entry at 14:30:05
                // local time, the start is 52,205,000 ms earlier (00:00:00.000), and on a 24-hour
                // day the end is 86,399,999 ms after the start (23:59:59.999).
                time.setTimeInMillis(c.getLong(1));
                time.set(Calendar.HOUR_OF_DAY, 23);
                time.set(Calendar.MINUTE, 59);
                time.set(Calendar.SECOND, 59);
                time.set(Calendar.MILLISECOND, 999);
                final long endTime = time.getTimeInMillis();
                // Each bound is rebuilt from the row's own timestamp, because the calls above
                // changed the shared Calendar to the end of the day.
                time.setTimeInMillis(c.getLong(1));
                time.set(Calendar.HOUR_OF_DAY, 0);
                time.set(Calendar.MINUTE, 0);
                time.set(Calendar.SECOND, 0);
                time.set(Calendar.MILLISECOND, 0);
                final long startTime = time.getTimeInMillis();

                selection.append(" OR (")
                        .append("number")
                        .append(blankNum ? " IS NULL " : " = ? ")
                        .append(" AND ")
                        .append("created_date")
                        .append(" >= ")
                        .append(startTime)
                        .append(" AND ")
                        .append("created_date")
                        .append(" <= ")
                        .append(endTime)
                        .append(" AND ")
                        .append("sect_type").append("=").append(c.getInt(2))
                        .append(")");
            }

            // The cursor is closed before the delete runs against the same table.
            c.close();

            // The count includes the originally listed entries themselves, since they also fall
            // inside their own groups.
            result = CTApp.getResolver().delete(ProviderUris.blockerLogsUri, selection.toString(), condArgs.toArray(new String[condArgs.size()]));
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Use ContentProvider
     */
    public static int deleteContactsByIds(String[] ids) {
        // ids are Contacts._ID values. Each found contact is deleted through its lookup URI and
        // the counts are summed.
        int result = 0;

        try {
            Cursor contacts = CTApp.getResolver().query(
                    ContactsContract.Contacts.CONTENT_URI
                    , null
                    , ContactsContract.Contacts._ID + " IN(" + StringUtils.createPlaceholders(ids.length) + ")"
                    , ids, null);

            if (contacts.moveToFirst()) {
                do {
                    // The lookup key resolves the contact through CONTENT_LOOKUP_URI, the contacts
                    // provider's key-based address for a contact.
                    String lookupKey = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    result += CTApp.getResolver().delete(uri, null, null);
                } while (contacts.moveToNext());
            }
            contacts.close();
        } catch (Exception e) {
            // Any exception resets the total to 0, even if some contacts were already deleted
            // before it was thrown.
            result = 0;
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * use ContentProvider
     */
    public static int deleteContactsByNumber(String number) {
        int result = 0;
        try {
            // Uri.encode keeps characters such as '#' or '/' from breaking the path. PhoneLookup
            // compares phone numbers rather than raw text, so differently formatted forms of the
            // number can find the same contact.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

            Cursor contacts = CTApp.getResolver().query(
                    uri
                    , null
                    , null
                    , null, null);

            if (contacts.moveToFirst()) {
                do {
                    // Every contact that PhoneLookup matches is deleted, so a number shared by two
                    // contacts removes both.
                    String lookupKey = contacts.getString(contacts.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                    result += CTApp.getResolver().delete(contactUri, null, null);
                } while (contacts.moveToNext());
            }
            contacts.close();
        } catch (Exception e) {
            result = 0;
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * use ContentProvider
     */
    public static int deleteSmsByAddress(String address) {
        // Returns the number of messages deleted, or 0 on failure.
        int result = 0;
        try {
            Uri uri = Uri.parse("content://sms");
            result = CTApp.getResolver().delete(uri, "PHONE_NUMBERS_EQUAL(" + Sms.ADDRESS + ", ?)", new String[] {address});
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Use ContentProvider
     */
    public static boolean isSmsRead(String address, boolean defaultVal) {
        // Returns defaultVal unchanged when the inbox has no message from this address or when the
        // query fails.
        try {
            Uri uri = Uri.parse("content://sms/inbox/");
            // The sort order string carries "limit 1", so only the newest inbox message is read.
            // The address is compared as exact text, unlike the PHONE_NUMBERS_EQUAL used for
            // deleting.
            Cursor cursor = CTApp.getResolver().query(uri,
                    new String[] {Sms.READ}, Sms.ADDRESS + " = ?", new String[] {address},
                    Sms.DATE + " desc limit 1");

            if (cursor.moveToFirst()) {
                defaultVal = cursor.getInt(0) == 1;
            }

            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return defaultVal;
    }

    /**
     * use ContentProvider
     */
    public static Cursor queryContactData(String term) {
        // Restricts the Data table to phone rows that have a number, so a contact with two numbers
        // yields two rows. Returns an open cursor shaped by CONTACT_PROJECTION that the caller
        // must close.
        StringBuilder selection = new StringBuilder();

        selection.append(ContactsContract.CommonDataKinds.Phone.MIMETYPE)
                .append("='")
                .append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .append("' AND ")
                .append(ContactsContract.CommonDataKinds.Phone.NUMBER)
                .append(" IS NOT NULL");

        String[] selectionArgs = null;
        if (StringUtils.isNotBlank(term)) {
            selection.append(" AND (")
                    .append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    .append(" LIKE ? OR ")
                    .append(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    .append(" LIKE ?")
                    .append(")");
            // Same substring LIKE pattern as queryRules, searched over display name or number.
            term = "%" + term + "%";
            selectionArgs = new String[] {term, term};
        }

        return CTApp.getResolver().query(ContactsContract.Data.CONTENT_URI
                , CONTACT_PROJECTION, selection.toString(), selectionArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    /**
     * @param phoneNumber
     * @return contact_id
     */
    public static long findContactIdByNumber(String phoneNumber) {
        // Returns 0 when no contact matches or the lookup fails; getContactPhoto relies on this
        // and checks for a value above 0.
        long contactId = 0;

        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = CTApp.getResolver().query(uri,
                    new String[] { ContactsContract.PhoneLookup._ID}, null, null, null);
            // Only the first matching contact is used.
            if (cursor.moveToFirst()) {
                contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            }

            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return contactId;
    }

    /**
     * Returns null when no contact matches, the contact has no photo, or decoding fails. The
     * two-argument openContactPhotoInputStream returns the contact's thumbnail photo.
     */
    public static Bitmap getContactPhoto(String phoneNumber) {
        long contactId = findContactIdByNumber(phoneNumber);
        Bitmap bm = null;

        if (contactId > 0) {
            try {
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(CTApp.getResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));

                if (inputStream != null) {
                    bm = BitmapFactory.decodeStream(inputStream);
                    // The stream is closed only after decodeStream has finished reading from it.
                    inputStream.close();
                }
            } catch (Exception e) {
                AppLog.logException(e.getMessage(), e);
            }
        }

        return bm;
    }

    /**
     * contactId is matched against the Data table's _id, so the caller passes a data row id, such
     * as the PHOTO_ID column of queryContactData.
     */
    public static byte[] getContactPhotoBlob(String contactId) {
        byte[] blob = null;
        try {
            Cursor cursor = CTApp.getResolver().query(ContactsContract.Data.CONTENT_URI
                    , new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}
                    , "_id= ?"
                    , new String[] {contactId}, null);
            // Unlike the other lookups, this one checks for a null cursor before using it.
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    blob = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                }
                cursor.close();
            }
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return blob;
    }

    /**
     * A null address counts every unread inbox message; otherwise only those whose address equals
     * it as a phone number. The result is the row count, so the sort order does not affect it.
     */
    public static int countUnreadSms(String address) {
        int result = 0;
        try {
            Uri uri = Uri.parse("content://sms/inbox/");
            Cursor cursor = CTApp.getResolver().query(uri,
                    new String[]{Sms._ID}
                    , Sms.READ + " = 0" + (address != null ? " AND PHONE_NUMBERS_EQUAL(" + Sms.ADDRESS + ", ?)" : "")
                    , address != null ? new String[] {address} : null
                    , Sms.DATE + " desc");

            result = cursor.getCount();

            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * A null address here counts unread messages with no address (NULL or empty), unlike
     * countUnreadSms, where null means all. A given address is compared as exact text.
     */
    public static int countUnreadSmsUnknown(String address) {
        int result = 0;
        try {
            Uri uri = Uri.parse("content://sms/inbox/");
            Cursor cursor = CTApp.getResolver().query(uri,
                    new String[]{Sms._ID}
                    , new StringBuilder("").append(Sms.READ).append(" = 0 AND ")
                            .append(address != null
                                    ? Sms.ADDRESS + " = ?" : "(" + Sms.ADDRESS + " IS NULL OR " + Sms.ADDRESS + " = '')")
                            .toString()
                    , address != null ? new String[] {address} : null
                    , Sms.DATE + " desc");

            result = cursor.getCount();

            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Counts call log rows still flagged NEW with the missed type; a null number counts all of
     * them, otherwise matching uses PHONE_NUMBERS_EQUAL.
     */
    public static int countNewMissedCalls(String number) {
        int result = 0;
        try {
            Cursor cursor = CTApp.getResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] { CallLog.Calls._ID}
                    , CallLog.Calls.NEW + " = 1 AND " + CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE
                            + (number != null ? " AND PHONE_NUMBERS_EQUAL(" + CallLog.Calls.NUMBER + ", ?)" : "")
                    , number != null ? new String[] {number} : null
                    , CallLog.Calls.DATE + " DESC");

            result = cursor.getCount();

            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * A null number counts new missed calls that have no number (NULL or empty); a given number
     * must match the stored text exactly.
     */
    public static int countUnknownMissedCalls(String number) {
        int result = 0;
        try {
            Cursor cursor = CTApp.getResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] { CallLog.Calls._ID}
                    , new StringBuilder("").append(CallLog.Calls.NEW).append(" = 1 AND ")
                            .append(CallLog.Calls.TYPE).append("=").append(CallLog.Calls.MISSED_TYPE)
                            .append(" AND ")
                            .append(number != null
                                    ? CallLog.Calls.NUMBER + " =  ?" : "(" + CallLog.Calls.NUMBER + " IS NULL OR " + CallLog.Calls.NUMBER + " = '')")
                            .toString()
                    , number != null ? new String[] {number} : null
                    , CallLog.Calls.DATE + " DESC");

            result = cursor.getCount();

            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Removes every call log row whose number equals the argument as a phone number; returns the
     * count, or 0 on failure.
     */
    public static int deleteCallLogsByNumber(String number) {
        int result = 0;
        try {
            result = CTApp.getResolver().delete(CallLog.Calls.CONTENT_URI
                    , "PHONE_NUMBERS_EQUAL(" + CallLog.Calls.NUMBER + ", ?)"
                    , new String[] {number});
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return result;
    }

    /*
        |--------------------------------------------------------------------------
        | Group Util
        |--------------------------------------------------------------------------
        |
    */

    /**
     * Retrieve the IDs of groups from a specific contact
     * @param contactId
     * @return a String[] containing group ids
     */
    public static final String[] getContactGroupIds(long contactId) {
        // There is no try here; a failing query throws to the caller. Returns an empty array when
        // the contact has no group memberships.
        Cursor cursor = CTApp.getResolver().query(Data.CONTENT_URI,
                new String[] { GroupMembership.GROUP_ROW_ID },
                ContactsContract.Data.CONTACT_ID + " = ? AND "
                        + ContactsContract.Data.MIMETYPE + " = ?",
                new String[] { String.valueOf(contactId), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE },
                null);
        String[] groupIds = new String[cursor.getCount()];
        if (cursor.moveToFirst()) {
            // GroupMembership.GROUP_ROW_ID is the Data.DATA1 column, so this index finds the
            // projected column.
            int index = cursor.getColumnIndex(ContactsContract.Data.DATA1);
            // Starting at -1 with a pre-increment fills slots 0 to count-1 in cursor order.
            int i = -1;
            do {
                groupIds[++i] = cursor.getString(index);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return groupIds;
    }

    /**
     * Retrieve a list of all available groups
     * @return an array containing all group ids, titles and account_names [id, title, account_name, system_id]
     */
    public static final String[][] getContactGroups() {
        // Lists groups not marked deleted, sorted by account name descending and then by title.
        // There is no try, so query errors reach the caller.
        Cursor cursor = CTApp.getResolver().query(Groups.CONTENT_URI
                , new String[] {Groups._ID, Groups.TITLE, Groups.SYSTEM_ID, Groups.ACCOUNT_NAME}
                , Groups.DELETED + " = 0"
                , null, Groups.ACCOUNT_NAME + " DESC, " + Groups.TITLE);
        // Sized to the full row count, so every row skipped below for a null id leaves a null slot
        // at the end of the array.
        String[][] groups = new String[cursor.getCount()][];
        if (cursor.moveToFirst()) {
            int colId = cursor.getColumnIndex(Groups._ID);
            int colTitle = cursor.getColumnIndex(Groups.TITLE);
            int colSystemId = cursor.getColumnIndex(Groups.SYSTEM_ID);
            int colAccountName = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
            int i = -1;
            String groupId;
            do {
                if ((groupId = cursor.getString(colId)) != null) {
                    groups[++i] = new String[] {
                            groupId,
                            extractAfterColon(cursor.getString(colTitle)),
                            keepEmailOnly(cursor.getString(colAccountName)),
                            cursor.getString(colSystemId)
                    };
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return groups;
    }

    /**
     * Returns the text after the first colon, trimmed: "System Group: My Contacts" becomes "My
     * Contacts" and "a:b:c" becomes "b:c". A colon at index 0 leaves the text unchanged, and null
     * becomes "".
     */
    private static String extractAfterColon(String input) {
        if (input == null) {
            input = "";
        } else {
            int index = input.indexOf(':');
            if (index > 0) {
                input = input.substring(index + 1).trim();
            }
        }
        return input;
    }

    private static String keepEmailOnly(String input) {
        if (input == null || input.indexOf('@') < 0) {
            input = "";
        }
        return input;
    }

    /**
     * The default label is listed first but is still chosen only when no case matches, so
     * TYPE_MOBILE and every unlisted type get the mobile label. Every path assigns a label.
     */
    public static String getPhoneTypeLabel(int phoneType) {
        String label = null;
        switch (phoneType) {
            default:
                label = CTApp.getStringRes(R.string.mobile);
                break;
            case CommonDataKinds.Phone.TYPE_HOME:
                label = CTApp.getStringRes(R.string.home);
                break;
            case CommonDataKinds.Phone.TYPE_WORK:
                label = CTApp.getStringRes(R.string.work);
                break;
            case CommonDataKinds.Phone.TYPE_FAX_WORK:
                label = CTApp.getStringRes(R.string.work_fax);
                break;
            case CommonDataKinds.Phone.TYPE_FAX_HOME:
                label = CTApp.getStringRes(R.string.home_fax);
                break;
            case CommonDataKinds.Phone.TYPE_PAGER:
                label = CTApp.getStringRes(R.string.pager);
                break;
            case CommonDataKinds.Phone.TYPE_MAIN:
                label = CTApp.getStringRes(R.string.main);
                break;
            case CommonDataKinds.Phone.TYPE_OTHER:
                label = CTApp.getStringRes(R.string.other);
                break;
            case CommonDataKinds.Phone.TYPE_CUSTOM:
                label = CTApp.getStringRes(R.string.custom);
                break;
        }

        return label;
    }

    /**
     * 1, 2 and 3 get their own labels; 0 and any other value get the exactly_same label.
     */
    public static String getMatchCriteriaLabel(int criteria) {
        int labelId;

        switch (criteria) {
            default:
                labelId = R.string.exactly_same;
                break;
            case 1:
                labelId = R.string.starts_with;
                break;
            case 2:
                labelId = R.string.ends_with;
                break;
            case 3:
                labelId = R.string.includes;
                break;
        }

        return CTApp.getStringRes(labelId);
    }

    /**
     * Maps feature types 1 to 6 to preference key prefixes; any other value returns "".
     * resolveAnnouncerName passes 5, whose key here is "announcer".
     */
    public static String getProfileKey(int featureType) {
        String key = "";

        switch (featureType) {
            case 1:
                key = "auto_answer";
                break;
            case 2:
                key = "recorder";
                break;
            case 3:
                key = "important_call";
                break;
            case 4:
                key = "blocker";
                break;
            case 5:
                key = "announcer";
                break;
            case 6:
                key = "reminder";
                break;
        }

        return key;
    }


    /**
     * Example: "7" gives "filter_contact_group_count_7"; a null id gives a key ending in "null"
     * through string concatenation.
     */
    public static String getGroupCountKey(String groupId) {
        return "filter_contact_group_count_" + groupId;
    }

    /**
     * Reads the app database directly instead of going through the provider. Call and SMS reply
     * texts are merged through a HashSet, so a text used for both appears once, and the list order
     * is not defined.
     */
    public static List<String> getBlockedMessages() {
        Set<String> result = new HashSet<String>();
        try {
            List<String> callMessages = CallToolboxDatabase.getInstance(CTApp.getInstance()).queryNonEmptyStrings("SELECT DISTINCT blocked_call_message FROM numbers WHERE blocked_call_message IS NOT NULL", null);
            List<String> smsMessages = CallToolboxDatabase.getInstance(CTApp.getInstance()).queryNonEmptyStrings("SELECT DISTINCT blocked_sms_message FROM numbers WHERE blocked_sms_message IS NOT NULL", null);

            // Both queries run before anything is added, so if either one throws, the method
            // returns an empty list.
            result.addAll(callMessages);
            result.addAll(smsMessages);
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return new ArrayList<String>(result);
    }

    /**
     * Use ContentProvider
     */
    public static String getContactName(String phoneNumber) {
        // Returns the display name of the first contact that PhoneLookup matches, or null when
        // none matches or the lookup fails.
        String name = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            Cursor cursor = CTApp.getResolver().query(uri,
                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }

            cursor.close();
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        return name;
    }

    /**
     * Use ContentProvider
     */
    public static void updateCheckedByIds(String[] ids, int checked, int sectType) {
        // Sets the checked flag on the listed ids, limited to the given sect; ids are bound as
        // selection arguments, one placeholder each.
        try {
            ContentValues cv = new ContentValues();
            cv.put("checked", checked);

            String selection = "_id" + " IN (" + StringUtils.createPlaceholders(ids.length) + ") AND " + "sect_type" + "=" + sectType;
            CTApp.getResolver().update(ProviderUris.numbersUri, cv, selection, ids);
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }
    }

    /**
     * Use ContentProvider
     */
    public static boolean deleteEntryByIdAndSect(long id, int sectType) {
        boolean result = true;
        // Starting at -1 means a thrown delete also reaches the rows <= 0 branch, so the result is
        // true only when at least one row was removed.
        int rows = -1;

        try {
            rows = CTApp.getResolver().delete(ProviderUris.numbersUri, "_id" + "=? AND " + "sect_type" + "=" + sectType, new String[] {String.valueOf(id)});
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }

        if (rows <= 0) {
            result = false;
        }

        return result;
    }

    /**
     * Runs for each number in turn: call logs first, then SMS, then contacts. Each helper logs its
     * own failure, so one failed number does not stop the rest. numbers must be non-null whenever
     * any flag is set.
     */
    public static void deleteEntriesForNumbers(boolean shouldBeDeletedFromContacts, boolean shouldBeDeletedFromCallLogs, boolean shouldBeDeletedFromSms, List<String> numbers) {
        boolean shouldBeDeleted = shouldBeDeletedFromContacts || shouldBeDeletedFromCallLogs || shouldBeDeletedFromSms;

        if (shouldBeDeleted) {
            if (shouldBeDeletedFromCallLogs) {
                for (String number : numbers) {
                    ContactUtils.deleteCallLogsByNumber(number);
                }
            }

            if (shouldBeDeletedFromSms) {
                for (String address : numbers) {
                    ContactUtils.deleteSmsByAddress(address);
                }
            }

            if (shouldBeDeletedFromContacts) {
                for (String number : numbers) {
                    ContactUtils.deleteContactsByNumber(number);
                }
            }
        }
    }

    /**
     * Use ContentProvider
     */
    public static void updateNameByNumber(String number, String name) {
        // Renames every blockerLogsUri row whose number equals this text exactly; a null name
        // writes null.
        try {
            ContentValues cv = new ContentValues();
            cv.put("name", name);
            CTApp.getResolver().update(ProviderUris.blockerLogsUri, cv, "number" + " = ?", new String[] {number});
        } catch (Exception e) {
            AppLog.logException(e.getMessage(), e);
        }
    }

    /**
     * Resolves the text to announce for a number: the contact name or, when there is
     * no name and numbers may be announced, the number itself (array[0]), and a flag
     * that is true when the text is the number (array[1]).
     * Returns null when the contact filter excludes the number.
     * @return {String userText, boolean isNumber}
     */
    public static Object[] resolveAnnouncerName(String number) {
        boolean isNumber = false;
        String userText;
        // When the contact filter for the announcer is off, the name comes from a plain
        // PhoneLookup; when it is on, the number must first pass ContactFilter.
        if (!CTApp.getBoolean(ContactFilter.prefKey("filter_contacts_enabled", "announcer"))) {
            userText = ContactUtils.getContactName(number);
            // This branch falls back to the number only when no name was found (null); the
            // filtered branch below also falls back when the name is blank.
            if (userText == null && CTApp.getBoolean("announcer_number")) {
                // A global-format number is stripped of separators and then passed through
                // Utils.encodeSearchTerm; any other text is used unchanged.
                userText = PhoneNumberUtils.isGlobalPhoneNumber(number)
                        ? Utils.encodeSearchTerm(PhoneNumberUtils.stripSeparators(number)) : number;
                isNumber = true;
            }
        } else {
            final ContactFilter filter = ContactFilter.getInstance();
            // 5 is the feature type that getProfileKey maps to "announcer". A number the filter
            // rejects gets null instead of an array, so callers must check for null before
            // indexing.
            if (!filter.matchesFilter(number, "announcer", 5, 0, true)) {
                return null;
            }
            userText = filter.getContactName(number);
            if (StringUtils.isBlank(userText) && CTApp.getBoolean("announcer_number")) {
                userText = PhoneNumberUtils.isGlobalPhoneNumber(number)
                        ? Utils.encodeSearchTerm(PhoneNumberUtils.stripSeparators(number)) : number;
                isNumber = true;
            }
        }

        // userText can still be null when no name was found and "announcer_number" is off;
        // isNumber is then false. The flag is stored as a boxed Boolean.
        return new Object[] {userText, isNumber};
    }
}

/*
 * Holds the state of one blocked call in static fields and moves it through three steps. applyMode
 * acts on the incoming call and stores the chosen mode. startBlocking applies the follow-up action
 * for that mode. stopBlocking undoes audio or airplane changes, then schedules the block-log
 * notification and the call-log deletion. The caller's number and name are loaded lazily from
 * ContactFilter and cached until applyMode clears them. A mode of -1 means no block is active:
 * startBlocking then reports false and stopBlocking returns early.
 */
package com.lorrovio.calltoolboxpro;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import com.lorrovio.calltoolboxpro.activity.MainActivity;
import com.lorrovio.calltoolboxpro.sqlite.CallToolboxDatabase;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.utils.ContactFilter;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

public final class CallBlocker {

    /**
     * Set only by a successful applyMode. It is -1 when no block is active, after showBlockError,
     * and at the end of stopBlocking.
     */
    private static int mode = -1;
    /**
     * True from startBlocking until the end of stopBlocking. stopBlocking checks it together with
     * mode 1 to decide whether to cancel the earlier notice.
     */
    private static boolean isBlocking = false;
    /**
     * Voice-call volume saved by mode 2 in startBlocking. stopBlocking restores it only when it is
     * non-negative, so -1 means nothing was saved.
     */
    private static int savedVolume = -1;
    /**
     * A null value means not yet loaded, and the getters then call loadCallerInfo. applyMode
     * resets both to null for each new call.
     */
    private static String callerNumber, callerName;
    /**
     * Set true only by loadCallerInfo when no number or no contact name was found. saveBlockedLog
     * then stores the entry without a name.
     */
    private static boolean callerUnknown;

    /**
     * Posts the blocked-call notification under id 5, the id showBlockedToast also uses, so it
     * replaces that earlier notice. A custom title is used only when custom notifications are on
     * and the title is non-blank; otherwise the title is built from unread blocker-log counts.
     * Tapping opens MainActivity with the show_blocker action. FLAG_CANCEL_CURRENT replaces any
     * earlier pending intent so the current extras are delivered.
     */
    public static final void showBlockNotification(String callerName) {
        String notifTitle = null;
        String notifText = null;
        //title
        if (CTApp.getBoolean("call_blocker_use_cus_notif")
                && StringUtils.isNotBlank(CTApp.getPrefString("call_blocker_notif_title"))) {
            notifTitle = CTApp.getPrefString("call_blocker_notif_title");
        } else {
            notifTitle = buildNotifTitle(CTApp.getStringRes(R.string.blocker));
        }
        //content
        notifText = buildNotifContent(callerName);

        CTApp app = CTApp.getInstance();
        Intent notifIntent = new Intent(app, MainActivity.class);
        notifIntent.putExtra("com.lorrovio.calltoolboxpro.blocker.notif", true);
        notifIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notifIntent.setAction("show_blocker");

        Notification notif = new Notification(R.drawable.ic_main_blocker, notifText,
                Utils.currentTimeMillis());
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        // The sound option also turns on default lights. Vibration is controlled by its own
        // preference.
        if (CTApp.getBoolean("call_blocker_notif_sound")) {
            notif.defaults |= Notification.DEFAULT_SOUND;
            notif.defaults |= Notification.DEFAULT_LIGHTS;
        }
        if (CTApp.getBoolean("call_blocker_notif_vibr")) {
            notif.defaults |= Notification.DEFAULT_VIBRATE;
        }
        PendingIntent pendIntent = PendingIntent.getActivity(CTApp.getInstance(), 0,
                notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notif.setLatestEventInfo(CTApp.getInstance(), notifTitle, notifText, pendIntent);

        CTApp.getNotificationManager().notify(5, notif);
    }

    /**
     * Applies the follow-up step for the mode stored by applyMode and marks the block as started.
     * Mode 4 ends the call. Mode 2 silences the call and, if any audio call throws, ends the call
     * instead. Modes 0, 1 and 3 need no further step. With mode -1 the method returns false, but
     * isBlocking is still set.
     */
    public static final boolean startBlocking() {
        boolean returnValue = true;
        isBlocking = true;
        switch (mode) {
            case 0:
                break;
            case 4:
                if (!PhoneControl.endCall()) {
                    // showBlockError also resets mode to -1. A later stopBlocking then returns
                    // early and schedules neither the block log nor the call-log deletion.
                    showBlockError();
                }
                break;
            case 2:
                try {
                    AudioManager audio = CTApp.getAudioManager();
                    // Saved before the changes below so stopBlocking can restore it. If this read
                    // throws, savedVolume stays -1 and no volume is restored.
                    savedVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    //静音
                    audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
                    audio.setMode(AudioManager.MODE_NORMAL);
                    audio.setStreamMute(AudioManager.STREAM_VOICE_CALL, true);
                    audio.setMicrophoneMute(true);
                    audio.setStreamSolo(AudioManager.STREAM_ALARM, true);
                } catch (Exception e) {
                    PhoneControl.endCall();
                }
                break;
            case 3:
                break;
            case 1:
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }

    /**
     * Clears the cached caller and block state, then acts on the call. Mode 0 ends it, 3 turns on
     * airplane mode, 4 answers it so the mode 4 step in startBlocking can end it, 2 answers and
     * shows the answer notice, and 1 only shows the silent notice. Only modes 0 and 3 can fail,
     * since the result of answerCall is not checked. An unknown mode such as 7 returns false, and
     * showBlockError leaves mode at -1.
     */
    public static final boolean applyMode(int blockMode) {
        boolean returnValue = true;
        callerNumber = null;
        callerName = null;
        callerUnknown = false;
        isBlocking = false;
        savedVolume = -1;
        switch (blockMode) {
            case 4:
                PhoneControl.answerCall();
                break;
            case 2:
                PhoneControl.answerCall();
                showBlockedToast(blockMode);
                break;
            case 0:
                returnValue = PhoneControl.endCall();
                if (!returnValue) {
                    showBlockError();
                }
                break;
            case 3:
                returnValue = PhoneControl.setAirplaneMode(true);
                if (!returnValue) {
                    showBlockError();
                }
                break;
            case 1:
                showBlockedToast(blockMode);
                break;
            default:
                showBlockError();
                returnValue = false;
                break;
        }
        if (returnValue) {
            mode = blockMode;
        }
        return returnValue;
    }

    /**
     * Builds a title like prefix(2 calls, 1 sms blocked) from unread blocker-log counts of type 1
     * (calls) and type 2 (sms), each word taken from its string resource. The plural call word is
     * used only for more than one call. The call and blocked words are lowercased in the default
     * locale. With both counts zero, the result is prefix( followed by a space, the blocked word
     * and the closing parenthesis.
     */
    public static String buildNotifTitle(String prefix) {
        int callCount = CallToolboxDatabase.getInstance(CTApp.getInstance()).countUnreadBlockerLogs(1);
        int smsCount = CallToolboxDatabase.getInstance(CTApp.getInstance()).countUnreadBlockerLogs(2);
        //build notification content
        String notifText = prefix + "(";
        if (callCount > 0) {
            String callClause = callCount > 1 ? CTApp.getStringRes(R.string.calls) : CTApp.getStringRes(R.string.call);
            notifText += callCount + " " + callClause.toLowerCase(CTApp.defaultLocale);
        }
        if (smsCount > 0) {
            if (callCount > 0) {
                notifText += ", ";
            }
            notifText += smsCount + " " + CTApp.getStringRes(R.string.sms);
        }
        notifText += " " + CTApp.getStringRes(R.string.blocked).toLowerCase(CTApp.defaultLocale) + ")";
        return notifText;
    }

    /**
     * Undoes what the stored mode changed. Mode 2 restores normal audio mode, un-solos the alarm
     * stream, unmutes the voice stream and microphone, and restores the saved volume, ignoring any
     * exception. Mode 3 turns airplane mode off. With no active mode the method returns at once
     * and skips everything below.
     */
    public static final void stopBlocking() {
        switch (mode) {
            case 0:
                break;
            case 4:
                break;
            case 2:
                try {
                    AudioManager audio = CTApp.getAudioManager();
                    audio.setMode(AudioManager.MODE_NORMAL);
                    audio.setStreamSolo(AudioManager.STREAM_ALARM, false);
                    audio.setStreamMute(AudioManager.STREAM_VOICE_CALL, false);
                    audio.setMicrophoneMute(false);
                    if (savedVolume >= 0)
                        audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
                } catch (Exception localException) {
                    //ignore
                }
                break;
            case 3:
                PhoneControl.setAirplaneMode(false);
                break;
            case 1:
                break;
            default:
                return;
        }
        // Block notices stay on unless the preference is explicitly false.
        if (CTApp.getBooleanOrDefault("call_blocker_notify", true)){
            //取消静音提示
            if (isBlocking && mode == 1){
                Notifications.cancelNotification(5);
            }
            //显示block log
            new BlockLogTask().scheduleAfter(1500);
        }
        //延迟删除通话记录
        String number = getCallerNumber();
        new CallLogDeleteTask(number).scheduleAfter(1000);

        // Clearing the mode makes a second stopBlocking return early.
        mode = -1;
        isBlocking = false;
    }

    /**
     * Posts a simple notification under id 5, but only for modes 2 and 1, and only when block
     * notices are on. Other modes post nothing.
     */
    private static final void showBlockedToast(int mode) {
        if (CTApp.getBooleanOrDefault("call_blocker_notify", true)){
            String msg = null;
            switch (mode){
                case 2:
                    msg = CTApp.getStringRes(R.string.msg_call_blocked_by_answer);
                    break;
                case 1:
                    msg = CTApp.getStringRes(R.string.msg_call_blocked_by_silent);
                    break;
            }
            if (msg != null){
                Notifications.showSimpleNotification(CTApp.getStringRes(R.string.blocker),
                        msg, 5, R.drawable.ic_main_blocker);
            }
        }
    }

    //build the notification content
    public static String buildNotifContent(String callLogName) {
        String result = null;
        // A custom text is used only when custom notifications are on and the text is non-blank.
        // Each literal %s is replaced by the name, so a text without %s shows no name. Otherwise
        // the built-in message is formatted with the name in the default locale.
        if (CTApp.getBoolean("call_blocker_use_cus_notif") && StringUtils.isNotBlank(CTApp
                .getPrefString("call_blocker_notif_content"))) {
            //format the %s in notification content
            result = CTApp.getPrefString("call_blocker_notif_content");
            result = result.replace("%s", callLogName);
        } else {
            result = String.format(CTApp.defaultLocale, CTApp.getStringRes(R
                    .string.msg_call_from_blocked), callLogName);
        }
        return result;
    }

    //insert an entry for the blocked caller
    public static void saveBlockedLog() {
        // Calling getCallerName first loads the caller info, which sets callerUnknown. The next
        // line reads that flag before getCallerNumber runs, because arguments are evaluated left
        // to right.
        String name = getCallerName();
        ContactUtils.insertEntry(callerUnknown ? null : name, getCallerNumber());
    }

    /**
     * Loads the caller info on first use. After loading the number is never null, because a
     * missing number becomes an empty string.
     */
    public static String getCallerNumber() {
        if (callerNumber == null) {
            loadCallerInfo();
        }
        return callerNumber;
    }

    /**
     * Removes the blocked call's log entry and returns how many rows were deleted. It returns 0
     * when nothing matched or when an exception was logged. For an empty number it checks only the
     * newest entry and deletes it if that entry's number is blank too. For a known number it first
     * deletes by number through ContactUtils. If that removes nothing, it deletes the newest entry
     * when PhoneNumberUtils.compare matches the two numbers.
     */
    static int deleteCallLog(String phoneNumber){
        int deletedCount = 0;
        try {
            //search call log
            if (StringUtils.isEmpty(phoneNumber)) {
                //delete latest call log for hidden number
                Cursor c = CTApp.getResolver().query(CallLog.Calls.CONTENT_URI, new String[]{
                        CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE
                }, null, null, CallLog.Calls.DATE + " DESC");
                if (c.moveToFirst()) {
                    long callDate = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
                    String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                    if (StringUtils.isBlank(number)) {
                        c.close();
                        // Deletion uses the DATE value, so every entry with exactly that timestamp
                        // is removed.
                        deletedCount = CTApp.getResolver().delete(CallLog
                                .Calls.CONTENT_URI, CallLog.Calls.DATE + "= ?", new String[]{Long.toString
                                (callDate)});
                        return deletedCount;
                    }
                }
                c.close();
            } else {
                deletedCount = ContactUtils.deleteCallLogsByNumber(phoneNumber);
                if (deletedCount > 0) {
                    return deletedCount;
                } else {
                    //compare with the latest call log
                    Cursor c = CTApp.getResolver().query(CallLog.Calls.CONTENT_URI, new String[]{
                            CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE
                    }, null, null, CallLog.Calls.DATE + " DESC");
                    if (c.moveToFirst()) {
                        long callDate = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
                        String number = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
                        // compare matches numbers loosely rather than as exact strings.
                        if (PhoneNumberUtils.compare(phoneNumber, number)) {
                            c.close();
                            deletedCount = CTApp.getResolver().delete(CallLog
                                    .Calls.CONTENT_URI, CallLog.Calls.DATE + "= ?", new String[]{Long.toString
                                    (callDate)});
                            return deletedCount;
                        }
                    }
                    c.close();
                }
            }
        } catch (Exception e){
            AppLog.logException(e.getMessage(), e);
        }
        return 0;
    }

    /**
     * Uses the same lazy load as getCallerNumber. A caller with no contact name gets the number as
     * the name, and a hidden caller gets the unknown string.
     */
    public static String getCallerName() {
        if (callerName == null) {
            loadCallerInfo();
        }
        return callerName;
    }

    /**
     * Besides notifying, it clears mode, so startBlocking and stopBlocking treat the failed block
     * as inactive.
     */
    private static void showBlockError() {
        Notifications.showNotification(CTApp.getStringRes(R.string.err_block_call));
        mode = -1;
    }

    /**
     * Fills all three caller fields from ContactFilter's matched number. A null match gives an
     * empty number, the unknown string as the name, and callerUnknown true. A number with no
     * contact name becomes its own name, also with callerUnknown true.
     */
    private final static void loadCallerInfo() {
        ContactFilter filter = ContactFilter.getInstance();
        callerNumber = filter.getMatchNumber();
        if (callerNumber == null){
            callerNumber = "";
        }
        callerName = "";
        if (callerNumber.isEmpty()){
            callerName = CTApp.getStringRes(R.string.unknown);
            callerUnknown = true;
        } else {
            callerName = filter.getContactName(callerNumber);
            if (StringUtils.isBlank(callerName)){
                callerName = callerNumber;
                callerUnknown = true;
            }
        }

    }
}

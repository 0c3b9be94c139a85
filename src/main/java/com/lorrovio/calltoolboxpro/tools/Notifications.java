/*
 * Posts and cancels status-bar notifications through the app's NotificationManager, using the
 * Notification constructor and setLatestEventInfo. Each show method builds a notification and
 * wraps an Intent in a PendingIntent as its tap action. It then posts the notification under an
 * id, and posting again with the same id replaces the earlier one. Id 1 is shared by
 * showNotification and cancelDefaultNotification, and the auto-answer notification always uses id
 * 2.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.activity.MainActivity;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

public class Notifications {

  public static void cancelDefaultNotification() {
    CTApp.getNotificationManager().cancel(1);
  }

  public static void cancelNotification(int notificationId) {
    CTApp.getNotificationManager().cancel(notificationId);
  }

  public static void showNotification(String message) {
    showTimedNotification(CTApp.getAppName(), message, 1, R.drawable.ic_launcher, Utils.currentTimeMillis());
  }

  /**
   * Sound rules apply only when tone is true. A stored, non-blank tone preference is parsed as the
   * sound URI, and a stored but blank one leaves the notification silent. Without the preference,
   * the default sound is used. Vibration and a red light blinking 250 ms on and 250 ms off are
   * always added, and tapping clears it.
   */
  public static void showImportantCallNotification(final String message, final int notifId, boolean tone, final long when) {
    final Notification notification = new Notification(R.drawable.ic_main_important_call, message, when);

    if (tone) {
      if (CTApp.hasPref("important_call_notify_tone")) {
        final String sound = CTApp.getPrefString("important_call_notify_tone");
        if (StringUtils.isNotBlank(sound)) {
          notification.sound = Uri.parse(sound);
        }
      } else {
        notification.defaults |= Notification.DEFAULT_SOUND;
      }
    }

    notification.defaults |= Notification.DEFAULT_VIBRATE;
    notification.ledARGB = Color.RED;
    notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    notification.ledOnMS = 250;
    notification.ledOffMS = 250;

    final Intent resumeIntent = new Intent(CTApp.getInstance(), MainActivity.class);
    // Tapping opens MainActivity in a new task or clears activities above it; the extra and the
    // action let it recognise an important-call launch.
    resumeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    resumeIntent.putExtra("com.lorrovio.calltoolboxpro.important_call.notif", true);
    resumeIntent.setAction("show_important_call");

    // Cancels any matching earlier PendingIntent with request code 0, so a notification already
    // holding it no longer fires and only the new one does.
    final int flags = PendingIntent.FLAG_CANCEL_CURRENT;
    final PendingIntent contentIntent = PendingIntent.getActivity(CTApp.getInstance(), 0, resumeIntent, flags);

    notification.setLatestEventInfo(CTApp.getInstance(), CTApp.getAppName(), message, contentIntent);
    CTApp.getNotificationManager().notify(notifId, notification);
  }

  public static void showSimpleNotification(final String title, final String message, final int notifId, final int iconId) {
    final Notification notification = new Notification(iconId, message, Utils.currentTimeMillis());
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    final Intent resumeIntent = new Intent();
    final PendingIntent contentIntent = PendingIntent.getActivity(CTApp.getInstance(), 0, resumeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    notification.setLatestEventInfo(CTApp.getInstance(), title, message, contentIntent);
    CTApp.getNotificationManager().notify(notifId, notification);
  }

  /**
   * time is the timestamp shown on the notification. SINGLE_TOP reuses MainActivity when it is
   * already on top instead of stacking a new copy.
   */
  public static void showTimedNotification(final String title, final String message
          , final int notifId, final int iconId, final long time) {
    final Notification notification = new Notification(iconId, message, time);
    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    final Intent resumeIntent = new Intent(CTApp.getInstance(), MainActivity.class);
    resumeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    final PendingIntent contentIntent = PendingIntent.getActivity(CTApp.getInstance(), 0, resumeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

    notification.setLatestEventInfo(CTApp.getInstance(), title, message, contentIntent);
    CTApp.getNotificationManager().notify(notifId, notification);
  }

  public static void showAutoAnswerNotification(final String message) {
    // A null ticker means nothing scrolls through the status bar when it is posted.
    final Notification notification = new Notification(R.drawable.ic_main_auto_answer, null, Utils.currentTimeMillis());
    // Ongoing and no-clear keep it from being swiped or cleared, so it stays until
    // cancelNotification(2) removes it. Insistent repeats its alert until it is handled.
    notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
    notification.flags |= Notification.FLAG_INSISTENT;

    final Intent resumeIntent = new Intent(CTApp.getInstance(), MainActivity.class);
    resumeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    resumeIntent.putExtra("com.lorrovio.calltoolboxpro.auto_answer.notif", true);
    resumeIntent.setAction("show_autoanswer");

    // UPDATE_CURRENT keeps an existing matching PendingIntent and refreshes its extras instead of
    // cancelling it.
    final PendingIntent contentIntent = PendingIntent.getActivity(CTApp.getInstance(), 0, resumeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

    notification.setLatestEventInfo(CTApp.getInstance(), CTApp.getStringRes(R.string.auto_answer), message, contentIntent);
    CTApp.getNotificationManager().notify(2, notification);
  }

}

/*
 * Builds and shows AlertDialogs from static helpers: alerts, messages, confirmations, and time,
 * text-input, list and volume pickers. Plain message dialogs go through buildDialog. Custom ones
 * inflate a layout with inflateLayout and attach listener objects that hold the views they later
 * read. Helpers without a context parameter build with the static context, which must be set
 * first. Every dialog is shown before its helper returns.
 */
package com.lorrovio.calltoolboxpro.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

public final class Dialogs {

  /**
   * Read once when the class is first initialised, so CTApp must already be able to supply the
   * name by then.
   */
  private static final String appName = CTApp.getAppName();

  /**
   * -1 means unset, in which case the helpers fall back to the launcher icon.
   */
  public static int defaultIcon = -1;

  /**
   * Held statically, so it keeps whatever was assigned last, and that context is used by every
   * later call that does not pass its own.
   */
  public static Context context;

  /**
   * An icon of -1 falls back to defaultIcon and then to the launcher icon; the dialog has a single
   * Close button.
   */
  public static final AlertDialog showAlert(final String message, int icon) {
    return showDialog(appName, message, null, null, null, 0, true, icon);
  }

  /**
   * The message serves as the title and the inflated confirm layout as the body. The "Add" button
   * passes that layout and the callback to DeleteOptionsClickListener, so the options are read
   * from the views at click time. No cancel button is added, but the dialog can still be dismissed
   * because it is cancelable.
   */
  public static final AlertDialog showBlockerConfirm(final String message
          , final DeleteOptionsCallback action) {
    final View layout = inflateLayout(R.layout.dlg_blocker_confirm);

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setIcon(R.drawable.ic_main_blocker);
    builder.setTitle(message);
    builder.setView(layout);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.add, new DeleteOptionsClickListener(layout, action));

    final AlertDialog dialog = builder.create();
    dialog.show();
    Utils.tintTitleDivider(dialog);

    return dialog;
  }

  public static final AlertDialog showAlertWithButtons(final String message
          , final DialogClickHandler positiveAct
          , final DialogClickHandler negativeAct
          , int buttons
          , int icon) {

    return showDialog(appName, message, positiveAct, negativeAct, null, buttons, true, icon);
  }

  /**
   * Opens a 24-hour time picker preset from the action. The checkbox enables or disables both the
   * picker and the quarter-hour button together. OK passes the action, picker, checkbox and
   * setEndTime to TimeSetOkAction.
   */
  public static final AlertDialog showTimeDialog(final String message, final TimedDialogAction action,
                                                 final boolean enabled, final boolean setEndTime) {
    final View layout = inflateLayout(R.layout.dlg_time);
    final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.alert_time_picker);

    final Button quarterHourBtn = (Button) layout.findViewById(R.id.alert_btn_increase);

    final CheckBox alertTimeEnable = (CheckBox) layout.findViewById(R.id.alert_time_enable);
    alertTimeEnable.setChecked(enabled);
    alertTimeEnable.setOnCheckedChangeListener(new TimePickerToggleListener(timePicker, quarterHourBtn));

    // The action's primary value is the hour and its secondary value the minute; for example, 7
    // and 30 show 07:30.
    final int hour = action.primary, min = action.secondary;

    timePicker.setIs24HourView(true);
    timePicker.setCurrentHour(hour);
    timePicker.setCurrentMinute(min);
    // When enabled is false, both controls start disabled, matching the unchecked box.
    timePicker.setEnabled(enabled);
    quarterHourBtn.setEnabled(enabled);
    quarterHourBtn.setOnClickListener(new TimePickerAddQuarterListener(timePicker));

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(message);
    builder.setIcon((defaultIcon != -1) ? defaultIcon : R.drawable.ic_launcher);
    builder.setView(layout);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ok,
            new TimeSetOkAction(action, timePicker, alertTimeEnable, setEndTime));
    builder.setNegativeButton(R.string.canc, new DialogClickHandler());

    final AlertDialog dialog = builder.create();
    // Stored on the action before showing, so the action holds a reference to its own dialog.
    action.dialog = dialog;
    dialog.show();

    return dialog;
  }

  public static final AlertDialog showMessage(String title, String message) {
    return showDialog(title, message, null, null, null, 0, true, -1);
  }

  public static final AlertDialog showMessageWithIcon(String title, String message, int icon) {
    return showDialog(title, message, null, null, null, 0, true, icon);
  }

  public static final AlertDialog showMessageWithListeners(String title, String message
          , DialogClickHandler okAct, DialogClickHandler cancelAct, int icon) {
    // buttons 1 gives OK and Cancel, wired to okAct and cancelAct.
    return showDialog(title, message, okAct, cancelAct, null, 1, true, icon);
  }

  public static final AlertDialog showMessageWithListenersAndIcon(String title, String message
          , DialogClickHandler okAct, DialogClickHandler cancelAct, int buttons, int icon) {
    return showDialog(title, message, okAct, cancelAct, null, buttons, true, icon);
  }

  /**
   * Same as buildDialog, using the shared static context.
   */
  public static final AlertDialog showDialog(String title, String message
          , DialogClickHandler okAct, DialogClickHandler cancelAct, DialogClickHandler neutralAct
          , int buttons, boolean cancelable, int icon) {

    return buildDialog(title, message, okAct, cancelAct, neutralAct, buttons, cancelable, context, icon);
  }

  /**
   * buttons selects the labels: 0 gives Close, 1 gives OK/Cancel, 2 gives Yes/No, and 3 gives
   * Yes/Cancel/No. In case 3, No is the neutral button, so neutralAct handles No and cancelAct
   * handles Cancel. Any other value matches no case and the dialog gets no buttons.
   */
  public static final AlertDialog buildDialog(String title, String message
          , DialogClickHandler okAct, DialogClickHandler cancelAct, DialogClickHandler neutralAct
          , int buttons, boolean cancelable, Context context, int icon) {

    int posRes, negRes, neutRes;
    // Zero means no button. Resource ids are positive, so the checks below add only the buttons
    // the switch chose.
    negRes = neutRes = posRes = 0;
    switch (buttons) {
      case 0 : { // Close button only
        posRes = R.string.close;
        break;
      }
      case 1 : { // OK and Cancel
        posRes = R.string.ok;
        negRes = R.string.canc;
        break;
      }
      case 2 : { // Yes and No
        posRes = R.string.yes;
        negRes = R.string.no;
        break;
      }
      case 3 : { // Yes, No, Cancel
        posRes = R.string.yes;
        negRes = R.string.canc;
        neutRes = R.string.no;
        break;
      }
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Icon precedence is the explicit icon, then defaultIcon, then the launcher icon, with -1
    // meaning not given at each level.
    builder.setIcon((icon != -1) ? icon : ((defaultIcon != -1) ? defaultIcon : R.drawable.ic_launcher));
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(cancelable);
    if (posRes > 0) {
      // A missing handler is replaced by a plain DialogClickHandler, so the button still appears;
      // clicking an AlertDialog button dismisses it in any case.
      builder.setPositiveButton(posRes, (okAct != null) ? okAct : new DialogClickHandler());
    }
    if (negRes > 0) {
      builder.setNegativeButton(negRes, (cancelAct != null) ? cancelAct : new DialogClickHandler());
    }
    if (neutRes > 0) {
      builder.setNeutralButton(neutRes, (neutralAct != null) ? neutralAct : new DialogClickHandler());
    }

    final AlertDialog dialog = builder.create();
    dialog.show();

    Utils.tintTitleDivider(dialog);

    return dialog;
  }

  /**
   * Prefills the field when message is non-null. OK and the neutral button carry no listener of
   * their own. Instead, the dialog, the field and the callback go to DialogShowListener, which
   * runs once the dialog is shown.
   */
  public static final AlertDialog showInputMessage(final String title, final String message, final InputCallback action) {
    final View layout = inflateLayout(R.layout.dlg_input_msg);

    final EditText msgLbl = (EditText) layout.findViewById(R.id.msg_content);
    if (message != null) {
      msgLbl.setText(message);
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setIcon((defaultIcon != -1) ? defaultIcon : R.drawable.ic_launcher);
    builder.setTitle(title);
    builder.setView(layout);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ok, null);
    builder.setNeutralButton(R.string.clean, null);

    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener(new DialogShowListener(dialog, msgLbl, action));
    dialog.show();

    Utils.tintTitleDivider(dialog);

    return dialog;
  }

  /**
   * Prefills the field when text is non-null. A null desc hides the description with GONE, so it
   * takes no space. err is handed, with the field and the callback, to InputDialogShowListener
   * when the dialog shows.
   */
  public static final AlertDialog showInputText(String title, String text, String desc
          , String err, InputCallback action) {
    final View layout = inflateLayout(R.layout.dlg_input_text);

    final EditText msgLbl = (EditText) layout.findViewById(R.id.text_content);
    if (text != null) {
      msgLbl.setText(text);
    }

    final TextView descLbl = (TextView) layout.findViewById(R.id.desc_content);
    if (desc != null) {
      descLbl.setText(desc);
    } else {
      descLbl.setVisibility(View.GONE);
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setIcon((defaultIcon != -1) ? defaultIcon : R.drawable.ic_launcher);
    builder.setTitle(title);
    builder.setView(layout);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ok, null);
    builder.setNegativeButton(R.string.canc, null);

    final AlertDialog dialog = builder.create();
    dialog.setOnShowListener(new InputDialogShowListener(dialog, msgLbl, err, action));
    dialog.show();

    Utils.tintTitleDivider(dialog);

    return dialog;
  }

  public static final AlertDialog showItems(String title, String[] items, DialogClickHandler action) {
    return showItemsWithIcon(title, items, action, -1);
  }

  /**
   * Only wraps showListDialog; an icon of -1 follows the usual default chain.
   */
  public static final AlertDialog showItemsWithIcon(String title, String[] items
          , DialogClickHandler action, int icon) {
    return showListDialog(items, action, title, icon);
  }

  public static AlertDialog showItemList(final String[] items, final DialogInterface.OnClickListener act, final String title, final int icon) {
    return showListDialog(items, act, title, icon);
  }

  /**
   * Inflates with the application instance and no parent, so the root view's layout parameters are
   * not resolved against any container.
   */
  public static final View inflateLayout(int res) {
    return LayoutInflater.from(CTApp.getInstance()).inflate(res, null);
  }

  /**
   * Returns the text field rather than the dialog, so callers can prefill or read it. When
   * actionCancel is given, one TextInputCancelAction serves both the Cancel button and back or
   * outside cancelling through DialogCancelListener.
   */
  public static final EditText createTextInput(String title, InputCallback actionOk, InputCallback actionCancel
          , Context context, int icon) {
    final View layout = inflateLayout(R.layout.alert_text);

    final EditText textBox = (EditText) layout.findViewById(R.id.alertEditTxt);

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);

    final DialogClickHandler cancelAction = (actionCancel != null)
	    ? new TextInputCancelAction(actionCancel, textBox)
	    : new DialogClickHandler();

    builder.setIcon((icon != -1) ? icon : ((defaultIcon != -1) ? defaultIcon : R.drawable.ic_launcher));
    builder.setTitle(title);
    builder.setView(layout);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ok,
            (actionOk != null) ? new TextInputOkAction(actionOk, textBox) : new DialogClickHandler());
    builder.setNegativeButton(R.string.canc, cancelAction);
    if (actionCancel != null) {
	    builder.setOnCancelListener(new DialogCancelListener(cancelAction));
    }

    final AlertDialog dialog = builder.create();
    dialog.show();

    Utils.tintTitleDivider(dialog);

    return textBox;
  }

  public static final EditText showTextInput(String title, String caption, InputCallback actionOk, InputCallback actionCancel) {
    return showTextInputIn(title, caption, actionOk, actionCancel, context);
  }

  /**
   * A non-null caption prefills the field after the dialog is already on screen.
   */
  public static final EditText showTextInputIn(String title, String caption, InputCallback actionOk, InputCallback actionCancel
          , Context context) {

    final EditText textBox = createTextInput(title, actionOk, actionCancel, context, -1);
    if (caption != null) {
      textBox.setText(caption);
    }

    return textBox;
  }

  /**
   * Shows a volume slider from 0 to the stream's maximum, with a checkbox that enables it. OK
   * hands the key, checkbox, slider and preference to SeekBarPrefSaveListener for saving.
   */
  public static void showVolumeDialog(final Preference pref, final String key, final int stream
          , final String title, final int icon) {

    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View layout = inflater.inflate(R.layout.dlg_vol, null, false);

    final TextView trackVolLabel = (TextView) layout.findViewById(R.id.trackVol);
    final TextView maxVolLabel = (TextView) layout.findViewById(R.id.maxVol);
    final TextView minVolLabel = (TextView) layout.findViewById(R.id.minVol);

    final SeekBar volumeBar = (SeekBar) layout.findViewById(R.id.volBar);
    final int maxVolume = CTApp.getAudioManager().getStreamMaxVolume(stream);

    volumeBar.setMax(maxVolume);

    maxVolLabel.setText(new StringBuilder().append(maxVolume).toString());
    minVolLabel.setText("0");

    // -1 is the no-stored-value default. A stored 4 presets the slider to 4 and starts it enabled.
    // With nothing stored, the stream's current volume is shown and the slider starts disabled.
    final int prevVal = CTApp.getInt(key, -1);
    if (prevVal >= 0) {
      trackVolLabel.setText(new StringBuilder().append(prevVal).toString());
      volumeBar.setProgress(prevVal);
    } else {
      final int currentVol = CTApp.getAudioManager().getStreamVolume(stream);
      trackVolLabel.setText(new StringBuilder().append(currentVol).toString());
      volumeBar.setProgress(currentVol);
    }
    volumeBar.setOnSeekBarChangeListener(new SeekBarLabelListener(trackVolLabel));

    final boolean enabled = prevVal != -1;

    final CheckBox prefVolEnable = (CheckBox) layout.findViewById(R.id.vol_enable);
    prefVolEnable.setChecked(enabled);
    volumeBar.setEnabled(enabled);
    prefVolEnable.setOnCheckedChangeListener(new SeekBarToggleListener(volumeBar));

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setIcon(icon);
    builder.setTitle(title);
    builder.setView(layout);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.ok, new SeekBarPrefSaveListener(key, prefVolEnable, volumeBar, pref));
    builder.setNegativeButton(R.string.canc, new NoOpDialogListener());

    final AlertDialog dialog = builder.create();
    dialog.show();

    Utils.tintTitleDivider(dialog);
  }

  /**
   * An empty title falls back to the app name. Tapping an item passes its index to the action.
   * Cancel has no listener and only closes the list.
   */
  private static final AlertDialog showListDialog(final String[] items, final DialogInterface.OnClickListener action
        , final String title, int icon) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    if (!StringUtils.isEmpty(title)) {
	    builder.setTitle(title);
    } else {
      builder.setTitle(appName);
    }
    builder.setIcon((icon != -1) ? icon : ((defaultIcon != -1) ? defaultIcon : R.drawable.ic_launcher));
    builder.setCancelable(true);
    builder.setNegativeButton(R.string.canc, null);

    builder.create();
    builder.setItems(items, action);
    final AlertDialog alert = builder.create();
    alert.show();

    Utils.tintTitleDivider(alert);

    return alert;
  }

}

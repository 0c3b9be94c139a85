/*
 * Builds the app's three dialogs: a call-control overlay, a full-screen password login and a
 * bottom reminder popup. The two overlays are created on the application context with the
 * priority-phone window type so they can appear outside an activity, and they are returned
 * unshown. The login dialog is bound to the caller's context, wired to PasswordWatcher and shown
 * before it is returned. Each method requests no title before setContentView, because window
 * features must be requested before content is set.
 */
package com.lorrovio.calltoolboxpro.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import com.lorrovio.calltoolboxpro.CTApp;
import com.lorrovio.calltoolboxpro.R;
import com.lorrovio.calltoolboxpro.widget.TouchDismissDialog;

public class DialogHelper {

    public static Dialog createCallControlDialog() {
        Dialog dlg = new Dialog(CTApp.getInstance(), R.style.CallControl);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.call_control);
        // Neither the back key nor an outside touch closes the call control, so the caller must
        // dismiss it.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        Window wnd = dlg.getWindow();
        wnd.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wnd.setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
        // Touches outside the overlay pass through to the windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE.
        wnd.setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
        wnd.setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        wnd.clearFlags(LayoutParams.FLAG_DIM_BEHIND);
        wnd.setFormat(PixelFormat.TRANSLUCENT);
        wnd.setGravity(Gravity.RIGHT | Gravity.TOP);
        return dlg;
    }

    public static Dialog createLoginDialog(Context context) {
        Dialog dlg = new Dialog(context, R.style.LoginDlg);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.login);
        // Back and outside touches are ignored, so the dialog closes only when PasswordWatcher
        // dismisses it after a matching password.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        Window wnd = dlg.getWindow();
        // MATCH_PARENT both ways, so the login covers the whole screen.
        wnd.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        wnd.setGravity(Gravity.CENTER);

        final EditText editText = (EditText)dlg.findViewById(R.id.pwdEdit);
        String pwdStored = CTApp.getPrefString("password");
        String errmsg = CTApp.getStringRes(R.string.secure_login_wrong_pwd);
        PasswordWatcher watcher = new PasswordWatcher(pwdStored, editText, dlg, errmsg);
        editText.addTextChangedListener(watcher);
        editText.requestFocus();

        wnd.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dlg.show();
        return dlg;
    }

    public static TouchDismissDialog createReminderDialog() {
        TouchDismissDialog dlg = new TouchDismissDialog(CTApp.getInstance(), R.style.CallControl);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.reminder_popup);
        // Unlike the call control, this popup can be cancelled, and TouchDismissDialog also
        // dismisses it on ACTION_OUTSIDE, which the watch-outside flag below enables.
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        Window wnd = dlg.getWindow();
        wnd.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wnd.setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
        wnd.setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL);
        wnd.setFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        wnd.clearFlags(LayoutParams.FLAG_DIM_BEHIND);
        wnd.setFormat(PixelFormat.TRANSLUCENT);
        wnd.setGravity(Gravity.BOTTOM);
        return dlg;
    }

}

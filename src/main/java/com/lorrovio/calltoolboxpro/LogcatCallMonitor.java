/*
 * Reads the radio log buffer through a logcat child process and reacts to call states reported in
 * GET_CURRENT_CALLS lines. An ALERT state can trigger a vibration, and an ACTIVE state notifies
 * the CallMonitor and ends the watch. Lines whose timestamp is earlier than the start of run() are
 * ignored, so states already in the buffer do not count. The loop stops at end of stream, when
 * finished is set, after 120000 ms, or at the first ACTIVE, and the reader and process are then
 * released.
 */
package com.lorrovio.calltoolboxpro;

import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.tools.Vibration;
import com.lorrovio.calltoolboxpro.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LogcatCallMonitor extends ScheduledTask {
    /**
     * Set by other code to stop the loop; it is read once per log line, so it takes effect only
     * when the next line arrives.
     */
    public boolean finished;
    private final int timeoutMillis;

    public LogcatCallMonitor() {
        timeoutMillis = 120000;
    }

    // Watches the radio log for call state changes and vibrates when the call connects or is answered
    @Override
    public void run() {
        boolean alertSeen;
        boolean activeSeen;
        this.finished = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        // Logcat timestamps have no year, so the current year is
        // prefixed before parsing.
        String datePrefix = calendar.get(Calendar.YEAR) + "-";
        long startedAt = Utils.currentTimeMillis();
        BufferedReader reader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("logcat -v time -b radio");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // alertFound and activeFound carry the states from one line to the next; alertSeen and
            // activeSeen hold their values after the current line.
            boolean alertFound = false;
            boolean activeFound = false;
            while (true) {
                String line = reader.readLine();
                if (line != null && !this.finished) {
                    // The 120000 ms limit is also checked only as each line is read.
                    if (Utils.currentTimeMillis() - startedAt <= ((long) this.timeoutMillis)) {
                        if (line.contains("GET_CURRENT_CALLS")) {
                            if (line.contains("ALERT")) {
                                alertSeen = true;
                            } else {
                                alertSeen = alertFound;
                            }
                            if (line.contains("ACTIVE")) {
                                activeSeen = true;
                            } else {
                                activeSeen = activeFound;
                            }
                        } else {
                            alertSeen = alertFound;
                            activeSeen = activeFound;
                        }
                        if (alertSeen || activeSeen) {
                            try {
                                // Log lines start with the "MM-dd HH:mm:ss" timestamp
                                calendar.setTimeInMillis(dateFormat.parse(datePrefix + line.substring(0, 14)).getTime());
                                // Older lines, such as those already in the buffer when logcat
                                // started, clear both flags.
                                if (calendar.getTimeInMillis() < startedAt) {
                                    alertFound = false;
                                    activeFound = false;
                                    continue;
                                } else if (alertSeen && CTApp.getBoolean("vibrator") && CTApp.getBoolean("vibrator_conn")) {
                                    Vibration.vibrate();
                                    alertFound = false;
                                    // alertFound is cleared after vibrating, so a repeated ALERT
                                    // line vibrates again but plain lines do not.
                                    activeFound = activeSeen;
                                    continue;
                                } else if (activeSeen) {
                                    if (CallMonitor.isInstanceCreated()) {
                                        CallMonitor.getInstance().onRecordingStarted();
                                    }
                                    if (CTApp.getBoolean("vibrator") && CTApp.getBoolean("vibrator_answered")) {
                                        Vibration.vibrate();
                                        break;
                                    }
                                    break;
                                }
                            } catch (Exception e) {
                                AppLog.logException(e.getMessage(), e);
                            }
                        }
                        alertFound = alertSeen;
                        activeFound = activeSeen;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (Exception e2) {
            AppLog.logException(e2.getMessage(), e2);
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e3) {
            }
        }
        // Destroying the process stops logcat, which would otherwise keep streaming after run()
        // returns.
        if (process != null) {
            try {
                process.destroy();
            } catch (Exception e4) {
            }
        }
    }
}

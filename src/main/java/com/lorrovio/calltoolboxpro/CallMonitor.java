/*
 * Runs one phone call from start to finish. It listens for call-state changes and for proximity
 * and accelerometer readings, and turns them into actions: answering, silencing, rejecting or
 * ending the call, switching the speakerphone and call volume, toggling Bluetooth, starting
 * recording and showing gesture reminders. startSession must run first: it publishes the object as
 * the static instance, reads the preferences and resets the per-call flags, leaving outgoingCall
 * true until a ringing state shows the call is incoming. onCallStateChanged then drives
 * onCallRinging, onCallAnswered and onCallEnded, and the sensor callbacks act only on the flags
 * those steps set (ringing, answered, ended, recorderReady). Ringer, vibrate and volume values
 * changed during the call are saved once, in fields that hold -1 until then, and restored in
 * onCallEnded, which also unregisters everything and clears the instance.
 */
package com.lorrovio.calltoolboxpro;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lorrovio.calltoolboxpro.receiver.ImportantCallAlarmReceiver;
import com.lorrovio.calltoolboxpro.receiver.OutgoingCallReceiver;
import com.lorrovio.calltoolboxpro.receiver.PhoneStateReceiver;
import com.lorrovio.calltoolboxpro.tools.Announcer;
import com.lorrovio.calltoolboxpro.tools.AppLog;
import com.lorrovio.calltoolboxpro.tools.Notifications;
import com.lorrovio.calltoolboxpro.tools.PhoneControl;
import com.lorrovio.calltoolboxpro.tools.ScheduledTask;
import com.lorrovio.calltoolboxpro.tools.Vibration;
import com.lorrovio.calltoolboxpro.utils.AlarmScheduler;
import com.lorrovio.calltoolboxpro.utils.ContactFilter;
import com.lorrovio.calltoolboxpro.utils.ContactUtils;
import com.lorrovio.calltoolboxpro.utils.DialogHelper;
import com.lorrovio.calltoolboxpro.utils.ShakeDetector;
import com.lorrovio.calltoolboxpro.utils.StringUtils;
import com.lorrovio.calltoolboxpro.utils.Utils;

/**
 * Serves as both the telephony listener and the sensor listener for one call. A single object
 * receives the call-state changes and the proximity and accelerometer events, so all handlers
 * share the flags and timers below without extra locking beyond the synchronized methods.
 */
public class CallMonitor extends PhoneStateListener implements SensorEventListener {
  /**
   * Set true by startSession and cleared by onCallRinging, so it stays true only for calls that
   * never rang. onCallEnded resets it to false.
   */
  private static boolean outgoingCall;
  /**
   * Static so other classes can read it. Gesture endings, the proximity wake lock and the off-ear
   * end all require it. For an outgoing call watched by LogcatCallMonitor it stays false until
   * onRecordingStarted runs.
   */
  public static boolean recorderReady;
  public static String recordedName;
  public static String callerLabel;
  /**
   * Holds the object of the call in progress. startSession sets it and onCallEnded clears it, so
   * isInstanceCreated reports whether a call is being handled.
   */
  private static CallMonitor instance;
  /**
   * Each id is taken once per class load from ScheduledTask.nextTaskId, so scheduleWithId and
   * cancelScheduled on the same id address the same pending task across calls.
   */
  private static final int answerTaskId = ScheduledTask.nextTaskId();
  private static final int offEarEndTaskId = ScheduledTask.nextTaskId();
  private static final int rejectTaskId = ScheduledTask.nextTaskId();
  private static final int speakerTaskId = ScheduledTask.nextTaskId();

  boolean autoAnswerArmed;
  boolean autoSpeaker;
  private boolean autoSpeakerArmed;
  boolean speakerPending;
  /**
   * Holds -1 until the first change to the voice-call stream saves the original level. onCallEnded
   * writes it back only when it is 0 or more.
   */
  private int savedVoiceVolume;
  private int savedRingVolume;

  String callerNumber;
  /**
   * Set when the proximity sensor reads 0 or less within 300 ms of registration. Once set, it
   * blocks the proximity and on-ear actions until a later reading above 0 clears it.
   */
  private boolean inPocket;
  boolean callEnded;
  boolean answerScheduled;
  /**
   * Stays true while an off-ear end task may still fire. It is cleared only when cancelScheduled
   * confirms the cancel, and endCall refuses to act while it is set.
   */
  boolean offEarEndScheduled;
  /**
   * True while the phone is judged held against the ear by isStableOrientation. The on-ear and
   * off-ear handlers flip it between the two states.
   */
  boolean stableOrientation;

  int screenMode;
  int bluetoothDelay;
  /**
   * Holds -1 from startSession until the first state arrives. onCallStateChanged runs
   * onCallRinging only when this is still -1.
   */
  private int lastCallState;
  /**
   * Both hold -1 until setRingerAndVibrate or silenceRinger first changes the mode. The first
   * saved value wins, so restoreRinger returns to the mode from before the call.
   */
  private int savedRingerMode;
  private int savedVibrateMode;

  final AudioManager audioManager = CTApp.getAudioManager();
  BluetoothAdapter bluetoothAdapter = CTApp.getBluetoothAdapter();
  private final BroadcastReceiver headsetReceiver = new WiredHeadsetReceiver(this);
  BroadcastReceiver screenReceiver;
  /**
   * Set when the phone lies face down within 200 ms of callStartTime. It keeps flip and proximity
   * gestures from firing until the phone is turned back up.
   */
  private boolean flipPending;
  private boolean headsetPlugged;
  private boolean headsetRegistered;
  private boolean recorderEnabled;
  boolean recorderAuto;
  boolean bluetoothToggled;
  private boolean autoAnswerEnabled;
  private boolean autoBluetooth;
  private boolean shakeAnswer;
  private boolean shakeReject;
  private boolean shakeSilence;
  private boolean proximAnswer;
  private boolean proximReject;
  private boolean proximSilence;
  private boolean flipAnswer;
  private boolean flipReject;
  private boolean flipSilence;
  boolean onEarAnswer;
  private boolean offEarEnd;
  private boolean endShake;
  private boolean endProximClose;
  private boolean endFlip;
  private boolean proximRegistered;
  private boolean shakeRegistered;
  private boolean smartAnswerOn;
  private boolean importantCallActive;

  /**
   * Orientation angles in degrees from the previous accelerometer sample. isStableOrientation
   * needs the new angles to stay within 10 degrees of these.
   */
  private double lastPitch;
  private double lastRoll;
  /**
   * Times in milliseconds from Utils.currentTimeMillis that handleShakeMotion uses to throttle
   * sampling to 100 ms, expire hits after 500 ms and space accepted shakes 800 ms apart.
   */
  private long lastSampleTime;
  private long shakeWindowStart;
  private long lastShakeTime;
  long callStartTime;
  private long proximityRegisteredAt;
  private int shakeHits;
  private float lastX;
  private float lastY;
  private float lastZ;
  private float accelX;
  private float accelY;
  private float accelZ;
  /**
   * Previous proximity reading, or -1 before a second reading arrives. handleOffEarEvent needs it
   * below proximityMaxRange, so the sensor must have read near just before reading far.
   */
  private float previousProximity;

  boolean headsetPresent;

  Handler handler;

  private Sensor proximitySensor;
  private Sensor accelSensor;
  private ShakeDetector shakeDetector;
  private ScheduledTask rejectTask;
  private ScheduledTask answerTask;
  private ScheduledTask speakerTask;
  private ScheduledTask speakerFallbackTask;
  private ScheduledTask offEarEndTask;
  private Runnable reminderRunnable;
  private LogcatCallMonitor logcatMonitor;
  private Toast reminderToast;
  private Dialog dialog;
  private String reminderText;

  /**
   * The sensor maximum range capped at 5. Readings below it count as near in isNear.
   */
  private float proximityMaxRange;
  /**
   * Latest proximity reading, or -1 when none has arrived since the call began ringing.
   */
  private float proximityValue;
  boolean answered;
  private boolean showReminder;
  boolean ringing;
  boolean ended;
  /**
   * True when smart answer is disabled in the preferences. scheduleAutoAnswer from gestures,
   * silenceRinger, rejectCall, endCall and the off-ear end all refuse to act while it is set.
   */
  boolean smartAnswerOff;
  private boolean announcerEnabled;
  private boolean announceOnFlip;
  private boolean gestureToggleShown;
  private boolean speakerControl;
  /**
   * Set when the caller did not match the important-call filter but repeat calls may be accepted.
   * onCallEnded then records or updates the call for the repeat-call check.
   */
  private boolean repeatCallPending;
  private boolean flipping;
  private int speakerDelay;
  private int speakerVolume;
  int headsetVolume;
  Announcer announcer;

  /**
   * Unregisters only when registerHeadsetReceiver ran. The flag is cleared first, so repeated
   * calls do nothing, and an exception from the platform is swallowed.
   */
  private void unregisterHeadsetReceiver() {
    if (headsetRegistered) {
      headsetRegistered = false;
      try {
        CTApp.getInstance().unregisterReceiver(headsetReceiver);
      } catch (Exception ignored) {
      }
    }

  }

  /**
   * Adds the gesture toggle to the shared call-control dialog. The dialog is created and shown
   * here only if showRecordControl has not already made it. Turning the toggle is handled by
   * SmartAnswerToggleListener.
   */
  private void showGestureToggle() {
    if (smartAnswerOn && CTApp.getBoolean("smart_answer_controlbtn")) {
      boolean dialogExisted = dialog != null;
      if (dialog == null) {
        dialog = DialogHelper.createCallControlDialog();
      }

      ToggleButton button = (ToggleButton) dialog.findViewById(R.id.gesBtn);
      button.setVisibility(View.VISIBLE);
      button.setChecked(true);
      button.setOnCheckedChangeListener(new SmartAnswerToggleListener(this));
      gestureToggleShown = true;
      if (!dialogExisted) {
        dialog.show();
      }
    }

  }

  /**
   * Gives onSensorChanged a fresh task when the one made in startSession is missing, for example
   * when autospeaker was off but a speaker flag was armed by smart answer.
   */
  private ScheduledTask createSpeakerFallbackTask() {
    return new SpeakerOffTask(this);
  }

  public static final CallMonitor getInstance() {
    return instance;
  }

  /**
   * Schedules answerTask once per call, and only while the call is ringing and not answered or
   * ended. A gesture request (bySmartAnswer) is also refused while smartAnswerOff is set. When
   * smart_answer_speaker is on, a gesture answer turns on the speakerphone at once and arms
   * autoSpeakerArmed so a later headset connection turns it off again.
   */
  final synchronized void scheduleAutoAnswer(int delay, boolean notify, boolean bySmartAnswer) {
    if (!answered && !ended && ringing && !answerScheduled) {
      if (!bySmartAnswer || !smartAnswerOff) {
        answerTask.scheduleWithId(answerTaskId, delay);
        answerScheduled = true;
        if (bySmartAnswer && CTApp.getBoolean("smart_answer_speaker")) {
          setSpeakerphone(true);
          setWakeLock(true);
          autoSpeakerArmed = true;
        }

        if (notify) {
          notifyCallEvent(1);
        }

      }
    }
  }

  /**
   * Acts when the sensor reads near, but not when the phone is on the ear (that case belongs to
   * the on-ear answer), still face down from the start, or in a pocket. While ringing, one action
   * is chosen in the order answer, silence, reject. After answering, a close reading ends the call
   * when endProximClose is set.
   */
  private void handleProximityEvent(Sensor sensor) {
    if (isNear() && !stableOrientation && !flipPending && !inPocket) {
      if (ringing) {
        if (proximAnswer) {
          scheduleAutoAnswer(200, true, true);
        } else if (proximSilence) {
          silenceRinger();
        } else if (proximReject) {
          scheduleReject(500);
        }
      } else if (answered && endProximClose) {
        endCall();
      }
    }

  }

  /**
   * Fires once each time the orientation becomes stable at the ear. Before answering it can
   * trigger the on-ear answer with no delay. After answering it cancels a pending off-ear end, so
   * putting the phone back to the ear in time keeps the call alive.
   */
  private void handleOnEarEvent(SensorEvent event) {
    if (!stableOrientation && isStableOrientation(event) && !inPocket) {
      stableOrientation = true;
      if (!answered) {
        if (onEarAnswer) {
          scheduleAutoAnswer(0, true, true);
        }
      } else if (offEarEndScheduled) {
        cancelOffEarEnd();
      }

      if (PhoneControl.getWakeUpWakeLock().isHeld()) {
        PhoneControl.getWakeUpWakeLock().release();
      }
    }

  }

  /**
   * Called with connected true when a headset appears and false when it goes away. During an
   * answered call it sets the call volume for the new route. With autospeaker it turns the
   * speakerphone off on connect, and on disconnect it schedules the speaker task after
   * speakerDelay, holding the proximity wake lock meanwhile.
   */
  void handleAudioRouteChange(boolean connected, int volume) {
    if (recorderReady && answered && (screenMode == 1 || screenMode == 3)) {
      if (connected) {
        if (!PhoneControl.getProximityWakeLock().isHeld()) {
          PhoneControl.getProximityWakeLock().acquire();
        }
      } else if (PhoneControl.getProximityWakeLock().isHeld()) {
        PhoneControl.getProximityWakeLock().release();
      }
    }

    if (answered) {
      adjustStreamVolume(connected, volume);
      if (autoSpeaker) {
        if (connected) {
          setSpeakerphone(false);
        } else {
          speakerTask.scheduleWithId(speakerTaskId, speakerDelay);
          setWakeLock(true);
        }
      } else if ((autoSpeakerArmed || speakerPending) && connected) {
        setSpeakerphone(false);
      }
    }

  }

  /**
   * Registers this listener for proximity and/or accelerometer events at the UI rate. A failed
   * registration is followed by an unregister of the same sensor, and its Registered flag stays
   * false so buildReminderText and the gesture handlers ignore that sensor. The gesture toggle is
   * shown only when at least one sensor registered.
   */
  private void registerSensors(boolean useProximity, boolean useAccelerometer) {
    proximitySensor = CTApp.getProximitySensor();
    accelSensor = CTApp.getAccelerometer();
    boolean registered = false;
    if (useProximity && proximitySensor != null) {
      // The cap keeps sensors with a large range usable. For example, a maximum of 8 gives 5, so a
      // reading of 3 still counts as near.
      proximityMaxRange = Math.min(5.0F, proximitySensor.getMaximumRange());
      proximRegistered = CTApp.getSensorManager().registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI);
      if (!proximRegistered) {
        try {
          CTApp.getSensorManager().unregisterListener(this, proximitySensor);
        } catch (Exception ignored) {
        }
      } else {
        // Starts the 300 ms window in which a reading of 0 or less marks the phone as starting in
        // a pocket.
        proximityRegisteredAt = Utils.currentTimeMillis();
        registered = true;
      }
    }

    if (useAccelerometer && accelSensor != null) {
      shakeRegistered = CTApp.getSensorManager().registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_UI);
      if (!shakeRegistered) {
        try {
          CTApp.getSensorManager().unregisterListener(this, accelSensor);
        } catch (Exception ignored) {
        }
      } else {
        shakeDetector = ShakeDetector.getInstance();
        registered = true;
      }
    }

    if (registered) {
      showGestureToggle();
    }

  }

  /**
   * Applies a ringer mode, a ring volume and a vibrate setting, saving each original only the
   * first time it changes, so restoreRinger and onCallEnded bring back the pre-call values. With
   * maxVolume, the ring stream goes to its maximum. The return value is true when the ringer mode
   * or the vibrate setting differed and was changed.
   */
  private boolean setRingerAndVibrate(int ringerMode, int vibrateSetting, int currentRingerMode,
                                      int currentVibrateSetting, boolean maxVolume) {
    boolean changed = false;
    if (currentRingerMode != ringerMode) {
      audioManager.setRingerMode(ringerMode);
      if (savedRingerMode == -1) {
        savedRingerMode = currentRingerMode;
      }

      changed = true;
    }

    if (maxVolume) {
      if (savedRingVolume < 0) {
        savedRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
      }

      audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
    }

    if (currentVibrateSetting != vibrateSetting) {
      audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrateSetting);
      if (savedVibrateMode == -1) {
        savedVibrateMode = currentVibrateSetting;
      }
      changed = true;
    }

    return changed;
  }

  /**
   * Converts two accelerometer axes to an angle in degrees. For example, axis 1 with accelX 0 and
   * accelY 9.8 gives atan2 0, so 0 degrees. Axis 3 uses the absolute X value, so tilting left or
   * right gives the same roll. Any other axis returns 180 divided by pi, about 57.3.
   */
  private double computeAngle(int axis) {
    double angle = 180.0D;
    switch (axis) {
      case 1:
        angle = 180.0D * Math.atan2(this.accelX, this.accelY);
        break;
      case 2:
        angle = 180.0D * Math.atan2(this.accelZ, this.accelY);
        break;
      case 3:
        angle = 180.0D * Math.atan2(this.accelZ, (double) Math.abs(this.accelX));
    }

    return angle / Math.PI;
  }

  /**
   * Detects the phone leaving the ear. The current reading must be far but above 0, and the
   * previous one near. When offEarEnd is set, the end is scheduled after smart_answer_e_delay
   * seconds: the default 3 gives 3000 ms, which handleOnEarEvent can still cancel.
   */
  private void handleOffEarEvent(SensorEvent event) {
    if (stableOrientation && !isNear() && proximityValue > 0.0F
        && previousProximity < proximityMaxRange) {
      stableOrientation = false;
      if (offEarEnd) {
        int delay = CTApp.getInt("smart_answer_e_delay", 3) * 1000;
        scheduleOffEarEnd(delay);
      }
    }

  }

  /**
   * A negative volume means no volume is configured for the route, so nothing changes. On
   * disconnect, the call volume goes back to savedVoiceVolume, and nothing happens if that was
   * never saved. For example, with headset volume 5 and a current level of 3: connecting saves 3
   * and sets 5, and disconnecting sets 3 again.
   */
  private void adjustStreamVolume(boolean connected, int volume) {
    if (volume >= 0) {
      if (!connected) {
        volume = savedVoiceVolume;
      } else if (savedVoiceVolume < 0) {
        savedVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
      }

      if (volume >= 0) {
        setCallVolume(volume);
      }

    }
  }

  public static final boolean isInstanceCreated() {
    return instance != null;
  }

  /**
   * Schedules the off-ear end at most once at a time. Smart answer must be on, and the call must
   * be answered, still live and past the recorderReady point.
   */
  private synchronized void scheduleOffEarEnd(int delay) {
    if (!ended && answered && recorderReady
        && !offEarEndScheduled && !smartAnswerOff) {
      offEarEndTask.scheduleWithId(offEarEndTaskId, delay);
      offEarEndScheduled = true;
    }

  }

  /**
   * Stores the latest sample and treats the phone as face down when minus Z, less 5, exceeds both
   * other axes. For example, Z -9.8 with X and Y at 1 gives 4.8, which is greater than 1. Each
   * face-down turn fires at most once, because flipping stays set until the phone is turned back
   * up.
   */
  private void handleFlipEvent(SensorEvent event) {
    this.accelX = event.values[0];
    this.accelY = event.values[1];
    this.accelZ = event.values[2];
    // screen facing down
    if (-accelZ - 5.0F > Math.abs(this.accelX)
        && -accelZ - 5.0F > Math.abs(this.accelY)) {
      if (!flipPending) {
        // A phone already face down within 200 ms of the ringing start only sets flipPending. The
        // user must turn it up and down again before a flip gesture counts.
        if (Utils.currentTimeMillis() - callStartTime <= 200L) {
          flipPending = true;
        } else {
          flipping = true;
          if (flipSilence) {
            silenceRinger();
          } else {
            // Flipping with announce-on-flip stops and drops the caller-name announcer, whatever
            // the flip action is.
            if (announceOnFlip && announcer != null) {
              announcer.release();
              announcer = null;
            }

            if (flipAnswer) {
              scheduleAutoAnswer(200, true, true);
            } else if (flipReject) {
              rejectCall();
            }
          }

          if (answered && endFlip) {
            endCall();
          }
        }
      }
    } else if (flipping || flipPending) {
      flipPending = false;
      flipping = false;
    }

  }

  public static boolean isOutgoingCall() {
    return outgoingCall;
  }

  /**
   * Builds the reminder text for the current call phase and posts reminderRunnable to the handler
   * only when the text is not empty. Both the handler and the runnable exist only when
   * smartAnswerOn was set in startSession.
   */
  synchronized void postReminder(boolean silenced) {
    if (this.smartAnswerOn && showReminder) {
      reminderText = buildReminderText(silenced);
      if (reminderText != null && reminderText.length() > 0) {
        handler.post(reminderRunnable);
      }
    }
  }

  /**
   * Returns HTML lines naming the gestures that answer, silence or reject a ringing call, or that
   * end an answered call, with each gesture list in bold. It returns null when the call is neither
   * ringing nor answered. For example, ringing with proximAnswer and shakeSilence gives the answer
   * line with the close-proximity label, then br, then the silence line with the shaking label.
   */
  private String buildReminderText(boolean silenced) {
    StringBuilder text = new StringBuilder();
    StringBuilder answerActions = new StringBuilder();
    StringBuilder silenceActions = new StringBuilder();
    StringBuilder rejectActions = new StringBuilder();
    if (ringing) {
      // The on-ear answer is listed only when both sensors registered, because the orientation
      // check needs accelerometer angles together with a near proximity reading.
      if (shakeRegistered || proximRegistered) {
        boolean answerEmpty;
        if (shakeRegistered && proximRegistered && onEarAnswer) {
          answerActions.append(CTApp.getStringRes(R.string.smart_answer_on_ear));
          answerEmpty = false;
        } else {
          answerEmpty = true;
        }
        boolean silenceEmpty;
        boolean rejectEmpty;
        if (proximRegistered) {
          if (proximAnswer) {
            if (!answerEmpty) {
              answerActions.append(", ");
            } else {
              answerEmpty = false;
            }
            answerActions.append(CTApp.getStringRes(R.string.smart_answer_close_proxim));
            silenceEmpty = true;
            rejectEmpty = true;
          } else if (proximSilence) {
            silenceActions.append(CTApp.getStringRes(R.string.smart_answer_close_proxim));
            silenceEmpty = false;
            rejectEmpty = true;
          } else if (proximReject) {
            rejectActions.append(CTApp.getStringRes(R.string.smart_answer_close_proxim));
            silenceEmpty = true;
            rejectEmpty = false;
          } else {
            silenceEmpty = true;
            rejectEmpty = true;
          }
        } else {
          silenceEmpty = true;
          rejectEmpty = true;
        }
        // Flip gestures use the accelerometer, so they are listed only when it registered. Each of
        // the three action lists takes at most one shake entry and one flip entry.
        if (shakeRegistered) {
          if (shakeAnswer) {
            if (!answerEmpty) {
              answerActions.append(", ");
            } else {
              answerEmpty = false;
            }
            answerActions.append(CTApp.getStringRes(R.string.shaking));
          } else if (shakeSilence) {
            if (!silenceEmpty) {
              silenceActions.append(", ");
            } else {
              silenceEmpty = false;
            }
            silenceActions.append(CTApp.getStringRes(R.string.shaking));
          } else if (shakeReject) {
            if (!rejectEmpty) {
              rejectActions.append(", ");
            } else {
              rejectEmpty = false;
            }
            rejectActions.append(CTApp.getStringRes(R.string.shaking));
          }
          if (flipAnswer) {
            if (!answerEmpty) {
              answerActions.append(", ");
            }
            answerActions.append(CTApp.getStringRes(R.string.flip));
          } else if (flipSilence) {
            if (!silenceEmpty) {
              silenceActions.append(", ");
            }
            silenceActions.append(CTApp.getStringRes(R.string.flip));
          } else if (flipReject) {
            if (!rejectEmpty) {
              rejectActions.append(", ");
            }
            rejectActions.append(CTApp.getStringRes(R.string.flip));
          }
        }
      }
    } else if (answered && (shakeRegistered || proximRegistered)) {
      // After answering, the end gestures are collected in answerActions and shown by the end
      // reminder below.
      boolean endEmpty;
      if (shakeRegistered && proximRegistered && offEarEnd) {
        answerActions.append(CTApp.getStringRes(R.string.smart_answer_off_ear));
        endEmpty = false;
      } else {
        endEmpty = true;
      }
      if (proximRegistered && endProximClose) {
        if (!endEmpty) {
          answerActions.append(", ");
        } else {
          endEmpty = false;
        }
        answerActions.append(CTApp.getStringRes(R.string.smart_answer_close_proxim));
      }
      if (shakeRegistered) {
        if (endShake) {
          if (!endEmpty) {
            answerActions.append(", ");
          } else {
            endEmpty = false;
          }
          answerActions.append(CTApp.getStringRes(R.string.shaking));
        }
        if (endFlip) {
          if (!endEmpty) {
            answerActions.append(", ");
          }
          answerActions.append(CTApp.getStringRes(R.string.flip));
        }
      }
    }
    if (ringing) {
      if (answerActions.length() > 0) {
        answerActions.insert(0, "<b>").append("</b>");
        text.append(CTApp.getFormattedString(R.string.smart_answer_reminder_answer,
            new Object[]{answerActions.toString()}));
      }
      // A silenced call omits the silence line. The br before the reject line is added only when
      // an earlier line was actually written.
      if (silenceActions.length() > 0 && !silenced) {
        if (answerActions.length() > 0) {
          text.append("<br/>");
        }
        silenceActions.insert(0, "<b>").append("</b>");
        text.append(CTApp.getFormattedString(R.string.smart_answer_reminder_silence,
            new Object[]{silenceActions.toString()}));
      }
      if (rejectActions.length() > 0) {
        if (answerActions.length() > 0 || silenceActions.length() > 0 && !silenced) {
          text.append("<br/>");
        }
        rejectActions.insert(0, "<b>").append("</b>");
        text.append(CTApp.getFormattedString(R.string.smart_answer_reminder_reject,
            new Object[]{rejectActions.toString()}));
      }
    } else {
      // Reached when the call is neither ringing nor answered, for example after it ended, so
      // there is nothing to remind about.
      if (!answered) {
        return null;
      }
      if (answerActions.length() > 0) {
        answerActions.insert(0, "<b>").append("</b>");
        text.append(CTApp.getFormattedString(R.string.smart_answer_reminder_end,
            new Object[]{answerActions.toString()}));
      }
    }
    return text.toString();
  }

  /**
   * Schedules rejectTask after the delay, while the call still rings and smart answer is on. There
   * is no once-only flag here, and rejectCall guards against ending the call twice.
   */
  private synchronized void scheduleReject(int delay) {
    if (!ended && ringing && !smartAnswerOff) {
      rejectTask.scheduleWithId(rejectTaskId, delay);
    }
  }

  /**
   * Treats the phone as held at the ear when four things hold: the proximity reads near, the
   * absolute pitch is between 10 and 90 degrees, the absolute roll is below 40 degrees, and both
   * angles moved less than 10 degrees since the last sample. A proximity event reuses the last
   * angles, so it can only confirm a pose already seen. The angles are saved for the next
   * comparison even when the check fails.
   */
  private boolean isStableOrientation(SensorEvent event) {
    boolean stable = true;
    double pitch = lastPitch;
    double roll = lastRoll;
    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      accelX = event.values[0];
      accelY = event.values[1];
      accelZ = event.values[2];
      pitch = computeAngle(1);
      if (Math.abs(accelY) > Math.abs(accelX)) {
        roll = computeAngle(2);
      } else {
        roll = computeAngle(3);
      }
    }
    double absPitch;
    if (!isNear() || !((absPitch = Math.abs(pitch)) > 10.0) || !(absPitch < 90.0) || !(Math.abs(roll) < 40.0)
        || !(Math.abs(pitch - lastPitch) < 10.0) || !(Math.abs(roll - lastRoll) < 10.0)) {
      stable = false;
    }
    lastPitch = pitch;
    lastRoll = roll;
    return stable;
  }

  /**
   * Raises the ringer for an important caller according to important_call_mode. Mode 0 gives
   * normal ringing with vibrate on, mode 1 normal ringing with vibrate off, and mode 2 vibrate
   * mode with vibrate-only-silent and no volume boost. Any other mode leaves the ringer untouched.
   * Max ring volume follows important_call_vol except in mode 2.
   */
  private void applyImportantCallMode(int currentRingerMode) {
    int vibrateSetting = AudioManager.VIBRATE_SETTING_ON;
    int ringerMode = AudioManager.RINGER_MODE_NORMAL;
    int currentVibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
    boolean maxVolume = CTApp.getBoolean("important_call_vol");
    switch (CTApp.getPrefInt("important_call_mode")) {
      case 0:
        break;
      case 1:
        vibrateSetting = AudioManager.VIBRATE_SETTING_OFF;
        break;
      case 2:
        maxVolume = false;
        ringerMode = AudioManager.RINGER_MODE_VIBRATE;
        vibrateSetting = AudioManager.VIBRATE_SETTING_ONLY_SILENT;
        break;
      default:
        return;
    }
    setRingerAndVibrate(ringerMode, vibrateSetting, currentRingerMode, currentVibrateSetting, maxVolume);
  }

  /**
   * Counts a shake when three fast movements fall within 500 ms of each other, more than 800 ms
   * after the last accepted shake, and ShakeDetector agrees. While ringing, the action is chosen
   * in the order answer, silence, reject. After answering, a shake can end the call.
   */
  private void handleShakeMotion(SensorEvent event) {
    accelX = event.values[0];
    accelY = event.values[1];
    accelZ = event.values[2];
    boolean shaking = shakeDetector.detectShake(event);
    long now = Utils.currentTimeMillis();
    // More than 500 ms since the last fast movement starts the count over.
    if (now - shakeWindowStart > 500L) {
      shakeHits = 0;
      shakeDetector.reset();
    }
    // Samples closer than 100 ms apart are skipped and do not update the previous values, so the
    // speed is always measured over at least 100 ms.
    if (now - lastSampleTime > 100L) {
      long elapsed = now - lastSampleTime;
      // The change in the sum of the three axes, per millisecond and scaled by 10000, must exceed
      // 800. For example, a change of 12 over 120 ms gives 12 / 120 * 10000 = 1000, which counts
      // as a hit.
      if (Math.abs(accelX + accelY + accelZ - lastX - lastY - lastZ) / elapsed * 10000.0F > 800.0F) {
        if (++shakeHits >= 3 && now - lastShakeTime > 800L && shaking) {
          lastShakeTime = now;
          shakeHits = 0;
          shakeDetector.reset();
          if (ringing) {
            if (shakeAnswer) {
              scheduleAutoAnswer(200, true, true);
            } else if (shakeSilence) {
              silenceRinger();
            } else if (shakeReject) {
              rejectCall();
            }
          } else if (answered && endShake) {
            endCall();
          }
        }
        shakeWindowStart = now;
      }
      lastSampleTime = now;
      lastX = accelX;
      lastY = accelY;
      lastZ = accelZ;
    }
  }

  /**
   * Acquires or releases the proximity wake lock only for an answered call past the recorderReady
   * point and with screenMode 1 or 2. The held check keeps acquire and release balanced.
   */
  synchronized void setWakeLock(boolean acquire) {
    if (recorderReady && answered && (screenMode == 1 || screenMode == 2)) {
      if (acquire) {
        if (!PhoneControl.getProximityWakeLock().isHeld()) {
          PhoneControl.getProximityWakeLock().acquire();
        }
      } else if (PhoneControl.getProximityWakeLock().isHeld()) {
        PhoneControl.getProximityWakeLock().release();
      }
    }

  }

  /**
   * Changes the speakerphone only when the requested state differs from the current one. Turning
   * it on is refused while a headset is connected. With a configured speaker volume, the
   * voice-call level is saved before the speaker is turned on and written back when it is turned
   * off. speakerControl records the last state set here so onCallEnded can turn the speaker off.
   */
  synchronized void setSpeakerphone(boolean on) {
    if (on != this.audioManager.isSpeakerphoneOn()
        && (!on || !this.isHeadsetConnected())) {
      if (on && speakerVolume >= 0 && savedVoiceVolume < 0) {
        savedVoiceVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
      }

      this.audioManager.setSpeakerphoneOn(on);
      speakerControl = on;
      if (speakerVolume >= 0) {
        if (on) {
          setCallVolume(speakerVolume);
        } else if (savedVoiceVolume >= 0) {
          setCallVolume(savedVoiceVolume);
        }
      }

    }
  }

  /**
   * True when the ringer is in vibrate mode or the ringer vibrate setting is vibrate-only-silent.
   */
  private boolean isVibrateMode(int ringerMode) {
    int vibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
    return ringerMode == AudioManager.RINGER_MODE_VIBRATE || vibrateSetting == AudioManager.VIBRATE_SETTING_ONLY_SILENT;
  }

  /**
   * Prepares the per-call tasks and receivers for an incoming call. answerTask is made only when
   * some path can answer the call, and rejectTask only for proximity reject, the only caller of
   * scheduleReject. The screen-off receiver is registered when the announcer is on, or when
   * autospeaker uses a screen mode above 0.
   */
  private void setupListeners() {
    this.autoAnswerEnabled = CTApp.getBoolean("auto_answer");
    if (this.autoAnswerEnabled || this.onEarAnswer || this.shakeAnswer
        || this.proximAnswer || this.flipAnswer) {
      this.answerTask = new AnswerCallTask(this);
    }

    if (this.proximReject) {
      this.rejectTask = new RejectCallTask(this);
    }

    this.repeatCallPending = false;
    this.importantCallActive = false;
    this.gestureToggleShown = false;
    this.announcerEnabled = CTApp.getBoolean("announcer")
        && CTApp.getBoolean("announcer_call");
    if (this.announcerEnabled) {
      this.announceOnFlip = CTApp.getBoolean("announcer_flip");
    } else {
      this.announceOnFlip = false;
    }

    if (this.announcerEnabled || this.autoSpeaker && this.screenMode > 0) {
      this.screenReceiver = new ScreenStateReceiver(this);
      try {
        CTApp.getInstance().registerReceiver(this.screenReceiver,
                new IntentFilter("android.intent.action.SCREEN_OFF"));
      } catch (Exception ignored) {
      }
    }

  }

  /**
   * Shows the notification for a call event: 1 for the answer, 2 for silenced, 3 for an ended
   * call, 4 for rejected. smart_answer_notif defaults to on, and other codes show nothing.
   */
  void notifyCallEvent(int event) {
    if (CTApp.getBooleanOrDefault("smart_answer_notif", true)) {
      switch (event) {
        case 1:
          Notifications
                  .showNotification(CTApp
                          .getStringRes(R.string.smart_answer_call_started));
          break;
        case 2:
          Notifications
                  .showNotification(CTApp
                          .getStringRes(R.string.smart_answer_call_silenced));
          break;
        case 3:
          Notifications
                  .showNotification(CTApp
                          .getStringRes(R.string.smart_answer_call_stopped));
          break;
        case 4:
          Notifications
                  .showNotification(CTApp
                          .getStringRes(R.string.smart_answer_call_rejected));
      }

    }
  }

  /**
   * Does nothing when the adapter is already in the requested state. Enabling stops if enable()
   * returns false. If it throws, the error is logged and the flow continues. BluetoothScoTask runs
   * 200 ms later with the enable time. Disabling is immediate when bluetoothDelay is 0 or less,
   * otherwise it waits bluetoothDelay seconds; for example, 5 gives 5000 ms.
   */
  private synchronized void setBluetoothEnabled(boolean enable) {
    if (enable != this.bluetoothAdapter.isEnabled()) {
      if (enable) {
        try {
          if (!this.bluetoothAdapter.enable()) {
            return;
          }
        } catch (Exception e) {
          AppLog.logException(e.getMessage(), e);
        }

        long enabledAt = Utils.currentTimeMillis();
        (new BluetoothScoTask(this, enabledAt)).scheduleAfter(200);
      } else if (bluetoothDelay <= 0) {
        try {
          this.bluetoothAdapter.disable();
        } catch (Exception ignored) {
        }
      } else {
        (new BluetoothDisableTask(this)).scheduleAfter(this.bluetoothDelay * 1000);
      }
    }

  }

  /**
   * Decides whether to record and which sensors to use. recorder_calltype 0 records every call, 1
   * only incoming and 2 only outgoing. For an outgoing call with log access and a feature that
   * needs the moment of connection, LogcatCallMonitor is started and recorderReady stays false
   * until it reports. Otherwise recorderReady is set at once.
   */
  private void prepareCallAudio() {
    boolean useAccelerometer = false;
    int callType = CTApp.getPrefInt("recorder_calltype");
    this.recorderEnabled = CTApp.getBoolean("recorder")
            && (callType == 0 || callType == 1 && !outgoingCall || callType == 2
            && outgoingCall);
    this.recorderAuto = CTApp.getBoolean("recorder_auto");
    if (outgoingCall
            && CTApp.getBoolean("read_logs_perm")
            && (this.recorderEnabled || this.offEarEnd || this.endShake
            || this.endProximClose || this.endFlip || CTApp.getBoolean("vibrator")
            && (CTApp.getBoolean("vibrator_answered") || CTApp.getBoolean("vibrator_conn")))) {
      this.logcatMonitor = new LogcatCallMonitor();
      this.logcatMonitor.scheduleAfter(0);
    } else {
      recorderReady = true;
    }

    boolean useProximity;
    if (!this.smartAnswerOn && !this.autoSpeaker) {
      useProximity = false;
    } else {
      useProximity = true;
    }

    // The accelerometer is used whenever the proximity sensor is, since the on-ear check needs
    // both, and also for announce-on-flip alone.
    if (useProximity || this.announceOnFlip) {
      useAccelerometer = true;
    }

    if (useProximity || useAccelerometer) {
      this.registerSensors(useProximity, useAccelerometer);
    }

    // The headset receiver is registered on every call, even without sensors, so onHeadsetPlugged
    // can drive volume and auto answer.
    this.registerHeadsetReceiver();
  }

  /**
   * Used for outgoing calls. The recorder filter is checked against the dialled number, and
   * recordedName is taken from the filter cache on a match. Recording starts with a delay only
   * when recorderReady is already true. Otherwise startIfStopped is used.
   */
  private void startRecording() {
    if (recorderEnabled) {
      recorderEnabled = ContactFilter.getInstance().matchesFilter(
              OutgoingCallReceiver.outgoingNumber, "recorder", 2, 0, true);
      if (recorderEnabled) {
        recordedName = ContactFilter.getInstance().getCachedName();
        if (CTApp.getBoolean("recorder_auto")) {
          if (recorderReady) {
            RecordService.startDelayed();
          } else {
            RecordService.startIfStopped();
          }
        } else if (recorderAuto && recorderReady) {
          RecordService.startDelayed();
        } else {
          RecordService.startIfStopped();
        }

      }
    }
  }

  /**
   * Used for incoming calls, when the call starts ringing. The recorder filter is checked against
   * the caller number, and a match starts RecordService if it is stopped.
   */
  private void startPhoneRecording() {
    if (recorderEnabled) {
      recorderEnabled = ContactFilter.getInstance().matchesFilter(
              PhoneStateReceiver.incomingNumber, "recorder", 2, 0, true);
      if (recorderEnabled) {
        recordedName = ContactFilter.getInstance().getCachedName();
        RecordService.startIfStopped();
      }
    }
  }

  /**
   * Runs on the first ringing state of a session. It normalizes the caller number, resets all
   * gesture and sensor state from any earlier call, and applies the important-call ringer
   * override. It then arms auto answer or the announcer, registers the sensors, starts recording
   * and Bluetooth, and finally schedules the answer or posts the gesture reminder.
   */
  private void onCallRinging() {
    setupListeners();
    // Separators are stripped only from numbers that look global, so filter and repeat-call
    // lookups compare digits. Other values are used as received.
    if (PhoneNumberUtils.isGlobalPhoneNumber(PhoneStateReceiver.incomingNumber)) {
      callerNumber = PhoneNumberUtils.stripSeparators(PhoneStateReceiver.incomingNumber);
    } else {
      callerNumber = PhoneStateReceiver.incomingNumber;
    }

    int ringerMode = this.audioManager.getRingerMode();
    this.callStartTime = Utils.currentTimeMillis();
    this.ringing = true;
    recorderReady = true;
    outgoingCall = false;
    this.lastSampleTime = 0L;
    this.shakeWindowStart = 0L;
    this.lastShakeTime = 0L;
    this.shakeHits = 0;
    this.accelZ = 0.0F;
    this.accelY = 0.0F;
    this.accelX = 0.0F;
    this.lastZ = 0.0F;
    this.lastY = 0.0F;
    this.lastX = 0.0F;
    // -1 marks that no proximity reading has arrived yet, so the first reading is not treated as a
    // change from a previous one.
    this.previousProximity = -1.0F;
    this.proximityValue = -1.0F;
    this.lastRoll = 0.0D;
    this.lastPitch = 0.0D;
    this.flipping = false;
    this.stableOrientation = false;
    this.shakeRegistered = false;
    this.proximRegistered = false;
    this.reminderToast = null;
    this.reminderText = null;
    ContactFilter filter = ContactFilter.getInstance();
    boolean ringerNormal = ringerMode == AudioManager.RINGER_MODE_NORMAL;
    // The override applies only when the ringer is not already normal. In vibrate mode it is
    // skipped when important_call_skip is set.
    if (CTApp.getBoolean("important_call")
            && !ringerNormal
            && (!this.isVibrateMode(ringerMode) || !CTApp
            .getBoolean("important_call_skip"))) {
      if (filter.matchesFilter(this.callerNumber, "important_call", 3, 0, false)) {
        this.applyImportantCallMode(ringerMode);
        this.importantCallActive = true;
        callerLabel = filter.getContactName(this.callerNumber);
        if (StringUtils.isBlank(callerLabel)) {
          callerLabel = this.callerNumber;
        }
      } else if (CTApp.getBoolean("important_call_accept_rep")) {
        this.repeatCallPending = true;
        if (Utils.hasRecentRepeatCall(callerNumber)) {
          this.applyImportantCallMode(ringerMode);
        }
      }
    }

    // Auto answer is armed when enabled, when auto_answer_skip is off or the ringer is normal, and
    // when the number matches the auto_answer filter.
    this.autoAnswerArmed = this.autoAnswerEnabled
            && (!CTApp.getBoolean("auto_answer_skip") || ringerNormal)
            && filter.matchesFilter(this.callerNumber, "auto_answer", 1, 0, true);
    int answerDelay;
    // When auto_answer_headset is set, the answer waits for a headset, and onHeadsetPlugged arms
    // it later. The delay preference is in seconds, so the default 2 gives 2000 ms, and -1 means
    // no timed answer.
    if (this.autoAnswerArmed
            && (this.isHeadsetConnected() || !CTApp.getBoolean("auto_answer_headset"))) {
      answerDelay = CTApp.getInt("auto_answer_delay", 2) * 1000;
    } else {
      answerDelay = -1;
    }

    // The caller name is announced only when the call will not be auto answered within 3000 ms.
    // With the default 2000 ms delay there is no announcer.
    if ((answerDelay < 0 || answerDelay > 3000) && this.announcerEnabled && ringerNormal
            && StringUtils.isNotBlank(this.callerNumber)) {
      Object[] announcerInfo = ContactUtils.resolveAnnouncerName(callerNumber);
      if (announcerInfo != null && announcerInfo[0] != null
              && StringUtils.isNotBlank((String) announcerInfo[0])) {
        this.announcer = new Announcer(this.callerNumber, announcerInfo[0].toString(),
                (Boolean) announcerInfo[1]);
      }
    }

    prepareCallAudio();
    startPhoneRecording();
    if (this.autoBluetooth) {
      this.setBluetoothEnabled(true);
    }

    // The speaker task is set 200 ms before the answer, for example at 1800 ms for a 2000 ms
    // delay. It is skipped when a headset is connected.
    if (answerDelay >= 0) {
      if (CTApp.getBoolean("auto_answer_speaker")
              && !this.isHeadsetConnected()) {
        (new AutoAnswerSpeakerTask(this)).scheduleAfter(answerDelay - 200);
      }

      scheduleAutoAnswer(answerDelay, false, false);
    } else {
      // The silence line of the reminder is left out when the ringer is already silent.
      this.postReminder(ringerMode == AudioManager.RINGER_MODE_SILENT);
    }

  }

  /**
   * Runs on the first off-hook state. Outgoing calls prepare sensors, recording and Bluetooth here
   * because they never rang. For incoming calls with automatic recording, RecordService is
   * started. A headset gets the headset volume. Otherwise autospeaker_init can switch to the
   * speaker by proximity at once.
   */
  private void onCallAnswered() {
    this.answered = true;
    if (this.ringing && this.showReminder) {
      this.cancelReminder();
    }

    this.ringing = false;
    if (this.announcer != null) {
      this.announcer.release();
      this.announcer = null;
    }

    if (outgoingCall) {
      prepareCallAudio();
      startRecording();
      if (this.autoBluetooth) {
        setBluetoothEnabled(true);
      }
    } else if (recorderEnabled && recorderAuto) {
      RecordService.start();
    }

    if (recorderReady) {
      postReminder(false);
    }

    if (this.isHeadsetConnected()) {
      this.adjustStreamVolume(true, headsetVolume);
    } else if (this.autoSpeaker
            && CTApp.getBoolean("autospeaker_init")) {
      this.autoSpeakerAnswer();
    }

    // Answering the number set for the important-call alarm clears that alarm, its schedule and
    // notification 3.
    if (StringUtils.isNotBlank(PhoneStateReceiver.incomingNumber)) {
      String alarmNumber = CTApp.getPrefString("important_call_alarm_number");
      if (StringUtils.isNotBlank(alarmNumber)
              && PhoneNumberUtils.compare(PhoneStateReceiver.incomingNumber, alarmNumber)) {
        ImportantCallAlarmReceiver.resetAlarm();
        AlarmScheduler.cancelImportantCallAlarm();
        Notifications.cancelNotification(3);
      }
    }

  }

  /**
   * Runs on the idle state and undoes everything set up for the call, then clears the instance. A
   * missed incoming call can arm the important-call alarm or run the reminder reply. It can also
   * update the repeat-call record when the call rang for at least 20000 ms and the number has
   * calls in the log.
   */
  private void onCallEnded() {
    if (CTApp.getBoolean("vibrator")
            && CTApp.getBoolean("vibrator_end")) {
      Vibration.vibrate();
    }

    if (this.announcer != null) {
      this.announcer.release();
      this.announcer = null;
    }

    if (this.recorderEnabled) {
      RecordService.stopIfRunning();
    }

    // The finished flag tells the running LogcatCallMonitor to stop.
    if (this.logcatMonitor != null) {
      this.logcatMonitor.finished = true;
    }

    this.ringing = false;
    recorderReady = false;
    this.ended = true;
    if (PhoneControl.getProximityWakeLock().isHeld()) {
      PhoneControl.getProximityWakeLock().release();
    }

    if (PhoneControl.getWakeUpWakeLock().isHeld()) {
      PhoneControl.getWakeUpWakeLock().release();
    }

    if (this.showReminder) {
      this.cancelReminder();
    }

    // An answered outgoing call cancels a pending speaker task. An answered incoming call with
    // repeatCallPending updates the repeat-call record. The pending off-ear end is always
    // cancelled.
    if (this.answered) {
      if (outgoingCall) {
        ScheduledTask.cancelScheduled(speakerTaskId);
      } else if (this.repeatCallPending) {
        Utils.updateRepeatCalls(this.callerNumber, this.callStartTime, true);
      }

      ScheduledTask.cancelScheduled(offEarEndTaskId);
    } else if (!outgoingCall) {
      if (importantCallActive && CTApp.getBoolean("important_call_notify")) {
        if (!AlarmScheduler.isImportantCallAlarmSet()) {
          (new ImportantCallAlarmArmTask(this)).runNow();
        }
      } else if (CTApp.getBoolean("reminder")
              && CTApp.getBoolean("reminder_call")) {
        (new ReminderReplyTask(this)).runNow();
      }

      if (this.repeatCallPending
              && PhoneNumberUtils.isGlobalPhoneNumber(this.callerNumber)
              && Utils.currentTimeMillis() - this.callStartTime >= 20000L
              && Utils.countCallsForNumber(callerNumber) > 0) {
        (new RepeatCallUpdateTask(this)).runNow();
      }
    }

    // The speaker is turned off only when setSpeakerphone left it on, and saved volumes are
    // written back only when they were changed, since -1 means unchanged.
    if (this.speakerControl) {
      this.audioManager.setSpeakerphoneOn(false);
    }

    if (this.savedVoiceVolume >= 0) {
      this.setCallVolume(this.savedVoiceVolume);
    }

    if (this.savedRingVolume >= 0) {
      this.audioManager.setStreamVolume(AudioManager.STREAM_RING, this.savedRingVolume, 0);
    }

    this.answered = false;
    // answerTask exists only for calls that rang, so only incoming calls cancel its pending run.
    if (!outgoingCall) {
      ScheduledTask.cancelScheduled(answerTaskId);
    }

    this.unregisterListeners();
    this.unregisterHeadsetReceiver();
    this.restoreRinger();
    ContactFilter.resetInstance();
    MainService.stop();
    if (this.autoBluetooth && this.bluetoothToggled) {
      this.setBluetoothEnabled(false);
    }

    updateReminderDialog(true);
    if (this.shakeDetector != null) {
      this.shakeDetector.releaseInstance();
    }

    // Cleared last, so the flags checked by the steps above still describe the finished call.
    outgoingCall = false;
    instance = null;
    this.dialog = null;
  }

  /**
   * Near means a reading of 0 or more that is below the capped range or below 1, so a sensor whose
   * range is under 1 still reports near. A value of -1 means no reading yet and is never near.
   */
  final boolean isNear() {
    return this.proximityValue >= 0.0F && (this.proximityValue < this.proximityMaxRange || this.proximityValue < 1.0F);
  }

  /**
   * Very close means a reading from 0 up to but not including 1. onSensorChanged uses it to leave
   * speaker mode even when the orientation is not stable.
   */
  private boolean isCloseProximity() {
    return this.proximityValue >= 0.0F && this.proximityValue < 1.0F;
  }

  private synchronized void silenceRinger() {
    if (ringing && !ended && !smartAnswerOff) {
      if (announcer != null) {
        announcer.release();
        announcer = null;
      }

      int ringerMode = audioManager.getRingerMode();
      // Only ringing or vibrating is silenced. The current mode is recorded, unless an earlier
      // change (the important-call override) already saved the original, so restoreRinger brings
      // back the pre-call mode after the call.
      if (ringerMode == AudioManager.RINGER_MODE_NORMAL || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        if (savedRingerMode == -1) {
          savedRingerMode = ringerMode;
        }
        if (showReminder) {
          reminderText = buildReminderText(true);
        }

        notifyCallEvent(2);
      }

    }
  }

  private synchronized void endCall() {
    // callEnded stops a second PhoneControl.endCall once a gesture has already ended the call.
    if (!this.ended && this.answered && recorderReady && !this.callEnded
            && !this.smartAnswerOff) {
      // A pending end-on-off-ear task is cancelled first. If it cannot be cancelled,
      // offEarEndScheduled stays true and this path does not end the call a second time.
      if (this.offEarEndScheduled) {
        this.offEarEndScheduled = !ScheduledTask.cancelScheduled(offEarEndTaskId);
      }

      if (!this.offEarEndScheduled) {
        this.callEnded = PhoneControl.endCall();
        if (this.callEnded) {
          this.notifyCallEvent(3);
        }
      }

    }
  }

  /**
   * Ends a ringing call once. callEnded records the result of PhoneControl.endCall, so a repeated
   * gesture does nothing after a successful reject, and a failed attempt can be retried.
   */
  private synchronized void rejectCall() {
    if (!ended && ringing && !callEnded && !smartAnswerOff) {
      callEnded = PhoneControl.endCall();
      if (callEnded) {
        notifyCallEvent(4);
      }

    }
  }

  /**
   * Cancels the pending off-ear end. The flag stays true if cancelScheduled reports that the task
   * could not be cancelled.
   */
  private synchronized void cancelOffEarEnd() {
    if (!ended && answered && offEarEndScheduled) {
      offEarEndScheduled = !ScheduledTask.cancelScheduled(offEarEndTaskId);
    }

  }

  /**
   * Requires the proximity sensor, since its events later undo the speaker switch. A delay of 0 or
   * less runs the speaker task at once for incoming calls. Outgoing calls always use speakerTaskId
   * with a delay of at least 3000 ms, which speakerDelay then keeps for the rest of the call.
   */
  private void autoSpeakerAnswer() {
    if (proximRegistered) {
      if (speakerDelay <= 0) {
        speakerTask.scheduleAfter(0);
        setWakeLock(true);
        if (!outgoingCall) {
          return;
        }
      }

      if (outgoingCall && speakerDelay < 3000) {
        speakerDelay = 3000;
      }

      speakerTask.scheduleWithId(speakerTaskId, speakerDelay);
      setWakeLock(true);
    }

  }

  /**
   * Values of -1 mean the mode was never changed during the call, so only changed settings are
   * written back.
   */
  private void restoreRinger() {
    if (savedRingerMode >= 0) {
      audioManager.setRingerMode(savedRingerMode);
    }

    if (savedVibrateMode >= 0) {
      audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, savedVibrateMode);
    }

  }

  /**
   * Any headset source counts: the headset flag, the plug state from the wired receiver, or the
   * audio manager reporting wired, A2DP or SCO audio.
   */
  final boolean isHeadsetConnected() {
    return headsetPresent || headsetPlugged
            || audioManager.isWiredHeadsetOn()
            || audioManager.isBluetoothA2dpOn()
            || audioManager.isBluetoothScoOn();
  }

  /**
   * Replaces any visible reminder toast with a new long toast built from the ges_reminder_toast
   * layout. The HTML text from buildReminderText keeps its bold gesture names. Blank text shows
   * nothing.
   */
  final void showReminderToast() {
    if (!StringUtils.isBlank(this.reminderText)) {
      if (this.reminderToast != null) {
        this.reminderToast.cancel();
        this.reminderToast = null;
      }

      View view = ((LayoutInflater) CTApp.getInstance()
              .getSystemService("layout_inflater")).inflate(
              R.layout.ges_reminder_toast, null);
      TextView message = (TextView) view.findViewById(R.id.remindMsg);
      message.setText(Html.fromHtml(this.reminderText));
      this.reminderToast = new Toast(CTApp.getInstance());
      this.reminderToast.setGravity(23, 0, 0);
      this.reminderToast.setDuration(Toast.LENGTH_LONG);
      this.reminderToast.setView(view);
      this.reminderToast.show();
    }
  }

  /**
   * Removes the pending reminder post and hides the toast. The toast field is kept, and
   * showReminderToast cancels it again before making a new one.
   */
  final void cancelReminder() {
    if (this.handler != null) {
      this.handler.removeCallbacks(this.reminderRunnable);
    }

    if (this.reminderToast != null) {
      this.reminderToast.cancel();
    }

  }

  /**
   * Unregisters the sensors only if one registered, and the screen receiver only if it was
   * created. Exceptions from the platform are ignored.
   */
  private void unregisterListeners() {
    if (this.proximRegistered || this.shakeRegistered) {
      try {
        CTApp.getSensorManager().unregisterListener(this);
      } catch (Exception ignored) {
      }
    }

    if (this.screenReceiver != null) {
      try {
        CTApp.getInstance().unregisterReceiver(this.screenReceiver);
      } catch (Exception ignored) {
      }
    }

  }

  private void registerHeadsetReceiver() {
    CTApp.getInstance().registerReceiver(this.headsetReceiver,
            new IntentFilter("android.intent.action.HEADSET_PLUG"));
    headsetRegistered = true;
  }

  /**
   * Saves the current voice-call level once before the first change, so onCallEnded can restore
   * it.
   */
  public void setCallVolume(int volume) {
    if (savedVoiceVolume < 0) {
      savedVoiceVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
  }

  /**
   * Called when the wired headset plug state changes, and ignored while headsetPresent is set.
   * Plugging in during an armed auto answer schedules it: 1000 ms when more than 2000 ms passed
   * since ringing began, otherwise the full configured delay. For example, a plug at 3 s answers
   * about 1 s later.
   */
  public final void onHeadsetPlugged(boolean plugged) {
    this.headsetPlugged = plugged;
    if (!this.headsetPresent) {
      if (plugged && this.autoAnswerArmed && !this.answerScheduled) {
        if (Utils.currentTimeMillis() - this.callStartTime > 2000L) {
          this.scheduleAutoAnswer(1000, false, false);
        } else {
          this.scheduleAutoAnswer(CTApp.getInt("auto_answer_delay", 2) * 1000, false, false);
        }
      }

      this.handleAudioRouteChange(plugged, headsetVolume);
    }

  }

  /**
   * Dismisses the shared dialog when asked, or when it holds only the record control. Otherwise
   * only the record button is hidden, leaving the gesture toggle on screen.
   */
  public synchronized void updateReminderDialog(boolean dismiss) {
    if (dialog != null) {
      if (dismiss || !gestureToggleShown) {
        if (dialog.isShowing()) {
          dialog.dismiss();
        }
      } else {
        ToggleButton button = (ToggleButton) dialog.findViewById(R.id.recBtn);
        button.setVisibility(View.GONE);
      }

    }
  }

  /**
   * Must run before any call state is delivered. It sets the static instance and the -1 sentinels,
   * and reads every preference the call needs. Smart answer actions map preference value 1 to
   * answer, 2 to silence and 3 to reject. With smart answer off, all gesture flags are cleared and
   * smartAnswerOff blocks the gesture paths.
   */
  public void startSession() {
    instance = this;
    outgoingCall = true;
    this.inPocket = false;
    this.offEarEndScheduled = false;
    this.ringing = false;
    this.flipPending = false;
    this.callEnded = false;
    this.answerScheduled = false;
    this.autoSpeakerArmed = false;
    this.speakerPending = false;
    this.headsetRegistered = false;
    this.headsetPlugged = false;
    this.headsetPresent = false;
    this.ended = false;
    this.answered = false;
    // -1 makes the next ringing state the first one, so onCallRinging runs once per session.
    this.lastCallState = -1;
    this.savedVibrateMode = -1;
    this.savedRingerMode = -1;
    this.savedRingVolume = -1;
    this.savedVoiceVolume = -1;
    this.smartAnswerOn = CTApp.getBoolean("smart_answer");
    if (this.smartAnswerOn) {
      this.smartAnswerOff = false;
      // The Handler is created on the thread that calls startSession, and postReminder runs
      // reminderRunnable on it.
      this.handler = new Handler();
      int proximAction = CTApp.getPrefInt("smart_answer_proxim_action");
      int shakeAction = CTApp.getPrefInt("smart_answer_shaking_action");
      int flipAction = CTApp.getPrefInt("smart_answer_flip_action");
      this.proximAnswer = proximAction == 1;
      this.proximSilence = proximAction == 2;
      this.proximReject = proximAction == 3;
      this.shakeAnswer = shakeAction == 1;
      this.shakeSilence = shakeAction == 2;
      this.shakeReject = shakeAction == 3;
      this.flipAnswer = flipAction == 1;
      this.flipSilence = flipAction == 2;
      this.flipReject = flipAction == 3;
      this.onEarAnswer = CTApp.getBoolean("smart_answer_a_on_ear");
      this.offEarEnd = CTApp.getBoolean("smart_answer_e_off_ear");
      this.endShake = CTApp.getBoolean("smart_answer_e_shaking");
      this.endProximClose = CTApp.getBoolean("smart_answer_e_close");
      this.endFlip = CTApp.getBoolean("smart_answer_e_flipping");
      this.showReminder = CTApp.getBoolean("smart_answer_show_reminder");
      this.reminderRunnable = new PeriodicTickRunnable(this);
    } else {
      this.proximSilence = false;
      this.shakeSilence = false;
      this.proximAnswer = false;
      this.shakeAnswer = false;
      this.onEarAnswer = false;
      this.endFlip = false;
      this.endProximClose = false;
      this.endShake = false;
      this.showReminder = false;
      this.offEarEnd = false;
      this.shakeReject = false;
      this.flipAnswer = false;
      this.proximReject = false;
      this.flipReject = false;
      this.flipSilence = false;
      this.smartAnswerOff = true;
    }

    if (this.offEarEnd) {
      this.offEarEndTask = new OffEarEndCallTask(this);
    }

    // Autospeaker defaults to on. Its delay preference is in seconds, so the default 2 gives 2000
    // ms. With autospeaker off, screenMode and speakerVolume are -1, which turns off the screen
    // receiver and the speaker volume handling.
    this.autoSpeaker = CTApp.getBooleanOrDefault("autospeaker", true);
    if (this.autoSpeaker) {
      this.speakerDelay = CTApp.getInt("autospeaker_delay", 2) * 1000;
      this.speakerTask = new SpeakerOnTask(this);
      this.speakerFallbackTask = this.createSpeakerFallbackTask();
      this.speakerVolume = CTApp.getInt("volume_speaker", -1);
      this.screenMode = CTApp.getPrefInt("screen_on");
    } else {
      this.screenMode = -1;
      this.speakerVolume = -1;
    }

    // The headset call volume is used only when auto answer is enabled; otherwise -1 leaves the
    // volume alone.
    if (CTApp.getBoolean("auto_answer")) {
      this.headsetVolume = CTApp.getInt("volume_headset", -1);
    } else {
      this.headsetVolume = -1;
    }

    // Bluetooth toggling needs the preference, an adapter on the device and bt_call.
    this.autoBluetooth = CTApp.getBoolean("auto_bluetooth");
    if (this.autoBluetooth) {
      this.autoBluetooth = this.bluetoothAdapter != null;
      if (this.autoBluetooth) {
        this.autoBluetooth = CTApp.getBoolean("bt_call");
        this.bluetoothDelay = CTApp.getPrefInt("bt_delay");
      }
    }

    this.speakerControl = false;
    this.bluetoothToggled = false;
    this.recorderEnabled = false;
    this.recorderAuto = false;
    this.autoAnswerArmed = false;
    // Every call starts not ready. onCallRinging sets it for incoming calls, and prepareCallAudio
    // or onRecordingStarted for outgoing ones.
    recorderReady = false;
    this.screenReceiver = null;
  }

  /**
   * Marks the call ready, shows the reminder for the answered phase, and starts RecordService when
   * automatic recording is on and the service reports running.
   */
  public void onRecordingStarted() {
    recorderReady = true;
    this.postReminder(false);
    if (this.recorderEnabled && this.recorderAuto && RecordService.isRunning) {
      RecordService.start();
    }

  }

  /**
   * Adds the record toggle to the shared call-control dialog, checked when automatic recording is
   * on. The dialog is shown only if showGestureToggle has not already created it.
   */
  public void showRecordControl() {
    if (this.recorderEnabled
            && CTApp.getBoolean("recorder_control")) {
      boolean dialogExisted = this.dialog != null;
      if (this.dialog == null) {
        this.dialog = DialogHelper.createCallControlDialog();
      }

      ToggleButton button = (ToggleButton) this.dialog.findViewById(R.id.recBtn);
      button.setVisibility(View.VISIBLE);
      if (this.recorderAuto) {
        button.setChecked(true);
      }

      button.setOnCheckedChangeListener(new RecordToggleListener(this, button));
      if (!dialogExisted) {
        this.dialog.show();
      }

    }
  }

  /**
   * Accuracy changes are ignored; only the readings in onSensorChanged are used.
   */
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  /**
   * Dispatches call states. Idle ends the session, ringing starts it only as the first state, and
   * off-hook marks the first answer. The state is stored afterwards, so each check sees the
   * previous state.
   */
  @Override
  public void onCallStateChanged(int state, String number) {
    switch (state) {
      case TelephonyManager.CALL_STATE_IDLE:
        this.onCallEnded();
        break;
      case TelephonyManager.CALL_STATE_RINGING:
        if (lastCallState == -1) {
          this.onCallRinging();
        }
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        if (!this.answered) {
          this.onCallAnswered();
        }
    }

    this.lastCallState = state;
  }

  // sensor type 8 is the proximity sensor, type 1 the accelerometer
  @Override
  public void onSensorChanged(SensorEvent event) {
    // The first proximity reading only sets proximityValue. Later readings shift the old value
    // into previousProximity, and a reading above 0 clears inPocket.
    if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
      if (this.proximityValue != -1.0F) {
        if (this.inPocket && event.values[0] > 0.0F) {
          this.inPocket = false;
        }

        this.previousProximity = this.proximityValue;
      }

      if (Utils.currentTimeMillis() - this.proximityRegisteredAt < 300L
              && event.values[0] <= 0.0F) {
        this.inPocket = true;
      }

      this.proximityValue = event.values[0];
    }

    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER || event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
      this.handleOnEarEvent(event);
      this.handleOffEarEvent(event);
      // While an answered call has no headset and a speaker mode is armed, each proximity reading
      // chooses the route. On the ear or very close runs the fallback task and releases the wake
      // lock. Otherwise autospeaker schedules the speaker task after speakerDelay.
      if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && this.answered
              && !this.isHeadsetConnected()
              && (this.autoSpeaker || this.speakerPending || this.autoSpeakerArmed)) {
        if (this.stableOrientation || this.isCloseProximity()) {
          if (this.speakerFallbackTask == null) {
            this.speakerFallbackTask = this.createSpeakerFallbackTask();
          }

          this.speakerFallbackTask.scheduleAfter(0);
          this.setWakeLock(false);
        } else {
          if (this.autoSpeaker) {
            this.speakerTask.scheduleWithId(speakerTaskId, this.speakerDelay);
            this.setWakeLock(true);
          }
        }
      }
    }

    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
      // The shake and flip handlers run only when a gesture setting needs them. The flip handler
      // also runs for announce-on-flip.
      if (this.shakeAnswer || this.shakeSilence || this.endShake || this.shakeReject) {
        this.handleShakeMotion(event);
      }

      if (this.ringing && (this.flipAnswer || this.flipSilence || this.flipReject)
              || this.answered && this.endFlip || this.announceOnFlip) {
        this.handleFlipEvent(event);
      }
    }

    // Proximity gestures run last, after the on-ear and off-ear handlers have updated
    // stableOrientation for this reading.
    if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && (this.proximAnswer || this.proximSilence || this.endProximClose || this.proximReject)) {
      this.handleProximityEvent(event.sensor);
    }

  }
}

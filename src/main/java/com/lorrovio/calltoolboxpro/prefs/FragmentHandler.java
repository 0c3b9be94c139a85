/*
 * A message whose what is 1 makes the fragment bind its preferences; any other message is ignored.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.os.Handler;
import android.os.Message;

/** Handles messages for the preference fragment. */
class FragmentHandler extends Handler {

  final CTPreferenceFragment fragment;

  FragmentHandler(CTPreferenceFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        fragment.bindPreferences();
    }
  }
}

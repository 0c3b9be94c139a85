/*
 * Invocation handler for a reflection proxy: calls to onPreferenceTreeClick go to the listener
 * with their arguments cast to PreferenceScreen and Preference, and any other method returns null.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class TreeClickHandler implements InvocationHandler {
  private final PreferenceTreeClickListener listener;

  TreeClickHandler(PreferenceTreeClickListener listener) {
    this.listener = listener;
  }

  public Object invoke(Object o, Method method, Object[] args) {
    // Matched by method name only, not by parameter types.
    if (method.getName().equals("onPreferenceTreeClick"))
      return listener.onPreferenceTreeClick((PreferenceScreen) args[0], (Preference) args[1]);
    return null;
  }
}

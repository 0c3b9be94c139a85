/*
 * Hosts a preference hierarchy in a plain ListView inside a Sherlock fragment by driving a
 * PreferenceManager through reflection. onCreate builds the manager and installs a proxy
 * tree-click listener, addPreferencesFromResource inflates XML into the manager's screen, and
 * bindPreferences attaches that screen to the list once the view exists. Every hidden call goes
 * through callManager, which returns null on failure, so callers treat null as no screen.
 * Lifecycle callbacks are forwarded to the manager's dispatch methods.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lorrovio.calltoolboxpro.tools.AppLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * A Sherlock (support) fragment showing a hierarchy of android.preference objects as a list, the
 * way the framework's PreferenceFragment does. The PreferenceManager members it needs are hidden,
 * so they are reached by reflection.
 */
public class CTPreferenceFragment extends SherlockFragment implements PreferenceTreeClickListener {

  /**
   * Bundle key under which the hierarchy's saved state is kept; onSaveInstanceState writes it and
   * onActivityCreated reads it back.
   */
  private static final String PREFERENCES_TAG = "android:preferences";

  /** Request codes below this one are left to the fragment's own users. */
  private static final int FIRST_REQUEST_CODE = 100;

  private PreferenceManager preferenceManager;

  ListView mList;

  /**
   * True once setPreferences reported a change with a non-null screen; tells onActivityCreated
   * there is something to bind.
   */
  private boolean havePrefs;

  /**
   * Set at the end of onActivityCreated; before that, binding waits for onActivityCreated instead
   * of posting message 1.
   */
  private boolean initDone;

  private final Handler handler = new FragmentHandler(this);

  private final Runnable requestFocus = new FocusRunnable(this);

  private final View.OnKeyListener listOnKeyListener = new ListKeyListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      Constructor<PreferenceManager> constructor =
          PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
      constructor.setAccessible(true);
      // Uses the default shared preferences, the ones CTApp reads.
      preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
      // The listener interface is hidden too, so a dynamic proxy implements it; its calls go to a
      // TreeClickHandler built with this fragment.
      Class<?> listenerClass =
          Class.forName("android.preference.PreferenceManager$OnPreferenceTreeClickListener");
      Object listener = Proxy.newProxyInstance(listenerClass.getClassLoader(),
          new Class<?>[] {listenerClass}, new TreeClickHandler(this));
      callManager("setOnPreferenceTreeClickListener", new Class<?>[] {listenerClass}, listener);
    } catch (Exception e) {
      // A failure here leaves preferenceManager null or without a listener; later callManager
      // calls then return null rather than throw.
      AppLog.logException(e.getMessage(), e);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ListView listView = new ListView(getActivity());
    listView.setId(android.R.id.list);
    return listView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Preferences added before the view existed are bound here, since setPreferenceScreen only
    // sends a bind message after initDone.
    if (havePrefs) {
      bindPreferences();
    }
    initDone = true;
    if (savedInstanceState != null) {
      Bundle container = savedInstanceState.getBundle(PREFERENCES_TAG);
      PreferenceScreen preferenceScreen = getPreferenceScreen();
      if (container != null && preferenceScreen != null) {
        preferenceScreen.restoreHierarchyState(container);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    callManager("dispatchActivityStop", new Class<?>[0]);
  }

  @Override
  public void onDestroyView() {
    // Tabs detach and re-attach the same instance, which then gets a new list.
    mList = null;
    // Dropped so that no pending focus request or bind message runs after the view is gone.
    handler.removeCallbacks(requestFocus);
    handler.removeMessages(1);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    callManager("dispatchActivityDestroy", new Class<?>[0]);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    PreferenceScreen preferenceScreen = getPreferenceScreen();
    if (preferenceScreen != null) {
      Bundle container = new Bundle();
      preferenceScreen.saveHierarchyState(container);
      outState.putBundle(PREFERENCES_TAG, container);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    callManager("dispatchActivityResult", new Class<?>[] {int.class, int.class, Intent.class},
        requestCode, resultCode, data);
  }

  public PreferenceScreen getPreferenceScreen() {
    return (PreferenceScreen) callManager("getPreferenceScreen", new Class<?>[0]);
  }

  private void setPreferenceScreen(PreferenceScreen preferenceScreen) {
    Object changed =
        callManager("setPreferences", new Class<?>[] {PreferenceScreen.class}, preferenceScreen);
    // Example: a first addPreferencesFromResource during onCreate sets havePrefs but sends
    // nothing, as initDone is false. One after onActivityCreated sends message 1, and a second add
    // before that message is handled reuses it, so the list binds once.
    if (Boolean.TRUE.equals(changed) && preferenceScreen != null) {
      havePrefs = true;
      if (initDone && !handler.hasMessages(1)) {
        handler.sendEmptyMessage(1);
      }
    }
  }

  /** Inflates the given XML resource and adds its hierarchy to the current one. */
  public void addPreferencesFromResource(int preferencesResId) {
    // The current root is passed in, so the inflated XML is merged into it; the returned root then
    // goes through setPreferenceScreen.
    setPreferenceScreen((PreferenceScreen) callManager("inflateFromResource",
        new Class<?>[] {android.content.Context.class, int.class, PreferenceScreen.class},
        getActivity(), preferencesResId, getPreferenceScreen()));
  }

  public Preference findPreference(CharSequence key) {
    if (preferenceManager == null) {
      return null;
    }
    return preferenceManager.findPreference(key);
  }

  /** Binds the preference hierarchy to the list; run through FragmentHandler. */
  void bindPreferences() {
    PreferenceScreen preferenceScreen = getPreferenceScreen();
    if (preferenceScreen != null) {
      // ensureList also sets the key listener and posts the focus request on the first bind after
      // each new view.
      ensureList();
      preferenceScreen.bind(mList);
    }
  }

  private void ensureList() {
    if (mList != null) {
      return;
    }
    mList = (ListView) getView().findViewById(android.R.id.list);
    mList.setOnKeyListener(listOnKeyListener);
    handler.post(requestFocus);
  }

  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    // Only preferences that name a fragment go to the host activity, and only if it implements
    // PreferenceClickListener; its answer decides whether the click counts as handled. Everything
    // else returns false, leaving the click to the preference's default handling.
    if (preference.getFragment() != null && getActivity() instanceof PreferenceClickListener) {
      return ((PreferenceClickListener) getActivity()).onPreferenceClick(this, preference);
    }
    return false;
  }

  /** Calls one of PreferenceManager's hidden methods. */
  private Object callManager(String name, Class<?>[] parameterTypes, Object... args) {
    try {
      // Methods are looked up by exact parameter types on each call. Any reflection or invocation
      // error, including a null manager, is logged and yields null.
      Method method = PreferenceManager.class.getDeclaredMethod(name, parameterTypes);
      method.setAccessible(true);
      return method.invoke(preferenceManager, args);
    } catch (Exception e) {
      AppLog.logException(e.getMessage(), e);
      return null;
    }
  }
}

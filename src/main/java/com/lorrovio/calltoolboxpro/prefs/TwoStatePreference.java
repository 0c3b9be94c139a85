/*
 * Base for boolean preferences: subclasses define setChecked to store and persist the flag, and
 * the base wires it into default values, initial values and instance state. The flag also drives
 * dependents, which are disabled while it is off. A SavedState parcel carries the flag only for
 * non-persistent preferences.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;

/** A preference with a checked state, persisted as a boolean. */
public abstract class TwoStatePreference extends Preference {

  /** The current state; subclasses in this package write it directly. */
  boolean checked;

  public TwoStatePreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public TwoStatePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TwoStatePreference(Context context) {
    this(context, null);
  }

  public boolean isChecked() {
    return checked;
  }

  /** Stores and persists the state; the restore paths below go through it. */
  public abstract void setChecked(boolean checked);

  /** Re-declared so that the listeners in this package can call it. */
  @Override
  protected boolean callChangeListener(Object newValue) {
    return super.callChangeListener(newValue);
  }

  @Override
  public boolean shouldDisableDependents() {
    // Unchecked disables dependents; checked defers to the base rule.
    return !checked || super.shouldDisableDependents();
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index) {
    // A default attribute that is absent reads as false.
    return a.getBoolean(index, false);
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    // With restoreValue the persisted flag is read, falling back to the current field; otherwise
    // the XML default returned by onGetDefaultValue is applied.
    setChecked(restoreValue ? getPersistedBoolean(checked) : (Boolean) defaultValue);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    if (isPersistent()) {
      // The state is restored from the shared preferences.
      return superState;
    }
    SavedState state = new SavedState(superState);
    state.checked = isChecked();
    return state;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // The exact class test sends any other state, including null, to the base class unchanged.
    if (state == null || !state.getClass().equals(SavedState.class)) {
      super.onRestoreInstanceState(state);
      return;
    }
    SavedState savedState = (SavedState) state;
    super.onRestoreInstanceState(savedState.getSuperState());
    setChecked(savedState.checked);
  }

  static class SavedState extends BaseSavedState {
    boolean checked;

    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

    SavedState(Parcel source) {
      super(source);
      // Read in the order writeToParcel writes: base state first, then 1 for checked and 0
      // otherwise.
      checked = source.readInt() == 1;
    }

    SavedState(Parcelable superState) {
      super(superState);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeInt(checked ? 1 : 0);
    }
  }
}

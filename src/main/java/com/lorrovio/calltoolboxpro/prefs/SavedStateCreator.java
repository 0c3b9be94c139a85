/*
 * Rebuilds TwoStatePreference.SavedState from a parcel through its parcel constructor, and makes
 * typed arrays of it for the parcel framework.
 */
package com.lorrovio.calltoolboxpro.prefs;

import android.os.Parcel;
import android.os.Parcelable;

class SavedStateCreator implements Parcelable.Creator<TwoStatePreference.SavedState> {
  public TwoStatePreference.SavedState createFromParcel(Parcel parcel) {
    return new TwoStatePreference.SavedState(parcel);
  }

  public TwoStatePreference.SavedState[] newArray(int size) {
    return new TwoStatePreference.SavedState[size];
  }
}

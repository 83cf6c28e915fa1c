package com.mivorio.dev260045.app448077;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SlidingPanel$SavedState from its parcel.
 */
final class SavedStateCreator implements Parcelable.Creator
{
  public Object createFromParcel(Parcel parcel)
  {
      return new SlidingPanel$SavedState(parcel, (byte) 0);
  }

  public Object[] newArray(int size)
  {
      return new SlidingPanel$SavedState[size];
  }
}

/*
 * Saved view state for SlidingPanel that writes the panel state int after the base state; the
 * parcel constructor reads it back in the same order.
 */
package com.mivorio.dev260045.app448077;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState
{
  public static final Parcelable.Creator CREATOR = new SavedStateCreator();
  int panelState;

  private SlidingPanel$SavedState(Parcel parcel)
  {
      super(parcel);
      panelState = parcel.readInt();
  }

  /**
   * The byte parameter is ignored; this package-visible constructor only forwards to the private
   * one.
   */
  SlidingPanel$SavedState(Parcel parcel, byte ignored)
  {
      this(parcel);
  }


  public void writeToParcel(Parcel parcel, int flags)
  {
      super.writeToParcel(parcel, flags);
      parcel.writeInt(panelState);
  }
}

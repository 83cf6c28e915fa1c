/*
 * Parcelable.Creator that rebuilds an AudioCacheMap from a parcel through its constructor that
 * takes a byte marker, and allocates typed arrays of the requested size.
 */
package com.mivorio.dev260045.app448077;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator<AudioCacheMap>
{
	@Override
	public final AudioCacheMap createFromParcel(Parcel source)
	{
		return new AudioCacheMap(source, (byte) 0);
	}

	@Override
	public final AudioCacheMap[] newArray(int size)
	{
		return new AudioCacheMap[size];
	}
}

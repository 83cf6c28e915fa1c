/*
 * Callback that receives the TrackInfo read by a background metadata task.
 */
package com.mivorio.dev260045.app448077;

public interface MetadataListener {
	
	void onMetadataLoaded(TrackInfo metadata);

}

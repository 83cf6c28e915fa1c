package com.mivorio.dev260045.app448077;

import java.util.List;

/**
 * Receives a section list and a contents list together in one call.
 */
public interface ListPairCallback {
	public void onListsReady(List sectionList, List contentsList);
}

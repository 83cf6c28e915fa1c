package com.mivorio.dev260045.app448077;

import java.util.List;

/**
 * Receives the model's activities and its choice records together in one call.
 */
public interface ListPairCallback {
	public void onListsReady(List activities, List historyRecords);
}

package com.mivorio.dev260045.app448077;

/**
 * Asked by ActivityHistoryModel.chooseActivity before it records a choice: true means the listener
 * takes the choice over, so the model returns no intent and records nothing.
 */
public interface ChooseActivityListener {
	public boolean isReady();
}

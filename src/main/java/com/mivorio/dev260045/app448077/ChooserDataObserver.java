package com.mivorio.dev260045.app448077;

import android.database.DataSetObserver;

/**
 * Relays change and invalidation events to view.adapter, calling super first so the base observer
 * behaviour still runs.
 */
final class ChooserDataObserver extends DataSetObserver
{
	// Property declaration.
	private final ActivityChooserView view;
	
	
	// Class constructor.
	ChooserDataObserver(final ActivityChooserView view)
	{
		this.view = view;
	}
	
	
	@Override
	public final void onChanged()
	{
		super.onChanged();
		
		view.adapter.notifyDataSetChanged();
	}

	@Override
	public final void onInvalidated()
	{
		super.onInvalidated();
		
		view.adapter.notifyDataSetInvalidated();
	}
}

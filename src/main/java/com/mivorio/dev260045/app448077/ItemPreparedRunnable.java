package com.mivorio.dev260045.app448077;

final class ItemPreparedRunnable implements Runnable
{
	// Property declaration.
	private final Radio89479 radio;
	private final AudioItem item;
	private final StreamMetadata metadata;
	
	
	// Class constructor.
	ItemPreparedRunnable(final Radio89479 radio, final AudioItem item, final StreamMetadata metadata)
	{
		this.radio = radio;
		this.item = item;
		this.metadata = metadata;
	}
	
	
	// Public methods.
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.setInfoFields(item, metadata);
		radio.resetScrollY();
		radio.showingDialog = true;
		radio.showDialog(2);
		// setTrackTitle runs only after dialog 2 is shown with the prepared fields.
		radio.setTrackTitle(item.getUri());
	}
}

package com.mivorio.dev260045.app448077;

final class ItemPreparedRunnable implements Runnable
{
	// Property declaration.
	private final Radio89479 radio;
	private final AudioItem item;
	private final StreamMetadata result;
	
	
	// Class constructor.
	ItemPreparedRunnable(final Radio89479 radio, final AudioItem item, final StreamMetadata result)
	{
		this.radio = radio;
		this.item = item;
		this.result = result;
	}
	
	
	// Public methods.
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		radio.setInfoFields(item, result);
		radio.updateInfoDialog();
		radio.showingDialog = true;
		radio.showDialog(2);
		// requestMetadata runs only after dialog 2 is shown with the prepared fields.
		radio.requestMetadata(item.getUri());
	}
}

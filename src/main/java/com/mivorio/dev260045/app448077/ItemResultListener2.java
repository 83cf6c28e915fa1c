package com.mivorio.dev260045.app448077;

/**
 * Keeps the AudioItem that started the request, so a later result is reported against that item.
 */
final class ItemResultListener2 implements PlaybackListener
{
	// Property declaration.
	private final Radio89479 radio;
	private final AudioItem item;
	
	
	// Class constructor.
	ItemResultListener2(final Radio89479 radio, final AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	
	// Public methods.
	@Override
	public final void onMetadataReceived(final StreamMetadata metadata)
	{
		radio.onInfoLoaded(item, metadata);
	}
	
	@Override
	public final void onError(final String url, final int error)
	{
		final StringBuilder sb = new StringBuilder("onError: ");
		sb.append(error);
		sb.append(" for: ");
		sb.append(url);
		
		// Only codes -1 and -3 record the failing item. Any other code leaves lastBadHtml unchanged.
		switch(error)
		{
		case -1:
		case -3:
			radio.lastBadHtml = url;
			break;
		}
	}
}

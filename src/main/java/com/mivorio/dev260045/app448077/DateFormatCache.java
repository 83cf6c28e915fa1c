package com.mivorio.dev260045.app448077;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Keeps one SimpleDateFormat per pattern per thread, since SimpleDateFormat isn't thread-safe.
 */
final class DateFormatCache {
	final static private ThreadLocal cache = new SoftMapThreadLocal();
	public static SimpleDateFormat getFormat(String formatString, boolean useUserLocale)
	{
		Map m = (Map) ((SoftReference) cache.get()).get();
		// The soft reference may be cleared under memory pressure, so the map is rebuilt.
		if (m == null)
		{
		    m = new HashMap();
			cache.set(new SoftReference(m));
		}
		// The key is the pattern only, so the first call's useUserLocale wins for later calls with
		// that pattern on this thread.
		SimpleDateFormat theFormat = (SimpleDateFormat) m.get(formatString);
		if (theFormat == null)
		{
			if (useUserLocale)
				theFormat = new SimpleDateFormat(formatString, Locale.getDefault());
			else
				theFormat = new SimpleDateFormat(formatString, Locale.US);
			theFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			m.put(formatString, theFormat);
		}
		return theFormat;
	}
}

/*
 * Per-thread cache of SimpleDateFormat objects keyed by pattern string, each set to UTC. Each
 * thread has its own map because SimpleDateFormat instances are not thread-safe. The map is held
 * through a SoftReference, so it can be reclaimed under memory pressure and is rebuilt on the next
 * call.
 */
package com.mivorio.dev260045.app448077;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache {
	final static private ThreadLocal cache = new SoftMapThreadLocal();
	public static SimpleDateFormat getFormat(String formatString, boolean useUserLocale)
	{
		Map formats = (Map) ((SoftReference) cache.get()).get();
		if (formats == null)
		{
		    formats = new HashMap();
			cache.set(new SoftReference(formats));
		}
		SimpleDateFormat format = (SimpleDateFormat) formats.get(formatString);
		if (format == null)
		{
			if (useUserLocale)
				format = new SimpleDateFormat(formatString, Locale.getDefault());
			else
				format = new SimpleDateFormat(formatString, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			formats.put(formatString, format);
		}
		return format;
	}
}

/*
 * Gives each thread its own empty HashMap, held through a SoftReference and created on that
 * thread's first get().
 */
package com.mivorio.dev260045.app448077;

import java.lang.ref.SoftReference;
import java.util.HashMap;

final class SoftMapThreadLocal extends ThreadLocal {
	@Override
	protected final Object initialValue() {
		return new SoftReference(new HashMap());
	}
}

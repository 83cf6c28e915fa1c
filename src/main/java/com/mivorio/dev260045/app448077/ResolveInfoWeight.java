/*
 * Pairs a resolved activity with a mutable float weight so that a list of them sorts heaviest
 * first through compareTo, while equals and hashCode look at the weight alone.
 */
package com.mivorio.dev260045.app448077;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

/**
 * A resolved activity together with the weight used to order it.
 * 
 */
public final class ResolveInfoWeight implements Comparable {

	public float weight;
	public final ResolveInfo resolveInfo;
	final ActivityHistoryModel owner;

	public ResolveInfoWeight(ActivityHistoryModel owner, ResolveInfo resolveInfo) {
		super();
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}

	public final int compareTo(Object another) {

		
		// Subtracts this bit pattern from the other's, giving descending order for non-negative
		// weights: with this at 2.0 and the other at 1.0 the result is negative, so this sorts
		// first.
		return Float.floatToIntBits(((ResolveInfoWeight) another).weight) - Float.floatToIntBits(weight);
	}

	@Override
	public final boolean equals(Object obj) {

		
		// The resolveInfo and owner fields play no part, so two entries with equal weights are
		// equal.
		if (this == obj)
			return true;
		else if (obj == null)
			return false;
		else if (getClass() != obj.getClass())
			return false;
		else if (Float.floatToIntBits(weight) != Float.floatToIntBits(((ResolveInfoWeight) obj).weight)) 
			return false;
		
		return true;
	}
	
	@Override
	public final int hashCode() {
		
		return (Float.floatToIntBits(weight) + 31);
	}

	public final String toString() {

		
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("resolveInfo:").append(resolveInfo.toString());
		// A BigDecimal built from a float prints its exact binary value, so 0.1 shows as
		// 0.100000001490116119384765625.
		sb.append("; weight:").append(new BigDecimal(weight));
		sb.append("]");
		return sb.toString();
	}

}

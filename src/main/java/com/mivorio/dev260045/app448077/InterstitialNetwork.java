/*
 * Base for interstitial sources, holding an unchangeable caller id and placement id and leaving
 * helper creation to each subclass.
 */
package com.mivorio.dev260045.app448077;

abstract class InterstitialNetwork {
	final int id;
	
	final String placementId;
	
	abstract InterstitialHelperBase createHelper();
	
	public InterstitialNetwork(final int callerId, final String placementId) {
		super();
		this.id = callerId;
		this.placementId = placementId;
	}
}

package com.mivorio.dev260045.app448077;

abstract class InterstitialNetwork {
	final int id;
	
	final String placementId;
	
	abstract InterstitialHelperBase createHelper();
	
	/**
	 * The parameter names cross over: callerId is stored as id, and id is stored as placementId.
	 */
	public InterstitialNetwork(final int callerId, final String id) {
		super();
		this.id = callerId;
		this.placementId = id;
	}
}

package com.calvotor.worms.alu.interfaces;

/**
 * What the app's screens offer to the parts that ask the player for something.
 */
public interface IResourceManager {
	/** Opens the url to rate the app; an empty one does nothing. */
	void rateUsCall(String url);
}

/*
 * Stand-in for the ad service's request class, which can't be had here. It holds only what
 * BikeTourList calls, and it serves no ad.
 */
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public AdRequest addTestDevice(String device) {
		return this;
	}
}

/*
 * Stand-in for the ad SDK's AdSize (the ad service is not served by the registry): only the
 * banner size History asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}

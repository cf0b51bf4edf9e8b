/*
 * Stand-in for the ad SDK's AdRequest (the ad service is not served by the registry): a request
 * that the stand-in AdView never sends, with only the members History calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

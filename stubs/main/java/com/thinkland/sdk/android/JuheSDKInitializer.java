/*
 * Stand-in for the weather data SDK's JuheSDKInitializer (com.thinkland.sdk.android), which no
 * registry serves. Only TApplication calls it; the weather itself is fetched by util.WeatherUtil,
 * so there is nothing to set up.
 */
package com.thinkland.sdk.android;

import android.content.Context;

public class JuheSDKInitializer {

	/**
	 * Empty body, so nothing is set up, unlike the SDK's own initializer.
	 */
	public static void initialize(Context context) {
	}
}

/*
 * Stand-in for the speech service library's SpeechUtility (com.iflytek.cloud), which no registry
 * serves. createUtility makes the recogniser and the synthesizer available; without it they are
 * not created (null), as with an unset-up library.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility sUtility;

	private SpeechUtility() {
	}

	/**
	 * The params string is ignored, while the library reads its settings, such as the app id, from
	 * it.
	 */
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		sUtility = new SpeechUtility();
		return sUtility;
	}

	public static synchronized SpeechUtility getUtility() {
		return sUtility;
	}
}

/*
 * Stand-in for the speech service library's RecognizerListener (com.iflytek.cloud).
 */
package com.iflytek.cloud;

/**
 * Lacks the library's onError, onVolumeChanged and onEvent callbacks, so no error or volume level
 * reaches a listener.
 */
public interface RecognizerListener {
	/** Listening has started: the user may speak. */
	void onBeginOfSpeech();

	/** Listening has ended. */
	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);
}

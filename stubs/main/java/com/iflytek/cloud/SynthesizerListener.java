/*
 * Stand-in for the speech service library's SynthesizerListener (com.iflytek.cloud).
 */
package com.iflytek.cloud;

/**
 * onCompleted takes no argument here, unlike the library's, which is passed a SpeechError that is
 * null on success.
 */
public interface SynthesizerListener {
	/** The text has been said. */
	void onCompleted();
}

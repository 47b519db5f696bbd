/*
 * Stand-in for the speech service library's RecognizerResult (com.iflytek.cloud): the text that
 * the host handed to SpeechRecognizer.deliverText.
 */
package com.iflytek.cloud;

public class RecognizerResult {
	private final String mText;

	public RecognizerResult(String text) {
		mText = text;
	}

	/**
	 * Returns the handed text as is, whereas the library's result string is the service's JSON by
	 * default.
	 */
	public String getResultString() {
		return mText;
	}
}

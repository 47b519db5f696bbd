/*
 * Stand-in for the speech service library's SpeechConstant (com.iflytek.cloud): the parameter
 * names that the app sets.
 */
package com.iflytek.cloud;

public class SpeechConstant {
	/** Speaker of SpeechSynthesizer (a value of R.array.voice_type_value). */
	public static final String VOICE_NAME = "voice_name";
}

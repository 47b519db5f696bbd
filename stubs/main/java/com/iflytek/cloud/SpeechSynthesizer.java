/*
 * Stand-in for the speech service library's SpeechSynthesizer (com.iflytek.cloud), which no
 * registry serves. The speaker is a device: this keeps what it was asked to say, for the host
 * (the start, a test) to read with SpeechSynthesizer.getSynthesizer().getLastText(), and the
 * parameters set (e.g. SpeechConstant.VOICE_NAME) with getParameter.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private static SpeechSynthesizer sSynthesizer;

	private final Map<String, String> mParams = new HashMap<String, String>();
	private String mLastText;

	private SpeechSynthesizer() {
	}

	/** null until SpeechUtility.createUtility has been called. */
	public static synchronized SpeechSynthesizer createSynthesizer(Context context) {
		if (SpeechUtility.getUtility() == null)
			return null;
		sSynthesizer = new SpeechSynthesizer();
		return sSynthesizer;
	}

	/** The synthesizer created last (for the host). */
	public static synchronized SpeechSynthesizer getSynthesizer() {
		return sSynthesizer;
	}

	public synchronized boolean setParameter(String key, String value) {
		mParams.put(key, value);
		return true;
	}

	public synchronized String getParameter(String key) {
		return mParams.get(key);
	}

	/** Says text: keeps it as the last text said; listener may be null. */
	public void startSpeaking(String text, SynthesizerListener listener) {
		synchronized (this) {
			mLastText = text;
		}
		if (listener != null)
			listener.onCompleted();
	}

	public synchronized String getLastText() {
		return mLastText;
	}

	public void destroy() {
		synchronized (SpeechSynthesizer.class) {
			if (sSynthesizer == this)
				sSynthesizer = null;
		}
	}
}

/*
 * Stand-in for the speech service library's SpeechRecognizer (com.iflytek.cloud), which no
 * registry serves. The microphone and the recognition server are a device and a server that
 * can't be had: the host (the start, a test) hands the recognised text to the recogniser that
 * listens, with SpeechRecognizer.getRecognizer().deliverText(text). The words the app gives
 * (updateLexicon) are kept for the host to read (getLexicon).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {
	private static SpeechRecognizer sRecognizer;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mLexicon = "";
	private RecognizerListener mListener;

	private SpeechRecognizer() {
	}

	/** null until SpeechUtility.createUtility has been called. */
	public static synchronized SpeechRecognizer createRecognizer(Context context) {
		if (SpeechUtility.getUtility() == null)
			return null;
		sRecognizer = new SpeechRecognizer();
		return sRecognizer;
	}

	/** The recogniser created last (for the host). */
	public static synchronized SpeechRecognizer getRecognizer() {
		return sRecognizer;
	}

	/**
	 * Keeps the user's words, one a line. Returns 0 when they are kept, -1 for no content.
	 */
	public synchronized int updateLexicon(String lexiconName, String lexiconContent) {
		if (lexiconContent == null)
			return -1;
		mLexicon = lexiconContent;
		return 0;
	}

	public synchronized String getLexicon() {
		return mLexicon;
	}

	/**
	 * Only records the listener and calls onBeginOfSpeech at once on the calling thread, with no
	 * microphone opened and no int result code returned; listening lasts until deliverText, cancel
	 * or destroy.
	 */
	public void startListening(RecognizerListener listener) {
		synchronized (this) {
			mListener = listener;
		}
		listener.onBeginOfSpeech();
	}

	public synchronized boolean isListening() {
		return mListener != null;
	}

	/** Stops listening without a result. */
	public synchronized void cancel() {
		mListener = null;
	}

	public synchronized void destroy() {
		mListener = null;
		synchronized (SpeechRecognizer.class) {
			if (sRecognizer == this)
				sRecognizer = null;
		}
	}

	/**
	 * The host hands over what the user said. Returns false when nobody listens. The listener is
	 * called on the main thread (at once when the host is on it, else posted).
	 */
	public boolean deliverText(final String text) {
		final RecognizerListener listener;
		synchronized (this) {
			listener = mListener;
			mListener = null;
		}
		if (listener == null)
			return false;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				listener.onEndOfSpeech();
				listener.onResult(new RecognizerResult(text), true);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			mMainHandler.post(r);
		return true;
	}
}

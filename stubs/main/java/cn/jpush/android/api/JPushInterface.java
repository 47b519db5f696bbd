/*
 * Stand-in for the push service library's JPushInterface (cn.jpush.android.api), which no
 * registry serves. The push server can't be had: this keeps the alias and tags it is given and
 * answers every setAliasAndTags with 0 (success). It never answers 6002/6011, which
 * JPushRegisterUtil would retry forever. Written from the callers (TApplication, JPushRegisterUtil).
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
	private static String alias;
	private static Set<String> tags = Collections.emptySet();

	/** Nothing to log here. */
	public static void setDebugMode(boolean debug) {
	}

	/** No push server to register with. */
	public static void init(Context context) {
	}

	/**
	 * Unlike the JPush SDK, the result comes at once on the caller's thread, and a null alias or
	 * null tags clear the old ones instead of keeping them.
	 */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			alias = newAlias;
			tags = newTags == null ? Collections.<String>emptySet()
					: Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
		}
		if (callback != null) {
			callback.gotResult(0, newAlias, newTags);
		}
	}

	/** The alias last set (for the host: the start, a test). */
	public static synchronized String getAlias() {
		return alias;
	}

	/** The tags last set (for the host). */
	public static synchronized Set<String> getTags() {
		return tags;
	}
}

/*
 * Stand-in for the push service library's TagAliasCallback (cn.jpush.android.api), which no
 * registry serves. Written from its caller, JPushRegisterUtil.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0 = the alias and tags were set. */
	void gotResult(int code, String alias, Set<String> tags);
}

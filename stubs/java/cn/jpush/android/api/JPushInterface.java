/*
 * Stand-in for the JPush SDK's JPushInterface, written for this project: there is no push service
 * here, so setAliasAndTags only keeps the alias it was given.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	/** The alias last set; null until one is. */
	public static String alias;

	/** A null alias leaves the kept one unchanged; the tags are not kept. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		if (alias != null) {
			JPushInterface.alias = alias;
		}
	}
}

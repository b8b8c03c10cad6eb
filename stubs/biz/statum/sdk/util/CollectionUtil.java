package biz.statum.sdk.util;

import java.util.Collection;

/**
 * Stand-in for the outside SDK's collection helper: only the members that the bot calls, null-safe.
 */
public class CollectionUtil {

	public static boolean notEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	public static int size(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}
}

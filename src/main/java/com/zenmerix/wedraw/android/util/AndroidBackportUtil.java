package com.zenmerix.wedraw.android.util;

import android.app.Activity;

/**
 * Utility methods for running on early Android platforms
 * 
 */
public final class AndroidBackportUtil {
	private AndroidBackportUtil() {
	}

	/**
	 * Disable transition animations for showing and hiding an Activity. Uses
	 * the literal value 0 for both the enter and exit animations.
	 */
	public static void overridePendingTransition(Activity activity) {
		// A null activity is ignored rather than throwing.
		if (activity != null) {
			// Passing 0 for both enter and exit means no animation resource, so the switch is not
			// animated.
			activity.overridePendingTransition(0, 0);
		}
	}

}

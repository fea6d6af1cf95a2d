/*
 * Builds one "~"-separated text line giving OS version, build incremental and SDK, device, model,
 * locale language, active network kind and display size. The network entry appears only when an
 * active network exists and is mobile or Wi-Fi; otherwise it is left out. Both arguments are
 * dereferenced directly, so a null cMgr or display throws NullPointerException.
 */
package com.zenmerix.wedraw.android.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Display;

import java.util.Locale;

public final class DeviceProbe {

	public static final String getDeviceInfo(ConnectivityManager cMgr,Display display){

		StringBuilder sb = new StringBuilder();

		sb.append("OS_Version:" + System.getProperty("os.version") + "---" + Build.VERSION.INCREMENTAL + "---" + Build.VERSION.SDK);
		sb.append("~ Device:" + Build.DEVICE);
		sb.append("~ Model:" + Build.MODEL);
		sb.append("~ Locale:" + Locale.getDefault().getLanguage());

		NetworkInfo activeNetwork = cMgr.getActiveNetworkInfo();

		if (activeNetwork != null) {
			int networkType = activeNetwork.getType();

			if (networkType == ConnectivityManager.TYPE_MOBILE) {
				sb.append("~ Net:" + "MOBILE");
			} else if (networkType == ConnectivityManager.TYPE_WIFI) {
				sb.append("~ Net:" + "WIFI");
			}
		}

		sb.append("~ Display:" + display.getWidth() + "/" + display.getHeight());

		return sb.toString();
	}

	private DeviceProbe() {}

}

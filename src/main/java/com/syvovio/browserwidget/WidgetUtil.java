/*
 * Static helpers over system services: network state from ConnectivityManager, a toast posted to
 * the main thread, and the activities that can handle an intent. Each network check treats a null
 * NetworkInfo as not connected.
 */
package com.syvovio.browserwidget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.List;

public class WidgetUtil {

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, hence the check
		// before isConnected.
		return info != null && info.isConnected();
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getConnectivityManager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * The active network's type, -1 when there is none.
	 */
	public static int getConnectedType(Context context) {
		NetworkInfo info = getConnectivityManager(context).getActiveNetworkInfo();
		// The value is a ConnectivityManager type constant such as TYPE_WIFI or TYPE_MOBILE.
		return info != null ? info.getType() : -1;
	}

	/**
	 * Called from worker threads too, so the toast is posted to the main looper.
	 */
	public static void ShowToast(final String text, final Context context) {
		// The toast appears later, on the main thread, after this method has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static List<ResolveInfo> getResolveInfoList(Context context, Intent intent) {
		// With flags 0, activities whose filters lack CATEGORY_DEFAULT are matched too; an empty
		// list means no activity handles the intent.
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	private static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}

/*
 * A process-wide singleton around AppWidgetManager that holds the application context; UpdateViews
 * sends a RemoteViews either to one widget id or, for -1, to every placed MyWidget.
 */
package com.syvovio.browserwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Pushes views to one widget, or to every MyWidget when the id is -1.
 */
public class MyAppWidgetManager {
	private static MyAppWidgetManager instance;
	private Context mContext;
	private AppWidgetManager mAppMng;

	private MyAppWidgetManager(Context context) {
		mContext = context.getApplicationContext();
		mAppMng = AppWidgetManager.getInstance(mContext);
	}

	public static synchronized MyAppWidgetManager getInstance(Context context) {
		if (instance == null) {
			instance = new MyAppWidgetManager(context);
		}
		return instance;
	}

	public void UpdateViews(RemoteViews views, int appWidgetId) {
		// -1 stands for all widgets; any other value is passed on as a single id.
		if (appWidgetId != -1) {
			mAppMng.updateAppWidget(appWidgetId, views);
			return;
		}
		// With no MyWidget placed the array is empty and nothing is updated.
		for (int id : mAppMng.getAppWidgetIds(new ComponentName(mContext, MyWidget.class))) {
			mAppMng.updateAppWidget(id, views);
		}
	}
}

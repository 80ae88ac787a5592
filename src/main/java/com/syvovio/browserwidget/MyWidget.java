package com.syvovio.browserwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * The widget: a list (listView1) whose rows MyWidgetService builds; every row click opens
 * MainActivity with the row's "type" filled in.
 */
public class MyWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			Intent serviceIntent = new Intent(context, MyWidgetService.class);
			// Intent equality ignores extras, so the id alone would not tell the widgets' adapters
			// apart. The data URI set below carries it.
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			// 让每个小部件的intent各不相同
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
			views.setRemoteAdapter(R.id.listView1, serviceIntent);

			// Every widget shares this PendingIntent, because the request code is 0 and the intent
			// is the same. FLAG_UPDATE_CURRENT refreshes it in place.
			Intent clickIntent = new Intent(context, MainActivity.class);
			clickIntent.setAction(MainActivity.CLICK_ITEM);
			// Mutable, so each row's fill-in extras reach MainActivity.
			PendingIntent template = PendingIntent.getActivity(context, 0, clickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			// One template for the whole list; each row's fill-in intent supplies its own "type"
			// and extras.
			views.setPendingIntentTemplate(R.id.listView1, template);
			appWidgetManager.updateAppWidget(id, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}

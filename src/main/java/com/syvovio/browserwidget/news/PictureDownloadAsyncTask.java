/*
 * On a worker thread, requests the card's channel, takes three items starting at the card's count,
 * saves their links under the card's key prefix in the "widget" preferences and downloads the
 * first item's first image. On the main thread it either toasts connect_error or sends the titles,
 * description and picture to every placed widget. onPostExecute reads the fields that
 * doInBackground wrote.
 */
package com.syvovio.browserwidget.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.syvovio.browserwidget.MyAppWidgetManager;
import com.syvovio.browserwidget.R;
import com.syvovio.browserwidget.RequestAsyncTask;
import com.syvovio.browserwidget.WidgetUtil;

import java.io.InputStream;
import java.net.URL;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Fetches three items of a news card's channel from its count on, stores their links, downloads
 * the first item's picture and pushes the card's texts and picture to the widget.
 */
public class PictureDownloadAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private NewsStringHelper.NewsPara para;
	/**
	 * Filled only by doInBackground; onPostExecute reads it only when that returned true.
	 */
	private String[] title = new String[3];
	private String desc;
	private Bitmap picture;

	public PictureDownloadAsyncTask(Context context, NewsStringHelper.NewsPara para) {
		this.context = context;
		this.para = para;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// When offline it returns false before touching the preferences, so the stored links stay
		// as they were.
		if (!WidgetUtil.isNetworkConnected(context)) {
			return false;
		}
		try {
			String result = RequestAsyncTask.request(RequestAsyncTask.httpUrl, NewsUtil.GetHttpArg(para.channelName));
			JSONArray contentlist = JSONObject.fromObject(result).getJSONObject("showapi_res_body")
					.getJSONObject("pagebean").getJSONArray("contentlist");
			SharedPreferences.Editor editor = context.getSharedPreferences("widget", Context.MODE_PRIVATE).edit();
			for (int i = 0; i < 3; i++) {
				// Wraps at the end of the list, as RequestAsyncTask does.
				JSONObject item = contentlist.getJSONObject((para.count + i) % contentlist.size());
				title[i] = item.getString("title");
				// Keys are the prefix plus the index, for example news1_uri0 to news1_uri2.
				editor.putString(para.uriKey + i, item.getString("link"));
			}
			JSONObject first = contentlist.getJSONObject(para.count % contentlist.size());
			desc = first.optString("desc");
			JSONArray imageurls = first.optJSONArray("imageurls");
			if (imageurls != null && imageurls.size() > 0) {
				InputStream in = new URL(imageurls.getJSONObject(0).getString("url")).openStream();
				picture = BitmapFactory.decodeStream(in);
				in.close();
			}
			// Links are committed only after the picture step, so an exception there leaves the
			// old links in place.
			editor.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		if (!ok) {
			WidgetUtil.ShowToast(context.getString(R.string.connect_error), context);
			return;
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
		for (int i = 0; i < 3; i++) {
			views.setTextViewText(para.titleIds[i], title[i]);
		}
		views.setTextViewText(para.descId, desc);
		// Without a picture, no bitmap is set for the image view in this RemoteViews.
		if (picture != null) {
			views.setImageViewBitmap(para.imgId, picture);
		}
		MyAppWidgetManager.getInstance(context).UpdateViews(views, -1);
	}
}

/*
 * Fetches air-quality data for one city from a web weather service in the background and puts the
 * result on the home-screen widget. onPreExecute opens the "widget" preferences, doInBackground
 * checks the network, builds the query, downloads the JSON with request and parses it in
 * resolveJson, and onPostExecute pushes a fresh RemoteViews through MyAppWidgetManager. The parsed
 * text is kept in the static AQIresult and saved under "lastpm", so it stays shared across task
 * instances.
 */
package com.syvovio.browserwidget.pm25;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.syvovio.browserwidget.MyAppWidgetManager;
import com.syvovio.browserwidget.R;
import com.syvovio.browserwidget.WidgetUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

class PM25AsyncTask extends AsyncTask<Void, Void, String[]> {

	private static final String LASTPM = "lastpm";
	private static int[] mAppWidgetIds;
	private static AppWidgetManager mAppMng;
	static SharedPreferences.Editor editor;// 轻量级的key-value存储类
	static SharedPreferences preferences;
	private static final String TAG = "PM25AsyncTask";
	/**
	 * Static, so each new task overwrites the context that every instance uses.
	 */
	private static Context context;
	static String httpUrl = "http://apis.baidu.com/heweather/weather/free";

	static String date = "";

	static String lastResult = "";

	/**
	 * Set only after a successful parse; a later failed fetch leaves the earlier text in place for
	 * the widget.
	 */
	static String AQIresult = null;
	String httpArg = "city=beijing";

	private static final String DATE = "date";

	String CityName = "";

	public PM25AsyncTask(Context context, String locationCityName) {
		PM25AsyncTask.context = context;
		CityName = locationCityName;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Runs on the UI thread before doInBackground; resolveJson needs editor to be set here
		// first.
		preferences = context.getSharedPreferences("widget", Context.MODE_PRIVATE);
		editor = preferences.edit();
		date = preferences.getString("title0", null);

		lastResult = preferences.getString(LASTPM, null);

	}

	@Override
	protected String[] doInBackground(Void... params) {
		if (!WidgetUtil.isNetworkConnected(context)) {
			NoNetwork();
		} else {
			try {
				// Percent-encodes the city name as UTF-8; if encoding failed, httpArg would keep
				// its earlier value.
				httpArg = "city=" + URLEncoder.encode(CityName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String jsonResult = request(httpUrl, httpArg);

			resolveJson(jsonResult);

		}
		// Always null; onPostExecute reads the static AQIresult instead of this value.
		return null;
	}

	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		MyAppWidgetManager.getInstance(context).UpdateViews(GetSearchView(), -1);
	}

	/**
	 * @param httpUrl
	 *            :请求接口
	 * @param httpArg
	 *            :参数
	 * @return 返回结果
	 */
	public static String request(String httpUrl, String httpArg) {
		BufferedReader reader = null;
		String result = null;
		StringBuffer sbf = new StringBuffer();
		// The query string is appended after "?", for example ".../free?city=beijing".
		String httpUrl1 = httpUrl + "?" + httpArg;

		HttpURLConnection connection = null;
		try {
			URL url = new URL(httpUrl1);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// 填入apikey
			connection.setRequestProperty("apikey", "YOUR_API_KEY");
			connection.connect();
			InputStream is = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String strRead = null;
			// Each line read gets "\r\n" appended, so the returned text always ends with a line
			// break.
			while ((strRead = reader.readLine()) != null) {
				sbf.append(strRead);
				sbf.append("\r\n");
			}
			reader.close();
			result = sbf.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// A toast is shown only when the exception text names FileNotFoundException; every
			// failure path returns null.
			if (e.toString().contains("FileNotFoundException")) {
				WidgetUtil.ShowToast("连接超时，请检查网络或稍候重试", context);
			}
		} finally {
			try {
				if (reader != null) reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) connection.disconnect();
		}
		return result;
	}

	public void resolveJson(String result) {
		try {
			JSONObject jsonObject = JSONObject.fromObject(result);
			// Path taken: the top-level key holds an array, its first element's "aqi" object holds
			// "city", and that object holds "aqi" and "qlty".
			String weatherData = jsonObject.getString("HeWeather data service 3.0");
			log("weatherData=" + weatherData);

			// 返回结果
			JSONArray jsonArray=JSONArray.fromObject(weatherData);
			String aqiString=jsonArray.getJSONObject(0).getString("aqi");
			 aqiString=JSONObject.fromObject(aqiString).getString("city");
			JSONObject cityObject=JSONObject.fromObject(aqiString);
			String aqi=cityObject.getString("aqi");
			String qlty=cityObject.getString("qlty");
			log(" aqi "  +aqi+qlty);
			// For example, CityName "beijing", qlty "良" and aqi "85" give "beijing 空气质量 良 85".
			AQIresult=CityName+" 空气质量 "+qlty+" "+aqi;
			
			// Saved under "lastpm"; commit writes synchronously, which is acceptable on this
			// background thread.
			editor.putString(LASTPM, AQIresult);
			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
			NoNetwork();
		}
	}

	private RemoteViews GetSearchView() {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
		// If no fetch has succeeded yet, the pm25 text is not set in this RemoteViews.
		if (AQIresult!= null) {
			views.setTextViewText(R.id.pm25, AQIresult);
		}
		
		return views;
	}

	private void NoNetwork() {

		// Used both when there is no network and when parsing the response fails.
		WidgetUtil.ShowToast(context.getString(R.string.connect_error), context);
	}

	private static void log(String log) {
		Log.d(TAG, log);
	}
}

/*
 * Shows three news headlines with links on every MyWidget instance and keeps them in the "widget"
 * SharedPreferences file. onPreExecute loads the saved pairs into the static arrays and opens the
 * shared editor. doInBackground either fetches and parses fresh entries through request and
 * resolveJson, or falls back to NoNetwork when offline. onPostExecute builds RemoteViews from the
 * arrays and pushes them to each widget id. The parse and fallback paths both write through the
 * editor, so they rely on onPreExecute having run first, which AsyncTask's execute order provides.
 */
package com.syvovio.browserwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.syvovio.browserwidget.news.NewsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Fetches news headlines off the UI thread and pushes up to three titles to every widget instance;
 * state is static, so all instances share the last-constructed context and the same title/link
 * arrays.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, String[]>{
	private final static String TAG="RequestAsyncTask";
	private static Context context;//上下文
	private static int[] mAppWidgetIds;
	private static AppWidgetManager mAppMng;
	static SharedPreferences preferences;
    static SharedPreferences.Editor editor;
    /**
     * The query string is appended to this base in request after a '?'.
     */
    public static String httpUrl = "http://apis.baidu.com/showapi_open_bus/channel_news/search_news";
	/**
	 * doInBackground replaces this with NewsUtil.GetHttpArg before each online fetch, so the
	 * initial value only lasts until the first connected run.
	 */
	static String httpArg ="channelId=5572a109b3cdc86cf39001db&channelName=%E5%9B%BD%E5%86%85%E6%9C%80%E6%96%B0&page=1";
	static String []title = new String[3];
	static String []link = new String[3];
	/**
	 * Index of the first entry taken from contentlist. resolveJson resets it to 0 once it passes
	 * the list's end, and to -1 or -2 when a later pick has to wrap to the front.
	 */
	static int ChangeCount = 0;
	public RequestAsyncTask(Context con){
		context=con;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// A missing key gives null, and GetSearchView skips null titles, so the layout's own text
		// shows until something is saved.
		preferences= context.getSharedPreferences("widget",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		title[0]=preferences.getString("title0", null);
		title[1]=preferences.getString("title1", null);
		title[2]=preferences.getString("title2", null);
		link[0]=preferences.getString("uri0", null);
		link[1]=preferences.getString("uri1", null);
		link[2]=preferences.getString("uri2", null);
		
	}
	@Override
	protected String[] doInBackground(Void... params) {
		// Either branch returns null, because the results travel through the static title and link
		// arrays rather than through the return value.
		if(!WidgetUtil.isNetworkConnected(context)) {
			NoNetwork();
		}else {
			log("isNetworkConnected=" + WidgetUtil.isNetworkConnected(context));
			log("isMobileConnected=" + WidgetUtil.isMobileConnected(context));
			log("isWifiConnected=" + WidgetUtil.isWifiConnected(context));
			log("getConnectedType=" + WidgetUtil.getConnectedType(context));
			// request returns null whenever connecting or reading throws, and that value is handed
			// straight to resolveJson.
			httpArg=NewsUtil.GetHttpArg("国内焦点");
			String jsonResult = request(httpUrl, httpArg);
			resolveJson(jsonResult);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		// The views are built from the static arrays; the result parameter is not read.
		UpdateSearch(GetSearchView());
	}
	/*
	 * 服务器请求
	 */
	public static String request(String httpUrl, String httpArg) {
		String result = null;
		BufferedReader reader = null;
		StringBuffer sbf = new StringBuffer();
		// httpArg is appended as is, so it must already be URL-encoded and must not carry its own
		// '?'.
		httpUrl = httpUrl + "?" + httpArg;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(httpUrl);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			// 填入apikey到HTTP header
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("apikey", "YOUR_API_KEY");
			connection.connect();
			InputStream is = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String strRead = null;
			// readLine drops line terminators, so each line is re-appended with CRLF to keep the
			// body's line breaks.
			while ((strRead = reader.readLine()) != null) {
				sbf.append(strRead);
				sbf.append("\r\n");
			}
			reader.close();
			result = sbf.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// HttpURLConnection throws FileNotFoundException from getInputStream on a not-found
			// response; only that case shows a toast, and every other failure only prints the
			// stack trace.
			if (e.toString().contains("FileNotFoundException")) {
				WidgetUtil.ShowToast("连接超时，请检查网络或稍候重试",context);
			}
		} finally {
			try {
				// The reader is closed here too, because an exception can skip the close above.
				// The connection is released on every path.
				if (reader != null) reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (connection != null) connection.disconnect();
		}
		return result;
	}
	
	/**
	 * Each layer (showapi_res_body, pagebean, contentlist) is read as a string and parsed again.
	 * Three consecutive entries starting at ChangeCount are then stored, with wrap-around. Any
	 * missing key, any non-string title or link, or an empty list throws into the catch. With 1
	 * entry all three slots get entry 0; with 2 entries the picks are 0, 1, 0.
	 */
	public void resolveJson(String result) {
		try {
			JSONObject obj = JSONObject.fromObject(result);
			String showapi_res_code = obj.getString("showapi_res_code");
			log( "showapi_res_code="+showapi_res_code);
			String showapi_res_body = obj.getString("showapi_res_body");
			log( "showapi_res_body="+showapi_res_body);
			obj = JSONObject.fromObject(showapi_res_body);
			
			String ret_code = obj.getString("ret_code");
			String pagebean = obj.getString("pagebean");
			log( "ret_code="+ret_code+"  pagebean="+pagebean);
			obj=JSONObject.fromObject(pagebean);
			// These values are only logged, but getString throws if any of them is absent, so the
			// body must contain all of them.
			String allPages = obj.getString("allPages");
			String contentlist = obj.getString("contentlist");
			String allNum = obj.getString("allNum");
			log( "allPages="+allPages+"  contentlist="+contentlist);
			String currentPage = obj.getString("currentPage");
			String maxResult = obj.getString("maxResult");
			log( "currentPage="+currentPage+"    maxResult="+maxResult);
			
			JSONArray jsonArray=JSONArray.fromObject(contentlist);
			int iSize=jsonArray.size();///内容个数目
			log("iSize="+iSize);
			// ChangeCount starts again at 0 past the list's last entry.
			if(ChangeCount>iSize-1) ChangeCount = 0;
			JSONObject jsonObj = jsonArray.getJSONObject(ChangeCount);
			log(ChangeCount+" title! "+jsonObj.get("title")+jsonObj.get("link"));
			
			title[0] = (String) jsonObj.get("title");
			link[0] = (String) jsonObj.get("link");
			editor.putString("title0", (String) jsonObj.get("title"));
			editor.putString("uri0", (String) jsonObj.get("link"));
			
			// These resets wrap the window: with ChangeCount on the last entry the picks are it, 0, 1,
			// since it becomes -1 and the next index is 0.
			if(ChangeCount>iSize-2) ChangeCount = -1;
			jsonObj = jsonArray.getJSONObject(ChangeCount+1);
			log(ChangeCount+1+" title "+jsonObj.get("title")+jsonObj.get("link"));
			
			title[1] = (String) jsonObj.get("title");
			link[1] = (String) jsonObj.get("link");
			editor.putString("title1", (String) jsonObj.get("title"));
			editor.putString("uri1", (String) jsonObj.get("link"));
			
			
			// Worked example with iSize 5 and ChangeCount 3: the second pick is 4 because 3 > 3 is
			// false, then 3 > 2 sets -2, so the third pick is index 0.
			if(ChangeCount>iSize-3) ChangeCount = -2;
			jsonObj = jsonArray.getJSONObject(ChangeCount+2);
			log(ChangeCount+2+" title "+jsonObj.get("title")+jsonObj.get("link"));
			
			title[2] = (String) jsonObj.get("title");
			link[2] = (String) jsonObj.get("link");
			editor.putString("title2", (String) jsonObj.get("title"));
			editor.putString("uri2", (String) jsonObj.get("link"));
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
			// A parse failure falls back the same way as having no network.
			NoNetwork();
		}
	}
	

	
	/**
	 * Pushes the same views object to every widget id of MyWidget.
	 */
	private void UpdateSearch(RemoteViews views) {
		log("UpdateSearch");
		// The manager is fetched once and cached in the static field for later updates.
		if (mAppMng == null) {
			mAppMng = AppWidgetManager.getInstance(context);
		}
		// The ids are read again on every update, so instances added or removed since the last run
		// are covered.
		mAppWidgetIds = mAppMng.getAppWidgetIds(new ComponentName(context,
				MyWidget.class));
		for (int id : mAppWidgetIds) {
			log("Update id=" + id);

			Log.d("position", "scroll2");
			mAppMng.updateAppWidget(id, views);
		}
	}
	
	/**
	 * Each updateAppWidget call replaces the whole view set, so a skipped null title leaves the
	 * text the layout defines.
	 */
	private RemoteViews GetSearchView() {
			// 创建RemoteView，并设置标题文字，用于显示在widget上
			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.layout_widget);
			log("title title= "+title[0]+" "+title[1]+" "+title[2]);
			
			if(title[0]!=null)
				views.setTextViewText(R.id.listview_itme1_textView1, title[0]);
			if(title[1]!=null)
				views.setTextViewText(R.id.listview_itme3_textView1, title[1]);
			if(title[2]!=null)
				views.setTextViewText(R.id.listview_itme3_textView2, title[2]);
			return views;
	}
	
	/**
	 * Slot 0 is always replaced by the error text with a null link. Slots 1 and 2 keep what they
	 * hold and get fixed fallback headlines only when they are null, as on a first run with empty
	 * preferences.
	 */
	private void NoNetwork() {
		WidgetUtil.ShowToast(context.getString(R.string.connect_error), context);
		title[0]=context.getString(R.string.network_error);
		link[0]=null;
		editor.putString("title0", context.getString(R.string.network_error));
		editor.putString("uri0", null);
		if(title[1]==null){
			title[1]="分析：马航MH370残骸如何漂到留尼汪岛";
			link[1]="http://news.qq.com/a/20150806/002387.htm?tu_biz=1.114.1.0";
			editor.putString("title1", "分析：马航MH370残骸如何漂到留尼汪岛");
			editor.putString("uri1", "http://news.qq.com/a/20150806/002387.htm?tu_biz=1.114.1.0");
			
		}
		if(title[2]==null){
			title[2]="北京月薪5万以上单身人士最多";
			link[2]="http://view.inews.qq.com/a/NEW2015080601206803";
			editor.putString("title2", "北京月薪5万以上单身人士最多");
			editor.putString("uri2", "http://view.inews.qq.com/a/NEW2015080601206803");
		}
		editor.commit();
	}
	
	
	private static void log(String log) {
        Log.d(TAG, log);
    }

	
	
}

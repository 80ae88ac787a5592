/*
 * Turns widget clicks into actions and then closes itself. Each click intent carries an int "type"
 * extra, and onResume switches on it to do one thing: open a web address in a browser, refresh
 * data through async tasks, restart the location service, open the settings or more-content
 * screens, change view visibility on every widget, or move or delete a card through
 * ShowedListHelper. Addresses that vary are read from the "widget" SharedPreferences, which also
 * hold the user's preferred browser package. When a stored address is absent, OpenUri starts a
 * RequestAsyncTask refresh instead of opening anything.
 */
package com.syvovio.browserwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.syvovio.browserwidget.news.NewsStringHelper;
import com.syvovio.browserwidget.news.PictureDownloadAsyncTask;
import com.syvovio.browserwidget.pm25.LocationService;

public class MainActivity extends Activity {
	private static final String TAG="MainActivity";
	public static final String CLICK_ITEM="com.syvovio.widget.clickItem";
	public static final String START_WIDGET_SERVICE="com.syvovio.widgetService_Start";

	/**
	 * Held in static fields so they are shared across launches; the widget ids are queried again
	 * on every onResume and UpdateWidget, so they reflect widgets added or removed since the last
	 * click.
	 */
	private static int[] mAppWidgetIds;
	private static AppWidgetManager mAppMng;
	Intent intent;
	/**
	 * The address most recently parsed by OpenUri; startChooseActivity passes it as the chooser's
	 * data, so it has a value only after OpenUri has run with a non-null string.
	 */
	Uri uri;
	/**
	 * Static and reassigned on every onResume; OpenUri reads the preferred browser package from
	 * it, so OpenUri depends on onResume having run first.
	 */
	static SharedPreferences preferences;
	static SharedPreferences.Editor editor;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume( ) {
		super.onResume();
		intent=this.getIntent();
		final String action=intent.getAction();
		preferences = getSharedPreferences("widget",Context.MODE_PRIVATE);
		editor=preferences.edit();
		if (action!=null){
			Log.d(TAG, intent.getAction());
		}

		// Only a missing manager is actually fetched here; the ids are always recomputed on the
		// next statement whatever this condition found.
		if(mAppWidgetIds == null || mAppMng == null){
			mAppMng = AppWidgetManager.getInstance(this);
		}
		mAppWidgetIds = mAppMng.getAppWidgetIds(
				new ComponentName(this, MyWidget.class));

		// dispatch on the widget item that was clicked
		int type=intent.getIntExtra("type", -1);
		Log.d(TAG, "type :  "+ type);
		switch (type) {
		// Adds 3 to the shared request counter before starting the task. The task gets the
		// application context because this activity finishes right after. LocationService is
		// stopped and then started again, which restarts it rather than leaving a running instance
		// untouched.
		case 7:

			RequestAsyncTask.ChangeCount+=3;
			new RequestAsyncTask(getApplicationContext()).execute();
			
			Intent pmint=new Intent(this,LocationService.class);
			stopService(pmint);
			startService(pmint);
			break;
		case 1:
			onOperationSetting();
			break;
		case 0:
			// A stored address may be null, for example before any has been saved; OpenUri then
			// starts a refresh instead of opening a page.
			OpenUri(this,preferences.getString("uri0", null));
			break;
		case 2:
			OpenUri(this,"http://www.baidu.com");
			break;
		case 5:
			OpenUri(this,preferences.getString("uri1", null));
			break;
		case 6:
			OpenUri(this,preferences.getString("uri2", null));
			break;
		// Advances the first news feed by 3 items before re-downloading its pictures; case 83 does
		// the same for the second feed.
		case 76:
			NewsStringHelper.News1Para.NEWS_COUNT+=3;
			new PictureDownloadAsyncTask(this.getApplicationContext(), NewsStringHelper.getNews1Para()).execute();
			break;
		case 83:
			NewsStringHelper.News2Para.NEWS_COUNT+=3;
			new PictureDownloadAsyncTask(this.getApplicationContext(), NewsStringHelper.getNews2Para()).execute();
			break;
		case 70:
			OpenUri(this,preferences.getString("news1_uri0", null));
			break;
		case 73:
			OpenUri(this,preferences.getString("news1_uri1", null));
			break;
		case 74:
			OpenUri(this,preferences.getString("news1_uri2", null));
			break;
		case 80:
			OpenUri(this,preferences.getString("news2_uri0", null));
			break;
		case 81:
			OpenUri(this,preferences.getString("news2_uri1", null));
			break;
		case 82:
			OpenUri(this,preferences.getString("news2_uri2", null));
			break;
		case 100:
			startIntent(this, MoreContentActivity.class);
			break;
		case 21:
			OpenUri(this,"http://m.baidu.com/?from=1010960b");
			break;
		case 23:
			OpenUri(this,"http://cps.gome.com.cn/home/JoinUnion?sid=6367&wid=8703&feedback=syvovio&to=http://www.gome.com.cn");
			break;
		case 26:
			OpenUri(this,"http://wapp.baidu.com/?from=%201010960e");
			break;
		case 27:
			OpenUri(this,"http://m.taobao.com/");
			break;
		case 32:
			OpenUri(this,"http://m.tieyou.com/");
			break;
		case 33:
			OpenUri(this,"http://hao.uc.cn/bst/flight?uc_param_str=prdnfrpfbivelabtbmntpvsscp");
			break;
		case 35:
			OpenUri(this,"http://api.kuaidadi.com:9898/taxi/h5/index.htm?source=ucbrowser&key=YOUR_API_KEY");
			break;
		case 36:
			OpenUri(this,"http://wap.10086.cn/index.html");
			break;
		case 37:
			OpenUri(this,"http://h5.m.taobao.com/app/cz/cost.html?denom=50&clientSource=ucbrowser");
			break;
			
		case 39:
			OpenUri(this,"http://m.kuaidi100.com/uc/index.html");
			break;
		case 210:
			OpenUri(this,"http://m.ctrip.com/html5/?allianceid=99903&sid=543433&ouid=001101app-0101f00&utm_medium=&utm_campaign=&utm_source=&isctrip=");
			break;
		case 211:
			OpenUri(this,"http://m.qidian.com/default.aspx?f=syvovio&n=1");
			break;
		case 22:
			OpenUri(this,"http://sina.cn/");
			break;
		case 212:
			OpenUri(this,"http://m.baidu.com/news?from=1010960g");
			break;
		case 31:
			OpenUri(this,"http://uc.weather.com.cn/mweather/101270101.shtml");
			break;
		
		case 38:
			OpenUri(this,"http://cha.wcar.net.cn/uc#index");
			break;
		case 59:
			OpenUri(this,"http://www.tudou.com/");
			break;
		case 69:
			OpenUri(this,"http://sucs.suning.com/visitor.htm?userId=3288162&webSiteId=0&adInfoId=8&adBookId=0&channel=22&vistURL=http://m.suning.com/v3/channel_P1016_0.html");
			break;
		case 310:
			OpenUri(this,"http://map.baidu.com/mobile/webapp/third/transit/force=superman/?third_party=ucyingyong");
			break;
		// Reveals the bottom container holding an inflated delete layout, and hides ViewID in
		// favour of ViewID2. Adding the delete view again on each click may stack duplicates
		// inside ViewID_bottom.
		case 311:
		{
			log("expand");
			// All three view ids come from the click intent and default to -1 when the extra is
			// missing.
			int ViewID=intent.getIntExtra("ViewID", -1);
			int ViewID2=intent.getIntExtra("ViewID2", -1);
			int ViewID_bottom=intent.getIntExtra("ViewID_bottom", -1);
			RemoteViews views=new RemoteViews(getPackageName(), R.layout.layout_widget);
			RemoteViews views2=new RemoteViews(getPackageName(), R.layout.layout_delete);
			views.setViewVisibility(ViewID_bottom, View.VISIBLE);
			views.setViewVisibility(ViewID, View.GONE);
			views.setViewVisibility(ViewID2, View.VISIBLE);
			views.addView(ViewID_bottom, views2);
			// The update is partial, so widget views this RemoteViews does not touch keep their
			// current state.
			UpdateWidget(views);
			break;
		}
		case 312:
		{
			log("hide");
			// As in case 311, ViewID is hidden and ViewID2 is shown, so which button ends up
			// visible depends entirely on the ids this click intent supplies. Only the bottom
			// container is hidden; views added to it stay inside.
			int ViewID=intent.getIntExtra("ViewID", -1);
			int ViewID2=intent.getIntExtra("ViewID2", -1);
			int ViewID_bottom=intent.getIntExtra("ViewID_bottom", -1);
			RemoteViews views=new RemoteViews(getPackageName(), R.layout.layout_widget);
			views.setViewVisibility(ViewID, View.GONE);
			views.setViewVisibility(ViewID2, View.VISIBLE);
			views.setViewVisibility(ViewID_bottom, View.GONE);
			UpdateWidget(views);
			break;
		}
		case 313:
		{
			log("delete");
			// cardName is null when the extra is absent and is passed to ShowedListHelper
			// unchanged; case 314 does the same.
			String cardName=intent.getStringExtra("cardName");
			new ShowedListHelper(this).Delete(cardName);
			break;
		}
		case 314:
		{
			log("top");
			String cardName=intent.getStringExtra("cardName");
			new ShowedListHelper(this).Top(cardName);
			break;
		}
		case 510:
			OpenUri(this,"http://m.iqiyi.com/?msrc=1_2_18");
			break;
		case 511:
			OpenUri(this,"http://m.letv.com/");
			break;	
		case 512:
			OpenUri(this,"http://3g.pptv.com/");
			break;
		case 513:
			OpenUri(this,"http://www.youku.com/");
			break;
		case 514:
			OpenUri(this,"http://m.56.com/");
			break;
		case 515:
			OpenUri(this,"http://m.tv.sohu.com/?pvid=53d7f2fcecf67ef8");
			break;
		case 516:
			OpenUri(this,"http://m.v.qq.com/");
			break;

		case 410:
			OpenUri(this,"http://m.pcpop.com/");
			break;
		case 411:
			OpenUri(this,"http://m.pconline.com.cn/");
			break;
		case 412:
			OpenUri(this,"http://36kr.com/");
			break;
		case 414:
			OpenUri(this,"http://wap.hupu.com/");
			break;
		case 415:
			OpenUri(this,"http://3g.163.com/touch/sports/");
			break;
		case 416:
			OpenUri(this,"http://sports.sina.cn/?vt=4&pos=108&wm=4007");
			break;
		case 41:
			OpenUri(this,"http://m.people.cn/");
			break;
		case 42:
			OpenUri(this,"http://wap.huanqiu.com/?channel=ucb");
			break;
		case 43:
			OpenUri(this,"http://m.toutiao.com/?");
			break;
		case 44:
			OpenUri(this,"http://m.news.cn/");
			break;
		case 45:
			OpenUri(this,"http://m.tiexue.net/Touch/default.aspx");
			break;
		case 47:
			OpenUri(this,"http://wap.huanqiu.com/pd.html?id=23&f=jsuc");
			break;
		case 52:
			OpenUri(this,"http://m.xxsy.net/");
			break;
		case 53:
			OpenUri(this,"http://m.hongxiu.com/");
			break;
		case 54:
			OpenUri(this,"http://book.roboo.com/?f=1310210001");
			break;
		case 55:
			OpenUri(this,"http://wap.kanshu.com/3g/index?cnl=kanshu");
			break;
		case 57:
			OpenUri(this,"http://m.sm.cn/novel/");
			break;
		case 58:
			OpenUri(this,"http://wap.jjwxc.net/");
			break;
		case 62:
			OpenUri(this,"http://s.click.taobao.com/t?e=m%3D2%26s%3DIzVpx29jtG9w4vFB6t2Z2iperVdZeJviEViQ0P1Vf2lyINtkUhsv0M9EwUL6BAhEUukTSLZXHV%2B9AmARIwX9K3HFd9TCmEKTeEV%2BM%2BWE6mfZL%2FrExw0TRqb6h%2BauVgdyXhvQRrBlV3jGDmntuH4VtA%3D%3D&pid=mm_110021585_9258679_31222472");
			break;
		case 613:
			OpenUri(this,"http://union.click.jd.com/jdc?e=&p=AyICZRprEAIQA1wYXRwyVlgNRQQlW1dCFBBFC1BLVwpED0gdSVJKSQVJHBIFVR9HFQAXBEpCHklfInM8aVITZ2tuNxNBTHJzbCljWmJLF2dZF2sXAxEGUB5eFQEiBFwZXxUAFQNVK2t0cCJMOxprJQIXBVwcXRIKEgVVHFk%3D&t=W1dCFBBFC1BLVwpED0gdSVJKSQVJHBIFVR9HFQAXBEpCHklf");
			break;
		case 56:
			OpenUri(this,"http://m.zongheng.com/");
			break;
		case 49:
			OpenUri(this,"http://m.zol.com.cn/");
			break;
		case 63:
			OpenUri(this,"http://ai.m.taobao.com/hongbao/list.html?pid=mm_110021585_9258679_31222472");
			break;
		case 34:
			OpenUri(this,"http://gj.aibang.com/");
			break;
		case 48:
			OpenUri(this,"http://m.miercn.com/");
			break;
		case 610:
			OpenUri(this,"http://sucs.suning.com/visitor.htm?userId=3288162&webSiteId=0&adInfoId=12&adBookId=0&channel=22&vistURL=http://m.suning.com/v3/channel_P941_0.html");
			break;
		case 611:
			OpenUri(this,"http://sucs.suning.com/visitor.htm?userId=3288162&webSiteId=0&adInfoId=14&adBookId=0&channel=22&vistURL=http://m.suning.com/v3/channel_P943_0.html");
			break;
		case 612:
			OpenUri(this,"http://sucs.suning.com/visitor.htm?userId=3288162&webSiteId=0&adInfoId=14&adBookId=0&channel=22&vistURL=http://m.suning.com/v3/channel_P943_0.html");
			break;
		case 413:
			OpenUri(this,"http://m.nba.sina.cn/");
			break;
		case 46:
			OpenUri(this,"http://3g.ifeng.com/");
			break;
		case 51:
			OpenUri(this,"http://www.qidian.com/");
			break;
		case 29:
			OpenUri(this,"http://touch.yoyuan.com.cn/reg_manual_sex.jwml?from=5832&usertempid=143798859654334&bmd=fail");
			break;
			case 615:
			OpenUri(this,"http://union.click.jd.com/jdc?e=&p=AyICZRprFgEVBFcYWhMHIkMKQwVKMktCEFpQCxxAXgVEBEFfDVwABAlLXgxFDEUPVx1LQglGa2BVSQMxYF0TYlZxC2kiRXhHYg9jDHUOHjdXGlgUBxcCVRhrFgsQA1UZXBECIjc0aWtebBM3ZRteFwsVAVMbXRMAFAM%3D&t=W1dCFBBFC1BLVwpED0gdSVJKSQVJHFBeC08ZCltXWwg%3D");
			break;
			case 614:
			OpenUri(this,"http://union.click.jd.com/jdc?e=&p=AyICZRprFgURB1caXhYFIkMKQwVKMktCEFpQCxxAXgVEBEFfDVwABAlLXgxeAUsGUFsNXhBHBiVpbUwCegd2dXBRK10HSgJBbAFwJ1diHgtlGVoWAxcCUBtYJQEbBVEbWRIGEjdleiklSXwGZStbEAAbAFMcUxABFgZX&t=W1dCFBBFC1BLVwpED0gdSVJKSQVJHEtTBUYeTB1LQglG");
			break;
		case 616:
			OpenUri(this,"http://union.click.jd.com/jdc?e=&p=AyICZRprFgURB1caXxQHIkMKQwVKMktCEFpQCxxAXgVEBEFfDVwABAlLXgxBDUQPCltXWwgrUlAES2UIQgd3Z2RCHUQFUnYUUVUfOxkOIgVUGFoQBxcHVitYHAAWB1ccXxUyImYnKxB7AyI3VR5ZHAUUAVYaXxUFGg%3D%3D&t=W1dCFBBFC1BLVwpED0gdSVJKSQVJHFRfCk9ETEdOWg%3D%3D");
			break;
		case 65:
			OpenUri(this,"http://jiadian.gome.com.cn/");
			break;
		case 66:
			OpenUri(this,"http://fashion.gome.com.cn/?intcmp=fzc-sy-ad-8888");
			break;
		case 67:
			OpenUri(this,"http://market.gome.com.cn/?intcmp=gmcs-sy-ad-6666");
			break;
		case 68:
			OpenUri(this,"http://q.gome.com.cn/");
			break;
		    case 28:
		      OpenUri(this, "http://m.jd.com/?cu=true&utm_source=kong&utm_medium=tuiguang&utm_campaign=t_283513651_&utm_term=baa40e42324d4be39eb75aa73444f113");
		      break;
		    case 64:
		      OpenUri(this, "http://temai.taobao.com/cheap.htm?pt=1&pid=mm_110021585_9258679_31222472");
		      break;
		    case 25:
		      OpenUri(this, "http://h5.m.taobao.com/app/cz/cost.html?denom=50&clientSource=ucbrowser");
		      break;
		    case 24:
		      OpenUri(this, "http://ai.m.taobao.com/index.html?pid=mm_110021585_9258679_31222472");
		      break;
		    case 61:
		      OpenUri(this, "http://ai.m.taobao.com/bu.html?id=1&pid=mm_110021585_9258679_31222472");
		      break;
		default:
			break;
		}

		// Runs after every branch, including default and the branches that only start background
		// work, so this activity never stays open.
		finish();

	}

	/**
	 * The lookup tries three targets in a fixed order: a fixed browser package first, then the
	 * saved "packageName", then a chooser screen. A null string skips all of them and requests
	 * fresh data instead.
	 */
	private void OpenUri(Context context,String uriString){
		log("url  uriString==="+uriString);
		if (uriString!=null){
			// The parsed address is kept in the field so startChooseActivity can reuse it if
			// neither package can handle it.
			uri=Uri.parse(uriString);
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			// With NEW_TASK the browser opens in its own task, which keeps it alive after this
			// activity finishes.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String packageName= preferences.getString("packageName", null);
				// try the built-in browser, then the preferred one, then let the user choose
				it.setPackage("com.android.ch.browser");
				try {
					context.startActivity(it);
				}catch (Exception e){
					// With no saved package, or when that package also fails, control falls
					// through to the chooser. A successful launch returns early so the chooser is
					// not shown as well.
					if (packageName!=null){
						try {
							it.setPackage(packageName);
							context.startActivity(it);
							return;
						}catch(Exception e1){

						}

					}
					startChooseActivity();
				}
		}else {
			log("url  null nullnullnullnullnullnullnullnullnull null");
			// A null address means nothing is stored yet, so a request is run to fetch data rather
			// than opening a page.
			new RequestAsyncTask(getApplicationContext()).execute();
		}

	}


	/**
	 * NEW_TASK lets the target start from any context, not only from an activity.
	 */
	protected void startIntent(Context context, Class cls) {
		Intent intent = new Intent(context,cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void startChooseActivity(){
		Intent intent = new Intent(this,DialogTransActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uses the field that OpenUri set just before calling, so the chooser receives the same
        // address that the direct attempts failed on.
        intent.setData(uri);
        startActivity(intent);
	}

	private void onOperationSetting() {
		Intent intent = new Intent(this, WidgetPreferenceActivity.class);
		// A missing settings activity is only logged; the click then does nothing visible.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			log("fail to start setting: "+e.toString());
		}
	}

	/**
	 * Pushes the given views to every instance of MyWidget as a partial update, so views not
	 * touched in views keep their current state.
	 */
	private void UpdateWidget(RemoteViews views){

		if(mAppMng == null){
			mAppMng = AppWidgetManager.getInstance(this);
		}
		mAppWidgetIds = mAppMng.getAppWidgetIds(
				new ComponentName(this, MyWidget.class));
		// With no widget placed, the array is empty and no update is sent.
		for(int id:mAppWidgetIds){
			log("Update id="+id);
			mAppMng.partiallyUpdateAppWidget(id, views);
			Log.d("shuaxin", "UpdateWidget");
		}
	}


	private static void log(String log){
		Log.d(TAG, log);
	}
}

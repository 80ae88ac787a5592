/*
 * Backs the home-screen widget's scrolling list: when the service is created it builds a
 * ShowedListHelper, and each host binding gets a MyWidgetFactory that turns list positions into
 * RemoteViews rows. Row order is fixed around the helper's entries: a search row first, a
 * navigation row second, one card per entry, and a "more" row last, so the factory's count and
 * index arithmetic depend on that order. Each card is chosen by the entry's name. Its tappable
 * views get fill-in intents whose integer "type" extra, plus a card name for the shared expand,
 * collapse, delete and top actions, tells the click handler what was pressed. Building the search
 * row and the two news rows also starts background work and bumps static counters.
 */
package com.syvovio.browserwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Toast;

import com.syvovio.browserwidget.news.NewsStringHelper;
import com.syvovio.browserwidget.news.PictureDownloadAsyncTask;
import com.syvovio.browserwidget.pm25.LocationService;

import java.util.ArrayList;

public class MyWidgetService extends RemoteViewsService {

    
    private static final String TAG = "MyWidgetService";
    /**
     * notification() fills these in, and each call to it builds them again.
     */
    private Notification.Builder builder;
    private NotificationManager mNotificationManager;
    private Notification notification;  
	/**
	 * Static so the static nested factory can reach it. Android runs onCreate before
	 * onGetViewFactory, so initList has filled the helper before any factory reads it, and each
	 * service onCreate replaces it with a new instance.
	 */
	private static ShowedListHelper mShowedListHelper; // 用于存储显示卡片
	
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        log("onGetViewFactory, intent=" + intent);
        // The factory keeps only the application context, which it uses for the package name of
        // every layout and to start services.
        return new MyWidgetFactory(getApplicationContext(), intent);
    }
    
    @Override
    public void onCreate(){
    	super.onCreate();
    	mShowedListHelper = new ShowedListHelper(this);
    	mShowedListHelper.initList();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent,int flags,int startId){
    	return super.onStartCommand(intent, flags, startId);
    }
    
	/**
	 * Click-style handlers taking a View; each only shows a short toast naming its action.
	 */
	public void search(View v) {
		Toast.makeText(this, "search", Toast.LENGTH_SHORT).show();
	}
	public void mic(View v){
		Toast.makeText(this, "mic", Toast.LENGTH_SHORT).show();
	}

    /**
     * Builds a notification with fixed title and text and the launcher icon, then moves the
     * service to the foreground with it.
     */
    public void notification(){
    	builder = new Notification.Builder(this);
    	mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
    	CharSequence ContentTitle = "1111";
    	CharSequence ContentText = "222";
    	int icon = R.drawable.ic_launcher;
    	notification = builder.setContentTitle(ContentTitle).setContentText(ContentText).setSmallIcon(icon).build();
    	// Both calls use id 15, so notify updates the foreground notification posted just before
    	// rather than adding a second one.
    	this.startForeground(15, notification);  	
    	mNotificationManager.notify(15,notification);
    }
    /**
     * Static so the static nested factory can log under the same tag.
     */
    private static void log(String log) {
        Log.d(TAG, log);
    }

    /**
     * RemoteViewsFactory is simply an adapter that provides the views of the widget's list.
     */
    public static class MyWidgetFactory implements RemoteViewsFactory {
        private Context mContext;
        /**
         * getViewAt reloads this from the helper for every non-final row, so it is never older
         * than the row being built.
         */
        private ArrayList <ContentEntity> ContentList;
        public MyWidgetFactory(Context context, Intent intent) {
            log("MyWidgetFactory");
            mContext = context;
        }

        @Override
        public int getCount() {
        	log("getCount="+mShowedListHelper.getCount());
            // Adds three rows to the helper's entries: search at 0, navigation at 1, and "more" at
            // the end. With two entries this returns 5: positions 2 and 3 map to entries 0 and 1,
            // and position 4 is the more row. With no entries it returns 3, and position 2 is the
            // more row.
            return mShowedListHelper.getCount()+1+2;
        }

        @Override
        public long getItemId(int position) {
            log("getItemId");
            // The id is simply the position, and hasStableIds reports true, so the host identifies
            // rows by where they sit.
            return position;
        }

        @Override
        public RemoteViews getLoadingView() {
            log("getLoadingView");
            // Returning null makes the platform show its default loading view while rows are
            // built.
            return null;
        }

        @Override
        public RemoteViews getViewAt(int position) {
            log("getViewAt, position=" + position);
            RemoteViews row = null;
            // Out-of-range positions get a null row instead of an index past the helper's list.
            if (position < 0 || position >= getCount()) {
                return row;
            }

            // Checked before the entry lookup so the last position never reaches ContentList.get,
            // whose highest valid index is getCount()-4. With two entries, position 4 would read
            // index 2, one past the end.
            if(position==getCount()-1){
				 row = new RemoteViews(mContext.getPackageName(), R.layout.layout_item_more);
	        	 Bundle  pBundle = new Bundle();
	        	 // Type 100 on textView1 is the same value the "更多内容" card sets, so both more rows
	        	 // carry the same code.
	        	 pBundle.putInt("type", 100);
	    			 // 设置fillInIntent
	    	     Intent pFillInIntent = new Intent();
	    	     pFillInIntent.putExtras(pBundle);
	    	     row.setOnClickFillInIntent(R.id.textView1,pFillInIntent);
	        }
            else{
            ContentList = mShowedListHelper.getShowedList();
            
	        String name="";
	        if(position>1){
	        	// Entries start at position 2, so position p reads index p-2.
	        	ContentEntity entity = ContentList.get(position-2);
	        	log("entity.getName()"+entity.getName());
	   			name = entity.getName();
	        }
	        // The two fixed positions get names that the switch below handles like entry names, so
	        // they reuse the same card dispatch.
	        if(position==0){
	        	name = "搜索";
	        	Log.d("shuaxin", "position==0");
	        }else if(position==1){
	        	name="网址导航";
	        }
	   		 // Picks the layout by card name; a name that matches no case falls to the default
	   		 // news1 layout, with a single type-30 click on its image.
	   		 switch(name){
	   			case "网址导航":
		        	row = new RemoteViews(mContext.getPackageName(), R.layout.layout_item_navigation);
		        	
		        	 // Each navigation cell gets its own type code so the click handler can tell
		        	 // which one was pressed.
		        	 setOnClickFillInIntent(row,21,R.id.layout11);
		        	 setOnClickFillInIntent(row,22,R.id.layout12);
		        	 setOnClickFillInIntent(row,23,R.id.layout13);
		        	 setOnClickFillInIntent(row,24,R.id.layout14);
		        	 setOnClickFillInIntent(row,25,R.id.layout21);
		        	 setOnClickFillInIntent(row,26,R.id.layout22);
		        	 setOnClickFillInIntent(row,27,R.id.layout23);
		        	 setOnClickFillInIntent(row,28,R.id.layout24);
		        	 setOnClickFillInIntent(row,29,R.id.layout31);
		        	 setOnClickFillInIntent(row,210,R.id.layout32);
		        	 setOnClickFillInIntent(row,211,R.id.layout33); 
		        	 setOnClickFillInIntent(row,212,R.id.layout34); 	 
		             break;
		        case "新闻资讯":
		        	row = new RemoteViews(mContext.getPackageName(), R.layout.layout_item_news);
		        	 
		        	 setOnClickFillInIntent(row,41,R.id.layout11);
		        	 setOnClickFillInIntent(row,42,R.id.layout12);
		        	 setOnClickFillInIntent(row,43,R.id.layout13);
		        	 setOnClickFillInIntent(row,44,R.id.layout14);
		        	 setOnClickFillInIntent(row,45,R.id.layout21);
		        	 setOnClickFillInIntent(row,46,R.id.layout22);
		        	 setOnClickFillInIntent(row,47,R.id.layout23);
		        	 setOnClickFillInIntent(row,48,R.id.layout24);
		        	 setOnClickFillInIntent(row,49,R.id.layout31);
		        	 setOnClickFillInIntent(row,410,R.id.layout32);
		        	 setOnClickFillInIntent(row,411,R.id.layout33); 
		        	 setOnClickFillInIntent(row,412,R.id.layout34); 
		        	 setOnClickFillInIntent(row,413,R.id.layout41); 
		        	 setOnClickFillInIntent(row,414,R.id.layout42); 
		        	 setOnClickFillInIntent(row,415,R.id.layout43); 
		        	 setOnClickFillInIntent(row,416,R.id.layout44); 
		        	 
		             // Every card shares types 311 and 312 for expand and collapse, and 313 and
		             // 314 for delete and top, so only the cardName extra tells the handler which
		             // card was pressed. The second call, with hide true, leaves the card
		             // collapsed: collapse button gone, expand button shown, bottom section gone.
		             setIntentExtra(row, 311,R.id.expand_news, R.id.hide_news, R.id.layout_bottom_news,"新闻资讯",false);
		             setIntentExtra(row, 312,R.id.hide_news,R.id.expand_news, R.id.layout_bottom_news,"新闻资讯",true);
		             setDeleteExtra(row, 313,"新闻资讯",R.id.layout_del);
		             setDeleteExtra(row, 314,"新闻资讯",R.id.layout_top);
		             break;
		        case "国内新闻":
		        	Log.d("shuaxin", "NEWS1");
		        	row = new RemoteViews(mContext.getPackageName(), R.layout.layout_item_news1);
		        	 // Three headline views and a change control, each with its own type code.
		        	 setOnClickFillInIntent(row,70,R.id.news1_layout_title0);
		        	 setOnClickFillInIntent(row,73,R.id.news1_layout_title1);
		        	 setOnClickFillInIntent(row,74,R.id.news1_layout_title2);
		        	 setOnClickFillInIntent(row,76,R.id.news1_change);
		             setIntentExtra(row, 311,R.id.expand_news1, R.id.hide_news1, R.id.layout_bottom_news1,"国内新闻", false);
		             setIntentExtra(row, 312,R.id.hide_news1,R.id.expand_news1, R.id.layout_bottom_news1, "国内新闻",true);
		             setDeleteExtra(row, 313,"国内新闻",R.id.layout_del);
		             setDeleteExtra(row, 314,"国内新闻",R.id.layout_top);
	                 row.setViewVisibility(R.id.layout_bottom_news1, View.GONE);
	                 // Adds 3 to the shared news counter and starts a picture download with the
	                 // updated parameters every time this row is built, so each host rebuild
	                 // advances the counter again.
	                 NewsStringHelper.News1Para.NEWS_COUNT+=3;
	                 new PictureDownloadAsyncTask(mContext,NewsStringHelper.getNews1Para()).execute();
		             break;
		        case "国际新闻":
		        	Log.d("shuaxin", "NEWS2");
		        	row = new RemoteViews(mContext.getPackageName(), R.layout.layout_item_news2);
		        	 setOnClickFillInIntent(row,80,R.id.news2_layout_title0);
		        	 setOnClickFillInIntent(row,81,R.id.news2_layout_title1);
		        	 setOnClickFillInIntent(row,82,R.id.news2_layout_title2);
		        	 setOnClickFillInIntent(row,83,R.id.news2_change);
		        	 
		             setIntentExtra(row, 311,R.id.expand_news2, R.id.hide_news2, R.id.layout_bottom_news2,"国际新闻", false);
		             setIntentExtra(row, 312,R.id.hide_news2,R.id.expand_news2, R.id.layout_bottom_news2, "国际新闻",true);
		             setDeleteExtra(row, 313,"国际新闻",R.id.layout_del);
		             setDeleteExtra(row, 314,"国际新闻",R.id.layout_top);
	                 row.setViewVisibility(R.id.layout_bottom_news2, View.GONE);
	                 // Same steps as the domestic news row, applied to the second news parameter
	                 // set.
	                 NewsStringHelper.News2Para.NEWS_COUNT+=3;
	                 new PictureDownloadAsyncTask(mContext,NewsStringHelper.getNews2Para()).execute();
		             break;
		        case"精品购物":
		        	row = new RemoteViews(mContext.getPackageName(), R.layout.layout_item_shopping);
		        	 setOnClickFillInIntent(row,61,R.id.layout11);
		        	 setOnClickFillInIntent(row,62,R.id.layout12);
		        	 setOnClickFillInIntent(row,63,R.id.layout13);
		        	 setOnClickFillInIntent(row,64,R.id.layout14);
		        	 setOnClickFillInIntent(row,65,R.id.layout21);
		        	 setOnClickFillInIntent(row,66,R.id.layout22);
		        	 setOnClickFillInIntent(row,67,R.id.layout23);
		        	 setOnClickFillInIntent(row,68,R.id.layout24);
		        	 setOnClickFillInIntent(row,69,R.id.layout31);
		        	 setOnClickFillInIntent(row,610,R.id.layout32);
		        	 setOnClickFillInIntent(row,611,R.id.layout33); 
		        	 setOnClickFillInIntent(row,612,R.id.layout34); 
		        	 setOnClickFillInIntent(row,613,R.id.layout41); 
		        	 setOnClickFillInIntent(row,614,R.id.layout42); 
		        	 setOnClickFillInIntent(row,615,R.id.layout43); 
		        	 setOnClickFillInIntent(row,616,R.id.layout44); 
		        	 
		             setIntentExtra(row, 311,R.id.expand_shopping, R.id.hide_shopping, R.id.layout_bottom_shopping,"精品购物",false);
		             setIntentExtra(row, 312,R.id.hide_shopping,R.id.expand_shopping, R.id.layout_bottom_shopping,"精品购物",true);
		             setDeleteExtra(row, 313,"精品购物",R.id.layout_del);
		             setDeleteExtra(row, 314,"精品购物",R.id.layout_top);
	                 row.setViewVisibility(R.id.layout_bottom_shopping, View.GONE);
		             break;
		         case "视频小说":
		        	row = new RemoteViews(mContext.getPackageName(), R.layout.layout_item_novelvideo);
		        	
		        	 setOnClickFillInIntent(row,51,R.id.layout11);
		        	 setOnClickFillInIntent(row,52,R.id.layout12);
		        	 setOnClickFillInIntent(row,53,R.id.layout13);
		        	 setOnClickFillInIntent(row,54,R.id.layout14);
		        	 setOnClickFillInIntent(row,55,R.id.layout21);
		        	 setOnClickFillInIntent(row,56,R.id.layout22);
		        	 setOnClickFillInIntent(row,57,R.id.layout23);
		        	 setOnClickFillInIntent(row,58,R.id.layout24);
		        	 setOnClickFillInIntent(row,59,R.id.layout31);
		        	 setOnClickFillInIntent(row,510,R.id.layout32);
		        	 setOnClickFillInIntent(row,511,R.id.layout33); 
		        	 setOnClickFillInIntent(row,512,R.id.layout34); 
		        	 setOnClickFillInIntent(row,513,R.id.layout41); 
		        	 setOnClickFillInIntent(row,514,R.id.layout42); 
		        	 setOnClickFillInIntent(row,515,R.id.layout43); 
		        	 setOnClickFillInIntent(row,516,R.id.layout44); 
		        	 
		             setIntentExtra(row, 311,R.id.expand_novel, R.id.hide_novel, R.id.layout_bottom_novel,"视频小说" ,false);
		             setIntentExtra(row, 312,R.id.hide_novel,R.id.expand_novel, R.id.layout_bottom_novel, "视频小说",true);
		             setDeleteExtra(row, 313,"视频小说",R.id.layout_del);
		             setDeleteExtra(row, 314,"视频小说",R.id.layout_top);
	                 row.setViewVisibility(R.id.layout_bottom_novel, View.GONE);
		             break;
		           case "便捷查询":
		        	row = new RemoteViews(mContext.getPackageName(), R.layout.layout_item_cvnt);
		        	
		        	 setOnClickFillInIntent(row,31,R.id.layout11);
		        	 setOnClickFillInIntent(row,32,R.id.layout12);
		        	 setOnClickFillInIntent(row,33,R.id.layout13);
		        	 setOnClickFillInIntent(row,34,R.id.layout14);
		        	 setOnClickFillInIntent(row,35,R.id.layout15);
		        	 setOnClickFillInIntent(row,36,R.id.layout21);
		        	 setOnClickFillInIntent(row,37,R.id.layout22);
		        	 setOnClickFillInIntent(row,38,R.id.layout23);
		        	 setOnClickFillInIntent(row,39,R.id.layout24);
		        	 setOnClickFillInIntent(row,310,R.id.layout25); 
		        	 
		             setIntentExtra(row, 311,R.id.expand_cvnt, R.id.hide_cvnt, R.id.layout_bottom_cvnt,"便捷查询",false);
		             setIntentExtra(row, 312,R.id.hide_cvnt,R.id.expand_cvnt, R.id.layout_bottom_cvnt,"便捷查询",true);
		             setDeleteExtra(row, 313,"便捷查询",R.id.layout_del);
		             setDeleteExtra(row, 314,"便捷查询",R.id.layout_top);
	                 row.setViewVisibility(R.id.layout_bottom_cvnt, View.GONE);
		             break;
		        case "搜索":
		        	// Adds 3 to RequestAsyncTask's shared counter and runs a new request each time
		        	// the search row is built, so every host refresh of position 0 starts a fresh
		        	// fetch.
		        	RequestAsyncTask.ChangeCount+=3;
		 	        new RequestAsyncTask(mContext).execute();
		        	row = new RemoteViews(mContext.getPackageName(), R.layout.layout_item_search);
	        		row.setImageViewResource(R.id.listview_item2_edittext, R.drawable.rectangle);
					setOnClickFillInIntent(row,0, R.id.listview_itme1_textView1);
		             setOnClickFillInIntent(row,1,R.id.listview_itme1_settings);
		             setOnClickFillInIntent(row,2,R.id.listview_item2_search);
		             // The search button and the edit-text image both carry type 2, so tapping
		             // either yields the same fill-in extra.
		             setOnClickFillInIntent(row,2,R.id.listview_item2_edittext);
		             setOnClickFillInIntent(row,5,R.id.listview_itme3_textView1);
		             setOnClickFillInIntent(row,6,R.id.listview_itme3_textView2);
		             setOnClickFillInIntent(row,7,R.id.listview_itme3_change);
		         	Log.d("shuaxin", "SEARCH +3");
		         	Intent intent = new Intent(mContext,LocationService.class);
		         	// Stopping first means a running LocationService is destroyed, unless
		         	// something still binds it, and is then created afresh, instead of only
		         	// receiving another start command.
		         	mContext.stopService(intent);
		         	mContext.startService(intent);
		        	break;
		        case "更多内容":
		        	 row = new RemoteViews(mContext.getPackageName(), R.layout.layout_item_more);
		        	 setOnClickFillInIntent(row,100,R.id.textView1);
		        	 break;

		        default:
		        	row = new RemoteViews(mContext.getPackageName(), R.layout.layout_item_news1);
		        	setOnClickFillInIntent(row,30,R.id.news1_img);
		        }
	        
		        }	   		 

            // Null only for out-of-range positions; each in-range position gets a row from one of
            // the branches above.
            return row;
        }

        @Override
        public int getViewTypeCount() {
            log("getViewTypeCount");
            // The platform's collection adapter expects this to cover every distinct layout
            // getViewAt returns. Nine layouts are used above, so one more fits before this must
            // grow.
            return 10;
        }

        @Override
        public boolean hasStableIds() {
            log("hasStableIds");
            return true;
        }

        @Override
        public void onCreate() {
            log("onCreate");
        }

        @Override
        public void onDataSetChanged() {
            // Nothing is reloaded here because getCount and getViewAt read the static helper
            // directly, so they see its current contents whenever the host asks.
            log("onDataSetChanged");
        }

        @Override
        public void onDestroy() {
            log("onDestroy");
        }
    }
    /**
     * @param pType 区分各个功能
     */
    public static void setOnClickFillInIntent(RemoteViews row,int pType,int pItemViewID){	  
    	 // Wraps pType under "type" and attaches it as the fill-in intent of one view. When that
    	 // view is tapped, the platform merges it into the list's PendingIntent template, and the
    	 // receiver reads the code from the extras.
    	 Bundle  pBundle = new Bundle();
    	 pBundle.putInt("type", pType);
 		 // 设置fillInIntent
 	     Intent pFillInIntent = new Intent();
 	     pFillInIntent.putExtras(pBundle);
 	     row.setOnClickFillInIntent(pItemViewID,pFillInIntent);
 	     
    }
    
    /**
     * Attaches an expand or collapse toggle to pViewID. The extras name the pressed view, its
     * counterpart, the bottom section and the card, so the receiver can swap visibilities on the
     * right card. Cards call it twice: first with the expand button (311, hide false), then with
     * the collapse button (312, hide true).
     */
    public static void setIntentExtra(RemoteViews row, int pType,int pViewID,int pViewID2,int pViewID_bottom,String cardName,boolean hide){
    	//按钮事件
	    Bundle  pBundle = new Bundle();
        pBundle.putInt("type", pType);
        pBundle.putInt("ViewID2", pViewID2);
        pBundle.putInt("ViewID", pViewID);
        pBundle.putInt("ViewID_bottom", pViewID_bottom);
        pBundle.putString("cardName", cardName);
        
		 // 设置fillInIntent
	     Intent pFillInIntent = new Intent();
	     pFillInIntent.putExtras(pBundle);
	     row.setOnClickFillInIntent(pViewID,pFillInIntent);
	     
        // Only the collapse-button call changes visibility, leaving a freshly built card folded
        // with just its expand button showing.
        if(hide){
        	row.setViewVisibility(pViewID, View.GONE);
            row.setViewVisibility(pViewID2, View.VISIBLE);
            row.setViewVisibility(pViewID_bottom, View.GONE);	
            Log.d("shuaxin", "setViewVisibility");
        }      
    }
    
    /**
     * Attaches a card-level action, such as delete (313) on layout_del or top (314) on layout_top,
     * and carries the card name so the receiver knows which card it concerns.
     */
    public static void setDeleteExtra(RemoteViews row, int pType,String cardname,int pViewID){
    	Bundle  pBundle = new Bundle();
        pBundle.putInt("type", pType);
        pBundle.putString("cardName", cardname);
        
 		 // 设置fillInIntent
 	     Intent pFillInIntent = new Intent();
 	     pFillInIntent.putExtras(pBundle);
 	     row.setOnClickFillInIntent(pViewID,pFillInIntent);
    }
    
}

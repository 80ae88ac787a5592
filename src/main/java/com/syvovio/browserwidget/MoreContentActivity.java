/*
 * Shows a list screen of content categories and, when the screen is left, saves the card list and
 * makes every widget reload its list. onCreate builds the entries, attaches them through
 * MoreContentAdapter and reads the current shown list. onPause saves through
 * ShowedListHelper.update, notifies the widgets and then finishes, so any way of leaving the
 * screen both persists the changes and closes it.
 */
package com.syvovio.browserwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class MoreContentActivity
  extends Activity
{
  private ArrayList<ContentEntity> ContentsList;
  private MoreContentAdapter mMoreContentAdapter;
  private ListView lv_more;
  private static int[] mAppWidgetIds;
  private static AppWidgetManager mAppMng;
  private static final String TAG = "MoreContentActivity";
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.ContentsList = getContentList();
    setContentView(R.layout.activity_more);
      lv_more = ((ListView)findViewById(R.id.lv_personal));
    this.mMoreContentAdapter = new MoreContentAdapter(this);
    this.mMoreContentAdapter.setDataSet(this.ContentsList);
    this.lv_more.setAdapter(this.mMoreContentAdapter);
    ShowedListHelper showedList=new ShowedListHelper(this);
    showedList.getShowedList();
  }
  
  protected void onResume() {
    super.onResume();
  }
  
  protected void onDestroy() {
    super.onDestroy();
  }
  
  /**
   * Runs whenever the screen loses focus, not only on the back button, and finishing here means
   * the screen is never resumed with stale state.
   */
  protected void onPause()
  {
    super.onPause();
    sendUpdateIntent();
    finish();
  }
  
  public ArrayList<ContentEntity> getContentList()
  {
    // Only the objects handed to list.add are kept, so the list holds four entries, each built
    // with a null second argument.
    ArrayList<ContentEntity> list = new ArrayList<ContentEntity>();
    ContentEntity Content = new ContentEntity("搜索",null);
    Content = new ContentEntity("网址导航",null);
    Content = new ContentEntity("精品购物",null);
    list.add(Content);
    Content = new ContentEntity("国内新闻",null);
    Content = new ContentEntity("国际新闻",null);
    Content = new ContentEntity("便捷查询",null);
    list.add(Content);
    Content = new ContentEntity("新闻资讯",null);
    list.add(Content);
    Content = new ContentEntity("视频小说",null);
    list.add(Content);
    return list;
  }
  
  private void sendUpdateIntent(){
	    // Saving comes before the widget notification, so a widget reloading its list sees the
	    // updated state.
	    ShowedListHelper mShowedListHelper = new ShowedListHelper(this);
	    mShowedListHelper.update();
	    Update(this);
	    Log.d("shuaxin", "sendUpdateIntent");
	  }
	  
	  /**
	   * Tells every MyWidget instance that listView1's collection changed, so its adapter reloads.
	   */
	  public static void Update(Context context){	
		  // The manager and ids are static and shared with every caller of Update, and the ids are
		  // fetched again on each call.
		  if(mAppMng == null){
		    		mAppMng = AppWidgetManager.getInstance(context);
		    	}	
		    	mAppWidgetIds = mAppMng.getAppWidgetIds(
		    			new ComponentName(context,MyWidget.class));
		    	for(int id : mAppWidgetIds){
		    		
		    		Log.d("shuaxin", "id="+id);
		    		 // Marks listView1's collection as changed for this widget, which makes the
		    		 // widget's remote adapter fetch its items again.
		    		 mAppMng.notifyAppWidgetViewDataChanged(id, R.id.listView1);
		    	  			
		    	
		    	}}

  
  public void ReturnOnClick(View view)
  {
    // finish() leads through onPause, so leaving by this button also saves and updates the
    // widgets.
    finish();
  }
}

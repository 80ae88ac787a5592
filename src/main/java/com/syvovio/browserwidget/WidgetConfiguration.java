/*
 * Acts as the configuration activity for MyWidget. It lets the placement succeed only while no
 * other MyWidget instance exists, and always reports a result that carries the widget id.
 */
package com.syvovio.browserwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

/**
 * Blocks a new widget once an instance of MyWidget already exists, and otherwise confirms the new
 * one.
 */
public class WidgetConfiguration extends Activity {
	 @Override
	  public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	 
	   AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
	   ComponentName componentName = new ComponentName(this,MyWidget.class);

	   Intent launchIntent = getIntent();
	   Bundle extras = launchIntent.getExtras();

	   // Without extras the activity finishes without calling setResult, so the host receives the
	   // default RESULT_CANCELED.
	   if(extras != null){
	    // A missing id defaults to 0, and that value is echoed back in the result.
	    int mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,0);
	    int[] newIds = appWidgetManager.getAppWidgetIds(componentName);
	    Log.e("newIds length",""+newIds.length);
	    // The count includes the widget currently being placed, so at most one instance can stay.
	    if(newIds.length>=2){//这最大可以添加小部件的个数
	    	Toast.makeText(this, "小部件已经添加过了", Toast.LENGTH_SHORT).show();
	    	this.setActivityResult(false,mAppWidgetId);
	    	this.finish();
	    }else{
	    	this.setActivityResult(true,mAppWidgetId);
	    	this.finish();
	    }
	   }else   finish();
	  }
	   /**
	    * The host keeps the new widget only on RESULT_OK. On RESULT_CANCELED it drops the widget,
	    * so a second instance never gets placed.
	    */
	   private void setActivityResult(boolean ok,int mAppWidgetId) {
		    if(ok) {
		     Intent resultValue = new Intent();
		     resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,   mAppWidgetId);
		     setResult(RESULT_OK, resultValue);
		    }
		    else {
		     Intent cancelResultValue = new Intent();
		     cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		     setResult(RESULT_CANCELED, cancelResultValue);
		    }
		}
		
}

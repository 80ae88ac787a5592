/*
 * Keeps an ordered list of entries loaded from MoreContentDatabaseHelper. The list is static, so
 * every instance and the static lookups isAdded and getPosition see the result of the latest
 * update. Top and Delete change the database, reload or rewrite the order, then tell
 * MoreContentActivity to refresh.
 */
package com.syvovio.browserwidget;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public class ShowedListHelper {

    private static final String LOG_TAG = "FavoriteList";

    private Context mContext;
    
    private static ArrayList<ContentEntity> mShowedList = new ArrayList<ContentEntity>();

    private MoreContentDatabaseHelper databaseHelper;

    public ShowedListHelper(Context context) {
        mContext = context;
        databaseHelper = MoreContentDatabaseHelper.getInstance(context);
    }

    public ArrayList<ContentEntity> getShowedList() {
    	update();
        return mShowedList;
    }

    /**
     * The list is rebuilt from scratch each time. Column 1 becomes the entry's name and column 2
     * its second field. An exception mid-read is swallowed and leaves only the rows read so far.
     */
    public void update() {
    	mShowedList.clear();
        Cursor c = databaseHelper.query();
        if (c != null) {
            try {
                while(c.moveToNext()) {
                	ContentEntity item = new ContentEntity(c.getString(1),c.getString(2));
                	Log.d(LOG_TAG, c.getString(1));
                	mShowedList.add(item);
                }
            } catch (Exception e) {
            } finally {
                if (c != null) c.close();
            }
        }
    }
    
    public void initList(){
    	mShowedList.clear();
    	
    	Cursor c = databaseHelper.query();
        if (c != null) {
        	c.close();
        }
        
        // A cursor is opened and closed before this call, and the list is only reloaded after it.
        databaseHelper.isFirstCreate();
        
        update();
    }
    
    public int getCount(){
    	return mShowedList.size();
    }
    
    public static boolean isAdded(String name){
    	boolean isadd = false;
    	for(ContentEntity item : mShowedList){
        	if(item.getName().equals(name)){
        		isadd = true;
        		break;
        	}
        }
    	return isadd;
    }
    
    /**
     * Returns 0 both for the first entry and when no name matches.
     */
    public static int getPosition(String name){
    	int position = 0;
    	for(int i = 0;i<mShowedList.size();i++){
    		Log.d("position", mShowedList.get(i).getName()+" "+name);
        	if(mShowedList.get(i).getName().equals(name)){
        		position = i;
        		break;
        	}
        }
    	return position;
    }
    
    /**
     * Rewrites the table with top first and the other names in their previous order; for example,
     * A, B, C with top C becomes C, A, B. If top is already the first row, it returns at once. An
     * empty table throws at getString, which is swallowed, so the rewrite still runs.
     */
    public void Top(String top){
    	Cursor c = databaseHelper.query();
        if (c != null) {
        	try{
        		c.moveToNext();
        		if(c.getString(1).equals(top)){
        			Log.d(LOG_TAG, "return");
        			return;
        		}
        	}catch (Exception e) {
            } finally {
            	c.close();
            }
        }
        
        // The snapshot must be taken before deleteAll, because the reinsertion below reads the old
        // order from it.
        update();
        
        databaseHelper.deleteAll();
    	databaseHelper.insert(top, null);
    	for(ContentEntity item : mShowedList){
    		if(!top.equals(item.getName())){
    			databaseHelper.insert(item.getName(), null);
    		}
        }
    	//结束
    	MoreContentActivity.Update(mContext);
    }
    
    public void Delete(String delete){
    	databaseHelper.delete(delete);
    	update();
    	MoreContentActivity.Update(mContext);
    }
    
    
}

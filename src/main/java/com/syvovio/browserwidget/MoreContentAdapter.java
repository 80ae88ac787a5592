/*
 * Backs the card-choice list: each row shows a category name and a switch whose state comes from
 * ShowedListHelper.isAdded. Toggling a switch deletes or inserts that name in
 * MoreContentDatabaseHelper's shared table, then calls a new ShowedListHelper's update so the
 * shown cards follow the change.
 */
package com.syvovio.browserwidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row a category: its name and a switch that is on while the card is shown.
 */
public class MoreContentAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 until setDataSet is called.
	 */
	private ArrayList<ContentEntity> mDataSet = new ArrayList<ContentEntity>();
	private MoreContentDatabaseHelper databaseHelper;

	public MoreContentAdapter(Context context) {
		mContext = context;
		databaseHelper = MoreContentDatabaseHelper.getInstance(context);
	}

	public void setDataSet(ArrayList<ContentEntity> dataSet) {
		mDataSet = dataSet;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataSet.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_more_item_switch, parent, false);
		}
		final String name = mDataSet.get(position).getName();
		((TextView) convertView.findViewById(R.id.text)).setText(name);
		CompoundButton switchButton = (CompoundButton) convertView.findViewById(R.id.checkbox);
		// A recycled row still carries the previous row's listener; clearing it first stops
		// setChecked from firing that listener and deleting or inserting the wrong name.
		switchButton.setOnCheckedChangeListener(null);
		switchButton.setChecked(ShowedListHelper.isAdded(name));
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					databaseHelper.delete(name);
				} else if (!ShowedListHelper.isAdded(name)) {
					databaseHelper.insert(name, null);
				}
				new ShowedListHelper(mContext).update();
			}
		});
		return convertView;
	}
}

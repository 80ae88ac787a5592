/*
 * Shows the activities that can handle an intent as rows with an icon, a label and a radio button,
 * and lets the user pick one of them. The selection lives in the public states map, keyed by row
 * position as a string. A row click clears every entry and marks its own position true. It then
 * passes the package name to DialogTransActivity's static setter, enables that activity's dialog
 * buttons, and calls notifyDataSetChanged so getView redraws each radio from the map. Rows reuse
 * inflated views through a ViewHolder stored as the view tag.
 */
package com.syvovio.browserwidget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ChooseAdapter extends BaseAdapter {

	private static final String TAG = "ChooseAdapter";
	private Context context;
	/**
	 * The order of this list fixes the positions used as keys in states and as item ids.
	 */
	private List<ResolveInfo> browserList;
	// 是否被选中
	public HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	private PackageManager mPackageManager;

	public ChooseAdapter(Context context, List<ResolveInfo> browserList) {
		super();

		this.context = context;
		this.browserList = browserList;
		// Cached once so each row can load its icon and label without fetching the manager again.
		mPackageManager = context.getPackageManager();

	}

	@Override
	public int getCount() {
		return browserList.size();
	}

	@Override
	public Object getItem(int position) {
		return browserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since rows carry no other key.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh view is inflated and given a ViewHolder; a recycled view brings its holder
		// back through the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.array_item, null);
			holder = new ViewHolder();
			holder.background = (RelativeLayout) convertView
					.findViewById(R.id.search_user_list_item);

			holder.browserName = (TextView) convertView
					.findViewById(R.id.search_user_name);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.icon_browser);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The radio button is looked up on every call, and the click listener below captures this
		// exact instance.
		final RadioButton rdBtn = (RadioButton) convertView
				.findViewById(R.id.radio_btn);
		holder.rdBtn = rdBtn;

		holder.icon.setBackground(browserList.get(position).loadIcon(
				mPackageManager));

		holder.browserName.setText(browserList.get(position).loadLabel(
				mPackageManager));
		holder.background.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Resetting every key first leaves at most one true entry, so only one radio shows
				// as checked after the refresh. For example, clicking row 2 after row 0 sets "0"
				// to false and "2" to true.
				for (String key : states.keySet()) {
					states.put(key, false);
				}
				rdBtn.setChecked(true);
				states.put(String.valueOf(position), rdBtn.isChecked());
				// The chosen package goes into the activity's static field, which SendIntent later
				// hands to setPackage.
				DialogTransActivity.setPackageName(browserList.get(position).activityInfo.packageName);
				DialogTransActivity.setButtonEnable();
				ChooseAdapter.this.notifyDataSetChanged();

			}
		});

		boolean res = false;
		// A missing entry counts as unchecked and is stored as false, so every position that has
		// been shown gets a key that the click loop can reset.
		if (states.get(String.valueOf(position)) == null
				|| states.get(String.valueOf(position)) == false) {
			res = false;
			states.put(String.valueOf(position), false);

		} else
			res = true;
		// This is set on every call because a recycled view may still show another row's check.
		holder.rdBtn.setChecked(res);

		return convertView;
	}

	static class ViewHolder {
		RadioButton rdBtn;
		RelativeLayout background;
		TextView browserName;
		ImageView icon;
	}
	private static void log(String log){
		Log.d(TAG,log);
	}
}

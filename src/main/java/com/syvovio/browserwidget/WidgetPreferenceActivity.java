/*
 * Settings screen built from R.xml.preferences. Two entries react to clicks: one opens an about
 * dialog, and the other asks to confirm before removing the saved "packageName" from the "widget"
 * SharedPreferences file. That file is the same one RequestAsyncTask uses for headlines. The
 * activity closes itself whenever it is paused, so leaving the screen ends it.
 */
package com.syvovio.browserwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class WidgetPreferenceActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private final static String TAG = "WidgetPreferenceActivity";
	private final static String SYSTEM_SEPARATOR = File.separator;
	private static final String PRIMARY_FOLDER = "pref_key_primary_folder";
	private static final String READ_ROOT = "pref_key_read_root";
	private static final String CLEAR = "pref_key_clear";
	private Preference Pre_about, Pre_clear;
	static SharedPreferences preferences;
	/**
	 * Static and set in onCreate. ClearDefaultBrowser writes through it, so it depends on onCreate
	 * having run.
	 */
	static SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		Pre_about = findPreference(READ_ROOT);
		Pre_clear = findPreference(CLEAR);

		Pre_about.setOnPreferenceClickListener(this);
		Pre_clear.setOnPreferenceClickListener(this);
		preferences= this.getSharedPreferences("widget",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences sharedPreferences = getPreferenceScreen()
				.getSharedPreferences();
		// Registering here and unregistering in onPause keeps the listener attached only while the
		// screen is visible.
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		
		// Finishing on pause means that returning to this screen creates it again through
		// onCreate.
		finish();
	}



	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedpreferences,
			String key) {
	}

	/**
	 * Reads a boolean from the default SharedPreferences under the READ_ROOT key and returns false
	 * when the key is absent. This is a different file from the "widget" preferences used
	 * elsewhere in this class.
	 */
	public static boolean isReadRoot(Context paramContext) {
		return PreferenceManager
				.getDefaultSharedPreferences(paramContext).getBoolean(
						READ_ROOT, false);
	}

	/**
	 * Returning true marks the click as handled for the two known keys. Any other key returns
	 * false and keeps the default handling.
	 */
	@Override
	public boolean onPreferenceClick(Preference p) {
		log("onPreferenceClick");
		if (p.getKey().equals(READ_ROOT)) {
			ShowAboutNotice();
			return true;
		} else if (p.getKey().equals(CLEAR)) {
			ShowClearNotice();
			return true;
		}

		return false;
	}
	
	/**
	 * The confirm button has an empty listener, so pressing it only dismisses the dialog.
	 */
	void ShowAboutNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(
				getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.about_dialog, null);
		TextView title = (TextView) view
				.findViewById(R.id.activity_antifee_monitor_dialog_title);
		TextView tip = (TextView) view
				.findViewById(R.id.activity_antifee_monitor_dialog_tip);
		title.setText(R.string.menu_about);
		tip.setText(R.string.about_content);
		tip.setGravity(Gravity.LEFT);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins are given in pixels (left 30, top 30, right 20, bottom 30), and
		// setTextSize(16) below is in scaled pixels.
		params.setMargins(30, 30, 20, 30);
		tip.setLayoutParams(params);
		tip.setTextSize(16);
		builder.setView(view);
		builder.show();
	}

	/**
	 * Reuses the about dialog layout with different text. Only the positive button clears the
	 * value; the negative button just dismisses the dialog.
	 */
	void ShowClearNotice() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setPositiveButton(
				getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClearDefaultBrowser();
					}
				}).setNegativeButton(
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.about_dialog, null);
		TextView title = (TextView) view
				.findViewById(R.id.activity_antifee_monitor_dialog_title);
		TextView tip = (TextView) view
				.findViewById(R.id.activity_antifee_monitor_dialog_tip);
		title.setText(R.string.clear_confirm);
		tip.setText(R.string.clear_confirm_text);
		tip.setGravity(Gravity.LEFT);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(30, 30, 20, 30);
		tip.setLayoutParams(params);
		tip.setTextSize(16);
		builder.setView(view);
		builder.show();
	}
	/**
	 * Only the "packageName" key is removed; the headline keys in the same file are left as they
	 * are.
	 */
	private void ClearDefaultBrowser() {
		editor.remove("packageName");
		editor.commit();
		WidgetUtil.ShowToast(getString(R.string.have_clear),this);
	}
	
	private static void log(String log) {
		Log.d(TAG, log);
	}

}

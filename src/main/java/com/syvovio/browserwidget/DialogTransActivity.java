/*
 * Shows a chooser dialog for the URI in the launch intent, listing the activities that can view
 * it, and opens the URI in the one the user picks. onCreate builds a VIEW intent for that URI,
 * inflates the dialog layout into static view fields, and passes the matching activities to
 * showChooseDialog. ChooseAdapter reports the pick through setPackageName and setButtonEnable, and
 * the negative button also saves the package in the "widget" preferences. A download button starts
 * DownloadService, whose messages reach the static views through the static handler, so those
 * fields must be set before any message arrives.
 */
package com.syvovio.browserwidget;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

//文件名称：DialogTransActivity.java
public class DialogTransActivity extends Activity {

	private static final String TAG = "DialogTransActivity";
	/**
	 * This is the preference key under which the negative button stores the chosen package.
	 */
	public static final String PACKAGENAME = "packageName";
	private static AlertDialog ad;
	/**
	 * Set by ChooseAdapter on each row click, then read by SendIntent and stored by the negative
	 * button.
	 */
	private static String PackageName;
	static SharedPreferences preferences;
	static View view;
	static Button btn;
	static ProgressBar progressbar;
	static TextView TV_progress;
	static SharedPreferences.Editor editor;
	static Button Posbutton;
	static Button Negbutton;
	static Context context;
	/**
	 * Created once with the class. DownloadService sends its progress here, and ProgressHandler
	 * writes it into the static views below.
	 */
	public static Handler handler = new ProgressHandler();
	Intent it;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferences = getSharedPreferences("widget",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		Uri uri = this.getIntent().getData();
		// A launch intent without a data URI makes this call throw, so the activity must be
		// started with one.
		log(uri.toString());
		it = new Intent(Intent.ACTION_VIEW, uri);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The layout is inflated before the dialog is built, so the progress views and the
		// download button already exist for showChooseDialog and the handler.
		view = LayoutInflater.from(this).inflate(R.layout.choose_dialog, null);
		progressbar = (ProgressBar) view.findViewById(R.id.progressBar_down);
		btn = (Button) view.findViewById(R.id.btn_download);
		TV_progress = (TextView) view.findViewById(R.id.TV_progress);
		List<ResolveInfo> list = WidgetUtil.getResolveInfoList(this, it);
		showChooseDialog(this, list);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ad != null) {

			ad.dismiss();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground finishes the activity, and onDestroy then dismisses the dialog,
		// so the chooser does not outlive a switch away.
		finish();
	}




	public void showChooseDialog(Context context, List<ResolveInfo> list) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		PackageManager mPackageManager = context.getPackageManager();
		// The null check guards only the logging loop; the adapter still receives the list as
		// given.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ResolveInfo resolve = list.get(i);
				String packName = resolve.activityInfo.packageName;
				log(packName + " " + resolve.loadLabel(mPackageManager));
			}
		}
		ListView Lv = (ListView) view.findViewById(R.id.choose_list);
		ChooseAdapter adapter = new ChooseAdapter(this, list);
		Lv.setAdapter(adapter);
		dialogBuilder.setView(view);
		log("11");
		// Cancelling the dialog closes the activity without opening the URI.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();

			}
		});
		dialogBuilder.setPositiveButton("仅一次", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SendIntent();
				finish();

			}
		});
		// Unlike the positive button, which sends the intent once, this button commits the chosen
		// package to preferences before sending.
		dialogBuilder.setNegativeButton("总是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				editor.putString(PACKAGENAME, PackageName);
				editor.commit();
				SendIntent();
				finish();

			}
		});

		// getButton returns the buttons only once the dialog is shown, so they are fetched after
		// show. Both stay disabled until a row click calls setButtonEnable, which keeps SendIntent
		// from running before a package is chosen.
		ad = dialogBuilder.create();
		log("12");
		ad.show();
		log("13");
		Posbutton = ad.getButton(DialogInterface.BUTTON_POSITIVE);
		Negbutton = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (Posbutton != null) {
			Posbutton.setEnabled(false);
		}
		if (Negbutton != null) {
			Negbutton.setEnabled(false);
		}
		// Starts the download and swaps the button for the progress bar and percentage text that
		// ProgressHandler fills.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(DialogTransActivity.this,
						DownloadService.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				DialogTransActivity.this.startService(intent);
				btn.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				TV_progress.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Returns true as soon as a running service's class name equals ServiceName exactly, so the
	 * name must be fully qualified.
	 */
	private boolean IsServiceRunning(String ServiceName) {
		// 获取正在运行服务列表
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (int i = 0; i < mServiceList.size(); ++i) {
			if (ServiceName.equals(mServiceList.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;

	}

	/**
	 * The null checks cover a row click that arrives before showChooseDialog has fetched the
	 * buttons.
	 */
	public static void setButtonEnable() {
		if (Posbutton != null) {
			Posbutton.setEnabled(true);
		}
		if (Negbutton != null) {
			Negbutton.setEnabled(true);
		}
	}

	public void SendIntent() {

		// Limiting the intent to the selected package sends the URI straight to that app, with no
		// system chooser.
		it.setPackage(PackageName);
		startActivity(it);

	}

	public static void setPackageName(String name) {
		PackageName = name;

	}
	static void log(String log){
		Log.d(TAG,log);
	}
}

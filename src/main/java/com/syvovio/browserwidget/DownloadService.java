/*
 * Downloads one file from the address in Path into a DownFile folder on external storage,
 * reporting progress to DialogTransActivity's handler and to notification 6. onStartCommand builds
 * the notification and starts a worker thread that checks connectivity and calls DownFile unless a
 * download is already marked running. DownFile sends message 0 with the content length, then
 * message 1 whenever the whole percentage changes, then message 2 with the application context
 * when done. downloadErrorMSG sends message 1 with an error text and stops the service. The flag,
 * the streams and the byte counters are fields shared between these methods and the worker thread.
 */
package com.syvovio.browserwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

//文件名称：DownloadService.java
//功能说明：下载文件、下载完提示安装，显示进度通知

public class DownloadService extends Service {

	/**
	 * The address is read from the browserwidget.download system property, falling back to the
	 * built-in value.
	 */
	private static final String Path = System.getProperty("browserwidget.download", " http://203.0.113.15/dd.myapp.com/16891/11E7624F312FA48CB439638FF01237F7.apk?mkey=MKEY_PLACEHOLDER&f=3480&fsname=com.android.ch.browser_1.1.1_18.apk&asr=02f1&p=.apk");
	private URLConnection connection;
	private OutputStream outputStream;
	private InputStream inputStream;
	/**
	 * FileLength holds the size the server reports and DownedFileLength the bytes written so far;
	 * both also drive the notification's progress bar.
	 */
	private int FileLength = 0;
	private int DownedFileLength = 0;
	private Notification.Builder builder;
	private Notification notification;
	private NotificationManager mNotificationManager;
	/**
	 * The worker thread sets this true before downloading, so a later start while it is true does
	 * no work. It goes back to false only in the catch around the copy loop.
	 */
	private boolean isDownloading = false;

	@Override
	public void onCreate() {
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The notification is built before the thread starts, so builder is ready when
		// notification_show runs.
		builder = notification_Init();
		Thread thread = new Thread() {
			@Override

			public void run() {
				try {
					Log.i("---------->", "run");
					if (WidgetUtil.isNetworkConnected(DownloadService.this)) {
						if (!isDownloading) {
							isDownloading = true;
							DownFile(Path);
						}
					} else {
						WidgetUtil.ShowToast(
								getString(R.string.connect_error),
								DownloadService.this);

					}
				} catch (Exception e) {
					e.printStackTrace();
					downloadErrorMSG();

				}
			}
		};
		thread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	private void DownFile(String Path) {

		try {

			Log.i("---------->", "start");
			// The counter is reset so that a new run reports progress from zero.
			DownedFileLength = 0;
			URL url = new URL(Path);

			Log.i("---------->", "URL");
			connection = url.openConnection();
			// Both timeouts are 30000 ms, that is 30 seconds.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			Log.i("---------->", "openConnection");
			if (connection.getReadTimeout() == 5) {
				Log.i("---------->", "当前网络有问题");

			}

			Log.i("---------->", "inputStream");
			inputStream = connection.getInputStream();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			downloadErrorMSG();
			return;

		} catch (IOException e) {
			e.printStackTrace();
			downloadErrorMSG();
			return;

		}

		// mkdir creates only the last folder, so the storage root itself must already exist.
		String savePath = Environment.getExternalStorageDirectory() + "/DownFile";
		File dir = new File(savePath);
		if (!dir.exists()) {
			dir.mkdir();

		}

		String savePathString = Environment.getExternalStorageDirectory()
				+ "/DownFile/虹米浏览器.apk";
		File file = new File(savePathString);
		// FileOutputStream below truncates an existing file, so an earlier download at this path
		// is overwritten.
		if (!file.exists()) {

			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				downloadErrorMSG();
				return;

			}

		}

		Message message = new Message();

		try {
			outputStream = new FileOutputStream(file);

			byte[] buffer = new byte[4096];
			int len = 0;
			int temp = 0;

			// A length of -1 (unknown) or 0 is treated as a failure and returns, so the percentage
			// below never divides by zero.
			FileLength = connection.getContentLength();
			if (FileLength > 0) {
				message.what = 0;
				message.obj = FileLength;
				DialogTransActivity.handler.sendMessage(message);
			}
			else{
				downloadErrorMSG();
				return;
				
			}

			while ((len = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);

				DownedFileLength += len;
				Log.i("-------->", DownedFileLength + " 22");
				// The percentage uses long math so large byte counts cannot overflow int;
				// 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25. A message and
				// a notification update go out only when this whole percentage differs from the
				// previous one, kept in temp.
				if (temp != (int) ((DownedFileLength * 100L) / FileLength)) {
					// A new Message is made each time, because a Message that has been sent
					// belongs to the handler's queue.
					message = new Message();
					message.what = 1;
					message.arg1 = DownedFileLength;
					message.arg2 = FileLength;
					message.obj = DownedFileLength * 100L / FileLength + "%";
					DialogTransActivity.handler.sendMessage(message);

					notification_show("下载中... 已完成" + DownedFileLength * 100L
							/ FileLength + "%");
				}
				temp = (int) ((DownedFileLength * 100L) / FileLength);

			}

			// Message 2 carries the application context, which ProgressHandler uses to open the
			// saved file.
			WidgetUtil.ShowToast("下载完成", this);
			message = new Message();
			message.what = 2;
			message.obj = this.getApplicationContext();
			DialogTransActivity.handler.sendMessage(message);
			this.stopSelf();
			if (notification != null) {
				// This is the same id 6 used by notify, so it removes the progress notification.
				mNotificationManager.cancel(6);
			}

		} catch (Exception e) {

			e.printStackTrace();
			downloadErrorMSG();
			isDownloading = false;

		} finally {
			// This closes both streams whether the copy finished, failed or returned early on a
			// bad length.
			try {
				if (outputStream != null) outputStream.close();
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Posts notification 6 with a progress bar at zero, and its range comes from FileLength as it
	 * stands at this moment. notification_show later updates the same builder.
	 */
	public Notification.Builder notification_Init() {
		int icon = R.drawable.ic_launcher;
		Context context = getApplicationContext();
		CharSequence contentTitle = "虹米浏览器";
		CharSequence contentText = "下载中";
		builder = new Notification.Builder(context);
		notification = builder
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setSmallIcon(icon)
				.setProgress(FileLength, 0, false)
				.setTicker("虹米浏览器正在下载..")
				.build();

		mNotificationManager.notify(6, notification);
		return builder;

	}

	/**
	 * Reuses the builder from notification_Init with the current counters as progress, so
	 * notification_Init must have run first.
	 */
	public void notification_show(String text) {
		notification = builder.setProgress(FileLength, DownedFileLength, false)
				.setContentText(text).build();
		mNotificationManager.notify(6, notification);

	}

	/**
	 * Sends what=1 with arg1 and arg2 at zero, so the handler empties the bar and shows the error
	 * text in place of a percentage. The notification and a toast report the failure as well, and
	 * the service stops.
	 */
	public void downloadErrorMSG() {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = 0;
		msg.arg2 = 0;
		msg.obj = getString(R.string.download_error);
		DialogTransActivity.handler.sendMessage(msg);
		notification_show("下载失败！");
		WidgetUtil.ShowToast(getString(R.string.download_error), DownloadService.this);
		stopSelf();	
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}

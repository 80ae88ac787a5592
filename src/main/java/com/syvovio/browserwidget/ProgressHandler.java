/*
 * Applies download messages from DownloadService to DialogTransActivity's static views on the
 * handler's thread. Message 0 sets the bar's maximum, message 1 sets the maximum, progress and
 * status text, and message 2 hides the progress views, relabels the download button and opens the
 * saved package file. Any other code is ignored.
 */
package com.syvovio.browserwidget;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

//文件名称：ProgressHandler.java
class ProgressHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		// Messages are dropped while the handling thread is interrupted.
		if(!Thread.currentThread().isInterrupted()){  
        switch (msg.what) {

		case 0:
			// obj must be the boxed int length that DownloadService sends; any other type fails
			// the cast.
			DialogTransActivity.progressbar.setMax((Integer) msg.obj);
			Log.i("文件长度----------->", DialogTransActivity.progressbar
					.getMax() + "");
			break;
		case 1:
			DialogTransActivity.progressbar.setMax(msg.arg2);
			DialogTransActivity.progressbar.setProgress(msg.arg1);
			DialogTransActivity.TV_progress.setText((String) msg.obj);
			break;
		case 2:
			DialogTransActivity.btn.setVisibility(View.VISIBLE);
			DialogTransActivity.progressbar.setVisibility(View.GONE);
			DialogTransActivity.TV_progress.setVisibility(View.GONE);
			DialogTransActivity.btn.setText("安装");
			// The context is kept in a static field so the button's listener can use it on a later
			// click.
			DialogTransActivity.context = (Context) msg.obj;
			DialogTransActivity.btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogTransActivity.log("安装"+DialogTransActivity.context);

					IntentBuilder.viewFile(DialogTransActivity.context,Environment.getExternalStorageDirectory()+"/DownFile/虹米浏览器.apk");

				}
			});
			// The file opens at once, and the relabelled button lets the user open it again.
			IntentBuilder.viewFile((Context) msg.obj,Environment.getExternalStorageDirectory()+"/DownFile/虹米浏览器.apk");
			
			break;

		default:
			break;

		}}
	}
}

package com.syvovio.browserwidget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class IntentBuilder {

	/**
	 * Opens the file with the MIME type of its extension; an .apk opens the installer.
	 */
	public static void viewFile(Context context, String filePath) {
		// A path with no dot gives lastIndexOf -1, so the whole path becomes the extension;
		// "a/b.JPG" gives "jpg".
		String extension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the context may not be an Activity, and starting an activity from any
		// other context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type == null ? "*/*" : type);
		context.startActivity(intent);
	}
}

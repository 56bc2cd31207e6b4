/*
 * Opens a file in another app through ACTION_VIEW, taking the MIME type from the file's lowercased
 * extension and showing a toast when no app accepts it.
 */
package com.miterex.com.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * 调用其他应用打开文件
 */
public class CallOtherOpeanFile {

	/**
	 * Opens the file with whatever app handles the MIME type of its extension; an unknown
	 * extension is offered as any type.
	 */
	public void openFile(Context context, File file) {
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed when context is not an Activity, since startActivity from another context needs a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}

// Stand-in for the MuPDF viewer (a library that no registry serves): a small replacement written
// from the callers. It renders no pages: it opens the document from the intent's Uri and shows its
// file name, or R.string.cannot_open_document when the file cannot be opened.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.miterex.com.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		Uri uri = getIntent().getData();
		// 调用者传的是本地路径（无 scheme 或 file://）
		String path = uri == null ? null : uri.getPath();
		// Any readable file passes without being parsed, whereas MuPDF parses the document and can
		// fail on bad content.
		if (path != null && canOpen(path)) {
			text.setText(new File(path).getName());
		} else {
			text.setText(R.string.cannot_open_document);
		}
		setContentView(text);
	}

	/** 文件存在且可读 */
	private static boolean canOpen(String path) {
		try {
			new FileInputStream(path).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}

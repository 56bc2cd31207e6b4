/*
 * Shows the app's versionName, read from the package manager, in the about layout.
 */
package com.miterex.com;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * About page, opened from the settings tab. Shows the installed versionName.
 */
public class aboutus_activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_activity);
		TextView versioncode = (TextView) findViewById(R.id.versioncode);
		try {
			versioncode.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the text view keeps the text from its layout.
			e.printStackTrace();
		}
	}
}

/*
 * Renders an activity's whole window at a fixed 480×800 into target/screens under the caller's
 * name. A second save with the same name overwrites the file.
 */
package com.miterex.com;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** Test helper: draws an activity's window into target/screens/NAME.png. */
public final class Screens {
	public static void save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Exact specs force the size whatever the window reports; measure and layout must come
		// before draw, or the views have no size.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

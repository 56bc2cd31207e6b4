/*
 * Lets the user turn a picture in quarter turns and save its centred square as the result.
 * onCreate decodes the picture named by the "path" extra at reduced size. The rotate buttons only
 * turn the ImageView through setOrientation and record the angle in orientation. save then crops
 * the square from the unturned bitmap, applies that angle to its pixels, writes the JPEG and hands
 * back its path. bitmap and orientation are the state the buttons and save share.
 */
package com.miterex.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.miterex.com.util.MiteRexValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Avatar editor. Shows the picture at the "path" extra, turns it in 90 degree steps and saves the
 * centred square as a JPEG under SDCARD_FILE("pic"). The saved file's path goes back to the caller
 * as the "path" extra with RESULT_OK; cancel returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener, Rotatable {

	/** Longest side the picture is decoded at, so camera photos fit in memory. */
	private static final int MAX_SIDE = 1024;
	private ImageView gl_modify_avatar_image;
	private Bitmap bitmap;
	/** Clockwise rotation in degrees, 0, 90, 180 or 270. */
	private int orientation = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_modify_avatar);
		gl_modify_avatar_image = (ImageView) findViewById(R.id.gl_modify_avatar_image);
		findViewById(R.id.gl_modify_avatar_rotate_left).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_rotate_right).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(this);
		findViewById(R.id.gl_modify_avatar_save).setOnClickListener(this);
		bitmap = decode(getIntent().getStringExtra("path"));
		// A missing extra, a missing file and an undecodable file all end here; finishing without
		// setResult gives the caller RESULT_CANCELED.
		if (bitmap == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		gl_modify_avatar_image.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_modify_avatar_rotate_left:
			// Adding 270 instead of subtracting 90 keeps the sum positive before the modulo, so 0
			// becomes 270 and not -90.
			setOrientation(orientation + 270, true);
			break;
		case R.id.gl_modify_avatar_rotate_right:
			setOrientation(orientation + 90, true);
			break;
		case R.id.gl_modify_avatar_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.gl_modify_avatar_save:
			save();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the view turns here; the pixels are turned when the crop is saved.
	 */
	@Override
	public void setOrientation(int orientation, boolean animation) {
		int from = this.orientation;
		this.orientation = orientation % 360;
		// Turns the short way, e.g. 270 to 0 goes through 360.
		int to = from + ((this.orientation - from + 540) % 360 - 180);
		if (animation) {
			// The view animates to the unwrapped angle and the end action then sets the 0..359
			// value, which looks the same; e.g. turning left from 0 gives to = -90, and the end
			// action sets 270.
			gl_modify_avatar_image.animate().rotation(to).withEndAction(new Runnable() {
				@Override
				public void run() {
					gl_modify_avatar_image.setRotation(CropImageActivity.this.orientation);
				}
			});
		} else {
			gl_modify_avatar_image.setRotation(this.orientation);
		}
	}

	/** Decodes with a power-of-two sample size so the longest side is at most MAX_SIDE. */
	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// Example: 4000x3000 tries 1, 2 and 4 and stops at 4, since 4000 / 4 = 1000, so it decodes
		// at about 1000x750. An unreadable file leaves both bounds at -1, so the loop stops at 1
		// and the second decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private void save() {
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		// Example: 1000x750 gives side 750, left offset 125 and top 0, and turning a square by a
		// multiple of 90 keeps it 750x750.
		Bitmap crop = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side, matrix, true);
		File dir = new File(MiteRexValues.SDCARD_FILE(MiteRexValues.SDCARD_PIC));
		dir.mkdirs();
		// The time stamp gives every save its own file.
		File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			// The activity stays open, so the user can save again.
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Reads QR codes from the back camera's preview and routes the app by the decoded text. The camera
 * only opens once both the surface and the camera permission exist, so onResume, surfaceCreated
 * and the permission result each try startCamera, and pausing or losing the surface closes it.
 * Each preview frame that arrives while busy is false is decoded on a new thread. The result goes
 * back through messageHandler to the main thread, where handleText parses it as JSON. busy stays
 * true once a code is acted on and is cleared again when the text is unusable or a book lookup
 * fails.
 */
package com.miterex.com.qr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.miterex.com.QueryDetails_Page;
import com.miterex.com.QueryDetails_Page_Curriculum;
import com.miterex.com.R;
import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.download.DownloadHome;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;
import com.miterex.com.json.BookDetailModel;
import com.miterex.com.model.QrReturnsModel;

import java.util.HashMap;
import java.util.Map;

/**
 * QR scanner. Camera preview frames are decoded one at a time on a worker thread. The text is read
 * as a QrReturnsModel: ID with menuCode C0001 opens the course, ID with C0006 fetches the book
 * (GetBookDetails) and opens it, a url opens the download page. Any other text keeps scanning.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Null while closed; startCamera checks it to avoid a second open, and the decode result
	 * checks it to drop late frames.
	 */
	private Camera camera;
	/**
	 * Read after the focus parameters are set; gives the frame width and height passed to decode.
	 */
	private Camera.Size previewSize;
	/**
	 * Set by the surface callbacks; startCamera refuses to open the camera without it.
	 */
	private boolean hasSurface = false;
	/** True while a frame is decoded or a scanned code is handled; frames are skipped meanwhile. */
	private volatile boolean busy = false;
	/** The last code whose book lookup failed; scanning it again is ignored. */
	private String failedText;
	/**
	 * Worker threads send HandlerMission objects through it; it is built on the main looper so
	 * their work comes back to the main thread.
	 */
	private Handler messageHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.captureactivity);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		((SurfaceView) findViewById(R.id.surfaceview)).getHolder().addCallback(this);
		// From API 23 the permission is asked at run time; the answer comes to
		// onRequestPermissionsResult, which ignores the request code because this is the only
		// request.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// grantResults is empty when the request is interrupted, and that case closes the page
		// like a refusal does.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// startCamera still waits for the surface if the surface has not been created yet.
			startCamera();
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	@Override
	protected void onPause() {
		// Releases the camera on every pause; onResume opens it again.
		stopCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		stopCamera();
	}

	/** Opens the back camera once the surface exists and the permission is held. */
	private void startCamera() {
		// The early return makes repeated calls harmless: an open camera, a missing surface or a
		// missing permission each leave things as they are.
		if (camera != null || !hasSurface || (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
			return;
		}
		try {
			// Falls back to camera 0 when no camera faces back.
			int id = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					id = i;
					break;
				}
			}
			camera = Camera.open(id);
			// Turns the preview to match the screen; decoding does not care about rotation.
			int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
			// Worked example: a back camera with orientation 90 on a display at rotation 0 gives
			// (90 - 0 + 360) % 360 = 90; at rotation 1 (90 degrees) it gives 0.
			camera.setDisplayOrientation((info.orientation - rotation + 360) % 360);
			Camera.Parameters parameters = camera.getParameters();
			// Continuous focus is set only when the camera lists it; otherwise the camera's
			// default focus mode is left.
			if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes()
					.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Read again on every start, so frames are always decoded with the size of the camera
			// that is open now.
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewDisplay(((SurfaceView) findViewById(R.id.surfaceview)).getHolder());
			// Frames arrive continuously; onPreviewFrame skips those that come while busy is true.
			camera.setPreviewCallback(this);
			camera.startPreview();
			// A freshly opened camera always begins with scanning enabled.
			busy = false;
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a camera that opened but failed later in setup, before the page closes.
			stopCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// The callback is cleared before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Hands the NV21 frame to a worker thread unless one is still in hand. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (busy || data == null) {
			return;
		}
		// Set before the thread starts, so every frame after this one is skipped until the result
		// is handled.
		busy = true;
		// The size is captured now so a later restart that changes previewSize cannot mismatch
		// this buffer.
		final int width = previewSize.width, height = previewSize.height;
		new Thread() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				Message message = Message.obtain();
				message.obj = new MessageHandler.HandlerMission() {
					@Override
					public void exec() {
						// A frame finished after the camera closed is dropped.
						if (text == null || camera == null || !handleText(text)) {
							// busy is cleared only when nothing was done; after a successful
							// handleText it stays true while the next page opens or the book
							// loads.
							busy = false;
						}
					}
				};
				messageHandler.sendMessage(message);
			}
		}.start();
	}

	/** The NV21 luminance plane is the first width*height bytes. Returns null when no QR code is found. */
	static String decode(byte[] data, int width, int height) {
		// Uses the whole frame with no crop and no horizontal flip; data must hold at least
		// width*height bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// ReaderException also covers checksum and format failures, so any unreadable code
			// counts as no code.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * Acts on a scanned text. Returns false when the text is not the app's code, so scanning goes
	 * on.
	 */
	private boolean handleText(String text) {
		QrReturnsModel model;
		try {
			// Text that is not a JSON object, such as a bare link, throws here and counts as a
			// code from another app.
			model = new Gson().fromJson(text, QrReturnsModel.class);
		} catch (JsonParseException e) {
			return false;
		}
		// Gson returns null for empty input; a text whose book lookup already failed is ignored so
		// the same failure is not repeated.
		if (model == null || text.equals(failedText)) {
			return false;
		}
		// ID 0, the value when the field is absent, never selects a page.
		if (model.ID != 0 && "C0001".equals(model.menuCode)) {
			HomeSub_CourseList_Data courseList_Data = new HomeSub_CourseList_Data();
			courseList_Data.setId(model.ID);
			Intent intent = new Intent(this, QueryDetails_Page_Curriculum.class);
			intent.putExtra("courseList_Data", courseList_Data);
			intent.putExtra("menucode", model.menuCode);
			// Not "curriculum": the details page fills its header from the query instead.
			intent.putExtra("from", "qr");
			startActivity(intent);
			finish();
		} else if (model.ID != 0 && "C0006".equals(model.menuCode)) {
			// The lookup finishes later; returning true keeps busy set until the page opens or
			// bookFailed runs.
			GetBookDetails(model.ID, text);
		} else if (model.url != null && !model.url.equals("")) {
			startActivity(new Intent(this, DownloadHome.class).putExtra("fileurl", model.url));
			finish();
		} else {
			return false;
		}
		return true;
	}

	/** Fetches the book and opens its details page; on failure shows the reason and scans again. */
	private void GetBookDetails(int id, final String text) {
		final Map<String, Object> map = new HashMap<String, Object>();
		// The service reads the book id from the BookID key.
		map.put("BookID", id);
		new Thread() {
			@Override
			public void run() {
				new DataGeterImpl().GetBookDetails("GetBookDetails", map, CaptureActivity.this, new GetDataBackcall() {
					@Override
					public void backcall(Object option) {
						// The result is expected as an Object[] whose first element is a
						// BookDetailModel.
						final HomeSub_CourseList_Data book = ((BookDetailModel) ((Object[]) option)[0]).getBookmodel();
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								// A reply without a book is handled as a failure with the default
								// message.
								if (book == null) {
									bookFailed(null, text);
									return;
								}
								Intent intent = new Intent(CaptureActivity.this, QueryDetails_Page.class);
								intent.putExtra("courseList_Data", book);
								intent.putExtra("menucode", "C0006");
								startActivity(intent);
								finish();
							}
						};
						messageHandler.sendMessage(message);
					}

					@Override
					public void errorBackcall(final Object option) {
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								// The service's error object supplies the text shown to the user.
								bookFailed(option, text);
							}
						};
						messageHandler.sendMessage(message);
					}
				});
			}
		}.start();
	}

	private void bookFailed(Object desc, String text) {
		Toast.makeText(this, desc == null ? "获取图书失败" : desc.toString(), Toast.LENGTH_SHORT).show();
		// Remembering the text blocks rescans of the same code; any other code is still tried.
		failedText = text;
		// Clearing busy lets the next preview frame be decoded.
		busy = false;
	}
}

/*
 * Shows the signed-in user's profile from MainPage.loginData and lets the user edit it or replace
 * the head image. The edit button opens Update_Profile_Page for a result. The photo row offers
 * camera or gallery, and either result is passed to CropImageActivity; the cropped file is then
 * shown, Base64-encoded by file2byte and uploaded by UpdateUserHeadImg. onActivityResult
 * dispatches on four distinct request codes: 1, 2, 3 and 7. Each successful update replaces both
 * loginData and MainPage.loginData, then redraws the text views and reloads the head image.
 * Callbacks from background threads reach the views through messageHandler on the main looper.
 */
package com.miterex.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.com.ccimg.ImageDownloader;
import com.miterex.com.data.LoginData;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;
import com.miterex.com.util.FileSystem;
import com.miterex.com.util.MiteRexValues;
import com.miterex.com.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.kobjects.base64.Base64;

public class UserProfilePage extends Activity implements View.OnClickListener{

	/**
	 * Request code for the edit page. Its reply is accepted only with result code 2.
	 */
	private final int Update_Profile_requestCode= 1;
	/*******************user_profile成员**************************/
	private TextView user_profile_loginname_text;
	private TextView user_profile_name_text;
	private TextView user_profile_phone_text;
	private TextView user_profile_sex_text;
	
	private Button user_profile_btn_bj;
	private Button user_profile_btn_back;
	private ImageView user_personal_img;
	private RelativeLayout user_profile_photo_item_lay;
	
	/**
	 * Latest profile returned by the edit page or the head image upload. It is also copied to
	 * MainPage.loginData.
	 */
	private LoginData loginData;
	
	private Handler messageHandler;
	private ImageDownloader imageDownloader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_view);
		
		imageDownloader = new ImageDownloader(this);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		// Restores the camera file name, so a camera result that arrives after recreation still
		// finds the picture.
		if (savedInstanceState != null) {
			cameraFile = savedInstanceState.getString("cameraFile");
		}
		
		/*****************user_profile初始化*********************/
		user_profile_loginname_text = (TextView) findViewById(R.id.user_profile_loginname_text);
		
		user_profile_name_text = (TextView) findViewById(R.id.user_profile_name_text);
		
		user_profile_phone_text = (TextView) findViewById(R.id.user_profile_phone_text);
		
		user_profile_sex_text = (TextView) findViewById(R.id.user_profile_sex_text);
		
		user_profile_btn_bj = (Button) findViewById(R.id.user_profile_btn_bj);
		
		user_profile_btn_back = (Button) findViewById(R.id.user_profile_btn_back);
		
		user_personal_img = (ImageView) findViewById(R.id.user_personal_img);
		
		user_profile_photo_item_lay = (RelativeLayout) findViewById(R.id.user_profile_photo_item_lay);
		// Placeholder background shown until imageDownloader loads the head image.
		user_personal_img.setBackgroundResource(R.drawable.logo_gray);
		
		user_profile_photo_item_lay.setOnClickListener(this);
		
		user_profile_btn_bj.setOnClickListener(this);
		user_profile_btn_back.setOnClickListener(this);
		
		Init();
	}
	
	

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		
		case R.id.user_profile_btn_back:
			finish();
			break;
			
		case R.id.user_profile_btn_bj:
			intent = new Intent(this,Update_Profile_Page.class);
			startActivityForResult(intent, Update_Profile_requestCode);
			break;
			
		case R.id.user_profile_photo_item_lay:
			showPhotoDialog();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Fills the views from the shared profile. A sex of "0" shows 男 and any other value shows 女.
	 * The head image is fetched with the same 0 argument as every download call in this class.
	 */
	private void Init(){
		user_profile_loginname_text.setText(MainPage.loginData.getEmail());
		user_profile_name_text.setText(MainPage.loginData.getName());
		user_profile_phone_text.setText(MainPage.loginData.getMob());
		user_profile_sex_text.setText(MainPage.loginData.getSex().equals("0")? "男":"女");
		imageDownloader.download(MainPage.loginData.getHead_img(), user_personal_img,0);
	}
	
	/*****************************************打开相机相册代码******************************************************/
	
	private File f;
	/**
	 * Set when the camera is launched and read back when it returns, kept in the saved state in
	 * case the page is recreated meanwhile. The picture lives at filePath/cameraFile.
	 */
	private String cameraFile;
	/**
	 * The codes 1, 2, 3 and 7 differ, so each result branch in onActivityResult matches exactly
	 * one flow.
	 */
	private final int REQUEST_CODE_PHOTOHRAPH = 2;
	private final int REQUEST_CODE_PHOTOZOOM = 3;
	private String IMAGE_UNSPECIFIED = "image/*";
	private FileSystem fileSystem = new FileSystem();
	/**
	 * Directory for camera pictures. Both the capture intent and its result build file paths from
	 * it.
	 */
	private String filePath = MiteRexValues.SDCARD_FILE(MiteRexValues.SDCARD_PIC);
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraFile", cameraFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// Gallery pick: the returned URI is turned into a file path, which is sent to the cropper.
		if (requestCode == REQUEST_CODE_PHOTOZOOM && resultCode == RESULT_OK) {
			if (data != null) {
		        Uri uri = data.getData();  
		        // content URIs are resolved to a file path through the media store
		        if (!TextUtils.isEmpty(uri.getAuthority())) {  
		            String[] projection = {MediaStore.Images.Media.DATA};  
		            Cursor cursor = getContentResolver().query(uri, projection, null, null,null);  
		            if (cursor != null) {  
		                // Reads the DATA column of the first row. A null cursor shows the
		                // not-found toast instead.
		                cursor.moveToFirst();  
		                int columnIndex = cursor.getColumnIndex(projection[0]);  
		                String path = cursor.getString(columnIndex);  
		                cursor.close();  
		                Intent intent = new Intent(this,CropImageActivity.class);
		                intent.putExtra("path", path);
						// The cropper is request FLAG_MODIFY_FINISH. It returns the cropped file's path in the
						// "path" extra.
						startActivityForResult(intent, FLAG_MODIFY_FINISH);
		            } else {  
		                Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();  
		            }  
		        } else {  
		            // A URI with an empty authority is treated as a plain file path.
		            Intent intent = new Intent(this,CropImageActivity.class);
	                intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, FLAG_MODIFY_FINISH);
		        }  
			}
		}else if (requestCode == REQUEST_CODE_PHOTOHRAPH && resultCode == RESULT_OK) {
			// Camera result: the picture sits at the path chosen before launch, so data is not
			// read. The name and path go to the cropper.
			File f =new File(filePath,cameraFile);  
			String path = f.getPath();
			MyLog.d("打印path ="+ path);
			Intent intent = new Intent(this,CropImageActivity.class);
			intent.putExtra("name", cameraFile);
			intent.putExtra("path", path);
			startActivityForResult(intent, FLAG_MODIFY_FINISH);
			
		}else if (requestCode == FLAG_MODIFY_FINISH && resultCode == RESULT_OK){
			if (data != null) {
				String path = data.getStringExtra("path");
				// The cropped file is decoded and shown at once, then the same file is uploaded. A
				// null data intent skips both steps.
				Bitmap b = BitmapFactory.decodeFile(path);
				MyLog.d("Activity打印bitmap大小 = "+b.getRowBytes()*b.getHeight());
				user_personal_img.setImageBitmap(b);
				UpdateUserHeadImg(path);
			}
		}else if(requestCode == Update_Profile_requestCode && resultCode ==2){
			loginData = (LoginData) data.getSerializableExtra("loginData");
			MainPage.loginData = loginData;
			user_profile_loginname_text.setText(loginData.getEmail());
			user_profile_name_text.setText(loginData.getName());
			user_profile_phone_text.setText(loginData.getMob());
			user_profile_sex_text.setText(loginData.getSex().equals("0")? "男":"女");
			imageDownloader.download(loginData.getHead_img(), user_personal_img,0);
		}

	}

	/*****************************************打开相机相册代码******************************************************/
	
	private static final int FLAG_MODIFY_FINISH = 7;
	
	/**
	 * Item 0 launches the camera and item 1 the gallery picker. Their results return to
	 * onActivityResult under codes 2 and 3.
	 */
	private void showPhotoDialog(){
		CharSequence[] array = { "打开拍照", "打开相册" };
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择");
		builder.setItems(array, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0 ) {
					// The camera opens only when external storage is mounted; otherwise the tap
					// does nothing.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						// If no app handles the capture intent, the ActivityNotFoundException is
						// caught and the tap has no effect.
						try {
							// Named from the current time in milliseconds plus .jpg. It is set
							// before launch so the result branch and the saved state can find it.
							cameraFile = System.currentTimeMillis() + ".jpg";
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							
							// The file's URI goes in EXTRA_OUTPUT, so the camera writes the
							// picture to that file.
							f = FileSystem.getFilePath(filePath, cameraFile);
							Uri u = Uri.fromFile(f);
							intent.putExtra("orientation", 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent, REQUEST_CODE_PHOTOHRAPH);
						} catch (ActivityNotFoundException e) {

						}
					}
				} else if (which == 1) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_PICK);
					/* 开启Pictures画面Type设定为image */
					intent.setType(IMAGE_UNSPECIFIED);
					startActivityForResult(intent, REQUEST_CODE_PHOTOZOOM);
				}
			}
		}).create().show();
	}
	
	/**
	 * Encodes the file on the calling thread, then uploads on a worker thread. The map carries the
	 * .jpg type, the Base64 text, the user id and the token.
	 */
	public void UpdateUserHeadImg(String Path){
		// file2byte returns null if the file cannot be opened or read, and that null is put into
		// the map as it is.
		String file = file2byte(Path);
		
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("typename", ".jpg");
		map.put("Strheadimg", file);
		map.put("UserID", MainPage.loginData.getId());
		map.put("UserToKen", MainPage.userToken);
		
		
		new Thread(){
			@Override
			public void run() {

				// DataGeterImpl makes the UpdateUserHeadImg call and reports through one of the
				// two callbacks.
				DataGeterImpl impl = new DataGeterImpl();
				impl.UpdateUserHeadImg("UpdateUserHeadImg",map, UserProfilePage.this, new  GetDataBackcall() {
					@Override
					public void errorBackcall(Object option) {
						// The error option's text is shown as a toast on the main thread.
						final String msg = option.toString();
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							
							@Override
							public void exec() {
								Toast.makeText(UserProfilePage.this, msg, Toast.LENGTH_SHORT).show();
							}
						};
						messageHandler.sendMessage(message);
					}
					
					@SuppressWarnings("rawtypes")
					@Override
					public void backcall(Object option) {
						// On success the option is an Object array whose first element is the
						// updated LoginData. It replaces both copies here on the worker thread,
						// before the UI mission runs.
						Object[] objs = (Object[]) option;
						loginData = (LoginData) objs[0];
						MainPage.loginData = loginData;
						Message message = Message.obtain();
						message.obj= new MessageHandler.HandlerMission() {
							
							@Override
							public void exec() {
								Toast.makeText(UserProfilePage.this, loginData.getDesc(), Toast.LENGTH_SHORT).show();
								user_profile_loginname_text.setText(loginData.getEmail());
								user_profile_name_text.setText(loginData.getName());
								user_profile_phone_text.setText(loginData.getMob());
								user_profile_sex_text.setText(loginData.getSex().equals("0")? "男":"女");
								imageDownloader.download(loginData.getHead_img(), user_personal_img,0);
							}
						};
						messageHandler.sendMessage(message);
					}
				});
			}
		}.start();
		
	}
	
	/**
	 * Reads the whole file into memory through a 1024-byte buffer and returns its Base64 text. For
	 * example, a 3000-byte file is copied in chunks of at most 1024 bytes, such as 1024, 1024 and
	 * 952.
	 */
	private String file2byte(String Path){
		String encoded = null;
		try {
			//创建文件输入流对象
			FileInputStream fis = new FileInputStream(Path);
			//创建字节数组输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			//创建存储字节的缓冲区
			byte[] buffer = new byte[1024];
			int length = -1;
			try {
				//按字节读取文件
				while((length=fis.read(buffer))!=-1){
					//把读取的字节存到字节输出流
					baos.write(buffer,0,length);
				}
				// The stream is closed only after a full read. encoded stays null if any exception
				// is thrown.
				fis.close();
				encoded = Base64.encode(baos.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return encoded;
	}

}

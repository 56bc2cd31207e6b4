/*
 * Splash screen that creates three app folders, shows a welcome image and, after about three
 * seconds, opens LoginPage and closes. A long press on the image stops the automatic jump and
 * opens a dialog that saves a server address through SharedPerUtils; either button then opens
 * LoginPage. A background thread does the timed jump, and it acts only while isShow is set and it
 * is still the thread held in timer; back and a long press clear isShow, and onStop clears timer.
 */
package com.miterex.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.miterex.com.util.FileSystem;
import com.miterex.com.util.MiteRexValues;
import com.miterex.com.util.MyLog;
import com.miterex.com.util.SharedPerUtils;

import java.util.Date;

public class WelcomPage extends Activity{
	
	private ImageView welcame;
	private long startTime=0l;
	/**
	 * Volatile because the timer thread reads it while the main thread clears it.
	 */
	private volatile boolean isShow = true;
	/**
	 * The timer thread of the latest onStart; onStop clears it, so an older thread opens nothing.
	 */
	private volatile Thread timer;
	public static int width;//手机屏幕的宽和高
	public static int height;	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcom_page_view);
        new FileSystem().CreateDir(MiteRexValues.SDCARD_FILE(MiteRexValues.SDCARD_PIC));//创建文件夹
        new FileSystem().CreateDir(MiteRexValues.SDCARD_FILE(MiteRexValues.SDCARD_IMGCACHE));
        new FileSystem().CreateDir(MiteRexValues.SDCARD_FILE(MiteRexValues.SDCARD_APPUPDATE));
        
        welcame = (ImageView) findViewById(R.id.welcomeView);
        
        welcame.setBackgroundResource(R.drawable.welcom_img);
		
		// 长按欢迎图可修改服务器IP
		welcame.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Stops the timed jump so the dialog can stay open.
				isShow = false;
				
				LayoutInflater factory = LayoutInflater.from(WelcomPage.this);
				final View textEntryView = factory.inflate(R.layout.edit_dialog,null);
				final EditText ip_edit=(EditText) textEntryView.findViewById(R.id.ip_edit);
				new AlertDialog.Builder(WelcomPage.this)
	            .setTitle("修改IP信息")
	            .setView(textEntryView)
	            .setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showLoginPage();
						WelcomPage.this.finish();
					}})
				.setPositiveButton("确定", new DialogInterface.OnClickListener () {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// An empty entry leaves the saved address as it was and only shows a
						// toast.
						if (!ip_edit.getText().toString().equals("")) {
							String ip_editstr = ip_edit.getText().toString();
							// An entry that does not end in "/" gets one appended before it is
							// saved.
							if(!ip_editstr.endsWith("/")){
								ip_editstr += "/";
							}
							MyLog.d("修改ip="+ip_editstr);
							SharedPerUtils.getInstanse(WelcomPage.this).setData(
									MiteRexValues.SharedPerIP, ip_editstr);// 保存修改后的ip
						}else{
							Toast.makeText(WelcomPage.this, "未修改IP信息", Toast.LENGTH_SHORT).show();
						}
						showLoginPage();
					}
				}
				).show();
				
				
				// The long click is not reported as consumed.
				return false;
			}
		});
	}
    /**
     * 等待3秒后进入登录界面
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	startTime =new Date().getTime();
    	timer = new Thread(){
    		@Override
    		public void run() {
    			// Sleeps, then checks the elapsed time again, so an early wake from an interrupt
    			// just loops until 3000 ms have passed.
    			while ((new Date().getTime() - startTime)<3000) {
    				try {
    					sleep(3000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    			}
    			// Opens the login page only if nothing cancelled it and this thread belongs to the
    			// current start.
    			if(isShow && timer == this){
    				showLoginPage();
    			}
    			
    		}
    		
    	};
    	timer.start();
		
    }
    @Override
    protected void onStop() {
    	super.onStop();
    	timer = null;
    }
    /**
     * 显示登录界面
     */
    private synchronized void showLoginPage() {
		Intent intent = new Intent(this, LoginPage.class);
		this.startActivity(intent);
		finish();
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears isShow so the timer opens nothing, then closes the page; every key returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isShow = false;
			finish();
		}
		return false;
	}
}

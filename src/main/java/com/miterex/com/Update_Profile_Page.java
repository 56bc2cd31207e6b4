/*
 * Lets the signed-in user edit nickname, login name (the email field), phone and sex, prefilled
 * from MainPage.loginData. onClick requires the three text fields to be non-empty, then builds the
 * parameter map with the user id and MainPage.userToken. UpdateUserInfo makes the remote
 * UpdateUserInfo call and parses the reply on a worker thread, then sends a mission to
 * messageHandler on the main looper. On code 0 the parsed LoginData goes back to the caller under
 * the extra "loginData" with result code 2, and the page finishes.
 */
package com.miterex.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.miterex.com.data.LoginData;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.Web4Soap_http;
import com.miterex.com.json.Login2Json4Parser;
import com.miterex.com.util.MyLog;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class Update_Profile_Page extends Activity implements View.OnClickListener{

	/**
	 * Sent with setResult on success. UserProfilePage accepts the reply only when the result code
	 * equals 2.
	 */
	private int Update_Profile_ResultCode = 2;
	/*性别Tag：0 男；1女*/
	private int sex;
	/*******************updata_personal成员**************************/
	private EditText update_profile_edit_nicheng;
	private EditText update_profile_edit_emil;
	private EditText update_profile_edit_mobile;
	private RadioButton update_profile_rbtn_nan;
	private RadioButton update_profile_rbtn_nv;
	private Button update_profile_btn_ok;
	private Button update_profile_btn_back;
	
	/**
	 * Built on the main looper, so missions sent from UpdateUserInfo's thread arrive here.
	 */
	private Handler messageHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.update_profile_view);
		
		messageHandler = new MessageHandler(Looper.getMainLooper());
		
		/*****************updata_personal初始化*********************/
		update_profile_edit_nicheng = (EditText) findViewById(R.id.update_profile_edit_nicheng);
		
		update_profile_edit_emil= (EditText) findViewById(R.id.update_profile_edit_emil);
		
		update_profile_edit_mobile = (EditText) findViewById(R.id.update_profile_edit_mobile);
		
		update_profile_rbtn_nan = (RadioButton) findViewById(R.id.update_profile_rbtn_nan);
		
		update_profile_rbtn_nv = (RadioButton) findViewById(R.id.update_profile_rbtn_nv);
		
		update_profile_btn_ok = (Button) findViewById(R.id.update_profile_btn_ok);
		
		update_profile_btn_back = (Button) findViewById(R.id.update_profile_btn_back);
				
		// MainPage.loginData must already hold the signed-in profile when this page opens, because
		// the form is prefilled from it.
		update_profile_edit_nicheng.setText(MainPage.loginData.getName());
		update_profile_edit_emil.setText(MainPage.loginData.getEmail());
		update_profile_edit_mobile.setText(MainPage.loginData.getMob());
		// The stored sex string is parsed to an int. Only 0 or 1 checks a radio button; any other
		// value leaves both unchecked, and sex keeps that value until a click.
		sex = Integer.parseInt(MainPage.loginData.getSex());
		// Puts the cursor at the end of the prefilled nickname.
		update_profile_edit_nicheng.setSelection(update_profile_edit_nicheng.getText().length());
		if(sex==0){
			update_profile_rbtn_nan.setChecked(true);
		}else if(sex==1){
			update_profile_rbtn_nv.setChecked(true);
		}
		
		// Clicking either radio button sets sex to 0 or 1.
		update_profile_rbtn_nan.setOnClickListener(this);
		update_profile_rbtn_nv.setOnClickListener(this);
		update_profile_btn_ok.setOnClickListener(this);
		update_profile_btn_back.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.update_profile_btn_back:
			finish();
			break;
		
		case R.id.update_profile_rbtn_nan:
			sex = 0;
			break;
			
		case R.id.update_profile_rbtn_nv:
			sex = 1;
			break;
			
		case R.id.update_profile_btn_ok:
			// Only the three text fields are validated, since sex already holds a value from the
			// stored profile.
			if(update_profile_edit_mobile.getText().toString() == null 
					|| update_profile_edit_mobile.getText().toString().equals("")
					|| update_profile_edit_emil.getText().toString() == null 
					|| update_profile_edit_emil.getText().toString().equals("")
					|| update_profile_edit_nicheng.getText().toString() == null 
					|| update_profile_edit_nicheng.getText().toString().equals("")
				
					){
				Toast.makeText(this, "信息填写不完整", Toast.LENGTH_SHORT).show();
			}else{
				/*
				 * UserID 用户唯一标识(被修改用戶ID)
				 * UserToKen 用户ToKen(登录用戶ToKen)
				 * NikeName 用户昵称
				 * LoginName 登录名
				 * TelPhone 用户联系电话
				 * sex 性别 0:男 1:女
				 */
				Map<String,Object > map = new HashMap<String, Object>();
				// sex goes in as an int here. The user id and token come from MainPage's shared
				// state.
				map.put("sex",sex);
				map.put("TelPhone",update_profile_edit_mobile.getText().toString());
				map.put("LoginName",update_profile_edit_emil.getText().toString());
				map.put("NikeName",update_profile_edit_nicheng.getText().toString());
				map.put("UserID",MainPage.loginData.getId());
				map.put("UserToKen",MainPage.userToken);
				UpdateUserInfo(map);
				
			}	
			break;
		
		default:
			break;
		}
	}
	
	public void UpdateUserInfo(final Map<String, Object> map){
		new Thread(){
			@Override
			public void run() {
				try {
					// The reply is parsed on the worker thread, so exec only reads the finished
					// LoginData.
					String result = (new Web4Soap_http()).ToHttp4Soap("UpdateUserInfo", map,Update_Profile_Page.this);
					final LoginData loginData = (new Login2Json4Parser()).Login4json(result);
					MyLog.d("Update_Profile 打印 loginData数据 = " + loginData);
					
					Message message = Message.obtain();
					message.obj = new MessageHandler.HandlerMission() {
						@Override
						public void exec() {
							// On code 0 the new data is returned to the caller before finishing.
							// The description toast shows either way.
							if(loginData.getCode()==0){
								Intent intent = new Intent();
								intent.putExtra("loginData", loginData);
								setResult(Update_Profile_ResultCode, intent);
								finish();
							}
							Toast.makeText(Update_Profile_Page.this, loginData.getDesc(), Toast.LENGTH_SHORT).show();
						}
					};
					messageHandler.sendMessage(message);
				} catch (ConnectException e) {
					e.printStackTrace();
				}
			}
		}.start();  
		
	}

}

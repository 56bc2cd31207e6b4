/*
 * Lets a signed-in user change their login password. The three fields must be filled and the two
 * new entries must match before anything is sent. The old and new passwords, with the user id and
 * token from MainPage, go to the "UpdateLoginPwd" SOAP call on a background thread. A
 * HandlerMission sent to messageHandler, which runs on the main looper, then shows the reply's
 * "Desc" or an error message as a toast.
 */
package com.miterex.com;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.Web4Soap_http;
import com.miterex.com.util.MyLog;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePswdPage extends Activity implements View.OnClickListener{
	private EditText changepswd_edit_oldpswd;
	private EditText changepswd_edit_newpswd;
	private EditText changepswd_edit_newpswd_t;
	private Button changepswd_btn_ok;
	private Button changepswd_btn_back;
	
	// 异步返回显示UI
	private Handler messageHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pswd_view);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		
		init();
	}
	
	private void init(){
		changepswd_edit_oldpswd = (EditText) findViewById(R.id.changepswd_edit_oldpswd);
		changepswd_edit_newpswd = (EditText) findViewById(R.id.changepswd_edit_newpswd);
		changepswd_edit_newpswd_t = (EditText) findViewById(R.id.changepswd_edit_newpswd_t);
		changepswd_btn_ok = (Button) findViewById(R.id.changepswd_btn_ok);
		changepswd_btn_back = (Button) findViewById(R.id.changepswd_btn_back);
		
		changepswd_btn_ok.setOnClickListener(this);
		changepswd_btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changepswd_btn_ok:
			// getText().toString() is checked for null and then for the empty string; a blank
			// field shows the "incomplete" toast and sends nothing.
			if(changepswd_edit_oldpswd.getText().toString() != null 
			&& !changepswd_edit_oldpswd.getText().toString().equals("")
			&& changepswd_edit_newpswd.getText().toString() != null
			&& !changepswd_edit_newpswd.getText().toString().equals("")
			&& changepswd_edit_newpswd_t.getText().toString() != null
			&& !changepswd_edit_newpswd_t.getText().toString().equals("")){
				// Compares the two new-password entries exactly, case and spaces included, before
				// building the request.
				if(changepswd_edit_newpswd.getText().toString().equals(changepswd_edit_newpswd_t.getText().toString())){
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("oldLoginPwd", changepswd_edit_oldpswd.getText().toString());
					map.put("NewLoginPwd", changepswd_edit_newpswd.getText().toString());
					map.put("UserID", MainPage.loginData.getId());
					map.put("UserToKen", MainPage.userToken);
					// Returns at once; the reply arrives later through messageHandler.
					UpdateLoginPwd(map);
				}else{
					Toast.makeText(ChangePswdPage.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
				}				
			}else{
				Toast.makeText(ChangePswdPage.this, "信息填写不完整", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.changepswd_btn_back:
			// finish() then falls through into default, which only breaks.
			finish();
		default:
			break;
		}	
	}
	
	// WebService 线程请求
	public void UpdateLoginPwd(final Map<String, Object> map) {
		
		new Thread() {
			public void run() {
		
				try {
					// Blocks this worker thread until the SOAP reply arrives; a ConnectException
					// is caught below, where only its trace is printed and nothing is posted.
					final String result = new Web4Soap_http().ToHttp4Soap(
							"UpdateLoginPwd", map, ChangePswdPage.this);
					MyLog.d("打印 ChangePswd 修改密码返回信息 = " + result);
					try {
						final JSONObject jsonObject = new JSONObject(result);
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								// Code is read but only Desc decides what the user sees, whether
								// the change worked or not.
								String code = jsonObject.optString("Code");
								String desc = jsonObject.optString("Desc");
								Toast.makeText(ChangePswdPage.this, desc,
										Toast.LENGTH_SHORT).show();
							}
						};
						messageHandler.sendMessage(message);
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is no JSON gets the message Web4Soap_http gives an unreadable one.
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								Toast.makeText(ChangePswdPage.this, "获取数据异常,请稍候再试", Toast.LENGTH_SHORT).show();
							}
						};
						messageHandler.sendMessage(message);
					}
				} catch (ConnectException e) {
					e.printStackTrace();
				}

			};
		}.start();
	}
}

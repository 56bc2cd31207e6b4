/*
 * Runs a two-step password reset through one button. First, the phone number and account name go
 * to the SMSSendCode service; a reply with Code "0" reveals the code and new-password fields and
 * relabels the button to submit. After that, the button sends the SMS code and new password to
 * SMSUpdateLoginPwd, and a Code "0" reply closes the page. Each request runs on a new thread, and
 * its outcome is posted through a main-looper MessageHandler so that button state and views change
 * on the UI thread.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.Web4Soap_http;
import com.miterex.com.util.MyLog;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//找回登录密码页面
public class FindPswdPage extends Activity implements View.OnClickListener{
	private  EditText findpswd_edit_email;//账号
	private  EditText findpswd_edit_phone;//手机号码
	private  EditText findpswd_edit_yzm;//验证码
	private  EditText findpswd_edit_pswd;//第一次输入密码
	private  EditText findpswd_edit_pswd_t;//第二次输入密码
	private Button     findpswd_btn_ok;//确定按钮(如果开始按钮直接获取验证码，然后点击按钮显示出第一次输入密码等输入信息)
	private Button     findpswd_btn_back;//返回按钮
	private LinearLayout       finfpswd_sublayout_edit;//修改密码子布局框
	/**
	 * Main-looper handler, so each HandlerMission posted here runs its exec on the UI thread.
	 */
	private Handler messageHandler;
	/**
	 * When false, the OK button requests a code; when true, it submits the new password. Only a
	 * Code "0" reply to SMSSendCode sets it to true, and any other reply keeps it false.
	 */
	private boolean onclick_btn=false;//用来判断两个按钮的不同功能
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpswd_page_view);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		findpswd_edit_email=(EditText) findViewById(R.id.findpswd_edit_email);
		findpswd_edit_phone=(EditText) findViewById(R.id.findpswd_edit_phone);
	    findpswd_edit_yzm=(EditText) findViewById(R.id.findpswd_edit_yzm);
	    findpswd_edit_pswd=(EditText) findViewById(R.id.findpswd_edit_pswd);
	    findpswd_edit_pswd_t=(EditText) findViewById(R.id.findpswd_edit_pswd_t);
        findpswd_btn_ok=(Button) findViewById(R.id.findpswd_btn_ok);
        finfpswd_sublayout_edit=(LinearLayout) findViewById(R.id.finfpswd_sublayout_edit);
        findpswd_btn_back=(Button) findViewById(R.id.findpswd_btn_back);
        findpswd_btn_ok.setOnClickListener(this);
        findpswd_btn_back.setOnClickListener(this);
        
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The same button performs either step, chosen by onclick_btn.
		case R.id.findpswd_btn_ok:
			if(onclick_btn==false){
				// The phone and account fields must both be non-empty before a code is requested;
				// otherwise an incomplete-information toast is shown.
				if(findpswd_edit_phone.getText().toString() != null && !(findpswd_edit_phone.getText().toString().equals("")) && findpswd_edit_email.getText().toString() != null && !(findpswd_edit_email.getText().toString().equals(""))){
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("TelPhone",findpswd_edit_phone.getText().toString());
					map.put("LoginName", findpswd_edit_email.getText().toString());	
					SMSSendCode(map);
				}else{
					Toast.makeText(FindPswdPage.this, "信息填写不完整", Toast.LENGTH_SHORT).show();
				}
				
			}else if(onclick_btn==true){
				
				// Step two needs both password entries, the SMS code and the account name. The
				// account name is still read from the field filled in during step one.
				if(findpswd_edit_pswd_t.getText().toString() != null && !(findpswd_edit_pswd_t.getText().toString().equals("")) && findpswd_edit_pswd.getText().toString() != null && !(findpswd_edit_pswd.getText().toString().equals("")) && findpswd_edit_yzm.getText().toString() != null && !(findpswd_edit_yzm.getText().toString().equals(""))&&findpswd_edit_email !=null&&!(findpswd_edit_email.getText().toString().equals(""))){
					// The two entries must match exactly; for example, abc123 and abc124 produce
					// the mismatch toast and nothing is sent.
					if(findpswd_edit_pswd.getText().toString().equals(findpswd_edit_pswd_t.getText().toString())){
						Map<String, Object> map=new HashMap<String, Object>();
						// ReLoginPwd takes the repeated entry and NewLoginPwd takes the first;
						// after the equality check, both hold the same text.
						map.put("ReLoginPwd", findpswd_edit_pswd_t.getText().toString());
						map.put("NewLoginPwd", findpswd_edit_pswd.getText().toString());
						map.put("SMSCode", findpswd_edit_yzm.getText().toString());
						// Here the account name goes under the key loginName, whereas the code
						// request used LoginName.
						map.put("loginName", findpswd_edit_email.getText().toString());
						SMSUpdateLoginPwd(map);
					}else{
						Toast.makeText(FindPswdPage.this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(FindPswdPage.this, "信息填写不完整", Toast.LENGTH_SHORT).show();
						}
			}
			break;
		case R.id.findpswd_btn_back:
			finish();
			break;
		}
	}
	/**
	 * Requests the SMS code on a worker thread; only that thread reads the map built in onClick.
	 */
	public void SMSSendCode(final Map<String, Object> map){
		//调用验证码接口(短信发送验证码)
		new Thread(){
				public void run() {
					Web4Soap_http web4Soap_http= new Web4Soap_http();
					try {
						// ToHttp4Soap blocks until the reply arrives, which is why it runs off the
						// UI thread. On a ConnectException, the outer catch only prints the stack
						// trace.
						final String result=web4Soap_http.ToHttp4Soap("SMSSendCode", map, FindPswdPage.this);
						MyLog.d("FindPswdPage 打印获取yzm ="+result);
						//解析返回的结果
						
						try {
							JSONObject jsonObject= new JSONObject(result);
							// Code and Desc are read with optString, so a reply without Code does
							// not equal "0" and takes the failure branch.
							final String code=jsonObject.optString("Code");
							final String desc=jsonObject.optString("Desc");
							MyLog.d("打印 验证码返回状态 = "+desc);
							Message message = Message.obtain();
							message.obj = new MessageHandler.HandlerMission() {
								
								@Override
								public void exec() {
									// Code "0" moves the form to step two, and any other value
									// resets it to step one; the toast with Desc shows in both
									// cases.
									if(code.equals("0")){
										
										onclick_btn=true;
										finfpswd_sublayout_edit.setVisibility(View.VISIBLE);
										findpswd_btn_ok.setText("提交");
										
									}else{
										onclick_btn=false;
										finfpswd_sublayout_edit.setVisibility(View.GONE);
									    findpswd_btn_ok.setText("获取验证码");
									}
									Toast.makeText(FindPswdPage.this, desc, Toast.LENGTH_SHORT).show();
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
									Toast.makeText(FindPswdPage.this, "获取数据异常,请稍候再试", Toast.LENGTH_SHORT).show();
								}
							};
							messageHandler.sendMessage(message);
						}
						
					} catch (ConnectException e) {
						e.printStackTrace();
					}
				}
		}.start();
		
		
		
	}
	/**
	 * Submits the reset on a worker thread, in the same way as SMSSendCode, except that success
	 * closes the page.
	 */
	public void SMSUpdateLoginPwd(final Map<String, Object> map){
		new Thread(){
			public void run() {
				Web4Soap_http web4Soap_http= new Web4Soap_http();
				try {
					final String result=web4Soap_http.ToHttp4Soap("SMSUpdateLoginPwd", map, FindPswdPage.this);
					MyLog.d("FindPswdPage 打印获取修改密码 ="+result);
					//解析返回的结果
					
					try {
						JSONObject jsonObject= new JSONObject(result);
						final String code=jsonObject.optString("Code");
						final String desc=jsonObject.optString("Desc");
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							
							@Override
							public void exec() {
								// Only Code "0" finishes the activity; any other value leaves the
								// form open for another try, and Desc is shown either way.
								if(code.equals("0")){
									finish();
								}
								Toast.makeText(FindPswdPage.this, desc, Toast.LENGTH_SHORT).show();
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
								Toast.makeText(FindPswdPage.this, "获取数据异常,请稍候再试", Toast.LENGTH_SHORT).show();
							}
						};
						messageHandler.sendMessage(message);
					}
					
				} catch (ConnectException e) {
					e.printStackTrace();
				}
			}
	}.start();
	}
}

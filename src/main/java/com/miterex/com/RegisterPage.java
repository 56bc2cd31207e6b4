/*
 * Collects registration details from a form, checks them on the main thread, and sends them to the
 * remote UserRegister call on a background thread. onClick reads the fields and requires all five
 * to be non-empty, the two passwords to match and the agreement box to be checked. It then builds
 * the parameter map for ToRegister. ToRegister's worker thread makes the call and sends a
 * MessageHandler.HandlerMission to messageHandler, which is built on the main looper; there the
 * reply is parsed and the page finishes on code 0. The sex field and the chech flag are set by the
 * radio buttons and the checkbox, and are read only at submit time.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.com.data.LoginData;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.Web4Soap_http;
import com.miterex.com.json.Login2Json4Parser;
import com.miterex.com.util.MyLog;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class RegisterPage extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	/*******************reg_page成员**************************/
	private Button regiser_btn_back;
	/*性别Tag：0 男；1女*/
	private int sex=0;
	private RadioButton regiser_rbtn_nan;
	private RadioButton regiser_rbtn_nv;
	private CheckBox regiser_chech_box;
	
	private EditText regiser_edit_mobile;
	
	private EditText regiser_edit_pswd;
	
	private EditText regiser_edit_pswd_t;
	
	private EditText regiser_edit_emil;
	
	private EditText regiser_edit_nicheng;
	
	private TextView regiser_text_read;
	
	private Button regiser_btn_ok;
	/*******************register成员**************************/
	private String telPhone;
	private String loginPwd;
	private String loginPwd_t;
	private String loginName;
	private String nikeName;
	
	/**
	 * Built on the main looper in onCreate, and it must exist before any submit, because
	 * ToRegister's worker thread sends its result mission here.
	 */
	private Handler messageHandler;
	
	/**
	 * Starts true, so until the checkbox reports a change, the agreement counts as accepted at
	 * submit time.
	 */
	private  boolean chech =true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.regiser_page_view);
		
		messageHandler = new MessageHandler(Looper.getMainLooper());

		
		/*****************reg_page初始化*********************/
		regiser_edit_nicheng = (EditText) findViewById(R.id.regiser_edit_nicheng);
		
		regiser_edit_emil = (EditText) findViewById(R.id.regiser_edit_emil);
		
		regiser_edit_pswd = (EditText) findViewById(R.id.regiser_edit_pswd);
		
		regiser_edit_pswd_t = (EditText) findViewById(R.id.regiser_edit_pswd_t);
		
		regiser_edit_mobile = (EditText) findViewById(R.id.regiser_edit_mobile);
		
		regiser_rbtn_nan = (RadioButton) findViewById(R.id.regiser_rbtn_nan);
		
		regiser_rbtn_nv = (RadioButton) findViewById(R.id.regiser_rbtn_nv);
		
		regiser_text_read = (TextView) findViewById(R.id.regiser_text_read);
		
		regiser_chech_box = (CheckBox) findViewById(R.id.regiser_chech_box);
		
		regiser_btn_ok = (Button) findViewById(R.id.regiser_btn_ok);
		
		regiser_btn_back = (Button) findViewById(R.id.regiser_btn_back);
		
		
		// The sex radio buttons use click listeners, not a group listener. sex keeps its default 0
		// until the second button is clicked.
		regiser_rbtn_nan.setOnClickListener(this);
		regiser_rbtn_nv.setOnClickListener(this);
		regiser_btn_ok.setOnClickListener(this);
		regiser_btn_back.setOnClickListener(this);
		regiser_text_read.setOnClickListener(this);
		regiser_chech_box.setOnCheckedChangeListener(this);
		
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the agreement box is registered for change events, so no other id has a case here.
		switch(buttonView.getId()){
		case R.id.regiser_chech_box:
			if(isChecked){
				chech = true;
				MyLog.d("当前状态被选");
			}else{
				chech = false;
				MyLog.d("当前状态未选");
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		
		case R.id.regiser_btn_back:
			finish();
			break;
		
		case R.id.regiser_rbtn_nan:
			sex = 0;
			break;
			
		case R.id.regiser_rbtn_nv:
			sex = 1;
			break;
			
		case R.id.regiser_text_read:
			intent = new Intent(this,ReadTextPage.class);
			startActivity(intent);
			break;
			
		case R.id.regiser_btn_ok:
			// The values are copied into fields at each submit. loginName is taken from the email
			// box.
			telPhone = regiser_edit_mobile.getText().toString();
			loginPwd = regiser_edit_pswd.getText().toString();
			loginPwd_t = regiser_edit_pswd_t.getText().toString();
			loginName = regiser_edit_emil.getText().toString();
			nikeName = regiser_edit_nicheng.getText().toString();
			// Each check rejects a blank field. For example, an empty nickname shows the
			// incomplete-form toast and nothing is sent.
			if(telPhone == null || telPhone.equals("")
					|| loginPwd == null || loginPwd.equals("")
					|| loginPwd_t == null || loginPwd_t.equals("")
					|| loginName == null || loginName.equals("")
					|| nikeName == null || nikeName.equals("")
					){
				Toast.makeText(this, "注册信息填写不完整", Toast.LENGTH_SHORT).show();
			}else if(!loginPwd.equals(loginPwd_t)){
				Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
			}else {
				
				// The agreement box is checked last, after the form itself has passed.
				if(chech){
					Map<String,Object > map = new HashMap<String, Object>();
					// sex is sent as the string "0" or "1", together with the four text values
					// under these key names.
					map.put("sex",sex+"");
					map.put("TelPhone",telPhone);
					map.put("LoginPwd",loginPwd);
					map.put("LoginName",loginName);
					map.put("NikeName",nikeName);
					ToRegister(map);
				}else{
					Toast.makeText(this, "请阅读并签署《用户协议》", Toast.LENGTH_SHORT).show();
				}
			}
			
			
			break;
		
		default:
			break;
		}
		
	}
	
	/**
	 * LoginName 注册用户名
	 * LoginPwd 登录密码
	 * NikeName 用户昵称
	 * TelPhone 联系电话
	 * sex 性别 0男1女
	 */
	public void ToRegister(final Map<String, Object> map){
		// The remote call runs off the main thread, and its result returns through messageHandler.
		new Thread(){
			@Override
			public void run() {
				try {
					// RegisterPage.this is passed as the context. A ConnectException skips the
					// message entirely, so the page shows nothing for that attempt.
					final String result = (new Web4Soap_http()).ToHttp4Soap("UserRegister", map,RegisterPage.this);
					
					Message message = Message.obtain();
					// exec parses the reply and touches views, so it is wrapped as a mission for
					// messageHandler instead of running on this thread.
					message.obj = new MessageHandler.HandlerMission() {
						@Override
						public void exec() {
							MyLog.d("打印 LoginPage 获取的值 = "+ result);
							Login2Json4Parser logintJSON = new Login2Json4Parser();
							LoginData logindata = logintJSON.Login4json(result);
							MyLog.d(logindata.toString());
							// Code 0 finishes the page. The server's description is toasted in
							// either case, so on success its text appears as the page closes.
							if(logindata.getCode()==0){
								finish();
							}
								Toast.makeText(RegisterPage.this, logindata.getDesc(), Toast.LENGTH_LONG).show();	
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

/*
 * Signs a user in with e-mail and password and opens MainPage with the returned LoginData.
 * onCreate creates the save directory, fills the user field with the last stored name and wires
 * the clickable items; a login tap checks both fields, shows the spinner and calls
 * toMainPage4Login, which sends UserLogin on a worker thread. Results come back as HandlerMission
 * objects posted to messageHandler; on success the e-mail is stored for next time and the password
 * field is cleared. The read item opens MainPage with whatever loginData holds, which is null
 * until a login reply has arrived.
 */
package com.miterex.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miterex.com.data.LoginData;
import com.miterex.com.handler.MessageHandler;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;
import com.miterex.com.model.AppConstant;
import com.miterex.com.util.MiteRexValues;
import com.miterex.com.util.SharedPerUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoginPage extends Activity implements View.OnClickListener {

	private RelativeLayout login_lay_read;
	private TextView register_text, findpswd_text;
	private Button login_btn_ture;
	private EditText login_edit_user,login_edit_pswd;
	private LoginData loginData;
	private ProgressBar loading_login;
	private Handler messageHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page_view);
		// Runs first so the save path exists; mkdir creates only the last folder level.
		makeRootDirectory(AppConstant.NetworkConstant.savePath);
		// The e-mail saved after the last successful login; the cursor is then moved to the end of
		// both fields.
		String name = SharedPerUtils.getInstanse(this).getData(MiteRexValues.SharedPerName);
		messageHandler = new MessageHandler(Looper.getMainLooper());
		login_lay_read = (RelativeLayout)findViewById(R.id.login_lay_read);
		register_text = (TextView) findViewById(R.id.login_register_text);
		findpswd_text = (TextView) findViewById(R.id.login_findpswd_text);
		login_btn_ture = (Button)findViewById(R.id.login_btn_ture);
		login_edit_user = (EditText)findViewById(R.id.login_edit_user);
		login_edit_pswd = (EditText)findViewById(R.id.login_edit_pswd);
		loading_login = (ProgressBar)findViewById(R.id.loading_login);
		login_edit_user.setText(name);
		login_btn_ture.setOnClickListener(this);
		login_lay_read.setOnClickListener(this);
		register_text.setOnClickListener(this);
		findpswd_text.setOnClickListener(this);
		login_edit_user.setSelection(login_edit_user.getText().length());
		login_edit_pswd.setSelection(login_edit_pswd.getText().length());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_ture:
			String login = login_edit_user.getText().toString();
			String pswd = login_edit_pswd.getText().toString();
			// An empty field shows a toast and break leaves the switch before any request or
			// spinner.
			if (login==null||login.equals("")){
				Toast.makeText(LoginPage.this, "请输入用户登录邮箱!", Toast.LENGTH_SHORT).show();
				break;
			}
			if (pswd==null||pswd.equals("")){
				Toast.makeText(LoginPage.this, "请输入用户登录密码!", Toast.LENGTH_SHORT).show();
				break;
			}
			loading_login.setVisibility(View.VISIBLE);
			// Password and name are sent to the server under the keys LoginPwd and LoginName.
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("LoginPwd", pswd);
			map.put("LoginName", login);
			toMainPage4Login(map);
			break;
		case R.id.login_register_text:
			startActivity(new Intent(this, RegisterPage.class));
			break;
		case R.id.login_findpswd_text:
			startActivity(new Intent(this, FindPswdPage.class));
			break;
		case R.id.login_lay_read:
			// loginData stays null until backcall has run, so before that the extra carries null.
			startActivity(new Intent(this, MainPage.class).putExtra("loginData", loginData));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity directly, with no confirm step.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	private void toMainPage4Login(final Map<String,Object> map){
		new Thread(){
			public void run() {
				DataGeterImpl dataGeterImpl = new DataGeterImpl();
				dataGeterImpl.LoadLogin("UserLogin", map,LoginPage.this,new GetDataBackcall() {
					
					@Override
					public void errorBackcall(Object option) {
						final String msg = option.toString();
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								loading_login.setVisibility(View.GONE);
								Toast.makeText(LoginPage.this, msg, Toast.LENGTH_SHORT).show();
							}
						};
						messageHandler.sendMessage(message);
					}
					
					@Override
					public void backcall(Object option) {
						// Kept in the field, not a local, so the mission and the read item both
						// use this reply.
						loginData = (LoginData) (((Object[]) option)[0]);
						Message message = Message.obtain();
						message.obj = new MessageHandler.HandlerMission() {
							@Override
							public void exec() {
								// Only code 0 counts as success. LoadLogin hands any other code to
								// errorBackcall, which hides the spinner and shows Desc.
								if (loginData.getCode()==0) {
									SharedPerUtils.getInstanse(LoginPage.this).setData(MiteRexValues.SharedPerName, loginData.getEmail());
									loading_login.setVisibility(View.GONE);
									startActivity(new Intent(LoginPage.this, MainPage.class).putExtra("loginData", loginData));
									// The password field is cleared once MainPage starts, while
									// the e-mail field keeps its text.
									login_edit_pswd.setText("");
								}
							}
						};
						messageHandler.sendMessage(message);
					}
				});
			};
		}.start();
	}
	
	/**
	 * Creates one missing folder level; exceptions are caught and dropped, so the caller gets no
	 * result either way.
	 */
	public void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
		}
	}
	
}

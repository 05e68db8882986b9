/*
 * Collects a nickname to register and log in with a third-party account, or forwards that
 * account's details to BindingUserActivity to bind an existing account. onCreate reads the account
 * extras into params and the connect id and type fields, and both click paths reuse them. The
 * login button builds and signs a separate request list, then hands it to ThreePartyLoginThread
 * together with handler and params. handler turns message codes 100 and 101 into toasts, and
 * onResume closes the screen once a user id is stored.
 */
package com.welnetro.androidbaike.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateNewUserActivity extends Activity implements OnClickListener 
{
	
	private static final String TAG = "CreateNewUserActivity";
	/**
	 * Holds seven account pairs in a fixed order: pingtai_id, access_token, access_token_time,
	 * expires_in, username, userselfurl, uid. The bind path reads them back by index 0 to 6, so
	 * adding or reordering entries shifts every value it forwards.
	 */
	private List<NameValuePair> params = new ArrayList<NameValuePair>();
	private Button login,had_register;
	private String connectId;
	private String connectType;
	private EditText et;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		L.d("CreateNewUserActivity","CreateNewUserActivity");
		setTheme(R.style.Theme_Foo);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_new_user);
		// Created on the UI thread, so messages sent to it from any thread run handleMessage
		// there. Code 100 reports a nickname that is already taken, 101 a failed login, and any
		// other code is ignored.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				switch (msg.what) 
				{
				case 100:
					Toast.makeText(CreateNewUserActivity.this, "昵称已存在，请重新填写", Toast.LENGTH_SHORT).show();
					break;
				case 101:
					Toast.makeText(CreateNewUserActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
		};
		
		Intent i = getIntent(); //获得传递过来的参数
		if (i != null) 
		{
			// connectId and the uid pair both come from the uid extra; connectId feeds the signed
			// login request and the bind intent.
			connectId = i.getStringExtra("uid");
			connectType = i.getStringExtra("connectType");
			DebugLog.out("创建界面接收uid==="+connectId);
			
			//保存传过来的参数，供登录和绑定时使用
			params.add(new BasicNameValuePair("pingtai_id", i.getStringExtra("pingtai_id")));
			params.add(new BasicNameValuePair("access_token", i.getStringExtra("access_token")));
			params.add(new BasicNameValuePair("access_token_time", i.getStringExtra("access_token_time")));
			params.add(new BasicNameValuePair("expires_in", i.getStringExtra("expires_in")));
			params.add(new BasicNameValuePair("username", i.getStringExtra("username")));
			params.add(new BasicNameValuePair("userselfurl", i.getStringExtra("userselfurl")));
			params.add(new BasicNameValuePair("uid", i.getStringExtra("uid")));
			
		}
		else 
		{
			Toast.makeText(this, "参数传递失败", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		Button btn_back = (Button) findViewById(R.id.b_create_back);
		btn_back.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		et = (EditText) this.findViewById(R.id.et_create_user_nickname);
		et.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				et.setCursorVisible(true);
			}
		});
		login = (Button) findViewById(R.id.login_button_create_newuser);
		had_register = (Button) findViewById(R.id.register_button_create_newuser);
		
		login.setOnClickListener(this);
		had_register.setOnClickListener(this);
	}
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Finishes on any resume once CommonTool.getGlobal finds a non-empty userId under User,
		// for example when coming back from BindingUserActivity.
		if (!TextUtils.isEmpty(CommonTool.getGlobal("User", "userId", this))) 
		{
			finish();
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button_create_newuser:
			
			// TextUtils.isEmpty rejects only an empty string, so a nickname of spaces such as "  "
			// is still sent.
			if (!TextUtils.isEmpty(et.getText().toString())) 
			{
				List<NameValuePair> params_sina = new ArrayList<NameValuePair>();
				params_sina.add(new BasicNameValuePair("connectId", connectId));
				params_sina.add(new BasicNameValuePair("connectType", connectType));
				params_sina.add(new BasicNameValuePair("id", CommonTool.getUUID(this)));
				params_sina.add(new BasicNameValuePair("mobileType", "android"));
				params_sina.add(new BasicNameValuePair("nick", et.getText().toString()));
				params_sina.add(new BasicNameValuePair("sourceId", getString(R.string.app_baike_id)));
				// The signature covers the URL and the six pairs above and is appended last, so
				// any pair added after this line is not signed.
				String sign = Tools.getSign("http://passport.portal.example/mobile/connectRegisterAndLogin.do",params_sina);
				params_sina.add(new BasicNameValuePair("sign",sign));
				
				// start() returns immediately; results come back only through handler and whatever
				// the thread does with params.
				new ThreePartyLoginThread(this,"http://passport.portal.example/mobile/connectRegisterAndLogin.do",params_sina,connectId,connectType,handler,params).start();
			}
			else 
			{
				Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.register_button_create_newuser:
			Intent intent = new Intent(this, BindingUserActivity.class);
			intent.putExtra("connectId", connectId);
			intent.putExtra("connectType", connectType);
			// Indexes match the add order in onCreate, from 0 for pingtai_id to 6 for uid.
			intent.putExtra("pingtai_id", params.get(0).getValue());
			intent.putExtra("access_token", params.get(1).getValue());
			intent.putExtra("access_token_time", params.get(2).getValue());
			intent.putExtra("expires_in", params.get(3).getValue());
			intent.putExtra("username", params.get(4).getValue());
			intent.putExtra("userselfurl", params.get(5).getValue());
			intent.putExtra("uid", params.get(6).getValue());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}

/*
 * Shows the user-information layout without a title bar, logging its creation through L.d.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.thirdparty.L;

public class UserInforActivity extends Activity 
{
	private static final String tag = "UserInforActivity";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// requestWindowFeature must be called before setContentView; here it even runs before
		// super.onCreate.
		super.onCreate(savedInstanceState);
		
		L.d(tag, "UserInforActivity");
		
		setContentView(R.layout.userinfor);
	}

}

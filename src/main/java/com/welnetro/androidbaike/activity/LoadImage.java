/*
 * Splash screen: it shows a loading layout, starts analytics online config and error reporting,
 * then after one second opens ArticleListActivity and closes itself.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.vallavex.xinjiang.R;
import com.mobclick.android.MobclickAgent;

/**
 * 
 * 加载动画界面
 *
 */
public class LoadImage extends Activity {

	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.load_image);

        //友盟代码
        MobclickAgent.updateOnlineConfig(this);
        //设置程序异常时统计
		MobclickAgent.onError(this);
		
        Handler handler = new Handler();
        // The Thread is never started; it only serves as the Runnable that the handler runs on the
        // main thread.
        Thread r = new Thread(new Runnable() {	
			@Override
			public void run() {
				 Intent mainIntent = new Intent();
			      mainIntent.setClass(LoadImage.this,ArticleListActivity.class);
			      LoadImage.this.startActivity(mainIntent);
			      // Finishing here keeps the splash screen out of the back stack.
			      LoadImage.this.finish();	
			}
		});
        handler.postDelayed(r,1000);
    }
    //友盟统计代码
    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Splash screen that shows a loading dialog and, after 3000 ms, dismisses it, opens MainActivity
 * and finishes itself. The delayed runnable is the only path to MainActivity, and onDestroy
 * cancels it.
 */
package com.example.dbandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.Window;

import com.example.util.CustomProgressDialog;

public class ShowLoadingActivity extends Activity {

	private CustomProgressDialog dialog;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_loading);

		dialog = new CustomProgressDialog(this, "正在加载中", R.anim.loading);
		dialog.show();

		handler.postDelayed(new splashhandler(), 3000);
		// 3000是延时时长
	}

	// 按返回键离开时不再打开主界面
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending callback and message on this handler, including the
		// delayed splashhandler post.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_loading, menu);
		return true;
	}

	class splashhandler implements Runnable {

		/**
		 * Runs on the main thread once the delay ends, because handler was created with the
		 * activity.
		 */
		public void run() {

			dialog.dismiss();
			startActivity(new Intent(getApplication(), MainActivity.class));
			// 下面这句是关闭Activity，当从A窗口跳转到B窗口时，把A窗口関闭掉
			ShowLoadingActivity.this.finish();

		}
	}

}

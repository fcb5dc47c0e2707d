/*
 * A Dialog without a title that shows a message next to an image. The image starts the given
 * animation resource when the dialog is built, before show() is called.
 */
package com.example.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dbandroid.R;

/**
 * 自定义加载对话框：转动的图片和提示文字
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String strMessage, int anim) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		TextView loadingTv = (TextView) findViewById(R.id.loadingTv);
		loadingTv.setText(strMessage);
		ImageView loadingIv = (ImageView) findViewById(R.id.loadingIv);
		// anim must be an animation resource id, or loadAnimation throws.
		loadingIv.startAnimation(AnimationUtils.loadAnimation(context, anim));
	}
}

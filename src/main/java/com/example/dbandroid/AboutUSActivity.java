/*
 * Shows a screen with an image fetched through a web-service call, plus two back controls that
 * close it. onCreate builds a SOAP request named by ALLVARIABLE.getSyspicurl(), sends it with
 * DbAndroidTool.webServiceXmlStr, turns the returned string into a bitmap with TitleBar.getBitmap
 * and puts it in the erweimaPic view.
 */
package com.example.dbandroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.entity.ALLVARIABLE;
import com.example.util.DbAndroidTool;
import com.example.util.TitleBar;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;

public class AboutUSActivity extends Activity {
	// 二维码图片的webService的方法名
	private String sysPicUrl = ALLVARIABLE.getSyspicurl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		TextView fhstr = (TextView) findViewById(R.id.aboutfhstr);
		ImageButton fhibt = (ImageButton) findViewById(R.id.aboutfhbtn);
		fhstr.setOnClickListener(fhmethod);
		fhibt.setOnClickListener(fhmethod);
		SoapObject object = new SoapObject(
				"http://service.dbserver.example/", sysPicUrl);
		String rtStr = DbAndroidTool.webServiceXmlStr(object);
		ImageView iv = (ImageView) findViewById(R.id.erweimaPic);

		try {
			// If getBitmap throws IOException, the trace is printed and the image view keeps
			// whatever the layout gave it.
			Bitmap bitmap = TitleBar.getBitmap(
					rtStr);
			iv.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One listener is shared by the text and the image button, so both close this screen the same
	 * way.
	 */
	public View.OnClickListener fhmethod = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AboutUSActivity.this.finish();
		}

	};
}

/*
 * Shows the camera preview and tries a QR decode on each preview frame it receives; the first
 * frame that decodes ends the activity with RESULT_OK. The camera exists only from onResume to
 * onPause, and the surface only from surfaceCreated to surfaceDestroyed. Preview starts from
 * whichever of the two arrives second, because each checks for the other. The back text view
 * finishes without setting a result.
 */
package com.example.dbandroid;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 二维码扫描：显示摄像头预览并解码预览帧，读到二维码后以"result"返回其内容
 */
public class MipcaActivityCapture extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Opened in onResume, then released and nulled in onPause, so it is non-null only while the
	 * activity is resumed.
	 */
	private Camera camera;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview needs it non-null.
	 */
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zxing);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceView.getHolder().addCallback(this);
		TextView fhstr = (TextView) findViewById(R.id.sysfhstr);
		fhstr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Registered before preview starts, so the first frames already reach onPreviewFrame.
		camera.setPreviewCallback(this);
		// On the first resume the surface is usually not ready yet, and surfaceCreated starts the
		// preview instead.
		if (holder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before release, so no further frame reaches onPreviewFrame once
		// the camera is gone.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}

	// 解码预览帧，未读到二维码时等待下一帧
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The Y plane at the start of the frame is read as luminance over the full preview size,
		// from offset 0,0, with no horizontal flip; for 640x480 that is the first 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			Result result = new QRCodeReader().decode(new BinaryBitmap(
					new HybridBinarizer(source)));
			// Reached only after a successful decode; finish() then leads to onPause, which stops
			// frames and releases the camera.
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
		}
	}
}

/*
 * Tests the QR scanner screen against the DbServer process. Each test reaches the scanner from the
 * main screen's button. The scan test feeds preview frames through the shadow camera: a blank
 * frame must leave the screen open, and a frame carrying a QR code must finish it with the code's
 * text as the result.
 */
package com.example.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	/**
	 * Clicks the main screen's sysbtn, checks that MipcaActivityCapture was started, and builds
	 * that activity from the same intent.
	 */
	private static MipcaActivityCapture open() throws Exception {
		MainActivity main = Support.main();
		main.findViewById(R.id.sysbtn).performClick();
		Intent intent = Support.started(main, MipcaActivityCapture.class);
		return Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
	}

	// 预览帧：亮度平面上画二维码，其后是色度平面
	private static byte[] frame(Camera.Size size, String text) throws Exception {
		// Sized as a YUV 4:2:0 frame, a full luminance plane followed by half as many chroma
		// bytes, so a 640x480 preview gives 460800 bytes. Filling with 255 makes a null text a
		// blank white frame.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					// The 200x200 code sits 20 pixels in from the top-left of the luminance plane,
					// so the preview must be at least 220 pixels wide and high to keep it there.
					frame[(y + 20) * size.width + x + 20] = (byte) (qr.get(x, y) ? 0 : 255);
				}
			}
		}
		return frame;
	}

	@Test
	public void scanReturnsTheQrCodeText() throws Exception {
		MipcaActivityCapture scan = open();
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// The next assertion expects a previewing camera once surfaceCreated has reached every
		// callback on the preview's holder, so the test delivers it itself.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// Reads the activity's private camera field to reach its shadow.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(size, null));
		assertFalse(scan.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(size, "http://localhost/qr"));
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("http://localhost/qr", shadowOf(scan).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void backCloses() throws Exception {
		MipcaActivityCapture scan = open();
		scan.findViewById(R.id.sysfhstr).performClick();
		assertTrue(scan.isFinishing());
	}
}

/*
 * Uses the NATIVE graphics mode so that decor.draw produces real pixels. The main activity class
 * is read by name from the intent the splash screen started, rather than being fixed in the test.
 */
package com.example.dbandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动（宿主为Robolectric）：启动webService替代程序和启动页，3秒后打开它请求的MainActivity，
 * 等报纸页加载完，打印网格中的名称并把屏幕存为target/start.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Support.startServer();
		Activity splash = Robolectric.setupActivity(ShowLoadingActivity.class);
		// Advancing the main looper's clock fires the splash screen's delayed start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent)
				.setup().get();
		final GridView grid = (GridView) main.findViewById(R.id.GridView);
		// The wait ends only when the grid has cells and every visible cell's image is set, so an
		// empty grid keeps it waiting.
		Support.waitFor(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (((ImageView) grid.getChildAt(i).findViewById(R.id.ItemImage)).getDrawable() == null) {
					return false;
				}
			}
			return grid.getChildCount() > 0;
		});
		// Walks the adapter rather than the child views, so rows scrolled off screen are printed
		// too.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			System.out.println(((HashMap<String, Object>) grid.getAdapter().getItem(i)).get("papername"));
		}
		View decor = main.getWindow().getDecorView();
		// Sized to the laid-out decor view. The target directory must exist, or FileOutputStream
		// throws.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}

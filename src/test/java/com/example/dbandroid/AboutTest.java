/*
 * Robolectric test of the about screen. It starts the server once for the class, then checks that
 * the QR picture view holds a BitmapDrawable and that the back control finishes the activity.
 */
package com.example.dbandroid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	@Test
	public void aboutShowsTheQrCodePictureThenBackCloses() {
		Activity about = Robolectric.setupActivity(AboutUSActivity.class);
		assertTrue(((ImageView) about.findViewById(R.id.erweimaPic)).getDrawable() instanceof BitmapDrawable);
		about.findViewById(R.id.aboutfhbtn).performClick();
		assertTrue(about.isFinishing());
	}
}

package com.example.dbandroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.example.util.CustomProgressDialog;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	@Test
	public void splashShowsLoadingThenOpensMain() {
		Activity splash = Robolectric.setupActivity(ShowLoadingActivity.class);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Support.started(splash, MainActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void tabsShowOneFragmentAndHideTheOthers() throws Exception {
		MainActivity main = Support.main();
		int[] tabs = { R.id.tabMgz, R.id.tabBook, R.id.tabSc, R.id.tabSet, R.id.tabPaper };
		Class<?>[] shown = { MgzContentFragment.class, BookContentFragment.class, ScContentFragment.class,
				SetContentFragment.class, PaperContentFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			Support.showsAlone(main, tabs[i], shown[i]);
		}
	}

	@Test
	public void turningThePhoneKeepsMainAndItsTabs() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(main, controller.get());
		Support.showsAlone(main, R.id.tabMgz, MgzContentFragment.class);
	}
}

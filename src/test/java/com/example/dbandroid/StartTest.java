/*
 * Tests the launch path and the main screen's tabs. The splash screen shows a progress dialog and
 * opens the main screen after a delay. Each tab leaves only its own fragment visible, and the
 * favourites tab never keeps two fragments. The chosen tab survives both recreation from saved
 * state and a rotation handled without recreation.
 */
package com.example.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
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
		// The splash must still be open after 1.5 seconds of looper time, and must have opened
		// main and finished by 3 seconds, so its delay lies between the two.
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
		// Tabs and fragment classes are paired by index, ending on the paper tab.
		for (int i = 0; i < tabs.length; i++) {
			Support.showsAlone(main, tabs[i], shown[i]);
		}
		// 再次点按收藏只留下新建的收藏页
		Support.showsAlone(main, R.id.tabSc, ScContentFragment.class);
		Support.showsAlone(main, R.id.tabSc, ScContentFragment.class);
		// Counts every ScContentFragment, hidden or not, so a second tap that added one instead of
		// replacing it fails.
		int sc = 0;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			sc += f instanceof ScContentFragment ? 1 : 0;
		}
		assertEquals(1, sc);
	}

	// 系统回收后恢复：显示原来的选项卡，未打开过的选项卡照常新建，已有的不再重复添加
	@Test
	public void restoredMainKeepsItsTabs() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Support.showsAlone(controller.get(), R.id.tabMgz, MgzContentFragment.class);
		// recreate destroys the activity and builds a new one from its saved state, so
		// controller.get() must be read again.
		controller.recreate();
		MainActivity main = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			// Only the magazine fragment may be visible after restoring; every other fragment must
			// be hidden.
			assertTrue(f.isHidden() != (f instanceof MgzContentFragment));
		}
		// Unopened tabs must still be created. Returning to the magazine tab must not add a second
		// magazine fragment, which showsAlone would catch as a hidden fragment of the shown class.
		Support.showsAlone(main, R.id.tabBook, BookContentFragment.class);
		Support.showsAlone(main, R.id.tabPaper, PaperContentFragment.class);
		Support.showsAlone(main, R.id.tabMgz, MgzContentFragment.class);
	}

	@Test
	public void turningThePhoneKeepsMainAndItsTabs() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Switches resource qualifiers to landscape so configurationChange reports a real
		// orientation change.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// Passes only if the activity handles the change itself instead of being recreated.
		assertSame(main, controller.get());
		Support.showsAlone(main, R.id.tabMgz, MgzContentFragment.class);
	}
}

/*
 * Tests the settings tab. Logged out, its header buttons start the login, register and about
 * screens, and clearing the cache deletes cached files. A login or registration done in those
 * screens shows in the logged-in header. Logging out returns to the logged-out header, empties the
 * saved user name and keeps the login buttons working. A new MainActivity is expected to open
 * already logged in after a registration.
 */
package com.example.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	/**
	 * Idling commits the fragment transaction the tab click queued; the view comes from the
	 * visible SetContentFragment, so this throws if none is shown.
	 */
	private static View openTab(MainActivity main) {
		main.findViewById(R.id.tabSet).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return Support.fragment(main, SetContentFragment.class).getView();
	}

	private static String text(View set, int id) {
		return ((TextView) set.findViewById(id)).getText().toString();
	}

	// 点击按钮打开登录或注册页，填写后把其结果交回设置页
	private static void fill(MainActivity main, View button, Class<? extends Activity> type, int submit,
			int[] ids, String... values) throws Exception {
		button.performClick();
		Intent intent = Support.started(main, type);
		Activity form = Robolectric.buildActivity(type, intent).setup().get();
		// values must hold an entry for each id, matched by position.
		for (int i = 0; i < ids.length; i++) {
			((EditText) form.findViewById(ids[i])).setText(values[i]);
		}
		form.findViewById(submit).performClick();
		// waitFor keeps running the main looper until the form finishes, failing after about ten
		// seconds.
		Support.waitFor(form::isFinishing);
		// Hands the form's result code and intent to main as an onActivityResult delivery would,
		// so the settings page can update its header.
		shadowOf(main).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	@Test
	public void loggedOutTopOpensScreensAndClearsCache() throws Exception {
		MainActivity main = Support.main();
		View set = openTab(main);
		assertEquals(View.VISIBLE, set.findViewById(R.id.ntopRl).getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.ytopRl).getVisibility());
		// Buttons and expected screens are paired by index. Support.started takes the next started
		// activity, so each click is checked before the next.
		int[] buttons = { R.id.toploginbtn, R.id.topregbtn, R.id.lgbtn, R.id.aboutuspage };
		Class<?>[] screens = { LoginActivity.class, RegActivity.class, LoginActivity.class, AboutUSActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			set.findViewById(buttons[i]).performClick();
			Support.started(main, screens[i]);
		}
		// A file placed in the cache directory must be gone once the clear-cache dialog is
		// confirmed.
		File cached = new File(main.getCacheDir(), "cover.png");
		cached.createNewFile();
		set.findViewById(R.id.delhc).performClick();
		Support.confirm();
		assertFalse(cached.exists());
	}

	@Test
	public void loginResultShownThenLogout() throws Exception {
		MainActivity main = Support.main();
		View set = openTab(main);
		fill(main, set.findViewById(R.id.toploginbtn), LoginActivity.class, R.id.submitbtn,
				new int[] { R.id.eduname, R.id.edpassword }, "demo", "123456");
		assertEquals(View.VISIBLE, set.findViewById(R.id.ytopRl).getVisibility());
		assertEquals("demo", text(set, R.id.yhStr));
		assertEquals("城市图书馆", text(set, R.id.jgStr));
		set.findViewById(R.id.lyoutbtn).performClick();
		Support.confirm();
		assertEquals(View.GONE, set.findViewById(R.id.ytopRl).getVisibility());
		assertEquals(View.VISIBLE, set.findViewById(R.id.ntopRl).getVisibility());
		// After logout the saved user name must be empty; the "" default also covers a removed
		// key.
		assertEquals("", main.getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", ""));
	}

	@Test
	public void registerResultShownAndLoggedInPageLogsOutToLogin() throws Exception {
		MainActivity main = Support.main();
		// nanoTime makes the name new each run, because DbServer keeps registered users while its
		// process lives and answers a repeated name with a failure.
		String name = "s" + System.nanoTime();
		fill(main, openTab(main).findViewById(R.id.topregbtn), RegActivity.class, R.id.regsubmitbtn,
				new int[] { R.id.reguname, R.id.regpwd, R.id.regphe }, name, "pw", "13900000000");
		assertEquals(name, text(openTab(main), R.id.yhStr));
		// DbServer stores this text as the organization of every new user.
		assertEquals("暂无信息", text(openTab(main), R.id.jgStr));
		// 以登录状态重新打开设置页，退出后登录按钮仍可用
		main = Support.main();
		View set = openTab(main);
		assertEquals(name, text(set, R.id.yhStr));
		set.findViewById(R.id.lyoutbtn).performClick();
		Support.confirm();
		// After this logout, both the header login button and lgbtn must still start
		// LoginActivity.
		set.findViewById(R.id.toploginbtn).performClick();
		Support.started(main, LoginActivity.class);
		set.findViewById(R.id.lgbtn).performClick();
		Support.started(main, LoginActivity.class);
	}
}

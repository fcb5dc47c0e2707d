/*
 * Robolectric tests of login and registration against a running server. The success paths fill the
 * fields, press submit, and wait for the activity to finish. They then check both the "config"
 * preferences and the result intent. The error paths check the latest toast and confirm that the
 * screen stays open. Each success test ends with Support.noNetworkOnMain.
 */
package com.example.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	/**
	 * Sets the text and returns the field, so a test can change it again later.
	 */
	private static EditText field(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.setText(text);
		return field;
	}

	/**
	 * Same file name and mode that DbAndroidTool.saveLoginInfo writes, so the test reads back what
	 * login stored.
	 */
	private static SharedPreferences config(Activity activity) {
		return activity.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	@Test
	public void loginSavesAndReturnsTheUser() throws Exception {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		field(login, R.id.eduname, "demo");
		field(login, R.id.edpassword, "123456");
		login.findViewById(R.id.submitbtn).performClick();
		// The submit completes asynchronously; the assertions below hold only once the activity is
		// finishing.
		Support.waitFor(login::isFinishing);
		assertEquals("demo", config(login).getString("username", ""));
		assertEquals("城市图书馆", config(login).getString("jgStr", ""));
		// Login answers with result code 1, while registration uses 2.
		assertEquals(1, shadowOf(login).getResultCode());
		Intent result = shadowOf(login).getResultIntent();
		assertEquals("demo", result.getStringExtra("uname"));
		assertEquals("城市图书馆", result.getStringExtra("jigou"));
		Support.noNetworkOnMain();
	}

	@Test
	public void loginChecksFieldsAndClearsRejectedPassword() throws Exception {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		field(login, R.id.edpassword, "123456");
		login.findViewById(R.id.submitbtn).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		field(login, R.id.eduname, "demo");
		// A password of a single space must produce the empty-password toast, so whitespace-only
		// input counts as empty.
		EditText password = field(login, R.id.edpassword, " ");
		login.findViewById(R.id.submitbtn).performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// A password the server rejects clears only the password field, keeps the username, saves
		// nothing and leaves the screen open.
		password.setText("wrong");
		login.findViewById(R.id.submitbtn).performClick();
		Support.toast("您填写的信息有误，请重新填写");
		assertEquals("", password.getText().toString());
		assertEquals("demo", ((EditText) login.findViewById(R.id.eduname)).getText().toString());
		assertEquals("", config(login).getString("username", ""));
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerSavesAndReturnsTheUser() throws Exception {
		Activity reg = Robolectric.setupActivity(RegActivity.class);
		// nanoTime makes the name differ on every run, so registration does not hit the
		// existing-name case.
		String name = "r" + System.nanoTime();
		field(reg, R.id.reguname, name);
		field(reg, R.id.regpwd, "pw");
		field(reg, R.id.regphe, "13900000000");
		reg.findViewById(R.id.regsubmitbtn).performClick();
		Support.waitFor(reg::isFinishing);
		assertEquals(name, config(reg).getString("username", ""));
		assertEquals("暂无信息", config(reg).getString("jgStr", ""));
		assertEquals(2, shadowOf(reg).getResultCode());
		assertEquals(name, shadowOf(reg).getResultIntent().getStringExtra("uname"));
		assertEquals("暂无信息", shadowOf(reg).getResultIntent().getStringExtra("jigou"));
		Support.noNetworkOnMain();
	}

	@Test
	public void registerChecksFieldsPhoneAndExistingName() throws Exception {
		Activity reg = Robolectric.setupActivity(RegActivity.class);
		// Each row holds username, password, phone and the expected toast. "1390000000" has ten
		// digits, one fewer than the valid number. The last row has valid fields and reuses a name
		// the server already has.
		String[][] cases = { { "", "pw", "13900000000", "用户名不能为空" }, { "demo", " ", "13900000000", "密码不能为空" },
				{ "demo", "pw", "", "手机号不能为空" }, { "demo", "pw", "1390000000", "请填写正确的手机号码" },
				{ "demo", "pw", "13900000000", "该用户已存在，请重新填写！" } };
		for (String[] c : cases) {
			field(reg, R.id.reguname, c[0]);
			field(reg, R.id.regpwd, c[1]);
			field(reg, R.id.regphe, c[2]);
			reg.findViewById(R.id.regsubmitbtn).performClick();
			Support.toast(c[3]);
		}
		// After the existing-name case, the username field is emptied while the password is kept.
		assertEquals("", ((EditText) reg.findViewById(R.id.reguname)).getText().toString());
		assertEquals("pw", ((EditText) reg.findViewById(R.id.regpwd)).getText().toString());
		assertFalse(reg.isFinishing());
	}
}

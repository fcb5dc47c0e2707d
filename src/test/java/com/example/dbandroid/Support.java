/*
 * Holds shared helpers for the Robolectric tests. startServer launches the DbServer program once
 * per JVM and installs a ProxySelector that records main-thread connections and can make every
 * connection fail. The waiting helpers alternate sleeping with running the main looper, so work
 * posted from background threads lands. The rest read grids, lists, fragments and started
 * activities, tap text, confirm dialogs and call the web service directly.
 */
package com.example.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.util.DbAndroidTool;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试辅助：启动stubs/dbserver中的webService替代程序，运行主线程消息直到条件成立，读取界面上的数据
 */
public class Support {
	/**
	 * One process per JVM, shared by every test class and destroyed by a shutdown hook.
	 */
	private static Process server;
	// 设备禁止在主线程联网（NetworkOnMainThreadException）：这里记下主线程发出的连接
	private static final List<URI> onMain = new CopyOnWriteArrayList<URI>();
	// 为true时每个连接都失败，如同没有网络
	public static volatile boolean offline;

	public static synchronized void startServer() throws Exception {
		if (server == null) {
			server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/dbserver/DbServer.java").redirectErrorStream(true)
					.redirectOutput(new File("target/dbserver.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		}
		// Polls the port up to 300 times, 100 ms apart, so a slow start has about 30 seconds
		// before the exception below.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("localhost", 18080)) {
				// Binding port 0 picks a free loopback port; once closed it refuses connections,
				// which offline relies on.
				ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				InetSocketAddress closed = (InetSocketAddress) free.getLocalSocketAddress();
				free.close();
				// Installed again on every call, even with the server already running, and it
				// resets the recorded URIs and offline, so each test class starts online and
				// clean.
				ProxySelector.setDefault(new ProxySelector() {
					@Override
					public List<Proxy> select(URI uri) {
						// URIs looked up on the main looper's thread are kept for noNetworkOnMain.
						if (Looper.getMainLooper().isCurrentThread()) {
							onMain.add(uri);
						}
						// 没有网络时经由一个已关闭的端口连接，连接被拒绝
						return Collections.singletonList(offline ? new Proxy(Proxy.Type.HTTP, closed)
								: Proxy.NO_PROXY);
					}

					@Override
					public void connectFailed(URI uri, SocketAddress address, IOException e) {
					}
				});
				onMain.clear();
				offline = false;
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("DbServer did not start");
	}

	public static void noNetworkOnMain() {
		// Copying into a plain list lets a failure message show the recorded URIs.
		assertEquals(new ArrayList<URI>(), new ArrayList<URI>(onMain));
	}

	// 运行主线程消息，直到条件成立或超时
	private static void settle(BooleanSupplier done) throws InterruptedException {
		// Waits at most 200 rounds of 50 ms, about ten seconds, idling the looper after each sleep
		// so posted callbacks run. It never fails itself; callers assert afterwards.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		settle(done);
		assertTrue(done.getAsBoolean());
	}

	// 报纸页已加载的主界面
	public static MainActivity main() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Returns only once the paper page's grid has an adapter.
		grid(main.getWindow().getDecorView(), R.id.GridView);
		return main;
	}

	public static GridView grid(View root, int id) throws Exception {
		final GridView grid = (GridView) root.findViewById(id);
		waitFor(() -> grid.getAdapter() != null);
		return grid;
	}

	// 显示中的该类型fragment
	public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
		// Returns the first visible fragment of the type, or null when none is shown.
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(f) && !f.isHidden()) {
				return type.cast(f);
			}
		}
		return null;
	}

	// 点击选项卡后只显示该类型的fragment，其余都隐藏
	public static void showsAlone(MainActivity main, int tab, Class<?> shown) {
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getFragmentManager().getFragments()) {
			// Compares exact classes: each fragment must be hidden unless it is of the shown
			// class, so two of that class with one hidden also fail.
			assertTrue(f.isHidden() != (f.getClass() == shown));
		}
	}

	// 像用户一样点按界面上的文字：在其中心经由窗口分发按下和抬起
	public static void tap(View root, String word) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		// Throws if no view's text matches the word.
		View view = found.get(0);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Centre in window coordinates, which the root view expects: a view at (100, 40) sized 200
		// by 60 is tapped at (200, 70).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Intent started(Activity activity, Class<?> type) {
		// Consumes the next started activity, so repeated calls check starts in order. With
		// nothing started the intent is null and this throws.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	// 网格中每项key的值，以逗号连接
	public static String names(GridView grid, String key) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Items must be maps; an empty grid gives "".
			names.add((String) ((Map<?, ?>) grid.getAdapter().getItem(i)).get(key));
		}
		return String.join(",", names);
	}

	public static String rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row view must be a TextView.
			rows.add(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString());
		}
		return String.join(",", rows);
	}

	// 点击最近一个对话框的确定
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 如同程序本身，在后台线程调用
	public static String call(String method, Object... args) {
		SoapObject object = new SoapObject("http://service.example/", method);
		for (int i = 0; i < args.length; i++) {
			// Arguments become properties arg0, arg1 and so on, the names DbServer reads them by.
			object.addProperty("arg" + i, args[i]);
		}
		// Runs on the common fork-join pool and blocks for the result, so the request never counts
		// as a main-thread connection.
		return CompletableFuture.supplyAsync(() -> DbAndroidTool.webServiceXmlStr(object)).join();
	}

	// 等待网格显示这些值
	public static void shows(GridView grid, String key, String values) throws InterruptedException {
		// settle only waits; the assertion reports the last values on failure.
		settle(() -> values.equals(names(grid, key)));
		assertEquals(values, names(grid, key));
	}

	// 等待这条提示
	public static void toast(String text) throws InterruptedException {
		settle(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	// 在替代程序中注册新用户，并保存为已登录
	public static String loginNewUser() {
		// nanoTime keeps the name new, since DbServer rejects an existing name.
		String name = "u" + System.nanoTime();
		assertEquals("Success", call("reg", "<user><username>" + name
				+ "</username><userpassword>pw</userpassword><phone>13800000001</phone></user>"));
		// Saves the login through DbAndroidTool so screens reading the saved login see this user.
		DbAndroidTool.saveLoginInfo(RuntimeEnvironment.getApplication(), name, "pw", "暂无信息");
		return name;
	}
}

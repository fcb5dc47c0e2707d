/*
 * Runs one shared routine for each of the three content tabs and adds failure and lifecycle cases.
 * check opens a tab and compares the classification rows and the unfiltered grid. It filters by
 * position 2, then empties the adapter and fires the private refresh listener to show the filter
 * is queried again. It goes back to "all" and follows the cover, search and scan entry points.
 * Names are compared as comma-joined strings in display order.
 */
package com.example.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.example.gallery.ImageSwitcherClass;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	@Test
	public void paperTab() throws Exception {
		// The paper classifications list "全部" first, so position 2 is "科技", which matches a single
		// paper.
		check(R.id.tabPaper, PaperContentFragment.class, "paper", "全部,综合,科技,体育,画报", "城市晨报,科技日报,体育周报",
				"科技日报");
	}

	@Test
	public void mgzTab() throws Exception {
		check(R.id.tabMgz, MgzContentFragment.class, "mgz", "全部,文化,生活", "读书月刊,旅行杂志", "旅行杂志");
	}

	@Test
	public void bookTab() throws Exception {
		check(R.id.tabBook, BookContentFragment.class, "book", "全部,文学,历史", "现代诗选,中国通史", "中国通史");
	}

	@Test
	public void classificationWithoutItemsToasts() throws Exception {
		MainActivity main = Support.main();
		((ListView) main.findViewById(R.id.lv)).performItemClick(null, 4, 0);
		Support.toast("此分类暂无数据");
		assertEquals("", Support.names((GridView) main.findViewById(R.id.GridView), "papername"));
	}

	// 首次加载失败：提示并显示空网格，下拉刷新重新加载
	@Test
	public void failedLoadToastsAndRefreshReloads() throws Exception {
		// offline is set only while the screen is built, so the first load fails and the later
		// refresh succeeds.
		Support.offline = true;
		MainActivity main = Support.main();
		Support.offline = false;
		Support.toast("服务器出错");
		GridView grid = (GridView) main.findViewById(R.id.GridView);
		assertEquals("", Support.names(grid, "papername"));
		// refresh is a private field, read by reflection to trigger the same reload a pull gesture
		// would start.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener> getField(
				Support.fragment(main, PaperContentFragment.class), "refresh").onRefresh();
		// One second of looper time lets the posted refresh result run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Support.shows(grid, "papername", "城市晨报,科技日报,体育周报");
	}

	// 加载中离开：对话框关闭，加载结果不再送到已销毁的页面
	@Test
	public void leavingWhileLoadingClosesTheDialog() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.tabMgz).performClick();
		controller.get().getFragmentManager().executePendingTransactions();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		controller.pause().stop().destroy();
		assertFalse(dialog.isShowing());
		// The sleep gives the background load time to complete, so idle delivers its late result
		// after the activity has been destroyed, and the test fails if that delivery throws.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 分类第2项筛选，下拉刷新重新查询该分类，第0项为全部，点击封面打开阅读，搜索和扫一扫打开其页面
	private void check(int tab, Class<? extends Fragment> type, String extra, String classifies, String all,
			String filtered) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = Support.fragment(main, type);
		GridView grid = Support.grid(f.getView(), R.id.GridView);
		ListView lv = (ListView) f.getView().findViewById(R.id.lv);
		assertEquals(classifies, Support.rows(lv));
		assertEquals(all, Support.names(grid, "papername"));
		lv.performItemClick(null, 2, 0);
		Support.shows(grid, "papername", filtered);
		((ArrayAdapter<?>) grid.getAdapter()).clear();
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener> getField(f, "refresh").onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Support.shows(grid, "papername", filtered);
		lv.performItemClick(null, 0, 0);
		Support.shows(grid, "papername", all);
		grid.performItemClick(null, 0, 0);
		Intent intent = Support.started(main, ImageSwitcherClass.class);
		assertEquals(extra, intent.getStringExtra("type"));
		// Position 0 opens the first name of the unfiltered list.
		assertEquals(all.split(",")[0], intent.getStringExtra("papername"));
		// 按钮上的文字：点按落到按钮上
		Support.tap(f.getView(), "搜索");
		// The search page receives the tab's type code as "searchPage".
		assertEquals(extra, Support.started(main, SearchActivity.class).getStringExtra("searchPage"));
		Support.tap(f.getView(), "扫一扫");
		Intent scan = Support.started(main, MipcaActivityCapture.class);
		// 扫描结果交回本页并显示
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "DB-" + extra));
		assertEquals("DB-" + extra, ShadowToast.getTextOfLatestToast());
		Support.noNetworkOnMain();
	}
}

package com.example.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
		assertEquals("", Support.names((GridView) main.findViewById(R.id.GridView), "papername"));
		assertEquals("此分类暂无数据", ShadowToast.getTextOfLatestToast());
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
		assertEquals(filtered, Support.names(grid, "papername"));
		((ArrayAdapter<?>) grid.getAdapter()).clear();
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener> getField(f, "refresh").onRefresh();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(filtered, Support.names(grid, "papername"));
		lv.performItemClick(null, 0, 0);
		assertEquals(all, Support.names(grid, "papername"));
		grid.performItemClick(null, 0, 0);
		Intent intent = Support.started(main, ImageSwitcherClass.class);
		assertEquals(extra, intent.getStringExtra("type"));
		assertEquals(all.split(",")[0], intent.getStringExtra("papername"));
		// 按钮上的文字：点按落到按钮上
		Support.tap(f.getView(), "搜索");
		assertEquals(extra, Support.started(main, SearchActivity.class).getStringExtra("searchPage"));
		Support.tap(f.getView(), "扫一扫");
		Support.started(main, MipcaActivityCapture.class);
	}
}

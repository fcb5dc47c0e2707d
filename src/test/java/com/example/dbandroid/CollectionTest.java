/*
 * Tests the favourites tab. Without login, both opening the tab and its magazine switch only show
 * a toast. With a fresh user, it seeds four favourites through Support.call. It then checks the
 * paper and magazine lists, deleting one entry by long press, clearing all, and opening the
 * reader. Finally it checks that the other tabs show only their own fragment.
 */
package com.example.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.example.gallery.ImageSwitcherClass;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	/**
	 * idle runs the fragment transaction queued by the click, so the fragment's view exists when
	 * it is returned.
	 */
	private static View openTab(MainActivity main) {
		main.findViewById(R.id.tabSc).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return Support.fragment(main, ScContentFragment.class).getView();
	}

	@Test
	public void collectionNeedsLogin() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View sc = openTab(main);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		sc.findViewById(R.id.sc_mgz).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectionListsSwitchesRemovesAndOpensReader() throws Exception {
		String user = Support.loginNewUser();
		// Each row holds id, name and type: two papers and two magazines, so each type shows
		// exactly two entries.
		String[][] favourites = { { "1", "城市晨报", "paper" }, { "4", "科技日报", "paper" }, { "7", "读书月刊", "mgz" },
				{ "8", "旅行杂志", "mgz" } };
		for (String[] f : favourites) {
			Support.call("collection", user, f[0], f[1], "tb", "http://localhost:18080/pic/" + f[0] + "/cover1.png",
					f[2], "2026-12-01");
		}
		MainActivity main = Support.main();
		View sc = openTab(main);
		GridView grid = (GridView) sc.findViewById(R.id.SC_GridView);
		Support.shows(grid, "papername", "城市晨报,科技日报");
		sc.findViewById(R.id.sc_mgz).performClick();
		Support.shows(grid, "papername", "读书月刊,旅行杂志");
		// A long press on position 0 of the magazine list targets its first entry; after
		// confirming, only the second remains.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		Support.confirm();
		Support.toast("删除成功！！");
		assertEquals("旅行杂志", Support.names(grid, "papername"));
		Support.tap(sc, "清空");
		Support.confirm();
		Support.toast("清除成功");
		// 清除后重新加载的页面从报纸开始，杂志已清空
		sc = Support.fragment(main, ScContentFragment.class).getView();
		grid = (GridView) sc.findViewById(R.id.SC_GridView);
		Support.shows(grid, "papername", "城市晨报,科技日报");
		// Position 1 is the second paper, so the reader intent carries its name and the paper
		// type.
		grid.performItemClick(null, 1, 0);
		Intent reader = Support.started(main, ImageSwitcherClass.class);
		assertEquals("科技日报", reader.getStringExtra("papername"));
		assertEquals("paper", reader.getStringExtra("type"));
		sc.findViewById(R.id.sc_mgz).performClick();
		Support.shows(grid, "papername", "");
		// 清除后其他选项卡只显示自己的页面
		Support.showsAlone(main, R.id.tabPaper, PaperContentFragment.class);
		Support.showsAlone(main, R.id.tabSet, SetContentFragment.class);
		Support.noNetworkOnMain();
	}
}

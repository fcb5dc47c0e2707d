/*
 * Tests the paper search screen against the DbServer process. A padded keyword fills the grid
 * newest first, refresh reloads it, and a tapped item opens the reader with its date. A failed
 * search shows an empty grid, leaving mid-search closes the dialog, and a blank keyword only shows
 * a toast.
 */
package com.example.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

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

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	/**
	 * Reaches search through the main screen's paperSearchbtn and checks the intent marks it as
	 * the paper search before building the activity.
	 */
	private static SearchActivity open() throws Exception {
		MainActivity main = Support.main();
		main.findViewById(R.id.paperSearchbtn).performClick();
		Intent intent = Support.started(main, SearchActivity.class);
		assertEquals("paper", intent.getStringExtra("searchPage"));
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	@Test
	public void searchListsRefreshesAndOpensReader() throws Exception {
		SearchActivity search = open();
		((EditText) search.findViewById(R.id.etSearch)).setText(" 晨报 ");
		search.findViewById(R.id.btnSearch).performClick();
		GridView grid = Support.grid(search.getWindow().getDecorView(), R.id.search_gridview);
		// ItemTime values are expected in descending date order.
		assertEquals("2026-12-10,2026-06-01,2025-12-20", Support.names(grid, "ItemTime"));
		((ArrayAdapter<?>) grid.getAdapter()).clear();
		search.refresh.onRefresh();
		// Advances main-looper time by one second so delayed work the refresh posted is run before
		// waiting on the grid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Support.shows(grid, "papername", "城市晨报,城市晨报,城市晨报");
		// Position 2 is the third and oldest issue, so the reader must receive its update time.
		grid.performItemClick(null, 2, 0);
		Intent reader = Support.started(search, ImageSwitcherClass.class);
		assertEquals("2025-12-20", reader.getStringExtra("updateTime"));
		search.findViewById(R.id.serchfh).performClick();
		assertTrue(search.isFinishing());
		// Every request above must have been made off the main thread.
		Support.noNetworkOnMain();
	}

	// 第一次搜索失败：显示空网格
	@Test
	public void failedFirstSearchShowsEmptyGrid() throws Exception {
		SearchActivity search = open();
		((EditText) search.findViewById(R.id.etSearch)).setText("晨报");
		// Every connection now fails. offline is cleared before the assertion so a failure there
		// cannot leave later tests without network.
		Support.offline = true;
		search.findViewById(R.id.btnSearch).performClick();
		GridView grid = Support.grid(search.getWindow().getDecorView(), R.id.search_gridview);
		Support.offline = false;
		assertEquals(0, grid.getAdapter().getCount());
	}

	// 搜索中离开：对话框关闭
	@Test
	public void leavingWhileSearchingClosesTheDialog() throws Exception {
		// Built straight from an intent, skipping the main screen, since only the dialog's
		// lifetime is tested.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("searchPage", "paper")).setup();
		((EditText) controller.get().findViewById(R.id.etSearch)).setText("晨报");
		controller.get().findViewById(R.id.btnSearch).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Tearing the activity down while the search is still running must dismiss the dialog
		// taken just before.
		controller.pause().stop().destroy();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emptyKeywordToasts() throws Exception {
		SearchActivity search = open();
		((EditText) search.findViewById(R.id.etSearch)).setText("  ");
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("搜索内容不能为空！", ShadowToast.getTextOfLatestToast());
		// Running pending main-thread work first means a null adapter shows no search was started,
		// not merely that one had not finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((GridView) search.findViewById(R.id.search_gridview)).getAdapter());
	}
}

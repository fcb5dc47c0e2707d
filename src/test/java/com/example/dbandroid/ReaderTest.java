/*
 * Tests the reading screen and the past-issues screen against the server. It covers the title and
 * page count, an issue with no pages, and toggling the favourite with and without login and with a
 * failing network. It also covers filtering past issues by year. Most tests reach the reader the
 * way a user does, by clicking the first cover on the main screen and reusing the intent that was
 * started. The no-page case builds its intent by hand.
 */
package com.example.dbandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.gallery.ImageSwitcherClass;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@BeforeClass
	public static void server() throws Exception {
		Support.startServer();
	}

	// 点击报纸页第一个封面（城市晨报当期）
	private static Intent firstPaper() throws Exception {
		MainActivity main = Support.main();
		((GridView) main.findViewById(R.id.GridView)).performItemClick(null, 0, 0);
		return Support.started(main, ImageSwitcherClass.class);
	}

	// 打开阅读页，等待标题出现或页面关闭
	private static ImageSwitcherClass open(Intent intent) throws Exception {
		ImageSwitcherClass reader = Robolectric.buildActivity(ImageSwitcherClass.class, intent).setup().get();
		TextView title = (TextView) reader.findViewById(R.id.titleStr);
		// The wait ends either way: an opened issue fills the title, and one that cannot open
		// finishes.
		Support.waitFor(() -> reader.isFinishing() || title.length() > 0);
		return reader;
	}

	// 收藏按钮上方的图标
	private static int icon(ImageSwitcherClass reader) {
		TextView scbtn = (TextView) reader.findViewById(R.id.scbtn);
		// Index 1 of getCompoundDrawables is the top drawable, and getCreatedFromResId tells
		// whether it came from wsc or ysc.
		return shadowOf(scbtn.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void readShowsTitlePagesAndStateThenBackCloses() throws Exception {
		ImageSwitcherClass reader = open(firstPaper());
		assertEquals("城市晨报 2026-12-10", ((TextView) reader.findViewById(R.id.titleStr)).getText().toString());
		assertEquals(R.drawable.wsc, icon(reader));
		final GalleryViewPager viewer = (GalleryViewPager) reader.findViewById(R.id.viewer);
		// This issue has three pages. The first child's bitmap arrives asynchronously, hence the
		// wait that follows.
		assertEquals(3, viewer.getAdapter().getCount());
		Support.waitFor(() -> viewer.getChildCount() > 0 && ((ImageView) viewer.getChildAt(0)).getDrawable() != null);
		reader.findViewById(R.id.xqfh).performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void issueWithoutPagesToastsAndCloses() throws Exception {
		Intent intent = new Intent();
		// paperid 10 with table "zgts" and type "book" points at an issue for which the test
		// expects the "未能打开数据" toast.
		intent.putExtra("paperid", 10);
		intent.putExtra("tbname", "zgts");
		intent.putExtra("type", "book");
		ImageSwitcherClass reader = open(intent);
		assertEquals("未能打开数据", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
	}

	@Test
	public void favouriteNeedsLogin() throws Exception {
		ImageSwitcherClass reader = open(firstPaper());
		reader.findViewById(R.id.scbtn).performClick();
		assertEquals("请先登录再使用此功能！", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.wsc, icon(reader));
	}

	@Test
	public void favouriteAddsThenRemoves() throws Exception {
		// The intent is captured on the logged-out main screen, and login happens before the
		// reader opens.
		Intent intent = firstPaper();
		Support.loginNewUser();
		ImageSwitcherClass reader = open(intent);
		reader.findViewById(R.id.scbtn).performClick();
		Support.toast("收藏成功");
		assertEquals(R.drawable.ysc, icon(reader));
		// A second reader opened from the same intent also shows ysc, so the favourite outlives
		// the first screen.
		assertEquals(R.drawable.ysc, icon(open(intent)));
		reader.findViewById(R.id.scbtn).performClick();
		Support.toast("已取消收藏");
		assertEquals(R.drawable.wsc, icon(reader));
		assertEquals(R.drawable.wsc, icon(open(intent)));
		// 收藏时联网失败：提示服务器出错
		Support.offline = true;
		reader.findViewById(R.id.scbtn).performClick();
		Support.toast("服务器出错");
		Support.offline = false;
		// The failed toggle leaves the icon as it was.
		assertEquals(R.drawable.wsc, icon(reader));
		Support.noNetworkOnMain();
	}

	@Test
	public void pastIssuesFilterByYearAndOpenReader() throws Exception {
		ImageSwitcherClass reader = open(firstPaper());
		reader.findViewById(R.id.wqhg).performClick();
		Intent intent = Support.started(reader, ReviewPaperActivity.class);
		// The started intent is replayed to build the past-issues activity.
		ReviewPaperActivity review = Robolectric.buildActivity(ReviewPaperActivity.class, intent).setup().get();
		GridView grid = Support.grid(review.getWindow().getDecorView(), R.id.review_gridview);
		ListView lv = (ListView) review.findViewById(R.id.review_lv);
		// The years follow the "all" entry, newest first. Position 2 is the older year, which has
		// one issue.
		assertEquals("全部,2026,2025", Support.rows(lv));
		assertEquals("2026-12-10,2026-06-01,2025-12-20", Support.names(grid, "ItemTime"));
		lv.performItemClick(null, 2, 0);
		Support.shows(grid, "ItemTime", "2025-12-20");
		lv.performItemClick(null, 0, 0);
		Support.shows(grid, "ItemTime", "2026-12-10,2026-06-01,2025-12-20");
		// Position 1 is the middle issue; its updateTime and type are carried in the reader
		// intent.
		grid.performItemClick(null, 1, 0);
		Intent issue = Support.started(review, ImageSwitcherClass.class);
		assertEquals("2026-06-01", issue.getStringExtra("updateTime"));
		assertEquals("paper", issue.getStringExtra("type"));
		review.findViewById(R.id.reviewfh).performClick();
		assertTrue(review.isFinishing());
		Support.noNetworkOnMain();
	}

	// 往期加载中离开：对话框关闭
	@Test
	public void leavingPastIssuesWhileLoadingClosesTheDialog() {
		ActivityController<ReviewPaperActivity> controller = Robolectric.buildActivity(ReviewPaperActivity.class,
				new Intent().putExtra("papername", "城市晨报").putExtra("type", "paper")).create();
		Dialog dialog = ShadowDialog.getLatestDialog();
		controller.destroy();
		assertFalse(dialog.isShowing());
	}
}

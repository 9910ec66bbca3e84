/*
 * Tests the neighbourhood module end to end: the latest-posts list, forum threads with praise and
 * replies, used-market listings, user activities with dates and applicants, and viewing and
 * uploading pictures. Tests reach each module from the neighbourhood tab and post through the
 * app's own new-post screens. They check the result both on screen and in the server's Store
 * through Store.find and Store.attachs. waitForRow scrolls lists row by row because only rows a
 * ListView has built are in the view tree.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.brasarel.bean.SCUserActivityBaseInfo;
import com.brasarel.bean.SCForumThreadBaseInfo;
import com.brasarel.bean.SCUsedMarketBaseInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.moduleviews.DYApplicantView;
import com.soldafen.dayuan.moduleviews.DYAttachViews;
import com.soldafen.dayuan.moduleviews.DYDateSelectView;
import com.soldafen.dayuan.moduleviews.DYForumPostView;
import com.soldafen.dayuan.moduleviews.DYForumThreadView;
import com.soldafen.dayuan.moduleviews.DYGeneralReplyView;
import com.soldafen.dayuan.moduleviews.DYNeighbourView;
import com.soldafen.dayuan.moduleviews.DYPersonalCenterView;
import com.soldafen.dayuan.moduleviews.DYPraiseUserView;
import com.soldafen.dayuan.moduleviews.DYPostNewForumThreadView;
import com.soldafen.dayuan.moduleviews.DYPostNewUsedMarketInfoView;
import com.soldafen.dayuan.moduleviews.DYPostNewUserActivityView;
import com.soldafen.dayuan.moduleviews.DYSelectImagePathView;
import com.soldafen.dayuan.moduleviews.DYUsedMarketDetailView;
import com.soldafen.dayuan.moduleviews.DYUsedMarketView;
import com.soldafen.dayuan.moduleviews.DYUserActivityPostView;
import com.soldafen.dayuan.moduleviews.DYUserActivityView;
import java.io.File;
import java.util.Calendar;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.junit.Test;
import scserver.Store;

/** E1-E4 neighbourhood: latest posts, forum, used market, user activities. */
public class NeighbourTest extends DYAppTestBase {
	/** Scrolls the list (as a user would) until a row shows the text. */
	private void waitForRow(int nListID, String strText) {
		// Each round selects every position in turn, idling 10 ms so the list builds the rows near
		// it, and stops at the first match. The list and its count are read again each round, so
		// rows that arrive later are still reached.
		waitFor("row " + strText, () -> {
			android.widget.ListView l = view(nListID);
			for (int i = 0; i < l.getCount(); i++) {
				l.setSelection(i);
				idle(10);
				if (findText(l, strText) != null) return true;
			}
			return false;
		});
	}

	private String rowText(String strText, int nID) {
		// The row is found by its text, then a field inside that same row is read, so values from
		// different rows are not mixed.
		return ((android.widget.TextView) rowOf(strText).findViewById(nID)).getText().toString();
	}

	private void openNeighbour(String strPhone) {
		loginAs(strPhone, "abc123");
		clickRoot(R.id.root_bottom_item_neighbour_layout);
		waitForView(DYNeighbourView.ID_MODULE_VIEW);
	}

	/** 张三 on the neighbourhood tab: a module's list (its tile), then its new-post screen (the title bar's new icon). */
	private void openNewPost(int nTileID, int nListViewID, int nBarID, int nPostViewID) {
		// Every post in these tests is made by the first seeded user, logged in here.
		openNeighbour("13800000001");
		click(nTileID);
		waitForView(nListViewID);
		// Bar items are not views, so the new icon is tapped through clickBarItem.
		clickBarItem(nBarID, R.drawable.sc_post_new_icon);
		waitForView(nPostViewID);
	}

	/** E1: the neighbourhood's latest posts of every kind; each opens its own detail screen. */
	@Test
	public void latestPostsOpenByKind() {
		startHome("阳光花园");
		clickRoot(R.id.root_bottom_item_neighbour_layout);
		waitForView(DYNeighbourView.ID_MODULE_VIEW);
		waitForRow(R.id.neighbour_view_list, "周日晨跑");
		// Each latest-post row names the module it came from; an activity row shows the exercise
		// label.
		assertEquals(str(R.string.str_neighbour_exercise), rowText("周日晨跑", R.id.neighbour_latest_list_item_ownmodule_text));
		clickText("周日晨跑");
		waitForView(DYUserActivityPostView.ID_MODULE_VIEW);
		// Text from the activity's detail proves the detail loaded, not only that the screen
		// switched.
		waitForText("小区东门");
		pressBack();
		waitForView(DYNeighbourView.ID_MODULE_VIEW);
		waitForRow(R.id.neighbour_view_list, "周末一起打羽毛球");
		assertEquals(str(R.string.str_mainmodule_recommend), rowText("周末一起打羽毛球", R.id.neighbour_latest_list_item_ownmodule_text));
		clickText("周末一起打羽毛球");
		waitForView(DYForumPostView.ID_MODULE_VIEW);
		waitForRow(R.id.forumpostview_list, "几点开始？");
		pressBack();
		waitForView(DYNeighbourView.ID_MODULE_VIEW);
		waitForRow(R.id.neighbour_view_list, "电器");
		View market = rowOf("电器");
		// The listing is opened by clicking its row's background layout directly.
		market.findViewById(R.id.neighbour_latest_list_item_bklayout).performClick();
		waitForView(DYUsedMarketDetailView.ID_MODULE_VIEW);
		assertEquals("九成新微波炉，搬家转让。", text(R.id.usedmarket_detail_view_content_text));
	}

	/** E2: new thread, it comes back in the list, praise it (praisers), open it, reply; it is among "my threads". */
	@Test
	public void forumThreadPraiseReply() {
		openNewPost(R.id.neighbour_view_recommend_layout, DYForumThreadView.ID_MODULE_VIEW, R.id.forumview_titlebar, DYPostNewForumThreadView.ID_MODULE_VIEW);
		type(R.id.newforumthreadview_subject_edit, "旧书交换");
		type(R.id.newforumthreadview_content_edit, "周六上午 会所门口");
		click(R.id.newforumthreadview_bottom_send_btn);
		waitForView(DYForumThreadView.ID_MODULE_VIEW);
		waitForText("旧书交换");
		// text() reads the first view with this id in the list, so the new thread must be the
		// first row.
		assertEquals("周六上午 会所门口", text(R.id.forumthread_list_item_content_text));
		click(R.id.forumthread_list_item_btn_praise);
		// The praise count changes only after the server replies, so it is waited for.
		waitFor("praise count", () -> text(R.id.forumthread_list_item_btn_praise_text).equals("1"));
		click(R.id.forumthread_list_item_praiseuser_layout);
		waitForView(DYPraiseUserView.ID_MODULE_VIEW);
		waitForText("张三");
		pressBack();
		waitForView(DYForumThreadView.ID_MODULE_VIEW);
		clickText("旧书交换");
		waitForView(DYForumPostView.ID_MODULE_VIEW);
		waitForText("周六上午 会所门口");
		assertEquals("1", text(R.id.forumpostview_btn_praise_text));
		click(R.id.forumpostview_btn_comment);
		waitForView(DYGeneralReplyView.ID_MODULE_VIEW);
		type(R.id.newreplyview_content_edit, "我有几本小说");
		click(R.id.newreplyview_bottom_send_btn);
		waitForView(DYForumPostView.ID_MODULE_VIEW);
		waitForText("我有几本小说");
		assertEquals("1", text(R.id.forumpostview_btn_comment_text));
		// Store.find gives the server's record, which must count the one reply.
		SCForumThreadBaseInfo t = Store.find(SCForumThreadBaseInfo.class, "subject", "旧书交换");
		assertEquals(1, (int) t.getPostCount());
		pressBack();
		waitForView(DYForumThreadView.ID_MODULE_VIEW);
		pressBack();
		waitForView(DYNeighbourView.ID_MODULE_VIEW);
		clickRoot(R.id.root_bottom_item_mine_layout);
		waitForView(DYPersonalCenterView.ID_MODULE_VIEW);
		click(R.id.personalcenter_view_myforumthread_layout);
		waitForView(DYForumThreadView.ID_MODULE_VIEW);
		waitForText("旧书交换");
		// A thread by someone else must be absent from this user's own threads.
		assertEquals(null, findText(cur().getModuleView(), "小区门口新开了一家面包店"));
	}

	/** E3: new listing, it comes back in the list (and under its goods type), call the seller, close it under "my used market". */
	@Test
	public void usedMarketPostCallClose() {
		openNewPost(R.id.neighbour_view_usedmarket_layout, DYUsedMarketView.ID_MODULE_VIEW, R.id.usedmarket_view_titlebar, DYPostNewUsedMarketInfoView.ID_MODULE_VIEW);
		type(R.id.new_usedmarketinfo_view_price_edit, "80");
		type(R.id.new_usedmarketinfo_view_phone_edit, "13800000001");
		type(R.id.new_usedmarketinfo_view_content_edit, "儿童滑板车 九成新");
		click(R.id.new_usedmarketinfo_view_bottom_send_btn);
		waitForView(DYUsedMarketView.ID_MODULE_VIEW);
		waitForText("儿童滑板车 九成新");
		// No goods type was chosen on the post screen, yet the new listing must show the furniture
		// type.
		assertEquals("家具", rowText("儿童滑板车 九成新", R.id.usedmarket_list_item_type_text));
		assertTrue(findText(cur().getModuleView(), "九成新微波炉，搬家转让。") != null);
		click(R.id.usedmarket_view_filter_type_layout);
		clickInPopup("家具");
		// The microwave listing leaving the list shows the type filter took effect; a furniture
		// listing on the server must then appear.
		waitFor("only furniture", () -> findText(cur().getModuleView(), "九成新微波炉，搬家转让。") == null);
		waitForText("实木书桌，1.2米。");
		clickText("儿童滑板车 九成新");
		waitForView(DYUsedMarketDetailView.ID_MODULE_VIEW);
		// The counters of this Store record are read live, so the waits below see the app's open
		// and call requests arrive.
		SCUsedMarketBaseInfo m = Store.find(SCUsedMarketBaseInfo.class, "goodsDesc", "儿童滑板车 九成新");
		waitFor("open counted", () -> m.getOpenCount() == 1);
		click(R.id.usedmarket_detail_view_bottom_call_btn);
		assertDialed("tel:13800000001");
		waitFor("call counted", () -> m.getCallCount() == 1);

		pressBack();
		waitForView(DYUsedMarketView.ID_MODULE_VIEW);
		pressBack();
		waitForView(DYNeighbourView.ID_MODULE_VIEW);
		clickRoot(R.id.root_bottom_item_mine_layout);
		waitForView(DYPersonalCenterView.ID_MODULE_VIEW);
		click(R.id.personalcenter_view_myusedmarket_layout);
		waitForView(DYUsedMarketView.ID_MODULE_VIEW);
		waitForText("儿童滑板车 九成新");
		assertEquals(str(R.string.str_trade_status_open), text(R.id.usedmarket_list_item_tradestatus_text));
		// A long press opens the row's action dialog, where row 0 closes the listing.
		assertTrue(view(R.id.usedmarket_list_item_bklayout).performLongClick());
		chooseInDialog(0);
		waitFor("closed", () -> text(R.id.usedmarket_list_item_tradestatus_text).equals(str(R.string.str_trade_status_close)));
		assertEquals(1, (int) m.getIsClosed());
	}

	/** E4: new mommy activity with a date picked, it comes back in the list; apply to another and reply. */
	@Test
	public void userActivityPostApplyReply() {
		openNeighbour("13800000001");
		click(R.id.neighbour_view_mommy_layout);
		waitForView(DYUserActivityView.ID_MODULE_VIEW);
		waitForText("亲子绘本阅读会");
		clickBarItem(R.id.useractivity_view_titlebar, R.drawable.sc_post_new_icon);
		waitForView(DYPostNewUserActivityView.ID_MODULE_VIEW);
		type(R.id.new_useractivity_view_subject_edit, "周末亲子烘焙");
		click(R.id.new_useractivity_view_time_layout);
		waitForView(DYDateSelectView.ID_MODULE_VIEW);
		ViewGroup days = view(R.id.select_date_view_date_layout);
		// The third day cell is picked, then the 15:00 slot after a second of looper time. The
		// check below expects the day two days after one hour from now. For example, at 23:30 on
		// the 10th, one hour later is the 11th, so the 13th is expected.
		assertTrue(days.getChildAt(2).performClick());
		idle(1000);
		clickText("15:00");
		click(R.id.select_date_view_bottom_finish_btn);
		waitForView(DYPostNewUserActivityView.ID_MODULE_VIEW);
		type(R.id.new_useractivity_view_addr_edit, "会所厨房");
		type(R.id.new_useractivity_view_cost_edit, "30元");
		type(R.id.new_useractivity_view_content_edit, "一起做饼干");
		click(R.id.new_useractivity_view_bottom_send_btn);
		waitForView(DYUserActivityView.ID_MODULE_VIEW);
		waitForText("周末亲子烘焙");
		SCUserActivityBaseInfo a = Store.find(SCUserActivityBaseInfo.class, "subject", "周末亲子烘焙");
		Calendar want = Calendar.getInstance(), got = Calendar.getInstance();
		want.add(Calendar.HOUR_OF_DAY, 1);
		want.add(Calendar.DAY_OF_YEAR, 2);
		got.setTime(a.getActivityDate());
		assertEquals(want.get(Calendar.DAY_OF_YEAR), got.get(Calendar.DAY_OF_YEAR));
		assertEquals(15, got.get(Calendar.HOUR_OF_DAY));
		// The stored activity must have its own-forum value set to 1.
		assertEquals(1, (int) a.getOwnForum());

		clickText("亲子绘本阅读会");
		waitForView(DYUserActivityPostView.ID_MODULE_VIEW);
		waitForText("小区会所二楼");
		click(R.id.useractivity_postview_btn_apply);
		// The apply count must reach 2, after which the applicant list shows both the earlier
		// applicant and this user.
		waitFor("applied", () -> text(R.id.useractivity_postview_btn_apply_text).equals("2"));
		click(R.id.useractivity_post_list_host_item_applicant_layout);
		waitForView(DYApplicantView.ID_MODULE_VIEW);
		waitForText("张三");
		waitForText("赵六");
		pressBack();
		waitForView(DYUserActivityPostView.ID_MODULE_VIEW);
		click(R.id.useractivity_postview_btn_comment);
		waitForView(DYGeneralReplyView.ID_MODULE_VIEW);
		type(R.id.newreplyview_content_edit, "我带两个孩子");
		click(R.id.newreplyview_bottom_send_btn);
		waitForView(DYUserActivityPostView.ID_MODULE_VIEW);
		// Replies may sit below the visible rows, so the list is scrolled to find this one.
		waitForRow(R.id.useractivity_postview_list, "我带两个孩子");
		assertEquals("1", text(R.id.useractivity_postview_btn_comment_text));
	}

	/** A listing with a phone number that is no phone number: the screen says so and sends nothing. */
	@Test
	public void usedMarketInvalidPhoneRefused() {
		openNewPost(R.id.neighbour_view_usedmarket_layout, DYUsedMarketView.ID_MODULE_VIEW, R.id.usedmarket_view_titlebar, DYPostNewUsedMarketInfoView.ID_MODULE_VIEW);
		// A five-digit number must be refused before anything is sent.
		type(R.id.new_usedmarketinfo_view_phone_edit, "12345");
		type(R.id.new_usedmarketinfo_view_content_edit, "旧衣柜");
		click(R.id.new_usedmarketinfo_view_bottom_send_btn);
		// A fixed idle rather than a wait, because the check is that nothing changes: no new
		// screen and no stored listing.
		idle(1000);
		assertEquals(str(R.string.str_phonenumber_isnotvalid), toast());
		assertEquals(DYPostNewUsedMarketInfoView.ID_MODULE_VIEW, curID());
		assertEquals(null, Store.find(SCUsedMarketBaseInfo.class, "goodsDesc", "旧衣柜"));
	}

	/** I2: an activity's picture from its list row; a thread's pictures: open the first, page to the second, save it to the album. */
	@Test
	public void picturesViewPageSave() {
		startHome("阳光花园");
		clickRoot(R.id.root_bottom_item_neighbour_layout);
		waitForView(DYNeighbourView.ID_MODULE_VIEW);
		click(R.id.neighbour_view_mommy_layout);
		waitForView(DYUserActivityView.ID_MODULE_VIEW);
		waitForRow(R.id.useractivity_view_list, "亲子绘本阅读会");
		rowOf("亲子绘本阅读会").findViewById(R.id.useractivity_list_item_thumbimg_img).performClick();
		waitForView(DYAttachViews.ID_MODULE_VIEW);
		// The title shows position/total, so 1/1 means the activity has one picture.
		waitFor("the activity's one picture", () -> barTitle(R.id.attachview_titlebar).equals("1/1"));
		pressBack();
		waitForView(DYUserActivityView.ID_MODULE_VIEW);
		pressBack();
		waitForView(DYNeighbourView.ID_MODULE_VIEW);
		click(R.id.neighbour_view_recommend_layout);
		waitForView(DYForumThreadView.ID_MODULE_VIEW);
		clickText("周末一起打羽毛球");
		waitForView(DYForumPostView.ID_MODULE_VIEW);
		// The picture slots appear only once the thread's detail has loaded.
		waitFor("pictures", () -> cur().getModuleView().findViewById(R.id.forumpost_list_host_item_browseimg_layout) != null);
		ViewGroup slots = view(R.id.forumpost_list_host_item_browseimg_layout);
		// Each slot wraps its image, and the inner child takes the click.
		assertTrue(((ViewGroup) slots.getChildAt(0)).getChildAt(0).performClick());
		waitForView(DYAttachViews.ID_MODULE_VIEW);
		waitFor("first of two", () -> barTitle(R.id.attachview_titlebar).equals("1/2"));
		String strReal = DYCacheFactory.get().getRealImageCacheRoot() + "/general/";
		// Both full-size pictures must be in the real-image cache before paging, since the second
		// is the one saved.
		waitFor("pictures loaded", () -> new File(strReal, "f301a.jpg").exists() && new File(strReal, "f301b.jpg").exists());
		swipeLeft(view(R.id.attachview_child_imgview));
		waitFor("second of two", () -> barTitle(R.id.attachview_titlebar).equals("2/2"));
		clickBarItem(R.id.attachview_titlebar, R.drawable.sc_save_tolocal);
		assertEquals(str(R.string.str_attach_saved), toast());
		// Robolectric records paths handed to the media scanner. The first must be a copy under
		// the save root that keeps the source file's name and is not empty.
		String strSaved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
		assertTrue(strSaved, strSaved.startsWith(DYCacheFactory.get().getSaveImageCacheRoot()) && strSaved.endsWith("f301b.jpg"));
		assertTrue(new File(strSaved).length() > 0);
	}

	/**
	 * Moves from 80% to 20% of the width in steps 10 ms apart. For example, on a 500 px view the
	 * down is at 400, the moves at 340, 280, 220 and 160, and the up at 100.
	 */
	private void swipeLeft(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f, x0 = v.getWidth() * 0.8f, x1 = v.getWidth() * 0.2f;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x1, y, 0));
		// A second of looper time lets the page change finish before the title is read.
		idle(1000);
	}

	/** I3: a new thread with pictures picked in the gallery: a sixth is refused, the five are uploaded and shown. */
	@Test
	public void threadWithFiveGalleryPictures() throws Exception {
		// Six photos are written to the camera folder and listed in MediaProvider, one more than
		// may be picked.
		for (int i = 1; i <= 6; i++) {
			File f = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/p" + i + ".jpg");
			writePhoto(f);
			MediaProvider.s_listFiles.add(f);
		}
		org.robolectric.Robolectric.setupContentProvider(MediaProvider.class, "media");
		openNewPost(R.id.neighbour_view_recommend_layout, DYForumThreadView.ID_MODULE_VIEW, R.id.forumview_titlebar, DYPostNewForumThreadView.ID_MODULE_VIEW);
		type(R.id.newforumthreadview_subject_edit, "小区春景");
		view(R.id.newforumthreadview_content_edit).requestFocus();
		// the screen opens with its picture button down; on a device the soft keyboard raises it, here a first tap does
		View btn = view(R.id.newforumthreadview_bottom_imgselect_image);
		tap(btn, btn.getWidth() / 2f, btn.getHeight() / 2f);
		tap(btn, btn.getWidth() / 2f, btn.getHeight() / 2f);
		waitForView(DYSelectImagePathView.ID_MODULE_VIEW);
		// The gallery groups pictures by folder, and the folder the photos were written to is
		// named Camera.
		clickText("Camera");
		ViewGroup grid = view(R.id.select_imgpath_view_image_grid);
		// All six listed files must be in the grid before any is tapped.
		waitFor("pictures", () -> grid.getChildCount() == 6);
		// Every cell is tapped; the sixth is refused with the max-count tip for 5.
		for (int i = 0; i < 6; i++) grid.getChildAt(i).findViewById(R.id.image_select_grid_chooseImage).performClick();
		assertEquals(String.format(str(R.string.str_choose_max_count), 5), toast());
		click(R.id.select_imgpath_view_bottom_finish_btn);
		waitForView(DYPostNewForumThreadView.ID_MODULE_VIEW);
		click(R.id.newforumthreadview_bottom_send_btn);
		waitForView(DYForumThreadView.ID_MODULE_VIEW);
		waitForText("小区春景");
		SCForumThreadBaseInfo t = Store.find(SCForumThreadBaseInfo.class, "subject", "小区春景");
		// The server must hold five attachments for the thread, each saved as a non-empty file.
		assertEquals(5, Store.attachs("forum", t.getThreadID()).size());
		for (com.brasarel.bean.SCRealAttachBmp a : Store.attachs("forum", t.getThreadID()))
			assertTrue(a.getAttaAddr(), new File(Store.filesDir(), a.getAttaAddr()).length() > 0);
		// The thread's row in the list must show its thumbnail area.
		assertTrue(rowOf("小区春景").findViewById(R.id.forumthread_list_item_thumbimg_layout).isShown());
	}
}

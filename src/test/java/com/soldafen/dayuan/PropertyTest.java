/*
 * Robolectric tests that drive the property screens as a user would, by clicking views and waiting
 * for module views, texts and toasts. Each test then checks the result on screen and in
 * scserver.Store, whose records it reads and counts directly. Every test depends on records
 * already in the store, found by fixed IDs or texts. The class-level config installs the
 * MediaScanner shadow for every test, so a photo written by takePhoto reaches the media provider
 * and returns to the screen through the scan callback.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import com.brasarel.bean.SCAnnounceInfo;
import com.brasarel.bean.SCFixBaseInfo;
import com.brasarel.bean.SCPropertyPayRecord;
import com.brasarel.bean.SCPropertyQABaseInfo;
import com.brasarel.bean.SCPropertyQAPostInfo;
import com.brasarel.bean.SCRealAttachBmp;
import com.brasarel.bean.SCShopBaseInfo;
import com.brasarel.bean.SCYellowPageInfo;
import com.soldafen.dayuan.moduleviews.DYAnnouDetailView;
import com.soldafen.dayuan.moduleviews.DYAnnounceView;
import com.soldafen.dayuan.moduleviews.DYAttachViews;
import com.soldafen.dayuan.moduleviews.DYFixShopView;
import com.soldafen.dayuan.moduleviews.DYGeneralReplyView;
import com.soldafen.dayuan.moduleviews.DYHomeView;
import com.soldafen.dayuan.moduleviews.DYPostNewFixView;
import com.soldafen.dayuan.moduleviews.DYPostNewPropertyQAView;
import com.soldafen.dayuan.moduleviews.DYPraiseUserView;
import com.soldafen.dayuan.moduleviews.DYPropertyActivityDetailView;
import com.soldafen.dayuan.moduleviews.DYPropertyActivityView;
import com.soldafen.dayuan.moduleviews.DYPropertyChargeView;
import com.soldafen.dayuan.moduleviews.DYPropertyMainView;
import com.soldafen.dayuan.moduleviews.DYPropertyPayRecordView;
import com.soldafen.dayuan.moduleviews.DYPropertyPerformanceDetailView;
import com.soldafen.dayuan.moduleviews.DYPropertyPerformanceView;
import com.soldafen.dayuan.moduleviews.DYPropertyQAPostView;
import com.soldafen.dayuan.moduleviews.DYPropertyQAView;
import com.soldafen.dayuan.moduleviews.DYYellowPageView;
import java.io.File;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import scserver.Store;

/** D1-D8 property: announcements, performance posts, activities, fees, Q&A, repairs, shops, yellow pages. */
@Config(shadows = PropertyTest.MediaScanner.class)
public class PropertyTest extends DYAppTestBase {
	/** The device's media scanner: asks the media provider, reports later on the main thread. */
	@Implements(android.media.MediaScannerConnection.class)
	public static class MediaScanner {
		/**
		 * Replaces MediaScannerConnection.scanFile for the whole class. The types array is
		 * ignored, and the listener must be non-null because it is called once for every path.
		 */
		@Implementation
		protected static void scanFile(android.content.Context c, String[] arrPaths, String[] arrTypes, android.media.MediaScannerConnection.OnScanCompletedListener l) {
			for (String strPath : arrPaths) {
				// The media provider must already be registered, as takePhoto does, before a scan
				// can resolve here through the context's content resolver.
				Uri uri = MediaStore.scanFile(c.getContentResolver(), new File(strPath));
				// Posting to the main looper runs the callback only after scanFile has returned,
				// once the test lets the looper run. Each posted lambda keeps its own path and
				// URI.
				new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> l.onScanCompleted(strPath, uri));
			}
		}
	}

	/** D1: home tile, the community's announcements, one opened. */
	@Test
	public void announcements() {
		startHome("阳光花园");
		click(R.id.mainview_announce_layout);
		waitForView(DYAnnounceView.ID_MODULE_VIEW);
		waitForText("停水通知");
		waitForText("电梯年检");
		clickText("停水通知");
		waitForView(DYAnnouDetailView.ID_MODULE_VIEW);
		assertEquals("本周六上午9点至12点小区停水，请提前储水。", text(R.id.annoudetail_content_text));
	}

	/** Logged in, the Property tab, the menu row named. */
	private void openProperty(String strPhone, int nRowName) {
		loginAs(strPhone, "abc123");
		clickRoot(R.id.root_bottom_item_property_layout);
		waitForView(DYPropertyMainView.ID_MODULE_VIEW);
		clickText(str(nRowName));
	}

	/** D2: performance posts, one opened (counted once by the server), praised, its praisers. */
	@Test
	public void performancePraise() {
		openProperty("13800000001", R.string.str_property_module_performance);
		waitForView(DYPropertyPerformanceView.ID_MODULE_VIEW);
		waitForText("路灯维修");
		// The count is read before the post is opened, so the later checks measure only what this
		// test causes.
		SCAnnounceInfo a = Store.find(SCAnnounceInfo.class, "annouID", 11L);
		int nOpened = a.getOpenCount();
		clickText("绿化修剪完成");
		waitForView(DYPropertyPerformanceDetailView.ID_MODULE_VIEW);
		assertEquals("小区中庭绿化修剪已完成。", text(R.id.performance_detail_view_content_text));
		// Opening must raise the count by exactly one, and the same object a is polled until it
		// does.
		waitFor("open count", () -> a.getOpenCount() == nOpened + 1);
		click(R.id.performance_detail_view_btn_praise);
		// After the click, post 11 must have two praise operators: the two names the praiser list
		// must then show.
		waitFor("praise stored", () -> Store.operators("annoupraise", 11).size() == 2);
		click(R.id.performance_detail_view_praiseuser_head_img1);
		waitForView(DYPraiseUserView.ID_MODULE_VIEW);
		waitForText("张三");
		waitForText("李四");
		// Checked again after praising and viewing the praisers, so neither of those steps may
		// count another opening.
		assertEquals(nOpened + 1, (int) a.getOpenCount());
	}

	/** D3: property activities (Property tab), one opened, praised, applied for, the organiser called, its pictures. */
	@Test
	public void propertyActivity() {
		openProperty("13800000001", R.string.str_property_grouppurchase);
		waitForView(DYPropertyActivityView.ID_MODULE_VIEW);
		waitForText("春季植树");
		clickText("中秋游园会");
		waitForView(DYPropertyActivityDetailView.ID_MODULE_VIEW);
		waitForText("中秋节晚上7点在中庭举办游园会，欢迎业主参加。");
		click(R.id.propactivity_detailview_btn_praise);
		// Each counter is awaited before the next click, so the apply request starts only after
		// the praise is shown.
		waitFor("praise count", () -> text(R.id.propactivity_detailview_btn_praise_text).equals("1"));
		click(R.id.propactivity_detailview_btn_apply);
		waitFor("apply count", () -> text(R.id.propactivity_detailview_btn_apply_text).equals("1"));
		// Both the apply and the praise for activity 21 must be stored under user ID 2.
		assertEquals(2L, (long) Store.operators("propactivityapply", 21).get(0).getUserID());
		assertEquals(2L, (long) Store.operators("propactivitypraise", 21).get(0).getUserID());
		click(R.id.propactivity_detailview_phone_layout);
		assertDialed("tel:02888888888");
		click(R.id.propactivity_detailview_topimage_layout);
		waitForView(DYAttachViews.ID_MODULE_VIEW);
	}

	/** The camera app: writes a JPEG where the app asked, then returns OK; the media scan gives the photo to the screen. */
	private void takePhoto(int nCameraID) throws Exception {
		// Registers MediaProvider under the "media" authority before the camera opens, so the
		// shadow scanner's MediaStore.scanFile has a provider.
		org.robolectric.Robolectric.setupContentProvider(MediaProvider.class, "media");
		click(nCameraID);
		// The JPEG goes to the path kept in MediaProvider.s_strScanned, which is the file the scan
		// later reports to the screen.
		writePhoto(new File(MediaProvider.s_strScanned));
		answerActivity(new Intent());
		waitForNoDialog();
		// Half a second lets the scan callback, posted to the main looper, reach the screen before
		// the caller sends.
		idle(500);
	}

	/** The stored picture of an item, uploaded through the server and kept under its files. */
	private static void assertStoredPicture(String strKind, long nOwnID) {
		// The first attachment of this kind and owner is taken. If none is stored, get(0) throws
		// and the test fails here.
		SCRealAttachBmp atta = Store.attachs(strKind, nOwnID).get(0);
		// The address serves as the failure message and is resolved under Store.filesDir(), so the
		// server must keep it relative to that root.
		assertTrue(atta.getAttaAddr(), new File(Store.filesDir(), atta.getAttaAddr()).isFile());
	}

	/** D5: a question with a photo, shown in the list and opened (question first, its picture downloaded), then a reply. */
	@Test
	public void questionWithPhotoAndReply() throws Exception {
		openProperty("13800000002", R.string.str_property_module_qa);
		waitForView(DYPropertyQAView.ID_MODULE_VIEW);
		waitForText("停车位怎么申请");
		clickBarItem(R.id.forumview_titlebar, R.drawable.sc_post_new_icon);
		waitForView(DYPostNewPropertyQAView.ID_MODULE_VIEW);
		type(R.id.newpropertyqaview_subject_edit, "快递柜在哪里");
		type(R.id.newpropertyqaview_content_edit, "新来的 请问快递柜位置");
		takePhoto(R.id.newpropertyqaview_bottom_camera_image);
		click(R.id.newpropertyqaview_bottom_send_btn);
		waitForView(DYPropertyQAView.ID_MODULE_VIEW);
		waitForText("快递柜在哪里");
		SCPropertyQABaseInfo qa = Store.find(SCPropertyQABaseInfo.class, "subject", "快递柜在哪里");
		assertStoredPicture("qa", qa.getQaID());
		clickText("快递柜在哪里");
		waitForView(DYPropertyQAPostView.ID_MODULE_VIEW);
		waitForText("新来的 请问快递柜位置");
		// The thumbnail is expected in the thumb cache root's property folder, named like the last
		// part of the question's attachment address.
		File fThumb = new File(com.soldafen.dayuan.envi.DYCacheFactory.get().getThumbImageCacheRoot() + "/property", new File(qa.getAttaAddr()).getName());
		waitFor("picture downloaded", fThumb::isFile);
		click(R.id.qapostview_btn_reply);
		waitForView(DYGeneralReplyView.ID_MODULE_VIEW);
		type(R.id.newreplyview_content_edit, "在北门岗亭旁");
		click(R.id.newreplyview_bottom_send_btn);
		waitForView(DYPropertyQAPostView.ID_MODULE_VIEW);
		android.widget.ListView lv = view(R.id.qapostview_list);
		// Only rows near the visible part of a ListView exist as views, so the last row, which
		// holds the new reply, is selected before its text is sought.
		lv.setSelection(lv.getCount() - 1);
		waitForText("在北门岗亭旁");
		assertEquals("在北门岗亭旁", Store.where(SCPropertyQAPostInfo.class, "qaID", qa.getQaID()).get(0).getPostContent());
	}

	/**
	 * Logs in, opens the home tab's repair tile and its door-entry item, and ends on the
	 * new-repair form.
	 */
	private void openFix(String strPhone) {
		loginAs(strPhone, "abc123");
		clickRoot(R.id.root_bottom_item_home_layout);
		waitForView(DYHomeView.ID_MODULE_VIEW);
		click(R.id.mainview_fix_layout);
		click(R.id.mainview_fixsublayout_entrance_guard);
		waitForView(DYPostNewFixView.ID_MODULE_VIEW);
	}

	/** D6: a door-entry repair with a photo. */
	@Test
	public void repairWithPhoto() throws Exception {
		openFix("13800000001");
		type(R.id.newfixview_number_edit, "13800000001");
		type(R.id.newfixview_content_edit, "单元门禁刷卡无反应");
		takePhoto(R.id.newfixview_bottom_camera_image);
		click(R.id.newfixview_bottom_send_btn);
		waitForView(DYHomeView.ID_MODULE_VIEW);
		assertEquals(str(R.string.str_finished_post_newfix), toast());
		SCFixBaseInfo fix = Store.find(SCFixBaseInfo.class, "fixDesc", "单元门禁刷卡无反应");
		assertEquals("单元门禁刷卡无反应", fix.getFixDesc());
		// Type 1 is what the store must hold for a repair sent from the door-entry item opened in
		// openFix.
		assertEquals(1, (int) fix.getFixType());
		assertEquals("13800000001", fix.getUserPhone());
		assertStoredPicture("fix", fix.getFixID());
	}

	/** A repair with a phone number that is neither mobile nor landline: the toast, nothing sent. */
	@Test
	public void repairWithInvalidPhoneShowsToast() {
		openFix("13800000001");
		int nFixes = Store.all(SCFixBaseInfo.class).size();
		type(R.id.newfixview_number_edit, "12345");
		type(R.id.newfixview_content_edit, "楼道灯不亮");
		click(R.id.newfixview_bottom_send_btn);
		// A five-digit number must be refused with this toast before anything is sent.
		assertEquals(str(R.string.str_phonenumber_isnotvalid), toast());
		// Half a second gives any request a chance to reach the server before the view and the
		// store are checked.
		idle(500);
		assertEquals(DYPostNewFixView.ID_MODULE_VIEW, curID());
		assertEquals(nFixes, Store.all(SCFixBaseInfo.class).size());
	}

	/** D7: the lock repair shops (home repair tile), one called: the dialer, the call counted. */
	@Test
	public void repairShopCall() {
		startHome("阳光花园");
		click(R.id.mainview_fix_layout);
		click(R.id.mainview_fixsublayout_lock);
		waitForView(DYFixShopView.ID_MODULE_VIEW);
		waitForText("快速开锁");
		click(R.id.shop_list_item_callcount_layout);
		assertDialed("tel:02885550006");
		SCShopBaseInfo shop = Store.find(SCShopBaseInfo.class, "shopID", 606L);
		// Shop 606's stored call count must reach 9, so the count is raised on the server and not
		// only on screen.
		waitFor("call counted", () -> shop.getCallCount() == 9);
	}

	/** D8: yellow pages (home tile) narrowed to one type, an entry called: the dialer, the call counted. */
	@Test
	public void yellowPageCall() {
		startHome("阳光花园");
		click(R.id.mainview_propertytel_layout);
		waitForView(DYYellowPageView.ID_MODULE_VIEW);
		waitForText("物业服务中心");
		click(R.id.yellowpage_view_typelayout);
		chooseInDialog(2);
		// The filter is taken as applied once the service-centre entry is gone from the current
		// module view.
		waitFor("type 宽带 only", () -> findText(cur().getModuleView(), "物业服务中心") == null);
		clickText("电信宽带报修");
		assertDialed("tel:10000");
		SCYellowPageInfo item = Store.find(SCYellowPageInfo.class, "itemID", 2L);
		waitFor("call counted", () -> item.getCallCount() == 3);
	}

	/** D4: the room's fees (Property tab); the payment service first does not pay (nothing recorded), then pays; the records. */
	@Test
	public void payFeesAndRecords() {
		openProperty("13800000001", R.string.str_property_module_payfee);
		waitForView(DYPropertyChargeView.ID_MODULE_VIEW);
		waitForText(str(R.string.str_propcharge_type_park));
		// The total is compared through the same format string the screen uses; it shows ￥810.00
		// before paying.
		assertEquals(String.format(str(R.string.str_total_fee), "￥810.00"), text(R.id.prop_charge_view_bottom_totalfee));
		click(R.id.prop_charge_view_bottom_pay_btn);
		waitForToast(R.string.str_failed_to_pay);
		// A failed payment must leave the room's 11 records unchanged.
		assertEquals(11, Store.where(SCPropertyPayRecord.class, "roomID", 1101L).size());
		payservice.PayService.setPaid(true);
		click(R.id.prop_charge_view_bottom_pay_btn);
		waitForToast(R.string.str_pay_finished);
		// A successful payment adds two records for room 1101, taking the count from 11 to 13, and
		// the unpaid total drops to ￥0.00.
		assertEquals(13, Store.where(SCPropertyPayRecord.class, "roomID", 1101L).size());
		assertEquals(String.format(str(R.string.str_total_fee), "￥0.00"), text(R.id.prop_charge_view_bottom_totalfee));
		clickBarItem(R.id.prop_charge_view_titlebar, R.drawable.sc_propcharge_history);
		waitForView(DYPropertyPayRecordView.ID_MODULE_VIEW);
		waitForText("￥450.00");
		waitForText(SCPropertyPayRecord.PAYWAY_ALIPAY);
		waitForText(SCPropertyPayRecord.PAYWAY_MANUAL);
		// a full page of records offers the next one, with the oldest record
		pullUp(R.id.prop_pay_record_view_list);
		waitFor("second page", () -> {
			android.widget.ListView list = view(R.id.prop_pay_record_view_list);
			// Header and footer views are subtracted so only record rows are counted; 13 means
			// every record of room 1101 is listed once the second page loads.
			return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 13;
		});
	}
}

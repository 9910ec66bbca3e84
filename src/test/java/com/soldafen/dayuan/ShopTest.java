/*
 * UI tests that drive the shop, discount, order and consignee address screens with the helpers
 * inherited from DYAppTestBase, then check both what the screen shows and the objects held in the
 * server's Store. Each step clicks and then waits for the next module view, text or condition
 * before reading anything. Store objects are read live, so fields the server changes later are
 * seen on the same instance: the shop's call and score counts, and the order's status.
 * PayService.setPaid(true) switches payments from failing to succeeding partway through a test.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brasarel.bean.SCCheapOrderChangeRecord;
import com.brasarel.bean.SCCheapOrderInfo;
import com.brasarel.bean.SCConsigneeInfo;
import com.brasarel.bean.SCShopBaseInfo;
import com.soldafen.dayuan.moduleviews.DYAddressEditView;
import com.soldafen.dayuan.moduleviews.DYAddressManageView;
import com.soldafen.dayuan.moduleviews.DYAttachViews;
import com.soldafen.dayuan.moduleviews.DYCheapDetailView;
import com.soldafen.dayuan.moduleviews.DYCheapView;
import com.soldafen.dayuan.moduleviews.DYMyOrderDetailView;
import com.soldafen.dayuan.moduleviews.DYMyOrderView;
import com.soldafen.dayuan.moduleviews.DYNeighbourView;
import com.soldafen.dayuan.moduleviews.DYNewCheapOrderView;
import com.soldafen.dayuan.moduleviews.DYPersonalCenterView;
import com.soldafen.dayuan.moduleviews.DYReturnGoodsView;
import com.soldafen.dayuan.moduleviews.DYShopDetailView;
import com.soldafen.dayuan.moduleviews.DYShopScoreView;
import com.soldafen.dayuan.moduleviews.DYShopView;
import com.soldafen.dayuan.moduleviews.DYWalletPayView;

import java.util.List;

import org.junit.Test;
import payservice.PayService;
import scserver.Store;

/** F1 shops, F2 discounts, F3 buying one, F4 my orders and returns, F5 consignee addresses. */
public class ShopTest extends DYAppTestBase {
	/** F1: discovery shops by type and order, detail, pictures, call, 4 stars once a month. */
	@Test
	public void shopsByTypeAndOrderCallAndScoreOnce() {
		loginAs("13800000001", "abc123");
		clickRoot(R.id.root_bottom_item_discovery_layout);
		waitForView(DYShopView.ID_MODULE_VIEW);
		// With the default order, the wanted shop must be in the row read by first(). waitFor
		// polls until the list shows it there.
		waitFor("call-hot first", () -> first(R.id.shop_list_item_name_text).equals("星光影城"));
		click(R.id.shopview_filter_order_layout);
		// The order is picked in a popup by its displayed string, so the string resource must
		// match the popup's text.
		clickInPopup(str(R.string.str_shop_order_type_scorehigh));
		waitFor("best rated first", () -> first(R.id.shop_list_item_name_text).equals("老王川菜馆"));
		click(R.id.shopview_filter_type_layout);
		// The type filter is chosen in two levels in the same popup: first the category, then its
		// subtype.
		clickInPopup("美食");
		clickInPopup("甜点");
		waitFor("dessert shops", () -> first(R.id.shop_list_item_name_text).equals("甜蜜蛋糕房"));
		// After the dessert filter, the restaurant shown before must be absent from the whole
		// module view, not only from the first row.
		assertNull(findText(cur().getModuleView(), "老王川菜馆"));
		click(R.id.shopview_filter_type_layout);
		clickInPopup("中餐");
		clickText("老王川菜馆");
		waitForView(DYShopDetailView.ID_MODULE_VIEW);
		// The description is matched exactly, including the newline between its two lines.
		waitForText("二十年老店，招牌回锅肉、水煮鱼。\n营业时间 10:00-22:00。");
		click(R.id.shopdetailview_topimage_layout);
		waitForView(DYAttachViews.ID_MODULE_VIEW);
		// The picture viewer's title shows position/total, so 1/2 means two pictures, opened at
		// the first.
		waitFor("2 pictures", () -> barTitle(R.id.attachview_titlebar).equals("1/2"));
		pressBack();
		waitForView(DYShopDetailView.ID_MODULE_VIEW);
		// The shop is fetched before the call so that the polled count below and the score count
		// later come from this same Store object.
		SCShopBaseInfo shop = Store.find(SCShopBaseInfo.class, "shopID", 601L);
		click(R.id.shopdetailview_phone_layout);
		// Tapping the phone row must dial the shop's number and raise the server's call count to
		// 13.
		assertDialed("tel:02885550001");
		waitFor("call counted", () -> shop.getCallCount() == 13);
		click(R.id.shopdetailview_comment_layout);
		waitForView(DYShopScoreView.ID_MODULE_VIEW);
		View stars = view(R.id.shop_scoreview_fivestarview);
		// The view is drawn before its size is read, because the tap position below is computed
		// from its width and height.
		draw(stars);
		float h = stars.getHeight();
		// x is four gaps of (w-5h)/6 plus three and a half star widths, the centre of the fourth
		// of five h-wide stars with six equal gaps. For example, w=300 and h=40 give a gap of
		// about 16.7 and x of about 206.7, with y at mid-height.
		tap(stars, 4 * (stars.getWidth() - 5 * h) / 6 + 3.5f * h, h / 2);
		click(R.id.shop_scoreview_btn_submit);
		waitForView(DYShopDetailView.ID_MODULE_VIEW);
		assertEquals(str(R.string.str_finished_score_shop), toast());
		assertEquals(11, (int) shop.getScoreCount());
		// The first row of the shopscore table must hold the 4 stars that were tapped.
		assertEquals(4, ((java.util.Map<?, ?>) Store.rows("shopscore").get(0)).get("stars"));
		click(R.id.shopdetailview_comment_layout);
		// A second score in the same month is refused with a toast. The idle gives any screen
		// change a second to happen before the test checks that the detail view is still current.
		assertEquals(str(R.string.str_scored_thisshop_thismonth), toast());
		idle(1000);
		assertEquals(DYShopDetailView.ID_MODULE_VIEW, curID());
	}

	/** F2: discounts from the neighbourhood tab, a sold-out one refused, detail countdown, pictures. */
	@Test
	public void discountsCountdownAndPictures() {
		openDiscounts("13800000001");
		waitForText("有机大米5kg");
		// The sold-out marker must appear in the list before the sold-out row is tried.
		assertTrue(findText(cur().getModuleView(), str(R.string.str_emptied)) != null);
		// rowOf finds the list row holding that text, and its buy button is clicked directly. The
		// refusal shows only a toast.
		rowOf("进口牛奶一箱").findViewById(R.id.cheap_product_list_item_buynow).performClick();
		assertEquals(str(R.string.str_emptied_cannot_buy), toast());
		clickText("有机大米5kg");
		waitForView(DYCheapDetailView.ID_MODULE_VIEW);
		waitForText(str(R.string.str_still_remain));
		// The countdown text is captured and must not be empty, so the change awaited next is a
		// real tick and not the first fill.
		String strTime = text(R.id.cheap_detailview_time_text);
		assertTrue(strTime, !strTime.isEmpty());
		waitFor("countdown ticks", () -> !text(R.id.cheap_detailview_time_text).equals(strTime));
		click(R.id.cheap_detailview_topimage_layout);
		waitForView(DYAttachViews.ID_MODULE_VIEW);
		// Three pictures, opened at the first.
		waitFor("3 pictures", () -> barTitle(R.id.attachview_titlebar).equals("1/3"));
	}

	/** F3: buy 2 from the detail, another address picked, paid in full from the wallet (pay password). */
	@Test
	public void buyWithPickedAddressPaidByWallet() {
		// Logs in as user 4, who has a default consignee address and a pay password.
		openDiscounts("13800000003");
		clickText("有机大米5kg");
		waitForView(DYCheapDetailView.ID_MODULE_VIEW);
		click(R.id.cheap_detailview_btn_buy);
		waitForView(DYNewCheapOrderView.ID_MODULE_VIEW);
		waitFor("default address", () -> text(R.id.new_cheaporder_view_consignee_info_addr_text).equals("阳光花园2栋1单元301"));
		// One tap on add takes the count from 1 to 2. A total of 79.8 then means a unit price of
		// 39.9.
		click(R.id.new_cheaporder_view_count_add_btn);
		assertEquals("2", text(R.id.new_cheaporder_view_count_text));
		assertTrue(text(R.id.new_cheaporder_view_total_dollar_text).contains("79.8"));
		// Picking a row in the address manager returns to the order with that address, rather than
		// opening it for editing.
		click(R.id.new_cheaporder_view_consignee_info_layout);
		waitForView(DYAddressManageView.ID_MODULE_VIEW);
		clickText("高新区软件园C区");
		waitForView(DYNewCheapOrderView.ID_MODULE_VIEW);
		assertEquals("高新区软件园C区", text(R.id.new_cheaporder_view_consignee_info_addr_text));
		click(R.id.new_cheaporder_view_btn_buy);
		waitForView(DYWalletPayView.ID_MODULE_VIEW);
		// The wallet pays the whole amount once the right pay password is entered, and the app
		// returns to the discount detail.
		type(R.id.wallet_pay_view_password_edittext, "pay123");
		click(R.id.wallet_pay_view_btn_nextstep);
		waitForView(DYCheapDetailView.ID_MODULE_VIEW);
		assertEquals(str(R.string.str_order_success_tipinfo), toast());
		// The order is taken as user 4's first, so this holds only while user 4 has no earlier
		// orders in the Store.
		SCCheapOrderInfo o = Store.where(SCCheapOrderInfo.class, "userID", 4L).get(0);
		assertEquals(SCCheapOrderInfo.TRADE_SUCCESS, (int) o.getTradeStatus());
		assertEquals(2, (int) o.getBuyCount());
		assertEquals("79.80", o.getWalletPay());
		assertEquals("高新区软件园C区", o.getConsigneeAddr());
		// 420.20 is 500.00 less the 79.80 paid from the wallet, so the test expects user 4 to
		// start with 500.00.
		assertEquals("420.20", Store.user(4L).getRemainChange());
	}

	/** F4: a waiting order: unpaid by the payment service, then paid; a return requested; in my returns. */
	@Test
	public void payWaitingOrderThenRequestReturn() {
		loginAs("13800000001", "abc123");
		click(R.id.personalcenter_view_myorder_layout);
		waitForView(DYMyOrderView.ID_MODULE_VIEW);
		// The list must show a waiting-for-payment order before its row is opened.
		waitForText(str(R.string.str_cheap_order_status_waitpay));
		click(R.id.cheap_order_list_item_bklayout);
		waitForView(DYMyOrderDetailView.ID_MODULE_VIEW);
		assertEquals(str(R.string.str_cheap_order_status_waitpay), text(R.id.myorder_detailview_cheapinfo_status_text));
		// PayService is not yet set to paid, so this first attempt fails and the order keeps
		// WAIT_BUYER_PAY.
		click(R.id.myorder_detailview_bottom_pay_layout);
		waitForToast(R.string.str_failed_to_pay);
		SCCheapOrderInfo o = Store.find(SCCheapOrderInfo.class, "orderID", 805L);
		assertEquals(SCCheapOrderInfo.WAIT_BUYER_PAY, (int) o.getTradeStatus());
		// With the service set to paid, the second tap succeeds, and the same order object then
		// reports TRADE_SUCCESS.
		PayService.setPaid(true);
		click(R.id.myorder_detailview_bottom_pay_layout);
		waitForToast(R.string.str_repay_finished);
		assertEquals(str(R.string.str_cheap_order_status_paid), text(R.id.myorder_detailview_cheapinfo_status_text));
		assertEquals(SCCheapOrderInfo.TRADE_SUCCESS, (int) o.getTradeStatus());
		click(R.id.myorder_detailview_bottom_btn_return);
		waitForView(DYReturnGoodsView.ID_MODULE_VIEW);
		// The typed reason is sent with the return request, which moves the order to the
		// requested-return status.
		type(R.id.returngoods_view_content_edit, "包装破损 米撒了");
		click(R.id.returngoods_view_bottom_submit_btn);
		waitForView(DYMyOrderDetailView.ID_MODULE_VIEW);
		assertEquals(str(R.string.str_cheap_order_status_requested_return), text(R.id.myorder_detailview_cheapinfo_status_text));
		assertEquals(SCCheapOrderInfo.ORDER_TYPE_REQUEST_RETURN, (int) o.getTradeStatus());
		// The newest change record is last in the list and must carry the typed reason as
		// operateDesc.
		List<SCCheapOrderChangeRecord> recs = Store.where(SCCheapOrderChangeRecord.class, "orderID", 805L);
		assertEquals("包装破损 米撒了", Store.get(recs.get(recs.size() - 1), "operateDesc"));
		pressBack();
		waitForView(DYMyOrderView.ID_MODULE_VIEW);
		// reloaded: the order has left my orders (newest first)
		waitFor("reloaded", () -> first(R.id.cheap_order_list_item_name_text).equals("新鲜水果礼盒"));
		pressBack();
		waitForView(DYPersonalCenterView.ID_MODULE_VIEW);
		// The returns list is opened from the personal center, and it must show the order that was
		// just returned.
		click(R.id.personalcenter_view_returngoods_layout);
		waitForView(DYMyOrderView.ID_MODULE_VIEW);
		waitForText(str(R.string.str_cheap_order_status_requested_return));
		assertEquals("有机大米5kg", text(R.id.cheap_order_list_item_name_text));
	}

	/** F5: add a default address, edit one, delete it. */
	@Test
	public void addressesAddEditDefaultDelete() {
		openAddresses();
		click(R.id.addrmanage_view_add_layout);
		waitForView(DYAddressEditView.ID_MODULE_VIEW);
		type(R.id.address_edit_view_name_edit, "张小三");
		type(R.id.address_edit_view_phone_edit, "13912345678");
		type(R.id.address_edit_view_addr_edit, "武侯区 人民南路4段-1号");
		// Turning on default here must also clear the default on the user's other address,
		// consigneeID 851.
		click(R.id.address_edit_view_default_layout);
		clickBarItem(R.id.address_edit_view_titlebar, R.drawable.sc_save_icon);
		waitForView(DYAddressManageView.ID_MODULE_VIEW);
		waitForText("武侯区 人民南路4段-1号");
		// The list row joins name and phone with three spaces.
		assertEquals("张小三   13912345678", text(R.id.address_manage_list_item_name_text));
		SCConsigneeInfo c = Store.find(SCConsigneeInfo.class, "consigneeAddr", "武侯区 人民南路4段-1号");
		assertEquals(1, (int) c.getIsDefault());
		assertEquals(0, (int) Store.find(SCConsigneeInfo.class, "consigneeID", 851L).getIsDefault());
		// The edit screen is opened through the row's edit button, found by the row's address
		// text.
		rowOf("高新区天府大道100号公司前台").findViewById(R.id.address_manage_list_item_edit).performClick();
		waitForView(DYAddressEditView.ID_MODULE_VIEW);
		type(R.id.address_edit_view_addr_edit, "高新区天府大道200号");
		clickBarItem(R.id.address_edit_view_titlebar, R.drawable.sc_save_icon);
		waitForView(DYAddressManageView.ID_MODULE_VIEW);
		waitForText("高新区天府大道200号");
		// Deletion is done from the edit screen, which is reached again through the edited row.
		rowOf("高新区天府大道200号").findViewById(R.id.address_manage_list_item_edit).performClick();
		waitForView(DYAddressEditView.ID_MODULE_VIEW);
		click(R.id.address_edit_view_bottom_del_btn);
		waitForView(DYAddressManageView.ID_MODULE_VIEW);
		assertEquals(str(R.string.str_finished_delete_address), toast());
		waitFor("deleted", () -> findText(cur().getModuleView(), "高新区天府大道200号") == null);
		// The edited address is consigneeID 852, so its absence from the Store proves the deletion
		// reached the server.
		assertNull(Store.find(SCConsigneeInfo.class, "consigneeID", 852L));
	}

	/** A harmless mistake: an address saved without a name shows its toast, nothing is sent. */
	@Test
	public void addressWithoutNameIsRefused() {
		openAddresses();
		// User 2's address count is taken first, so the check at the end proves no address was
		// stored.
		int nCount = Store.where(SCConsigneeInfo.class, "userID", 2L).size();
		click(R.id.addrmanage_view_add_layout);
		waitForView(DYAddressEditView.ID_MODULE_VIEW);
		type(R.id.address_edit_view_phone_edit, "13912345678");
		type(R.id.address_edit_view_addr_edit, "武侯区人民南路1号");
		clickBarItem(R.id.address_edit_view_titlebar, R.drawable.sc_save_icon);
		// Saving with the name left empty is stopped with this toast.
		assertEquals(str(R.string.str_consignee_name_cannot_benull), toast());
		// The idle gives any navigation a second to happen before the test checks that the edit
		// screen is still current.
		idle(1000);
		assertEquals(DYAddressEditView.ID_MODULE_VIEW, curID());
		assertEquals(nCount, Store.where(SCConsigneeInfo.class, "userID", 2L).size());
	}

	/** Logged in, the neighbourhood tab, its discounts. */
	private void openDiscounts(String strPhone) {
		loginAs(strPhone, "abc123");
		clickRoot(R.id.root_bottom_item_neighbour_layout);
		waitForView(DYNeighbourView.ID_MODULE_VIEW);
		// The group-purchase entry on the neighbourhood view opens the discount list.
		click(R.id.neighbour_view_grouppurchase_layout);
		waitForView(DYCheapView.ID_MODULE_VIEW);
	}

	/**
	 * Logs in as user 2 and opens the consignee address list.
	 */
	private void openAddresses() {
		loginAs("13800000001", "abc123");
		click(R.id.personalcenter_view_consigneeinfo_layout);
		waitForView(DYAddressManageView.ID_MODULE_VIEW);
		// Waiting for a known address ensures the list has loaded before the caller acts on it.
		waitForText("阳光花园1栋1单元101");
	}

	/** Text of the view nID in the first list row, "" while the list is empty. */
	private String first(int nID) {
		// findViewById returns the first match in tree order, which is the view in the first list
		// row. The empty result makes equals checks in waitFor fail instead of throwing.
		android.widget.TextView v = cur().getModuleView().findViewById(nID);
		return v == null ? "" : v.getText().toString();
	}
}

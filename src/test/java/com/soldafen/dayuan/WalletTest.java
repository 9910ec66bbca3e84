/*
 * UI tests of the wallet: balance, cards, records, recharge, withdrawal and the withdraw password,
 * each checked on screen and against the server's Store. Amounts are BigDecimal values parsed from
 * the Store's balance string. Each test reads its starting balance before acting and computes
 * expected values from it rather than from fixed numbers. Screens that need the withdraw password
 * go through the set-password screen first. That screen either sets a new password, typed twice,
 * or checks the existing one, typed once, before moving on.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brasarel.bean.SCBankCardInfo;
import com.brasarel.bean.SCMoneyChangeRecordInfo;
import com.soldafen.dayuan.moduleviews.*;
import com.soldafen.dayuan.utils.AndroidHashUtil;
import com.soldafen.dayuan.utils.DesUtil;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import payservice.PayService;
import scserver.ApiWallet;
import scserver.Store;

/**
 * G1-G6 wallet. User 4 (13800000003): withdraw password pay123, an Alipay account and a default
 * ICBC card; user 2 (13800000001): no withdraw password. The server's store lives on across the
 * tests of this class, so balances are read from it first.
 */
public class WalletTest extends DYAppTestBase {
	/**
	 * Parsing keeps the string's scale, so "500.00" gives scale 2. The equals checks below rely on
	 * both sides having the same scale.
	 */
	private static BigDecimal balance(long nUserID) {
		return new BigDecimal(Store.user(nUserID).getRemainChange());
	}

	/** Logs in, opens the wallet and waits for its balance row. */
	private void openWallet(String strPhone, long nUserID) {
		loginAs(strPhone, "abc123");
		click(R.id.personalcenter_view_mywallet_layout);
		waitForView(DYMyWalletView.ID_MODULE_VIEW);
		// The expected text is "￥" plus BigDecimal.toString, so it matches only when the screen
		// shows as many decimals as the Store string.
		waitForText("￥" + balance(nUserID));
	}

	/** From the wallet: the balance row, then the balance screen. */
	private void openBalance(long nUserID) {
		// The row is found by its text, so the balance must still equal the one openWallet waited
		// for.
		clickText("￥" + balance(nUserID));
		waitForView(DYRemainChangeView.ID_MODULE_VIEW);
	}

	/** A new withdraw password: typed twice, saved. */
	private void typePassword(String strPsw) {
		type(R.id.setwithdrawpsw_view_password_edittext, strPsw);
		type(R.id.setwithdrawpsw_view_password_again_edittext, strPsw);
		click(R.id.setwithdrawpsw_view_btn_save);
	}

	/** The withdraw password asked for: typed, saved. */
	private void checkPassword(String strPsw) {
		// This is the same screen as typePassword, but when a password already exists only the
		// first field is filled and checked.
		type(R.id.setwithdrawpsw_view_password_edittext, strPsw);
		click(R.id.setwithdrawpsw_view_btn_save);
	}

	/** On the new withdrawal: the Alipay account picked from my cards. */
	private void pickAlipay() {
		click(R.id.new_withdraw_view_card_layout);
		waitForView(DYSelectBankCardView.ID_MODULE_VIEW);
		clickText(str(R.string.str_alipay));
		waitForView(DYNewWithdrawView.ID_MODULE_VIEW);
	}

	/** G1: the balance row and the cards from the server, then the balance screen and its records, page by page. */
	@Test
	public void balanceCardsRecords() {
		openWallet("13800000003", 4);
		// The card entries come from the server, so the wallet must list both before the balance
		// screen is opened.
		waitForText(str(R.string.str_alipay));
		waitForText("中国工商银行");
		openBalance(4);
		assertEquals("￥" + balance(4), text(R.id.remainchange_view_remainchange_text));
		clickBarItem(R.id.remainchange_view_titlebar, R.drawable.sc_propcharge_history);
		waitForView(DYMoneyChangeRecordView.ID_MODULE_VIEW);
		waitForText("+600.00");
		waitForText("-100.00");
		android.widget.ListView list = view(R.id.moneychange_record_view_view_list);
		// The list has header or footer views, so its rows are counted on the adapter wrapped by
		// HeaderViewListAdapter. 15 rows is the first page.
		assertEquals(15, ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// Pulling up loads the next page. The wait ends when every record of owner 4 is shown, so
		// the remaining records must all fit in that page.
		pullUp(R.id.moneychange_record_view_view_list);
		int nAll = Store.where(SCMoneyChangeRecordInfo.class, "ownerID", 4L).size();
		waitFor("second page", () -> ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == nAll);
	}

	/** G2: an unpaid recharge changes nothing; a paid one raises the balance once. */
	@Test
	public void rechargeThroughPayService() {
		openWallet("13800000003", 4);
		BigDecimal before = balance(4);
		openBalance(4);
		click(R.id.remainchange_view_btn_recharge);
		waitForView(DYRechargeView.ID_MODULE_VIEW);
		type(R.id.recharge_view_amount_edit, "50");
		// With PayService not yet paid, the recharge fails and the Store balance stays as before.
		click(R.id.recharge_view_btn_recharge);
		waitForToast(R.string.str_failed_to_pay);
		assertEquals(before, balance(4));
		PayService.setPaid(true);
		click(R.id.recharge_view_btn_recharge);
		waitForView(DYRemainChangeView.ID_MODULE_VIEW);
		assertEquals(str(R.string.str_recharge_finished), toast());
		// add keeps the larger scale, so a 2-decimal balance plus 50 stays 2-decimal. For example,
		// 500.00 + 50 = 550.00, which equals the Store's new value.
		assertEquals(before.add(new BigDecimal("50")), balance(4));
		assertEquals("￥" + balance(4), text(R.id.remainchange_view_remainchange_text));
	}

	/** G3: set a withdraw password (recharge asks for it), verify it (withdraw), change it with the old one from my info after the SMS check. */
	@Test
	public void withdrawPasswordSetVerifyChange() {
		// User 2 has no withdraw password, so recharge first shows this toast and the set-password
		// screen. It continues to recharge once the password is saved.
		openWallet("13800000001", 2);
		openBalance(2);
		click(R.id.remainchange_view_btn_recharge);
		assertEquals(str(R.string.str_no_withdraw_password), toast());
		waitForView(DYSetWithdrawPasswordView.ID_MODULE_VIEW);
		typePassword("pay456");
		waitForView(DYRechargeView.ID_MODULE_VIEW);
		assertEquals(str(R.string.str_set_withdrawpsw_finished), toast());
		pressBack();
		waitForView(DYRemainChangeView.ID_MODULE_VIEW);
		// With a password now set, withdraw asks to check it rather than set one.
		click(R.id.remainchange_view_btn_withdraw);
		waitForView(DYSetWithdrawPasswordView.ID_MODULE_VIEW);
		checkPassword("pay456");
		waitForView(DYNewWithdrawView.ID_MODULE_VIEW);
		pressBack();
		waitForView(DYRemainChangeView.ID_MODULE_VIEW);
		pressBack();
		waitForView(DYMyWalletView.ID_MODULE_VIEW);
		pressBack();
		waitForView(DYPersonalCenterView.ID_MODULE_VIEW);
		click(R.id.personalcenter_view_head_image);
		waitForView(DYMineInfoView.ID_MODULE_VIEW);
		click(R.id.mineinfo_view_withdrawpassword_layout);
		waitForView(DYPhoneNumberSetView.ID_MODULE_VIEW);
		// Changing the password from my info needs the SMS code step first, and the change screen
		// then also asks for the old password.
		enterSmsCode("13800000001");
		waitForView(DYSetWithdrawPasswordView.ID_MODULE_VIEW);
		type(R.id.setwithdrawpsw_view_oldpassword_edittext, "pay456");
		typePassword("pay789");
		waitForView(DYMineInfoView.ID_MODULE_VIEW);
		// The server holds the password as the quickCreateHash value keyed with WITHDRAW_HASH_KEY,
		// so the check hashes the new password the same way.
		assertTrue(ApiWallet.checkPassword(2, AndroidHashUtil.quickCreateHash("pay789", ApiWallet.WITHDRAW_HASH_KEY)));
	}

	/** G3/G4: with no withdraw password yet, the wallet's add sets one first, then opens add card. */
	@Test
	public void addCardSetsWithdrawPasswordFirst() {
		// User 3 also has no withdraw password, so add card goes through setting one.
		openWallet("13800000002", 3);
		click(R.id.mywallet_view_btn_add);
		waitForView(DYSetWithdrawPasswordView.ID_MODULE_VIEW);
		typePassword("pay456");
		waitForView(DYAddBankCardView.ID_MODULE_VIEW);
	}

	/** G4: add a deposit card of a bank picked from the server's list; detail, make default, delete. */
	@Test
	public void addCardMakeDefaultDelete() throws Exception {
		openWallet("13800000003", 4);
		click(R.id.mywallet_view_btn_add);
		waitForView(DYSetWithdrawPasswordView.ID_MODULE_VIEW);
		// User 4 already has a password, so it is only checked.
		checkPassword("pay123");
		waitForView(DYAddBankCardView.ID_MODULE_VIEW);
		click(R.id.new_bankcard_view_type_layout);
		waitForView(DYSelectBankView.ID_MODULE_VIEW);
		// The deposit type is chosen before the bank. The type text then joins the bank name and
		// the deposit card string with one space.
		click(R.id.select_bank_view_deposit);
		clickText("中国建设银行");
		click(R.id.select_bank_view_bottom_finish_btn);
		waitForView(DYAddBankCardView.ID_MODULE_VIEW);
		assertEquals("中国建设银行 " + str(R.string.str_deposit_card), text(R.id.new_bankcard_view_type_text));
		type(R.id.new_bankcard_view_accountnumber_edit, "6227001234567890");
		type(R.id.new_bankcard_view_accountname_edit, "赵六");
		type(R.id.new_bankcard_view_phone_edit, "13800000003");
		click(R.id.new_bankcard_view_bottom_add_btn);
		waitForView(DYMyWalletView.ID_MODULE_VIEW);
		// The new card is looked up by bankID 2, so this holds only while no other card in the
		// Store has that bank ID.
		SCBankCardInfo card = Store.find(SCBankCardInfo.class, "bankID", 2L);
		assertEquals(4L, (long) card.getOwnUser());
		// Account number and name are stored as DesUtil.encrypt output, not as typed.
		assertEquals(DesUtil.encrypt("6227001234567890"), card.getAccountNumber());
		assertEquals(DesUtil.encrypt("赵六"), card.getAccountName());
		clickText("中国建设银行");
		waitForView(DYBankCardDetailView.ID_MODULE_VIEW);
		assertEquals("中国建设银行", text(R.id.bankcard_detail_view_bankname_text));
		// The detail masks all but the last four digits, here 7890 of the typed number.
		assertEquals("**** **** **** 7890", text(R.id.bankcard_detail_view_accountnumber_text));
		click(R.id.bankcard_detail_view_btn_setbedefault);
		waitForToast(R.string.str_finished_set_card_bedefault);
		// Making this card default clears the default on card 902.
		assertEquals(1, (int) card.getIsDefault());
		assertEquals(0, (int) Store.find(SCBankCardInfo.class, "cardID", 902L).getIsDefault());
		click(R.id.bankcard_detail_view_btn_delete);
		// Deleting asks for confirmation, and the first dialog button confirms.
		clickInDialog(R.id.commpopup_dlg_btn1);
		waitForView(DYMyWalletView.ID_MODULE_VIEW);
		waitFor("card gone", () -> findText(cur().getModuleView(), "中国建设银行") == null);
		assertNull(Store.find(SCBankCardInfo.class, "bankID", 2L));
	}

	/** G5: withdraw to the Alipay account picked from my cards: balance lowered, a record added. */
	@Test
	public void withdrawToPickedCard() {
		openWallet("13800000003", 4);
		BigDecimal before = balance(4);
		openBalance(4);
		click(R.id.remainchange_view_btn_withdraw);
		waitForView(DYSetWithdrawPasswordView.ID_MODULE_VIEW);
		checkPassword("pay123");
		waitForView(DYNewWithdrawView.ID_MODULE_VIEW);
		pickAlipay();
		assertTrue(text(R.id.new_withdraw_view_card_text).startsWith(str(R.string.str_alipay)));
		type(R.id.new_withdraw_view_amount_edit, "100");
		click(R.id.recharge_view_btn_withdraw);
		// The withdrawal ends in a dialog. The wait polls the latest dialog until its first button
		// exists, then clicks it.
		waitFor("done popup", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.commpopup_dlg_btn1) != null);
		clickInDialog(R.id.commpopup_dlg_btn1);
		waitForView(DYRemainChangeView.ID_MODULE_VIEW);
		assertEquals(before.subtract(new BigDecimal("100")), balance(4));
		assertEquals("￥" + balance(4), text(R.id.remainchange_view_remainchange_text));
		List<SCMoneyChangeRecordInfo> records = Store.where(SCMoneyChangeRecordInfo.class, "ownerID", 4L);
		// The newest record for owner 4 is the withdrawal, stored as -100.00.
		assertEquals("-100.00", records.get(records.size() - 1).getChangeAmount());
	}

	/** Mistakes: a wrong withdraw password and a withdrawal above the balance are refused, nothing changes. */
	@Test
	public void wrongPasswordAndTooLargeWithdrawRefused() {
		openWallet("13800000003", 4);
		BigDecimal before = balance(4);
		openBalance(4);
		click(R.id.remainchange_view_btn_withdraw);
		waitForView(DYSetWithdrawPasswordView.ID_MODULE_VIEW);
		checkPassword("wrong1");
		// A wrong password shows the error toast and keeps the check screen, so the right one can
		// be entered there at once.
		waitForToast(R.string.str_error_withdrawpsw);
		assertEquals(DYSetWithdrawPasswordView.ID_MODULE_VIEW, curID());
		checkPassword("pay123");
		waitForView(DYNewWithdrawView.ID_MODULE_VIEW);
		pickAlipay();
		// One more than the balance: for example, 500.00 gives "501.00". The server refuses it and
		// the balance is unchanged.
		type(R.id.new_withdraw_view_amount_edit, before.add(BigDecimal.ONE).toString());
		click(R.id.recharge_view_btn_withdraw);
		waitForToast(R.string.str_fail_request_withdraw);
		assertEquals(before, balance(4));
	}
}

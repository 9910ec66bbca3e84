/*
 * Pays a property fee through the wallet pay screen as user 4, whose balance covers only part of
 * it. It checks the shown split, the refusal of a wrong password, and the Store afterwards.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;

import com.brasarel.bean.SCMoneyChangeRecordInfo;
import com.soldafen.dayuan.moduleviews.DYHomeView;
import com.soldafen.dayuan.moduleviews.DYPropertyChargeView;
import com.soldafen.dayuan.moduleviews.DYWalletPayView;

import java.util.List;

import org.junit.Test;
import payservice.PayService;
import scserver.Store;

/** G6 pay from the balance (DYWalletPayView) for a fee; an order paid in full from it is in ShopTest (F3). */
public class WalletPayTest extends DYAppTestBase {
	/** A 600.00 fee, balance 500.00: a wrong pay password refused, then the wallet pays 500.00 and the payment service the rest. */
	@Test
	public void feePaidPartlyFromBalance() {
		loginAs("13800000003", "abc123");
		clickRoot(R.id.root_bottom_item_home_layout);
		waitForView(DYHomeView.ID_MODULE_VIEW);
		click(R.id.mainview_pay_layout);
		waitForView(DYPropertyChargeView.ID_MODULE_VIEW);
		waitFor("fee listed", () -> text(R.id.prop_charge_view_bottom_totalfee).contains("600.00"));
		click(R.id.prop_charge_view_bottom_pay_btn);
		waitForView(DYWalletPayView.ID_MODULE_VIEW);
		// The text is the resource format filled with the wallet share and the rest: a 600.00 fee
		// less a 500.00 balance leaves 100.00.
		waitFor("part shown", () -> text(R.id.wallet_pay_view_userremain_text).equals(
				String.format(str(R.string.str_wallet_pay_part), "500.00", "100.00")));
		type(R.id.wallet_pay_view_password_edittext, "wrong1");
		click(R.id.wallet_pay_view_btn_nextstep);
		waitForToast(R.string.str_error_withdrawpsw);
		assertEquals(DYWalletPayView.ID_MODULE_VIEW, curID());
		// Paid is set before the correct password is typed, so the part paid through the service
		// succeeds as well.
		PayService.setPaid(true);
		type(R.id.wallet_pay_view_password_edittext, "pay123");
		click(R.id.wallet_pay_view_btn_nextstep);
		waitForView(DYPropertyChargeView.ID_MODULE_VIEW);
		waitForToast(R.string.str_pay_finished);
		// The whole 500.00 balance is used, leaving 0.00, and the newest record for owner 4 is the
		// -500.00 wallet share.
		assertEquals("0.00", Store.user(4L).getRemainChange());
		List<SCMoneyChangeRecordInfo> records = Store.where(SCMoneyChangeRecordInfo.class, "ownerID", 4L);
		assertEquals("-500.00", records.get(records.size() - 1).getChangeAmount());
	}
}

/*
 * UI tests of the account flows, built on DYAppTestBase helpers that start the app, click and type
 * by view ID, and wait for a view, a toast or a condition. scserver.Store holds the server's data;
 * the tests read it directly and change it under its class lock. Each test checks both what the
 * screen shows and what SysConfigInfo, the local database or the server holds afterwards.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.moduleviews.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** B2 log in (wrong password, background re-login, account check), B3 log out, B4 reset the password, B10 options, C1 communities. */
public class AccountTest extends DYAppTestBase {
	/**
	 * The test starts on the home view of the named community; tapping the "mine" tab as a guest
	 * opens the login view.
	 */
	private void toLogin() {
		startHome("阳光花园");
		clickRoot(R.id.root_bottom_item_mine_layout);
		waitForView(DYLoginView.ID_MODULE_VIEW);
	}

	@Test
	public void loginRefusesWrongPasswordThenLogsIn() {
		toLogin();
		type(R.id.loginview_inputnumber_edittext, "13800000001");
		type(R.id.loginview_inputpassword_edittext, "abc999");
		click(R.id.loginview_btn_login);
		// After a wrong password the app is still a guest and stays on the login view.
		waitForToast(R.string.str_password_error);
		assertTrue(SysConfigInfo.get().IsCurGuestUser());

		// a number typed with a trailing space is read without it
		type(R.id.loginview_inputnumber_edittext, "13800000001 ");
		type(R.id.loginview_inputpassword_edittext, "abc123");
		click(R.id.loginview_btn_login);
		waitForView(DYPersonalCenterView.ID_MODULE_VIEW);
		assertEquals("张三", SysConfigInfo.get().GetCurUserAlias());
		// On the server, the app's session now belongs to user 2, the user with this number.
		assertEquals(2L, (long) scserver.Store.sessionUser(serverSession()));
	}

	@Test
	public void invalidPhoneNumberShowsToastAndSendsNothing() {
		toLogin();
		type(R.id.loginview_inputnumber_edittext, "12345");
		type(R.id.loginview_inputpassword_edittext, "abc123");
		click(R.id.loginview_btn_login);
		assertEquals(str(R.string.str_phonenumber_isnotvalid), toast());
		// Waiting a second and still finding the login view shows that no request led anywhere.
		idle(1000);
		assertEquals(DYLoginView.ID_MODULE_VIEW, curID());
		assertTrue(SysConfigInfo.get().IsCurGuestUser());
	}

	@Test
	public void backgroundReloginThenAccountCheckLogsOutAfterPasswordChange() {
		loginAs("13800000002", "abc123");
		// The old session ID is kept so that the re-login can be told apart by a new session.
		String strOldSession = SysConfigInfo.get().getCurSessionID();
		// a new start: the cached user logs in again in the background
		relaunch();
		// Both conditions are needed: being connected alone could still mean the old session.
		waitFor("background re-login", () -> SysConfigInfo.get().IsConnectedToServer()
				&& !strOldSession.equals(SysConfigInfo.get().getCurSessionID()));
		assertEquals(3L, SysConfigInfo.get().GetCurUserID());

		// the password is changed elsewhere: the account check logs this device out
		synchronized (scserver.Store.class) {
			// The Store is changed under its class lock, the same lock serverFriends and the chat
			// test take.
			scserver.Store.user(3).setPsw("changed");
		}
		// The clock is moved on 31 seconds before waiting for the account check's toast.
		idle(31000);
		waitForToast(R.string.str_passwordornumber_changed);
		assertTrue(SysConfigInfo.get().IsCurGuestUser());
		waitForView(DYHomeView.ID_MODULE_VIEW);
	}

	@Test
	public void logoutFromOptions() {
		loginAs("13800000001", "abc123");
		String strSession = serverSession();
		clickBarItem(R.id.personalcenter_view_titlebar, R.drawable.sc_personal_option_icon);
		waitForView(DYOptionView.ID_MODULE_VIEW);
		click(R.id.option_view_exit_account_layout);
		// btn1 confirms the log-out in the pop-up.
		clickInDialog(R.id.commpopup_dlg_btn1);
		assertTrue(SysConfigInfo.get().IsCurGuestUser());
		waitForView(DYHomeView.ID_MODULE_VIEW);
		// The server drops the session after the screen has changed, so the test waits for it
		// instead of asserting at once.
		waitFor("logout on the server", () -> scserver.Store.sessionUser(strSession) == null);
		clickRoot(R.id.root_bottom_item_mine_layout);
		waitForView(DYLoginView.ID_MODULE_VIEW);
	}

	@Test
	public void resetForgottenPasswordThenLogIn() {
		toLogin();
		click(R.id.loginview_text_forgotpassword);
		waitForView(DYPhoneNumberSetView.ID_MODULE_VIEW);
		type(R.id.phonenumber_setview_inputnumber_edittext, "13800000000");
		enterSmsCode("13800000000");
		waitForView(DYSetNewPasswordView.ID_MODULE_VIEW);
		type(R.id.setnewpsw_view_password_edittext, "newpass1");
		type(R.id.setnewpsw_view_password_again_edittext, "newpass1");
		click(R.id.setnewpsw_view_btn_save);
		waitForView(DYLoginView.ID_MODULE_VIEW);
		// The success toast is checked only after the login view is back.
		assertEquals(str(R.string.str_changepsw_finished), toast());

		type(R.id.loginview_inputnumber_edittext, "13800000000");
		type(R.id.loginview_inputpassword_edittext, "newpass1");
		click(R.id.loginview_btn_login);
		waitForView(DYPersonalCenterView.ID_MODULE_VIEW);
		assertEquals(1L, SysConfigInfo.get().GetCurUserID());
	}

	@Test
	public void optionsWifiOnlyPicturesClearCacheAbout() throws Exception {
		loginAs("13800000001", "abc123");
		clickBarItem(R.id.personalcenter_view_titlebar, R.drawable.sc_personal_option_icon);
		waitForView(DYOptionView.ID_MODULE_VIEW);
		int nWifiOnly = SysConfigInfo.get().getOnlyWifiHasPicSetting();
		click(R.id.option_view_showpic_onlywifi_layout);
		// Each tap flips the setting between 0 and 1 and is stored in the local database at once.
		assertEquals(1 - nWifiOnly, (int) DYLocalDBHandler.get().getCurSysConfigInfo().getOnlyWifiHasPic());

		// A file is planted in the thumbnail cache so the test can see that clearing the cache
		// deletes it.
		java.io.File f = new java.io.File(DYCacheFactory.get().getThumbImageCacheRoot(), "old.jpg");
		java.nio.file.Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		click(R.id.option_view_clearbuffer_layout);
		clickInDialog(R.id.commpopup_dlg_btn1);
		waitForToast(R.string.str_finished_clear_buffer);
		assertFalse(f.exists());

		click(R.id.option_view_aboutus_layout);
		assertEquals(str(R.string.str_aboutus_description),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.commpopup_dlg_info_text)).getText().toString());
	}

	@Test
	public void browseCommunitiesPageByPageAndSwitch() {
		startHome("阳光花园");
		clickBarTitle(R.id.mainview_titlebar);
		waitForView(DYSelectCommunityView.ID_MODULE_VIEW);
		DYListView list = view(R.id.communityview_list);
		// getWrappedAdapter leaves out the list header, so the counts are items only: 30 on the
		// first page, then 32 after pulling up.
		waitFor("first page", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 30);
		pullUp(R.id.communityview_list);
		waitFor("second page", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 32);
		// The list is moved to its last row so that the 32nd item has a view for clickText to
		// find.
		list.setSelection(list.getAdapter().getCount() - 1);
		idle(500);
		clickText("示范小区32");
		waitForView(DYHomeView.ID_MODULE_VIEW);
		// Both the title and the address line show the chosen community.
		assertEquals("示范小区32", barTitle(R.id.mainview_titlebar));
		assertEquals("锦江区示范路32号", text(R.id.mainview_commu_addr));
	}
}

/*
 * Robolectric UI tests for the personal-information screens: phone number, nickname, head photo
 * and gender, plus the room owner check. Each test logs in through base-class helpers, moves
 * between module views by clicking, and waits for each view to appear. It then asserts on two
 * sides: the text on screen, and the user record kept by scserver.Store or SysConfigInfo. A change
 * therefore has to reach the server store, not just the local view.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.moduleviews.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** B5 phone number, B6 nickname, B7 head photo, B8 gender, B9 room with the owner check. */
public class MineInfoTest extends DYAppTestBase {
	/**
	 * Every test except the forced-logout and room tests starts here, reaching the info view by
	 * tapping the head image in the personal center.
	 */
	private void toMineInfo(String strPhone) {
		loginAs(strPhone, "abc123");
		click(R.id.personalcenter_view_head_image);
		waitForView(DYMineInfoView.ID_MODULE_VIEW);
	}

	@Test
	public void changePhoneNumberWithSmsCode() {
		toMineInfo("13800000002");
		click(R.id.mineinfo_view_phonenum_layout);
		waitForView(DYPhoneNumberSetView.ID_MODULE_VIEW);
		type(R.id.phonenumber_setview_inputnumber_edittext, "13900000011");
		// The SMS code is entered for the new number, not for the logged-in one.
		enterSmsCode("13900000011");
		waitForView(DYMineInfoView.ID_MODULE_VIEW);
		assertEquals(str(R.string.str_changephonenumber_finished), toast());
		assertEquals("13900000011", scserver.Store.user(3).getPhone());
		assertEquals("13900000011", text(R.id.mineinfo_view_phonenum_text));
	}

	@Test
	public void changeNickname() {
		toMineInfo("13800000001");
		click(R.id.mineinfo_view_nickname_layout);
		waitForView(DYNicknameSetView.ID_MODULE_VIEW);
		type(R.id.nicknameset_view_nickname_edittext, "张三丰");
		click(R.id.nicknameset_view_btn_save);
		waitForView(DYMineInfoView.ID_MODULE_VIEW);
		assertEquals("张三丰", text(R.id.mineinfo_view_nickname_text));
		assertEquals("张三丰", scserver.Store.user(2).getAlias());
	}

	@Test
	public void changeHeadPhotoFromCamera() {
		// The camera flow needs MediaProvider registered under the "media" authority before it
		// starts.
		org.robolectric.Robolectric.setupContentProvider(MediaProvider.class, "media");
		toMineInfo("13800000001");
		click(R.id.mineinfo_view_head_layout);
		// Option 1 must lead to the camera, because the next assertion expects an image-capture
		// intent.
		chooseInDialog(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answerActivity(new Intent()).getAction());
		// The camera reply carries a 150x150 ARGB bitmap in the "data" extra, and the app must
		// answer it with a crop request.
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		assertEquals("com.android.camera.action.CROP", answerActivity(crop).getAction());
		// The upload is asynchronous, so the test polls until the head path no longer equals the
		// account's starting path.
		waitFor("head changed", () -> !"imgs/thumbimgs/head/u2.sch".equals(scserver.Store.user(2).getHeadPath()));
		waitForNoDialog();
		String strHead = scserver.Store.user(2).getHeadPath();
		// The new path must name a real file under the store's files directory, and the local
		// config must hold the same path.
		assertTrue(strHead, new java.io.File(scserver.Store.filesDir(), strHead).isFile());
		assertEquals(strHead, SysConfigInfo.get().GetCurUserHeadThumbAddr());
	}

	/** A head or balance reply that lands after the status check logged the user out. */
	@Test
	public void lateUserUpdatesAfterForcedLogoutLeaveUserDataUsable() throws Exception {
		loginAs("13800000001", "abc123");
		// Clearing the current user mimics the forced logout before the late replies arrive.
		SysConfigInfo.get().SetCurUser(null);
		SysConfigInfo.get().UpdateCurUserHead("imgs/thumbimgs/head/u2.sch");
		SysConfigInfo.get().UpdateCurUserRemainChange("1.00");
		try {
			SysConfigInfo.get().IncreaseCurUserRemainChange("1.00");
		} catch (NullPointerException e) {
			// no user to add to; the user data must still be free
		}
		// If any late update left the user data held, this read from another thread would block
		// and the 5-second get would time out. A value of 0 means no user.
		ExecutorService other = Executors.newSingleThreadExecutor();
		assertEquals(0L, (long) other.submit(() -> SysConfigInfo.get().GetCurUserID()).get(5, TimeUnit.SECONDS));
		other.shutdown();
	}

	@Test
	public void changeGender() {
		toMineInfo("13800000001");
		click(R.id.mineinfo_view_gender_layout);
		// Choosing option 2 must save gender code 3, which is displayed as female.
		chooseInDialog(2);
		waitFor("gender saved", () -> scserver.Store.user(2).getGender() == 3);
		waitFor("gender shown", () -> SysConfigInfo.get().GetCurUserGender() == 3);
		assertEquals(str(R.string.str_gender_female), text(R.id.mineinfo_view_gender_text));
	}

	@Test
	public void changeRoomAfterOwnerCheck() {
		loginAs("13800000001", "abc123");
		click(R.id.personalcenter_view_changeauth_layout);
		waitForView(DYSelectCommunityView.ID_MODULE_VIEW);
		clickText("阳光花园");
		pickRoom("阳光花园 1栋", "1单元", "102");
		type(R.id.roomowner_authview_ownername_edittext, "张三");
		click(R.id.roomowner_authview_btn_next);
		// A wrong owner name must be rejected with a toast, and the retry with the right name must
		// pass.
		waitForToast(R.string.str_error_ownername);
		type(R.id.roomowner_authview_ownername_edittext, "王五");
		click(R.id.roomowner_authview_btn_next);
		waitForView(DYPersonalCenterView.ID_MODULE_VIEW);
		// Building 1, unit 1, room 102 is expected to be stored as room ID 1102.
		assertEquals(1102L, (long) scserver.Store.user(2).getUserRoomID());
		assertEquals("阳光花园\n1栋1单元102", text(R.id.personalcenter_view_changeauth_text));
	}
}

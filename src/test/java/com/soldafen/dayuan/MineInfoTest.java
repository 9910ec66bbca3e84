package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.moduleviews.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** B5 phone number, B6 nickname, B7 head photo, B8 gender, B9 room with the owner check. */
public class MineInfoTest extends DYAppTestBase {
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
		click(R.id.phonenumber_setview_btn_getverifycode);
		type(R.id.phonenumber_setview_inputverifycode_edittext, smsCode("13900000011"));
		waitForNoDialog();
		click(R.id.phonenumber_setview_btn_next);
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

	/** The device's media provider: the platform has it scan the camera's file:// output (targetSdk 23). */
	public static class MediaProvider extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String strMethod, String strArg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/1"));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(android.net.Uri u) { return null; }
		@Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void changeHeadPhotoFromCamera() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		org.robolectric.Robolectric.setupContentProvider(MediaProvider.class, "media");
		toMineInfo("13800000001");
		click(R.id.mineinfo_view_head_layout);
		chooseInDialog(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answerActivity(new Intent()).getAction());
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		assertEquals("com.android.camera.action.CROP", answerActivity(crop).getAction());
		waitFor("head changed", () -> !"imgs/thumbimgs/head/u2.sch".equals(scserver.Store.user(2).getHeadPath()));
		waitForNoDialog();
		String strHead = scserver.Store.user(2).getHeadPath();
		assertTrue(strHead, new java.io.File(scserver.Store.filesDir(), strHead).isFile());
		assertEquals(strHead, SysConfigInfo.get().GetCurUserHeadThumbAddr());
	}

	@Test
	public void changeGender() {
		toMineInfo("13800000001");
		click(R.id.mineinfo_view_gender_layout);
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
		waitForText("阳光花园");
		clickText("阳光花园");
		waitForView(DYSelectBuildingView.ID_MODULE_VIEW);
		waitForText("阳光花园 1栋");
		clickText("阳光花园 1栋");
		waitForView(DYSelectUnitView.ID_MODULE_VIEW);
		waitForText("1单元");
		clickText("1单元");
		waitForView(DYSelectRoomView.ID_MODULE_VIEW);
		waitForText("102");
		clickText("102");
		waitForView(DYRoomOwnerAuthView.ID_MODULE_VIEW);
		type(R.id.roomowner_authview_ownername_edittext, "张三");
		click(R.id.roomowner_authview_btn_next);
		waitFor("wrong owner toast", () -> str(R.string.str_error_ownername).equals(toast()));
		type(R.id.roomowner_authview_ownername_edittext, "王五");
		click(R.id.roomowner_authview_btn_next);
		waitForView(DYPersonalCenterView.ID_MODULE_VIEW);
		assertEquals(1102L, (long) scserver.Store.user(2).getUserRoomID());
		assertEquals("阳光花园\n1栋1单元102", text(R.id.personalcenter_view_changeauth_text));
	}
}

/*
 * Walks registration from the login screen through room pick, owner name, SMS code, head photo,
 * gender, nickname and password. It then checks the user that scserver.Store holds for the new
 * phone, and that the app's config has that user as the current one.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.brasarel.bean.SCUserBaseInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.moduleviews.*;
import org.junit.Test;

/** B1 register: room, owner check, SMS code, password, nickname, head photo; ends logged in. */
public class RegisterTest extends DYAppTestBase {
	@Test
	public void registerFromLoginScreen() {
		startHome("阳光花园");
		clickRoot(R.id.root_bottom_item_mine_layout);
		waitForView(DYLoginView.ID_MODULE_VIEW);
		click(R.id.loginview_text_register);
		pickRoom("阳光花园 1栋", "1单元", "102");
		type(R.id.roomowner_authview_ownername_edittext, "王五");
		click(R.id.roomowner_authview_btn_next);
		waitForView(DYPhoneNumberSetView.ID_MODULE_VIEW);
		type(R.id.phonenumber_setview_inputnumber_edittext, "13900000005");
		enterSmsCode("13900000005");
		waitForView(DYRegisterView.ID_MODULE_VIEW);

		// head photo: gallery, then the crop activity returns the bitmap
		click(R.id.register_view_head_image);
		// The first dialog option leads to the gallery pick. Each answerActivity answers the last
		// started activity and returns the intent that started it.
		chooseInDialog(0);
		Intent gallery = answerActivity(new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Intent crop = new Intent();
		// The cropped head arrives as a bitmap in the "data" extra, which is where a crop activity
		// returns it.
		crop.putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		assertEquals("com.android.camera.action.CROP", answerActivity(crop).getAction());
		waitForNoDialog();

		click(R.id.register_view_gender_text);
		chooseInDialog(2);
		type(R.id.register_view_nickname_edittext, "小五");
		type(R.id.register_view_password_edittext, "pass1234");
		type(R.id.register_view_password_again_edittext, "pass1234");
		click(R.id.register_view_btn_register);
		waitForView(DYPersonalCenterView.ID_MODULE_VIEW);

		SCUserBaseInfo user = scserver.Store.userByPhone("13900000005");
		assertEquals("小五", user.getAlias());
		assertEquals(1102L, (long) user.getUserRoomID());
		// The third gender option, index 2, is stored as 3.
		assertEquals(3, (int) user.getGender());
		// The head picture must be a file under the server's files root.
		assertTrue(user.getHeadPath(), new java.io.File(scserver.Store.filesDir(), user.getHeadPath()).isFile());
		assertEquals((long) user.getUserid(), SysConfigInfo.get().GetCurUserID());
	}
}

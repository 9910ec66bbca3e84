/*
 * Tests inviting friends through the personal centre's share dialog, and checking for new app
 * versions. WeChat and Weibo requests are read back from the static fields
 * WXAPIFactory.lastSentReq and WeiboShareSDK.lastSentRequest. Each entry activity is run once to
 * send and once to deliver the answer. For versions, serverGet calls test paths on scserver to
 * change the version offered before the app checks. A download is then compared byte for byte with
 * the server's APK file.
 */
package com.soldafen.dayuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.brasarel.bean.SCAppVerInfo;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.soldafen.dayuan.views.DYUpdateLatestVersionDialog;
import com.soldafen.dayuan.wbapi.WBEntryActivity;
import com.soldafen.dayuan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** I1 invite friends by sharing; A5 version check (options and home). */
public class ShareAndVersionTest extends DYAppTestBase {
	@Test
	public void inviteFriendsToWeChatWeiboAndSms() {
		loginAs("13800000001", "abc123");
		// WeChat chat: the entry activity sends the page, WeChat answers through it
		share(R.id.socialshare_layout_wechat);
		// Each runEntry takes the next started activity, so the two runs must come in this order:
		// request, then answer.
		runEntry(WXEntryActivity.class);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastSentReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(str(R.string.app_name), req.message.title);
		assertEquals("http://www.app-share.example/scserver/index.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		runEntry(WXEntryActivity.class);
		assertEquals(str(R.string.str_wexinsdk_share_success), toast());
		// Weibo: text with the link and the picture
		share(R.id.socialshare_layout_weibo);
		runEntry(WBEntryActivity.class);
		SendMultiMessageToWeiboRequest wbReq = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastSentRequest;
		assertTrue(wbReq.multiMessage.textObject.text.endsWith("http://www.app-share.example/scserver/index.html"));
		assertTrue(wbReq.multiMessage.imageObject.imageData.length > 0);
		runEntry(WBEntryActivity.class);
		assertEquals(str(R.string.str_weibosdk_share_success), toast());
		// SMS: the system SMS editor with the text and the APK link
		share(R.id.socialshare_layout_sms);
		// The SMS editor is started for a result, so it is read as the next activity started for
		// result, together with its request code.
		IntentForResult sms = shadowOf(m_activity).getNextStartedActivityForResult();
		assertEquals(DYMainActivity.ACTIVITYCODE_SENDSMS, sms.requestCode);
		assertEquals(Intent.ACTION_SENDTO, sms.intent.getAction());
		// The body is the invite text, a CRLF, and the APK link.
		assertEquals(str(R.string.str_invite_desc) + "\r\nhttp://www.app-share.example/scserver/apk/dayuan.apk", sms.intent.getStringExtra("sms_body"));
	}

	@Test
	public void optionsSayLatestThenDownloadNewerAndInstall() throws Exception {
		serverGet("test/appver/1");
		loginAs("13800000001", "abc123");
		clickBarItem(R.id.personalcenter_view_titlebar, R.drawable.sc_personal_option_icon);
		waitForView(com.soldafen.dayuan.moduleviews.DYOptionView.ID_MODULE_VIEW);
		click(R.id.option_view_checkversion_layout);
		// With the first test version on the server, the check must only toast.
		waitForToast(R.string.str_curversion_is_latest);
		serverGet("test/appver/2");
		click(R.id.option_view_checkversion_layout);
		downloadNewer();
		// peek waits without consuming the intent, so the following get still returns it.
		waitFor("installer", () -> shadowOf(m_activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(m_activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's data URI points at the downloaded file, which must match the server's
		// APK.
		assertDownloaded(new File(install.getData().getPath()));
	}

	/** Home's check on start: an archive not signed as this app (the server's file is no APK of it) is refused. */
	@Test
	public void homeRefusesDownloadNotSignedAsThisApp() throws Exception {
		serverGet("test/appver/2");
		startHome("阳光花园");
		downloadNewer();
		waitForToast(R.string.str_failto_download_newversion);
		// The refused archive is still fully downloaded into the APK cache; only the installer is
		// withheld.
		assertDownloaded(new File(com.soldafen.dayuan.envi.DYCacheFactory.get().getApkCacheRoot(), "dayuan.apk"));
		assertNull(shadowOf(m_activity).getNextStartedActivity());
	}

	/** Waits for the update dialog, accepts it and the off-Wi-Fi warning; the download then runs. */
	private void downloadNewer() {
		// Both the type and isShowing are required, since the latest dialog may be an earlier or
		// dismissed one.
		waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof DYUpdateLatestVersionDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog dlg = ShadowDialog.getLatestDialog();
		List<SCAppVerInfo> vers = scserver.Store.all(SCAppVerInfo.class);
		// The dialog must show the description of the last SCAppVerInfo in the store.
		assertEquals(vers.get(vers.size() - 1).getVerDesc(), ((android.widget.TextView) dlg.findViewById(R.id.appupdate_dlg_verinfo_text)).getText().toString());
		// performClick returns true only when a click listener is set, so the assert proves the
		// button is wired.
		assertTrue(dlg.findViewById(R.id.appupdate_dlg_btn_download).performClick());
		idle(100);
		// The second dialog's first button accepts the off-Wi-Fi warning.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.commpopup_dlg_btn1).performClick());
		idle(100);
	}

	private static void assertDownloaded(File f) throws Exception {
		assertArrayEquals(Files.readAllBytes(new File(scserver.Store.filesDir(), "apk/dayuan.apk").toPath()), Files.readAllBytes(f.toPath()));
	}

	private void share(int nRowID) {
		click(R.id.personalcenter_view_invitefriend_layout);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(nRowID).performClick());
		idle(100);
	}

	/** Builds the entry activity that the app or the SDK started, as the platform would. */
	private void runEntry(Class<? extends android.app.Activity> cls) {
		Intent i = shadowOf(m_activity).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup takes the activity from create through resume, so its handling of the intent
		// happens here.
		Robolectric.buildActivity(cls, i).setup();
		idle(100);
	}

	private static void serverGet(String strPath) throws Exception {
		try (java.io.InputStream is = new java.net.URL("http://" + scserver.SCServer.host() + "/scserver/" + strPath).openStream()) {
			// The body is read to the end and dropped, so the request has finished before the test
			// goes on. A failing request throws and fails the test.
			is.readAllBytes();
		}
	}
}

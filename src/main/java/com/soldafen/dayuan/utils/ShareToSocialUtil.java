/*
 * A singleton, created on first use, registers the app with the WeChat and Weibo SDKs once. Each
 * share method builds the SDK message, stores it in a static field of the matching entry activity
 * and starts that activity from the main activity. SMS opens the system composer with the body
 * filled in, under a request code, so the result comes back to the main activity. get() falls back
 * to the main activity as context, so that activity must exist before the first call.
 */
package com.soldafen.dayuan.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.wbapi.WBEntryActivity;
import com.soldafen.dayuan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * Shares to WeChat, Weibo and SMS. A share is left pending in the entry activity's static message
 * and that activity is started; it sends the message and shows the result.
 */
public class ShareToSocialUtil
{
	// 应用在微信、微博开放平台的标识（占位值）
	private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
	private static final String WEIBO_APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";
	
	private static ShareToSocialUtil m_instance = null;
	
	private IWXAPI m_wxShareAPI = null;
	private IWeiboShareAPI m_weiboShareAPI = null;
	
	/**
	 * A failed registration only shows a toast; the API objects are kept, and later shares still
	 * go through them.
	 */
	private ShareToSocialUtil(Context context) {
		m_wxShareAPI = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		if (!m_wxShareAPI.registerApp(WX_APP_ID))
			ToastUtil.shortShow(R.string.str_wexinsdk_failto_reg);
		m_weiboShareAPI = WeiboShareSDK.createWeiboAPI(context, WEIBO_APP_KEY);
		if (!m_weiboShareAPI.registerApp())
			ToastUtil.shortShow(R.string.str_weibosdk_failto_reg);
	}
	
	/**
	 * A second init is ignored, so the first context passed in is the one the SDK objects keep.
	 */
	public static synchronized void init(Context context) {
		if (null == m_instance)
			m_instance = new ShareToSocialUtil(context);
	}
	
	//未调用init时以主Activity初始化
	public static synchronized ShareToSocialUtil get() {
		// get and init lock the same class monitor, and the lock is reentrant, so calling init
		// from inside get cannot deadlock.
		if (null == m_instance)
			init(DYMainActivity.m_mainActivity);
		return m_instance;
	}
	
	public IWXAPI getWXShareAPI() {
		return m_wxShareAPI;
	}
	
	public IWeiboShareAPI getWeiboShareAPI() {
		return m_weiboShareAPI;
	}
	
	//调用者发送后立即回收Bitmap，所以这里同步压缩为字节
	private static byte[] bmpToByteArray(Bitmap bmp) {
		// A null or recycled bitmap gives null. Weibo then sends text only, and WeChat gets no
		// thumbnail.
		if (null == bmp || bmp.isRecycled())
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The image is always sent as JPEG at quality 85, whatever format the bitmap came from.
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
		return bos.toByteArray();
	}
	
	/**
	 * 分享到微博：文字（附链接）与图片。
	 * @param strActionUrl	链接地址
	 * @param strText		文字
	 * @param bmp			图片，可为null
	 * @param strReserved1	保留（调用者传空串）
	 * @param strReserved2	保留（调用者传空串）
	 */
	public void doSendMediaToWeibo(String strActionUrl, String strText, Bitmap bmp, String strReserved1, String strReserved2) {
		WeiboMultiMessage msg = new WeiboMultiMessage();
		TextObject textObj = new TextObject();
		// The text comes first, then one space, then the link; text "Hi" with link "U" gives "Hi
		// U".
		textObj.text = String.format("%s %s", strText, strActionUrl);
		msg.textObject = textObj;
		byte[] arrImage = bmpToByteArray(bmp);
		if (null != arrImage) {
			ImageObject imageObj = new ImageObject();
			imageObj.imageData = arrImage;
			msg.imageObject = imageObj;
		}
		
		// The message goes over through a static field set before the activity starts; the Intent
		// carries no extras.
		WBEntryActivity.wbMultiMessage = msg;
		DYMainActivity.m_mainActivity.startActivity(new Intent(DYMainActivity.m_mainActivity, WBEntryActivity.class));
	}
	
	/**
	 * 分享网页到微信。
	 * @param bToSession	true 发给好友，false 发到朋友圈
	 */
	public void doSendPageToWeixin(String strUrl, String strTitle, String strDescription, Bitmap bmpThumb, boolean bToSession) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = strUrl;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = strTitle;
		msg.description = strDescription;
		msg.thumbData = bmpToByteArray(bmpThumb);
		
		WXEntryActivity.wxMediaMessage = msg;
		// The session-or-timeline choice is handed over through a static field as well, next to
		// the message.
		WXEntryActivity.wxSendToSession = bToSession;
		DYMainActivity.m_mainActivity.startActivity(new Intent(DYMainActivity.m_mainActivity, WXEntryActivity.class));
	}
	
	/**
	 * 以短信发送文字（打开系统短信编辑）。
	 */
	public void doSendMsgToSms(String strBody) {
		// "smsto:" with no number leaves the recipient for the user to fill in.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", strBody);
		DYMainActivity.m_mainActivity.startActivityForResult(intent, DYMainActivity.ACTIVITYCODE_SENDSMS);
	}
}

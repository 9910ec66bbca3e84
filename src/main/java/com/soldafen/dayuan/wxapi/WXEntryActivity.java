/*
 * Transient full-screen activity that sends one pending message to WeChat and handles the requests
 * and responses the WeChat SDK delivers. Its input comes through two shared statics,
 * wxMediaMessage and wxSendToSession. onCreate initialises ShareToSocialUtil and lets handleIntent
 * dispatch the launching intent to onReq or onResp, then sends and clears any pending message and
 * finishes. onResp toasts the outcome and finishes; onReq routes show-message requests to a
 * handler that loads the attached bytes and displays them. onNewIntent runs the same dispatch for
 * intents that arrive while the activity is open.
 */
package com.soldafen.dayuan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.utils.ShareToSocialUtil;
import com.soldafen.dayuan.utils.ToastUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXFileObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class WXEntryActivity extends Activity implements  IWXAPIEventHandler {  
    
    public  static  boolean wxSendToSession =  false;  
    public  static  WXMediaMessage wxMediaMessage =  null;  
    /**
     * Reused by both file-reading loops below as their 1024-byte chunk buffer.
     */
    private byte[] tempBuf = new byte[1024];
	@Override  
	protected void onCreate(Bundle savedInstanceState) 
	{  
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		ShareToSocialUtil.init(this);
		IWXAPI wxShareAPI = ShareToSocialUtil.get().getWXShareAPI();
		wxShareAPI.handleIntent(getIntent(), this);
		
		sendMsgToWeixin(wxShareAPI);
	}
	
	private void sendMsgToWeixin(IWXAPI wxShareAPI) {
		if(wxMediaMessage != null) {
			if(wxMediaMessage.description == null) {
				// A missing description defaults to a string resource, read through the static
				// DYMainActivity.m_mainActivity, which must be non-null at this point.
				wxMediaMessage.description = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_from_me);
			}
			SendMessageToWX.Req req1 = new SendMessageToWX.Req();
			req1.transaction = String.valueOf(System.currentTimeMillis());
			req1.message = wxMediaMessage;
			// When wxSendToSession is true the message goes to the session scene; when it is
			// false, which is the default, it goes to the timeline scene.
			req1.scene = wxSendToSession ? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
			wxShareAPI.sendReq(req1);
			// Both statics are reset after sending, so the next launch starts with no pending
			// message and the timeline scene.
			wxMediaMessage = null;
			wxSendToSession = false;
			finish();
		}
	}
  

	private  void  handleWXGetMsgReq(GetMessageFromWX.Req req) {

	}

	private void handleWXShowMsgReq(ShowMessageFromWX.Req req) {
		if (req.message.mediaObject instanceof WXAppExtendObject) {
			WXAppExtendObject obj = (WXAppExtendObject) req.message.mediaObject;
			byte[] data = null;
			// Inline fileData takes precedence; otherwise the file at filePath is read to the end
			// in 1024-byte chunks. Any exception is swallowed and leaves data null, so in that
			// case only extInfo is shown.
			if(obj.fileData != null){
				data = obj.fileData;
			}
			else{
				try{
					FileInputStream fis = new FileInputStream(obj.filePath);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int len = 0;
					while((len = fis.read(tempBuf, 0, 1024)) > 0){
						bos.write(tempBuf, 0,  len);
					}
					bos.flush();
					bos.close();
					fis.close();
					data = bos.toByteArray();
				}
				catch(Exception e){
				}
			}
			System.out.println("info=" + obj.extInfo);
			if(data != null) {
				// new String(data) decodes the bytes with the platform default charset.
				System.out.println("data=" + new String(data));
			}
			Toast.makeText(this, "info=" + obj.extInfo, Toast.LENGTH_LONG).show();
			if(data != null) {				
				Toast.makeText(this, "data=" + new String(data), Toast.LENGTH_LONG).show();
			}
		} 
		else if (req.message.mediaObject instanceof WXFileObject) {
			WXFileObject obj = (WXFileObject) req.message.mediaObject;
			byte[] data = null;
			if(obj.fileData != null){
				data = obj.fileData;
			}
			else{
				try{
					FileInputStream fis = new FileInputStream(obj.filePath);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int len = 0;
					while((len = fis.read(tempBuf, 0, 1024)) > 0){
						bos.write(tempBuf, 0,  len);
					}
					bos.flush();
					bos.close();
					fis.close();
					data = bos.toByteArray();
				}
				catch(Exception e){
				}
			}
			if(data != null) {
				System.out.println("data=" + new String(data));
			}
			if(data != null) {				
				Toast.makeText(this, "data=" + new String(data), Toast.LENGTH_LONG).show();
			}
		}

	}
  

	@Override  
	public void onReq(BaseReq req) {  
		
	    if(req != null) {
	    	switch (req.getType()) {  
		    	// get-message request from WeChat
		    	case 3:  
		    		// Each cast relies on getType matching the request class; a mismatched type
		    		// would throw ClassCastException.
		    		GetMessageFromWX.Req getMsgReq = (GetMessageFromWX.Req)req;
		    		handleWXGetMsgReq(getMsgReq); 
		    		break;
		    	// show-message request from WeChat
		    	case 4:  
		    		ShowMessageFromWX.Req showMsgReq = (ShowMessageFromWX.Req) req;
		    		handleWXShowMsgReq(showMsgReq);
		    		break;
		    	default:  break;  
	    	}  
	    }
	}  
  
	@Override  
	public void onResp(BaseResp resp) {
		// resp must not be null here. ERR_AUTH_DENIED shares the failure toast with every unlisted
		// code, and every response ends by finishing the activity.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				ToastUtil.shortShow(R.string.str_wexinsdk_share_success);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ToastUtil.shortShow(R.string.str_wexinsdk_share_canceled);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			default:
				ToastUtil.shortShow(R.string.str_wexinsdk_share_failed);
				break;
		}
		finish();
	}  
  
	@Override  
	protected void onNewIntent(Intent intent) {  
	    super.onNewIntent(intent);  
	    setIntent(intent);
	    IWXAPI wxShareAPI = ShareToSocialUtil.get().getWXShareAPI();
	    // The new intent is passed directly; after setIntent it is the same object that getIntent
	    // would return.
	    wxShareAPI.handleIntent(intent, this);
	}  
}

/*
 * Transient full-screen activity that forwards one pending share to Weibo and reports the result.
 * The static wbMultiMessage is the only input for the outgoing share and must be set before this
 * activity starts. onCreate initialises ShareToSocialUtil, registers itself for download
 * callbacks, passes the launching intent to handleWeiboResponse, and then sends and clears any
 * pending message. The SDK reports the outcome through onResponse, which shows a toast and
 * finishes; onNewIntent feeds a later intent to the same handler while the activity is still open.
 */
package com.soldafen.dayuan.wbapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.soldafen.dayuan.R;
import com.soldafen.dayuan.utils.ShareToSocialUtil;
import com.soldafen.dayuan.utils.ToastUtil;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

public class WBEntryActivity  extends Activity implements IWeiboHandler.Request, IWeiboHandler.Response, IWeiboDownloadListener {  
    public  static  WeiboMultiMessage wbMultiMessage =  null;  
      
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        ShareToSocialUtil.init(this);
        IWeiboShareAPI wbShareAPI = ShareToSocialUtil.get().getWeiboShareAPI();
    	wbShareAPI.registerWeiboDownloadListener(this);
    	wbShareAPI.handleWeiboResponse(getIntent(), this);
    	
    	sendMsgToWeibo(wbShareAPI);
    }
    
    private void sendMsgToWeibo(IWeiboShareAPI wbShareAPI) {
    	if(wbMultiMessage != null) {
    		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
    		request.transaction = String.valueOf(System.currentTimeMillis());
    		request.multiMessage = wbMultiMessage;
    		wbShareAPI.sendRequest(request);
    		// The message is cleared right after sending so that a later onCreate does not send
    		// the same message again.
    		wbMultiMessage = null;
    		finish();
    	}
    }


    @Override  
    public void onResponse(BaseResponse baseResp) {
    	// A null response leaves the activity open. Otherwise errCode 0 and 1 each get their own
    	// toast, every other code gets the failure toast, and the activity finishes.
    	if(baseResp != null) {
    		switch (baseResp.errCode) {
    			case 0:
    				ToastUtil.shortShow(R.string.str_weibosdk_share_success);
    				break;
    			case 1:
    				ToastUtil.shortShow(R.string.str_weibosdk_share_canceled);
    				break;
    			default:
    				ToastUtil.shortShow(R.string.str_weibosdk_share_failed);
    				break;
    		}
    		finish();
    	}

    }  
  

	@Override  
	public void onRequest(BaseRequest req) {  

	}



	@Override
	public void onCancel() {
		Toast.makeText(this, R.string.str_weibosdk_cancel_download_weibo, Toast.LENGTH_SHORT).show();
		
	}



	@Override
	protected void onNewIntent(Intent intent) {  
	    super.onNewIntent(intent);  
	    setIntent(intent);
	    IWeiboShareAPI wbShareAPI = ShareToSocialUtil.get().getWeiboShareAPI();
	    wbShareAPI.handleWeiboResponse(getIntent(), this);  
	}  
}

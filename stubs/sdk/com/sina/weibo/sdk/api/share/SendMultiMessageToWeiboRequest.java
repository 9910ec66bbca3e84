// Plain stand-in for the Weibo share SDK (com.sina.weibo.sdk): only the members this app calls; it reaches no service.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;
}

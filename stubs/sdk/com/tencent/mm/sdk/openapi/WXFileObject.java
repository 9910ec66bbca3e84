// Plain stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): only the members this app calls; it reaches no service.
package com.tencent.mm.sdk.openapi;

public class WXFileObject implements WXMediaMessage.IMediaObject {
	public byte[] fileData;
	public String filePath;
}

/*
 * Carries one request into PushConnectTask: front-end URL and message id from the constructor,
 * then token and forward fields from setEntityData.
 */
package com.ralnomex.zalvovan.push;

import android.net.Uri;

/**
 * request를 위한 데이터를 기본적으로 가진다.(서버 호스트, 메시지ID)
 */
public class PushRequestData {
	public String url;
	public String msgId;
	public String token;
	public String fowardUrl;
	public String fowardData;

	public PushRequestData(String host, String _msgId) {
		url = host;
		msgId = _msgId;
	}
	
	public void setEntityData(String deviceKey, String fowardUrl, String fowardData) {
		// A null key becomes an empty token; otherwise it is URI-encoded.
		this.token = deviceKey == null ? "" : Uri.encode(deviceKey);
		this.fowardUrl = fowardUrl;
		this.fowardData = fowardData;
	}
}

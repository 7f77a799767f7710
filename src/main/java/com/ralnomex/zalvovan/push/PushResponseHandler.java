package com.ralnomex.zalvovan.push;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 *  Push API를 처리하기 위하여 HTTP Response를 처리하는 기본적인 Handler.
 * BasicResponserHandler를 base로 SDK에 맞게 약간 변형하여 make됨.
 */
public class PushResponseHandler extends BasicResponseHandler {
	@Override
	public String handleResponse(HttpResponse response)
			throws HttpResponseException, IOException {
		String bodyStr = super.handleResponse(response);
		// An empty body becomes null so callers test one value; non-2xx statuses still throw
		// HttpResponseException from the base handler.
		return (bodyStr != null && bodyStr.length() > 0) ? bodyStr : null;
	}
}

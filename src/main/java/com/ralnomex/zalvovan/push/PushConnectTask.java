/*
 * Runs one push request off the main thread: doInBackground posts the token, forward URL and
 * forward data to the front-end host through HttpConnector, parses the JSON reply, and turns its
 * "forwardResult" value into the response type that matches the request's message id.
 * onPostExecute then hands that object, or null on any failure, to the handler set by
 * setResponseHandler, inside a Bundle under "result". Call setResponseHandler before execute;
 * without a handler the result is only printed.
 */
package com.ralnomex.zalvovan.push;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.ralnomex.zalvovan.push.protocol.AllReadPushData_Res;
import com.ralnomex.zalvovan.push.protocol.RegisterPushInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdateMobileDeviceInfo_Res;
import com.ralnomex.zalvovan.push.protocol.UpdatePushInfo_Res;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class PushConnectTask extends AsyncTask<PushRequestData, Void, Parcelable> {
    private static final String KEY_SIGN_RESULT = "verifyResult";
	private static final String KEY_SERVER_RESULT = "forwardResult";
	private static final String KEY_FRONT_END_RESULT = "errorResult";
	private static final String KEY_SIGN_RESULT_CODE = "resultCode";
	
	private Handler responseHandler;
	
	public void setResponseHandler(Handler handler) {
		responseHandler = handler;
	}
	
	private static Map<String, String> getParams(String token, String forwardurl, String forwarddata) {
		Map<String, String> map = new HashMap<String, String>();
    	map.put("token", token);
    	map.put("forwardurl", forwardurl);
    	map.put("forwarddata", forwarddata);
    	return map;
	}
	
	/**
	 * The response type is chosen by the request's message id; an unknown id yields null, which is
	 * still delivered to the handler.
	 */
	private static Parcelable resultChecking(String msgId, String msg) throws Exception {
		Parcelable result = null;
		
		if (msgId.equals("NSP2::MS::RegisterPushInfo_Req")) {
			result = new RegisterPushInfo_Res(msg);
		} else if (msgId.equals("NSP2::MS::UpdateMobileDeviceInfo_Req")) {
			result = new UpdateMobileDeviceInfo_Res(msg);
		} else if (msgId.equals("NSP2::MS::UpdatePushInfo_Req")) {
			result = new UpdatePushInfo_Res(msg);
		} else if (msgId.equals("NSP2::MS::AllReadPushData_Req")) {
			result = new AllReadPushData_Res(msg);
		}
		
		return result;
	}
	
	@Override
    protected Parcelable doInBackground(PushRequestData... datas) {
		// Only the first argument is used; any further PushRequestData items are ignored.
		PushRequestData pushReq = datas[0];
		
		// request로부터 받은 msgId
		String msgId = pushReq.msgId;
		
		// push config로 부터 받아온 url
    	String callurl = pushReq.url;
    	
    	Map<String, String> params = getParams(pushReq.token, pushReq.fowardUrl, pushReq.fowardData);
    	
    	// POST with UTF-8 encoding; the socket and connection timeouts stay at the HttpConnector
    	// defaults of 3000 ms each.
    	HttpConnector connector = new HttpConnector(callurl, HttpConnector.METHOD_DEFAULT, "UTF-8");
    	PushResponseHandler responseHandler = new PushResponseHandler();
    	String jsonString;
    	
    	try {
			jsonString = connector.execute(params, responseHandler);
			
			System.out.println(jsonString);
			
			// PushResponseHandler turns an empty body into null, so an empty reply ends with a
			// null result.
			if(jsonString != null) {
				JSONObject resultJson = new JSONObject(jsonString);
				
				Iterator<String> resultJsonKey = resultJson.keys();
				
				// Keys are visited in the JSON object's own order: errorResult and verifyResult
				// only print, and the first forwardResult returns at once, so a reply holding both
				// an error key and forwardResult still yields a response object.
				while(resultJsonKey.hasNext()) {
					String key = resultJsonKey.next();
					
					if(key.equals(KEY_FRONT_END_RESULT)) {
						// Front-End Server 에러
						System.out.println("[handleMessage]: Fail to on Front-end server");
					} else if(key.equals(KEY_SIGN_RESULT)) {
						// 인증 서버 에러
						JSONObject verifyJson = new JSONObject(resultJson.getString(key));
						// A resultCode of 0, or no resultCode at all, counts as a successful
						// signature and prints nothing.
						if(verifyJson.has(KEY_SIGN_RESULT_CODE) && verifyJson.getInt(KEY_SIGN_RESULT_CODE) != 0) {
							System.out.println("[handleMessage]: Fail to Sign Error");
						}
					} else if(key.equals(KEY_SERVER_RESULT)) {
						return resultChecking(msgId, resultJson.getString(key));
					}
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other failure, such as a response constructor rejecting the forwarded text, is
			// printed and falls through to a null result.
			e.printStackTrace();
		} 
		
    	return null;
    }
	
	@Override
	protected void onPostExecute(Parcelable result) {
		// A null result is sent too, so the receiver must check the "result" parcelable for null.
		if (responseHandler != null) {
			Message message = responseHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putParcelable("result", result);
			message.setData(bundle);
			responseHandler.sendMessage(message);
		} else {
			if (result == null) {
				System.out.println("[Response]: Data is null. Checking the exception trace printed.");
			} else {
				System.out.println("[Response]: " + result.toString());
			}
		}
	}
}

/*
 * Delivers results to native code through NativeOnResult. onResult moves the call to
 * Gateway.GLViewThread and replaces a null domain, message or json with "". onSuccess and onError
 * fill in fixed codes and empty domain and message, with the JSON defaulting to "".
 */
package com.zalvovan.N2.ZalvovanS;

import kr.co.seltetro.utils.Gateway;

public class NMResult {
	public static native void NativeOnResult(int state, int result, String domain, String message, String json);
    public static void onResult(final int state, final int result, final String domain, final String message, final String json) {
        Gateway.GLViewThread(new Runnable() {
            @Override
            public void run() {
                // These null checks mean native code never receives a null string from this path.
                String strDomain = domain;
                if(domain == null)
					strDomain = "";
                String strMessage = message;
                if(message == null)
					strMessage = "";
                String strjson = json;
                if(json == null)
					strjson = "";

                NativeOnResult(state, result, strDomain, strMessage, strjson);
            }
        });
    }
    public static void onSuccess(int state, String json) {
        // Result code 0 marks success.
        onResult(state, 0, "", "", json);
    }
	public static void onSuccess(int state) {
		onSuccess(state, "");
	}
    public static void onError(int state, String json) {
		// Every error from here uses code 65537, whatever the cause; callers can only vary the
		// JSON.
		onResult(state, 65537, "", "", json);
    }
	public static void onError(int state) {
		onError(state, "");
	}

}

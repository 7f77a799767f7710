/*
 * Runs PC authentication through the ZalvovanPC SDK and returns the outcome to native code.
 * JnetmarblePCAuthenticate posts the request to the UI thread with the current listener. The
 * default listener moves to the rendering thread, packs the result, player ID and public token
 * into N2ZalvovanPCAuthenticate, serializes it with Gson and calls the native method with the
 * success flag, the JSON and its length.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.zalvovan.ZalvovanPC;
import com.zalvovan.Result;

public class N2ZalvovanSPC {
    public static native void nativeZalvovanPCAuthenticateListener(boolean success, String message, int messageSize);

    public static class N2ZalvovanPCAuthenticate {
        public Result result;
        public String playerID;
        public String publicToken;
    }

    /**
     * Public and mutable so that N2ZalvovanSManager can replace it. JnetmarblePCAuthenticate
     * reads the current value on each call.
     */
    public static ZalvovanPC.AuthenticateListener mZalvovanPCAuthenticateListener = new ZalvovanPC.AuthenticateListener() {
        @Override
        public void onAuthenticated(final Result result, final String playerID, final String publicToken) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    // Gson turns this into a JSON object with the keys result, playerID and
                    // publicToken.
                    N2ZalvovanPCAuthenticate msgStruct = new N2ZalvovanPCAuthenticate();
                    msgStruct.result = result;
                    msgStruct.playerID = playerID;
                    msgStruct.publicToken = publicToken;

                    Gson gson = new Gson();
                    String msg = gson.toJson(msgStruct);
                    // The length is msg.length(), a count of UTF-16 chars rather than encoded
                    // bytes.
                    nativeZalvovanPCAuthenticateListener(result.isSuccess(), msg.toString(), msg.toString().length());
                }
            });
        }
    };

    /**
     * ZalvovanPC
     */
    public static void JnetmarblePCAuthenticate() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZalvovanPC.authenticate(mZalvovanPCAuthenticateListener);
            }
        });
    }
}

/*
 * Bridges native game code and the com.zalvovan Session SDK through static entry points. Each
 * J-prefixed method posts its work via runOnUiThread, checks for an activity or session, calls the
 * Session, and posts the outcome via runOnRenderingThread to a matching native method, usually as
 * a string plus its length. Asynchronous SDK calls report through shared static listener objects,
 * which pack the result into small holder classes and serialize them with Gson. Two pieces of
 * static state are shared: mConnectOptions, filled from connect results and read by index-based
 * selection, and the mIsLoginCalled guard. JcreateSession stores the Session via setSession, which
 * the other entry points read back through getSession once checkSession passes.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Result;
import com.zalvovan.Session;

import java.util.HashMap;
import java.util.List;

/**
 * Only static members, so every caller shares one mConnectOptions map and one mIsLoginCalled flag.
 */
public class N2ZalvovanSSession {
    /**
     * Integer cipher codes used to pass CipherType across the native boundary; -1 marks a type
     * that neither converter recognizes.
     */
    private static int CipherTypeNone = -1;
    private static int CipherTypeRC4_40 = 0;
    private static int CipherTypeAES_128_CBC = 1;
    /**
     * Guard for JconnectToChannel: while true, connect requests are dropped. It is cleared when a
     * connect result arrives, and setLoginCalled sets it from outside.
     */
    private static boolean mIsLoginCalled = false;
    /**
     * Connect options from the latest connect result, keyed by their position in that result's
     * list. JselectChannelConnectOption(int) looks them up by that index, and a successful or
     * failed selection clears the map.
     */
    private static HashMap<Integer, Session.ChannelConnectOption> mConnectOptions
            = new HashMap<Integer, Session.ChannelConnectOption>();

    /**
     * Gson payload for a channel sign-in event; the public field names become the JSON keys
     * "result" and "channel".
     */
    public static class N2ResultAndChannel{
        public Result result;
        public String channel;
    }

    /**
     * Gson payload shared by the sign-in and connect callbacks. Gson writes the Integer keys of
     * connectOptions as JSON strings, so index 0 appears as "0".
     */
    public static class N2ResultAndChannelConnectOption{
        public Result result;
        public HashMap<String, String> channelIds;
        /**
         * Filled from the static mConnectOptions map, so it holds whatever the latest connect
         * result stored, or nothing once a selection has cleared it.
         */
        public HashMap<Integer, Session.ChannelConnectOption> connectOptions;
    }

    /**
     * Gson payload for an OTP issue result: the OTP string and its authentication history list,
     * both passed on as the SDK delivered them.
     */
    public static class N2IssueOTP{
        public Result result;
        public String OTP;
        public List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList;
    }

    /**
     * Gson payload for an OTP info request: the info and any input restriction, either of which
     * may be null as delivered.
     */
    public static class N2RequestOTPInfo{
        public Result result;
        public Session.OTPInfo OTPInfo;
        public Session.RestrictOTPInput restrictOTPInput;
    }

    /**
     * Gson payload for copying a player ID with an OTP: the result and any input restriction.
     */
    public static class N2CopyPlayerIDWithOTP{
        public Result result;
        public Session.RestrictOTPInput restrictOTPInput;
    }

    /**
     * Creates the SDK session on the UI path and reports to native whether it worked. Native
     * always gets nativeCreateSession unless checkActivity fails, and in that case it gets no
     * callback at all.
     */
    public static void JcreateSession() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // createSession needs the activity, so without one the method stops before
                // creating or reporting anything.
                if (false == N2ZalvovanSCommon.getInstance().checkActivity()) {return;}

                final boolean isCreateSession =
                        Session.createSession(N2ZalvovanSCommon.getInstance().getActivity());

                // The session is stored only on success. After a failure, later entry points find
                // no stored session via checkSession and return early.
                if (isCreateSession) {
                    N2ZalvovanSCommon.getInstance().setSession(Session.getInstance());
                }

                // Reports after storing the session, so native code that reacts to a true result
                // can already reach it through the other entry points.
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeCreateSession(isCreateSession);
                    }
                });
            }
        });
    }

    /**
     * Receives the boolean outcome of createSession on the rendering path.
     */
    public static native void nativeCreateSession(boolean isSession);

    // callback
    public static Session.ChannelSignInListener mChannelSignInListener
            = new Session.ChannelSignInListener() {
        @Override
        public void onChannelSignIn(Result result, String channel) {
            // The callback parameters are copied into finals so the rendering-path Runnable can
            // capture them.
            final Result sResult = result;
            final String sChannel = channel;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2ResultAndChannel resultAndChannel = new N2ResultAndChannel();
                    resultAndChannel.result = sResult;
                    resultAndChannel.channel = sChannel;
                    // A new Gson is built per event; the JSON holds the serialized Result and the
                    // channel name, which may be null.
                    Gson gson = new Gson();
                    String resultAndChannelData = gson.toJson(resultAndChannel);
                    // The length is String.length(), a count of UTF-16 chars; for "{}" it would be
                    // 2. The toString() on a String returns the same text.
                    nativeChannelSignIn(sResult.isSuccess(), resultAndChannelData.toString(),
                            resultAndChannelData.toString().length());
                }
            });
        }
    };


    /**
     * Receives a channel sign-in event as success flag, JSON text and its char count.
     */
    public static native void nativeChannelSignIn(boolean isSuccess, String resultData, int length);

    /**
     * Reads the session without a check, so it needs a stored session; JSignIn calls it only after
     * checkSession passes.
     */
    public static void setChannelSignListener() {
        N2ZalvovanSCommon.getInstance().getSession().setChannelSignInListener(mChannelSignInListener);
    }

    /**
     * Sign-in result handler. It sends the cached connect options and, on success, the channel IDs
     * of five fixed channels to nativeSignIn.
     */
    public static Session.SignInListener mSignInListener = new Session.SignInListener() {
        @Override
        public void onSignIn(Result result) {
            final Result sResult = result;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2ResultAndChannelConnectOption resultAndChannelConnectOption = new N2ResultAndChannelConnectOption();
                    resultAndChannelConnectOption.result = sResult;
                    // The shared map is referenced, not copied; its content at serialization time
                    // is whatever the last connect result left.
                    resultAndChannelConnectOption.connectOptions = mConnectOptions;

                    // Stays empty when sign-in fails or no session exists, so the JSON then
                    // carries "channelIds":{}.
                    HashMap<String, String> hashMap = new HashMap();
                    // Each of the five channel names is queried in turn, and a null ID becomes "".
                    // For example, a player linked only to Kakao gets four "" values and one real
                    // ID.
                    if (sResult.isSuccess() && N2ZalvovanSCommon.getInstance().checkSession()) {
                        String facebook = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Facebook");
                        if (facebook == null) {
                            facebook = "";
                        }
                        hashMap.put("Facebook", facebook);
                        String everyZalvovan = N2ZalvovanSCommon.getInstance().getSession().getChannelID("EveryZalvovan");
                        if (everyZalvovan == null) {
                            everyZalvovan = "";
                        }
                        hashMap.put("EveryZalvovan", everyZalvovan);
                        String googlePlus = N2ZalvovanSCommon.getInstance().getSession().getChannelID("GooglePlus");
                        if (googlePlus == null) {
                            googlePlus = "";
                        }
                        hashMap.put("GooglePlus", googlePlus);
                        String kakao = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Kakao");
                        if (kakao == null) {
                            kakao = "";
                        }
                        hashMap.put("Kakao", kakao);
                        String zalvovanPC = N2ZalvovanSCommon.getInstance().getSession().getChannelID("ZalvovanPC");
                        if (zalvovanPC == null) {
                            zalvovanPC = "";
                        }
                        hashMap.put("ZalvovanPC", zalvovanPC);
                    }
                    // The map is attached after it is filled, so the JSON keys are exactly the
                    // five names, or none.
                    resultAndChannelConnectOption.channelIds = hashMap;
                    Gson gson = new Gson();
                    String resultAndChannelIdsData = gson.toJson(resultAndChannelConnectOption);

                    // The success flag is passed apart from the JSON, so native code can branch
                    // without parsing.
                    nativeSignIn(sResult.isSuccess(), resultAndChannelIdsData.toString(),
                            resultAndChannelIdsData.toString().length());
                }
            });
        }
    };

    /**
     * Receives the sign-in outcome: success flag, JSON with result, channel IDs and connect
     * options, and its char count.
     */
    public static native void nativeSignIn(boolean isLoginResult, String resultData, int length);

    /**
     * Starts sign-in. With no session it returns silently and native gets no nativeSignIn call.
     */
    public static void JSignIn() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                // The channel sign-in listener is installed on the current session before signIn,
                // so it is in place when sign-in begins.
                setChannelSignListener();
                N2ZalvovanSCommon.getInstance().getSession().signIn(mSignInListener);
            }
        });
    }

    /**
     * Connect result handler. It refreshes mConnectOptions from the SDK's list, then sends the
     * same payload shape as sign-in to nativeConnectToChannel.
     */
    public static Session.ConnectToChannelListener mConnectToChannelListener
            = new Session.ConnectToChannelListener() {
        @Override
        public void onConnect(Result result,
                              List<Session.ChannelConnectOption> channelConnectOptionList) {
            final Result sResult = result;
            final List<Session.ChannelConnectOption> sConnectOptionList = channelConnectOptionList;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    // The guard clears as soon as any connect result arrives, so a later
                    // JconnectToChannel is accepted again.
                    mIsLoginCalled = false;

                    // The map must be refilled before it is attached below, so the JSON carries
                    // the options from this very result.
                    setConnectOptions(sConnectOptionList);
                    N2ResultAndChannelConnectOption resultAndChannelConnectOption = new N2ResultAndChannelConnectOption();
                    resultAndChannelConnectOption.result = sResult;
                    resultAndChannelConnectOption.connectOptions = mConnectOptions;

                    // Built the same way as in mSignInListener: five fixed channel names with ""
                    // for null, and left empty on failure or when no session exists.
                    HashMap<String, String> hashMap = new HashMap();
                    if (sResult.isSuccess() && N2ZalvovanSCommon.getInstance().checkSession()) {
                        String facebook = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Facebook");
                        if (facebook == null) {
                            facebook = "";
                        }
                        hashMap.put("Facebook", facebook);
                        String everyZalvovan = N2ZalvovanSCommon.getInstance().getSession().getChannelID("EveryZalvovan");
                        if (everyZalvovan == null) {
                            everyZalvovan = "";
                        }
                        hashMap.put("EveryZalvovan", everyZalvovan);
                        String googlePlus = N2ZalvovanSCommon.getInstance().getSession().getChannelID("GooglePlus");
                        if (googlePlus == null) {
                            googlePlus = "";
                        }
                        hashMap.put("GooglePlus", googlePlus);
                        String kakao = N2ZalvovanSCommon.getInstance().getSession().getChannelID("Kakao");
                        if (kakao == null) {
                            kakao = "";
                        }
                        hashMap.put("Kakao", kakao);
                        String zalvovanPC = N2ZalvovanSCommon.getInstance().getSession().getChannelID("ZalvovanPC");
                        if (zalvovanPC == null) {
                            zalvovanPC = "";
                        }
                        hashMap.put("ZalvovanPC", zalvovanPC);
                    }
                    resultAndChannelConnectOption.channelIds = hashMap;
                    Gson gson = new Gson();
                    String resultAndChannelIdsData = gson.toJson(resultAndChannelConnectOption);

                    // Native gets the refreshed options keyed by list index; those keys are the
                    // values JselectChannelConnectOption(int) expects back.
                    nativeConnectToChannel(sResult.isSuccess(), resultAndChannelIdsData.toString(),
                            resultAndChannelIdsData.toString().length());
                }
            });
        }
    };

    /**
     * Receives the connect outcome: success flag, JSON payload and its char count.
     */
    public static native void nativeConnectToChannel(boolean isResult, String resultData,
                                                     int Length);

    /**
     * Asks the SDK to connect to the named channel; the result arrives through
     * mConnectToChannelListener.
     */
    public static void JconnectToChannel(final String channelName) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                // A request made while the flag is set is dropped with no callback to native.
                if (true == mIsLoginCalled) {
                    return;
                }

                mIsLoginCalled = false;

                // Asynchronous; the reply goes to the listener on the rendering path, not back to
                // this Runnable.
                N2ZalvovanSCommon.getInstance().getSession().connectToChannel(channelName, mConnectToChannelListener);

                if (channelName.equals("Kakao")) {
                    mIsLoginCalled = false;
                }
            }
        });
    }

    /**
     * Serializes the bare Result, with no holder class, for disconnect events.
     */
    public static Session.DisconnectFromChannelListener mDisconnectFromChannelListener
            = new Session.DisconnectFromChannelListener() {
        @Override
        public void onDisconnect(Result result) {
            final Result sResult = result;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    // The JSON is only the serialized Result; the channel name is not included.
                    Gson gson = new Gson();
                    String resultData = gson.toJson(sResult);
                    nativeDisconnectFromChannel(sResult.isSuccess(), resultData.toString(), resultData.toString().length());
                }
            });
        }
    };

    /**
     * Receives the disconnect outcome as success flag, Result JSON and its char count.
     */
    public static native void nativeDisconnectFromChannel(boolean isResult, String resultData,
                                                          int length);

    /**
     * Disconnects the named channel. With no session nothing is sent, and the reply comes via
     * mDisconnectFromChannelListener.
     */
    public static void JdisconnectFromChannel(final String channelName) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                N2ZalvovanSCommon.getInstance().getSession().disconnectFromChannel(channelName, mDisconnectFromChannelListener);
            }
        });
    }

    /**
     * Selection result handler. It clears mConnectOptions whatever the outcome, so indexes from
     * the earlier connect result stop working.
     */
    public static Session.SelectChannelConnectOptionListener mSelectChannelConnectOptionListener
            = new Session.SelectChannelConnectOptionListener() {
        @Override
        public void onSelect(Result result) {
            final Result sResult = result;
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    // After this clear, JselectChannelConnectOption(int) finds nothing until a new
                    // connect result refills the map.
                    mConnectOptions.clear();
                    Gson gson = new Gson();
                    String resultData = gson.toJson(sResult);
                    nativeSelectChannelConnectOptionListener(sResult.isSuccess(),
                            resultData.toString(), resultData.toString().length());
                }
            });
        }
    };

    /**
     * Receives the selection outcome as success flag, Result JSON and its char count.
     */
    public static native void nativeSelectChannelConnectOptionListener(boolean isResult,
                                                                       String resultData,
                                                                       int length);

    /**
     * Selects a connect option by the index native got in the connect JSON. An unknown index ends
     * silently with no callback.
     */
    public static void JselectChannelConnectOption(final int index) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                if (null == mConnectOptions) {
                    return;
                }

                // Keys can have gaps because null list entries are skipped. For the list [a, null,
                // c], index 1 returns null here and nothing is sent.
                Session.ChannelConnectOption channelConnectOption = mConnectOptions.get(index);
                if (null == channelConnectOption) {
                    return;
                }
                N2ZalvovanSCommon.getInstance().getSession().selectChannelConnectOption(channelConnectOption, mSelectChannelConnectOptionListener);
            }
        });
    }

    /**
     * Same as the index overload, but takes the option object directly and does not read
     * mConnectOptions.
     */
    public static void JselectChannelConnectOption(final Session.ChannelConnectOption channelConnectOption) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                if (null == channelConnectOption) {
                    return;
                }

                N2ZalvovanSCommon.getInstance().getSession().selectChannelConnectOption(channelConnectOption, mSelectChannelConnectOptionListener);
            }
        });
    }

    /**
     * Rebuilds the index map from a connect result; only mConnectToChannelListener calls it, on
     * the rendering path.
     */
    private static void setConnectOptions(List<Session.ChannelConnectOption> channelConnectOptionList) {
        // The clear comes first so options from an earlier result never mix with the new ones; a
        // null list leaves the map empty.
        mConnectOptions.clear();
        if (null != channelConnectOptionList) {
            for (int i = 0; i < channelConnectOptionList.size(); i++) {
                Session.ChannelConnectOption channelConnectOption = channelConnectOptionList.get(i);
                // Null entries are skipped but the counter still advances, so each key keeps its
                // original list position.
                if (channelConnectOption != null) {
                    mConnectOptions.put(i, channelConnectOption);
                }
            }
        }
    }

    /**
     * Reads the player ID on the UI path and hands it to native on the rendering path.
     */
    public static void JgetPlayerId() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                final String playerId = N2ZalvovanSCommon.getInstance().getSession().getPlayerID();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null ID is sent as "" with length 0, so native always gets a string.
                        if (null == playerId) {
                            nativeGetPlayerId("", 0);
                            return;
                        }
                        nativeGetPlayerId(playerId, playerId.length());
                    }
                });
            }
        });
    }

    public static native void nativeGetPlayerId(String playerId, int length);

    /**
     * Reads the game token and sends it to native. A null token becomes "" with length 0, and no
     * session means no callback.
     */
    public static void JgetGameToken() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                final String gameToken = N2ZalvovanSCommon.getInstance().getSession().getGameToken();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == gameToken) {
                            nativeGetGameToken("", 0);
                            return;
                        }
                        nativeGetGameToken(gameToken, gameToken.length());
                    }
                });
            }
        });
    }

    public static native void nativeGetGameToken(String gameToken, int length);

    /**
     * Looks up the ID for one channel name and sends it, or "" with length 0 when the session
     * returns null.
     */
    public static void JgetChannelId(final String channelName) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                final String channelId =N2ZalvovanSCommon.getInstance().getSession().getChannelID(channelName);
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == channelId) {
                            nativeGetChannelId("", 0);
                            return;
                        }
                        nativeGetChannelId(channelId, channelId.length());
                    }
                });
            }
        });
    }

    public static native void nativeGetChannelId(String channelId, int length);

    /**
     * Encrypts data with the session's AES_128_CBC cipher and sends the result to
     * nativeGetAES128Encrypt.
     */
    public static void JgetAES128Encrypt(final String data) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                Cipher cipherData = N2ZalvovanSCommon.getInstance().getSession().getCipherData(CipherType.AES_128_CBC);
                // With no session or no cipher, nothing is sent; only a null encrypt output
                // produces the empty reply.
                if (null == cipherData) {
                    return;
                }

                final String resultData = cipherData.encrypt(data);
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is reported as "" with length 0, so native can tell
                        // failure from a missing callback.
                        if (null == resultData) {
                            nativeGetAES128Encrypt("", 0);
                            return;
                        }

                        nativeGetAES128Encrypt(resultData, resultData.length());
                    }
                });
            }
        });
    }

    public static native void nativeGetAES128Encrypt(String encryptData, int encryptDataLength);

    /**
     * The decrypt counterpart of JgetAES128Encrypt, using the same AES_128_CBC cipher from the
     * session.
     */
    public static void JgetAES128Decrypt(final String data) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                Cipher cipherData = N2ZalvovanSCommon.getInstance().getSession().getCipherData(CipherType.AES_128_CBC);
                if (null == cipherData) {
                    return;
                }

                // The same early-return rules as encrypt apply: no session or cipher gives no
                // callback, and a null result is sent as "" with 0.
                final String resultData = cipherData.decrypt(data);
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == resultData) {
                            nativeGetAES128Decrypt("", 0);
                            return;
                        }
                        nativeGetAES128Decrypt(resultData, resultData.length());
                    }
                });
            }
        });
    }

    public static native void nativeGetAES128Decrypt(String decryptData, int decryptDataLength);

    /**
     * Maps a CipherType to the native int code by comparing getValue() results, so equal values
     * match even across distinct instances. For example, AES_128_CBC gives 1 and anything
     * unmatched gives -1.
     */
    public static int convertCipherTypeToInt(CipherType cipherType) {
        int type = CipherTypeNone;

        if (CipherType.RC4_40.getValue().equals(cipherType.getValue())) {
            type = CipherTypeRC4_40;
        } else if (CipherType.AES_128_CBC.getValue().equals(cipherType.getValue())) {
            type = CipherTypeAES_128_CBC;
        }
        // CipherTypeNone (-1) is returned when neither known type matches.
        return type;
    }

    /**
     * The inverse of convertCipherTypeToInt: 0 gives RC4_40, 1 gives AES_128_CBC, and any other
     * int, including -1, gives null.
     */
    public static CipherType convertIntToCipherType(int cipherTypeInt) {
        CipherType cipherType = null;

        if (CipherTypeRC4_40 == cipherTypeInt) {
            cipherType = CipherType.RC4_40;
        } else if (CipherTypeAES_128_CBC == cipherTypeInt) {
            cipherType = CipherType.AES_128_CBC;
        }
        return cipherType;
    }

    /**
     * Sends the cipher type, key and initial vector for the requested cipher code to native.
     */
    public static void JgetCipherInfo(final int cipherType) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                // An unknown code such as 5 converts to null, and the method returns without
                // calling native.
                CipherType type = convertIntToCipherType(cipherType);
                if (null == type) {
                    return;
                }

                // The session may have no cipher of that type; then nothing is reported.
                Cipher cipherData = N2ZalvovanSCommon.getInstance().getSession().getCipherData(type);
                if (null == cipherData) {
                    return;
                }

                // This local shadows the parameter inside the Runnable and holds the code derived
                // from the cipher's own type, not the requested one.
                final int cipherType = convertCipherTypeToInt(cipherData.getCipherType());
                final String secretKey = cipherData.getSecretKey();
                final String aesInitialVector = cipherData.getAESInitialVector();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {

                        // Each string goes with its char count, in the order type, key, key
                        // length, vector, vector length.
                        nativeGetCipherInfo(cipherType, secretKey, secretKey.length(), aesInitialVector, aesInitialVector.length());
                    }
                });
            }
        });
    }

    /**
     * Receives the cipher code and two strings, each followed by its length.
     */
    public static native void nativeGetCipherInfo(int cipherType, String secretKey,
                                                  int secretKeyLength, String aesInitialVector,
                                                  int aesInitialVectorLength);

    /**
     * Reads the session's country code and sends it, or "" with length 0 if it is null.
     */
    public static void JgetCountryCode() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                final String countryCode = N2ZalvovanSCommon.getInstance().getSession().getCountryCode();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == countryCode) {
                            nativeGetCountryCode("", 0);
                            return;
                        }

                        nativeGetCountryCode(countryCode, countryCode.length());
                    }
                });
            }
        });
    }

    public static native void nativeGetCountryCode(String countryCode, int countryCodeLength);

    /**
     * Like JgetCountryCode, but reads getJoinedCountryCode.
     */
    public static void JgetJoinedCountryCode() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                // No session means no callback; a null value is sent as "" with 0.
                final String countryCode = N2ZalvovanSCommon.getInstance().getSession().getJoinedCountryCode();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == countryCode) {
                            nativeGetJoinedCountryCode("", 0);
                            return;
                        }

                        nativeGetJoinedCountryCode(countryCode, countryCode.length());
                    }
                });
            }
        });
    }

    public static native void nativeGetJoinedCountryCode(String counrytCode, int joinedCountryCode);

    /**
     * Reads the IP address string from the session and passes it to native, with "" and 0 for
     * null.
     */
    public static void JgetIPAddress() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                final String ipAddress = N2ZalvovanSCommon.getInstance().getSession().getIPAddress();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == ipAddress) {
                            nativeGetIPAddress("", 0);
                            return;
                        }

                        nativeGetIPAddress(ipAddress, ipAddress.length());
                    }
                });
            }
        });
    }

    public static native void nativeGetIPAddress(String ipAddress, int ipAddressLength);

    /**
     * Calls resetSession and then notifies native. The notice carries no result, and no session
     * means no call.
     */
    public static void JresetSession() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                // The reset runs before the rendering-path notice is posted, so native is told
                // only after resetSession has returned.
                N2ZalvovanSCommon.getInstance().getSession().resetSession();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                            nativeResetSession();
                    }
                });
            }
        });
    }

    public static native void nativeResetSession();

    /**
     * Reads the session region and sends it, or "" with length 0 when it is null.
     */
    public static void JgetRegion() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                final String region = N2ZalvovanSCommon.getInstance().getSession().getRegion();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == region) {
                            nativeGetRegion("", 0);
                            return;
                        }

                        nativeGetRegion(region, region.length());
                    }
                });
            }
        });
    }

    public static native void nativeGetRegion(String region, int regionLength);

    /**
     * OTP issue handler. It wraps the OTP and its history in N2IssueOTP and sends the JSON to
     * nativeIssueOTP.
     */
    public static Session.IssueOTPListener mIssueOTPListener = new Session.IssueOTPListener() {
        @Override
        public void onIssue(Result result, String OTP, List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList) {
            final Result sResult = result;
            final String sOTP = OTP;
            final List<Session.OTPAuthenticationHistory> sOTPAuthenticationHistoryList = OTPAuthenticationHistoryList;

            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2IssueOTP n2IssueOTP = new N2IssueOTP();
                    n2IssueOTP.result = sResult;
                    n2IssueOTP.OTP = sOTP;
                    n2IssueOTP.OTPAuthenticationHistoryList = sOTPAuthenticationHistoryList;

                    Gson gson = new Gson();
                    // Unlike most handlers here, it calls length() on the JSON directly without
                    // toString(); the value is the same.
                    String resultData = gson.toJson(n2IssueOTP);
                    nativeIssueOTP(sResult.isSuccess(), resultData, resultData.length());
                }
            });
        }
    };

    public static native void nativeIssueOTP(boolean isSuccess, String resultData, int resultDataLength);

    /**
     * Requests a new OTP. The result arrives via mIssueOTPListener, and no session means nothing
     * happens.
     */
    public static void JissueOTP() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                N2ZalvovanSCommon.getInstance().getSession().issueOTP(mIssueOTPListener);
            }
        });
    }

    /**
     * OTP info handler. It packs the info and the input restriction into N2RequestOTPInfo JSON for
     * native.
     */
    public static Session.RequestOTPInfoListener mRequestOTPInfoListener = new Session.RequestOTPInfoListener() {
        @Override
        public void onReceived(Result result, Session.OTPInfo OTPInfo, Session.RestrictOTPInput restrictOTPInput) {
            final Result sResult = result;
            final Session.OTPInfo sOTPInfo = OTPInfo;
            final Session.RestrictOTPInput sRestrictOTPInput = restrictOTPInput;

            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2RequestOTPInfo n2RequestOTPInfo = new N2RequestOTPInfo();
                    n2RequestOTPInfo.result = sResult;
                    n2RequestOTPInfo.OTPInfo = sOTPInfo;
                    n2RequestOTPInfo.restrictOTPInput = sRestrictOTPInput;

                    Gson gson = new Gson();
                    String resultData = gson.toJson(n2RequestOTPInfo);
                    // Sends the success flag, JSON text and its char count, like the other
                    // asynchronous handlers.
                    nativeRequestOTPInfo(sResult.isSuccess(), resultData.toString(), resultData.toString().length());
                }
            });
        }
    };

    public static native void nativeRequestOTPInfo(boolean isSuccess, String resultData, int encrytedDataLength);

    /**
     * Passes the given OTP string to requestOTPInfo unchanged. The reply comes through
     * mRequestOTPInfoListener, and no session means no reply.
     */
    public static void JrequestOTPInfo(final String encryptedOTP ) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }
                N2ZalvovanSCommon.getInstance().getSession().requestOTPInfo(encryptedOTP, mRequestOTPInfoListener);
            }
        });
    }

    /**
     * Copy result handler. It wraps the result and restriction in N2CopyPlayerIDWithOTP JSON for
     * native.
     */
    public static Session.CopyPlayerIDWithOTPListener mCopyPlayerIDWithOTPListener = new Session.CopyPlayerIDWithOTPListener() {
        @Override
        public void onCopy(Result result, Session.RestrictOTPInput restrictOTPInput) {
            final Result sResult = result;
            final Session.RestrictOTPInput sRestrictOTPInput = restrictOTPInput;

            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2CopyPlayerIDWithOTP n2CopyPlayerIDWithOTP = new N2CopyPlayerIDWithOTP();
                    n2CopyPlayerIDWithOTP.result = sResult;
                    n2CopyPlayerIDWithOTP.restrictOTPInput = sRestrictOTPInput;

                    Gson gson = new Gson();
                    String resultData = gson.toJson(n2CopyPlayerIDWithOTP);
                    nativeCopyPlayerIDWithOTP(sResult.isSuccess(), resultData.toString(), resultData.toString().length());
                }
            });
        }
    };

    /**
     * Passes the OTP string to copyPlayerIDWithOTP; the reply arrives through
     * mCopyPlayerIDWithOTPListener.
     */
    public static void JcopyPlayerIDWithOTP(final String encryptedOTP) {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (false == N2ZalvovanSCommon.getInstance().checkSession()) {
                    return;
                }

                N2ZalvovanSCommon.getInstance().getSession().copyPlayerIDWithOTP(encryptedOTP, mCopyPlayerIDWithOTPListener);
            }
        });
    }

    /**
     * Receives the copy outcome as success flag, JSON text and its char count.
     */
    public static native void nativeCopyPlayerIDWithOTP(boolean isSuccess, String resultData, int n2CopyPlayerIDWithOTP);

    /**
     * Sets the connect guard from outside. Passing true makes JconnectToChannel ignore requests
     * until a connect result clears it.
     */
    public static void setLoginCalled(final boolean flag){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The write is posted through runOnUiThread, the same path the JconnectToChannel
                // check uses.
                mIsLoginCalled = flag;
            }
        });
    }
}

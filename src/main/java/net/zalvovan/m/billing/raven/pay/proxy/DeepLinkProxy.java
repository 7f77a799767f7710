/*
 * Activity that receives nmiap-scheme deep links, picks a segment by the URI host and runs it. It
 * reports the result by opening a new view intent whose URI uses the nm<gameCode> scheme and is
 * built from the link's callbackUri. A "purchase" link runs on the main thread with this activity
 * as context, and the activity stays open until the reply is sent. Every other host finishes the
 * activity at once and runs in an AsyncTask with the application context. mActivity records
 * whether sendDeepLink must still finish the activity.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Map;

import net.zalvovan.m.billing.raven.ext.NativeProxy;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.pay.deeplink.factory.SegmentFactory;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseStartData;

/**
 * nmiap 스킴의 딥링크를 받아 해당 세그먼트를 실행하고 결과를 callbackUri로 돌려주는 프락시 액티비티
 */
public class DeepLinkProxy extends Activity {

    private static final String TAG = "DeepLinkProxy";

    /**
     * Non-null only while the activity still has to be finished after the reply; cleared on the
     * background path, which has already called finish().
     */
    private Activity mActivity = null;

    public void onCreate(Bundle bundle) {
        IAP.logIAP(TAG, "DeepLinkProxy onCreate");
        super.onCreate(bundle);

        mActivity = this;

        final Intent intent = getIntent();
        // An invalid link is still answered, using whatever gameCode and callbackUri its query
        // carries.
        if (!checkIntentData(intent)) {
            sendDeepLink(intent.getData(), new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));
        } else {
            // Purchase segments get this activity as their context, so the activity must stay
            // alive until the segment answers.
            if (intent.getData().getHost().equalsIgnoreCase("purchase")) {
                segmentProcess(intent.getData());
            } else {
                // purchase 이외에는 액티비티를 먼저 종료하고 백그라운드 쓰레드에서 처리
                finish();
                // Cleared so the finally block in sendDeepLink does not finish the activity a
                // second time.
                mActivity = null;

                // The task's return value is unused; segment callbacks on this path may arrive on
                // a different thread.
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... voids) {
                        segmentProcess(intent.getData());
                        return null;
                    }
                }.execute();
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        IAP.logIAP(TAG, "DeepLinkProxy onDestroy");
    }

    private boolean checkIntentData(Intent intent) {
        IAP.logIAP(TAG, "receive uri : " + intent.getData().toString());
        if (intent == null || Utility.isEmpty(intent.getScheme())) {
            return false;
        } else if (!intent.getScheme().toLowerCase().contains("nmiap")) {
            return false;
        } else if (intent.getData() == null || Utility.isEmpty(intent.getData().getHost())) {
            return false;
        }
        return true;
    }

    /**
     * deeplink 호출 처리
     */
    private void segmentProcess(Uri deepLinkUri) {
        // An unknown host yields null and falls through to the PARAMETER_INVALIDATE reply below.
        ISegment segment = SegmentFactory.newInstance(deepLinkUri.getHost());
        if (segment != null) {
            // Captured by the callbacks so the reply reuses the request's own gameCode and
            // callbackUri.
            final Map<String, String> params = segment.getQueryParameters(deepLinkUri);
            if (params != null) {
                Object object = segment.convertQueryToObject(params);
                if (object != null) {
                    if (deepLinkUri.getHost().equalsIgnoreCase("purchase")) {
                        segment.execute(this, object, params, new OnSegmentCallback() {
                            @Override
                            public void onSegment(IAPResult result, Map<String, String> resultParam) {
                                sendDeepLink(params, result, resultParam);
                            }
                        });
                    } else {
                        segment.execute(getApplicationContext(), object, params, new OnSegmentCallback() {
                            @Override
                            public void onSegment(IAPResult result, Map<String, String> resultParam) {
                                sendDeepLink(params, result, resultParam);
                            }
                        });
                    }
                    // Returns so a segment that was started does not also get the
                    // invalid-parameter reply; the segment's callback sends the answer.
                    return;
                }
            }
        }
        sendDeepLink(deepLinkUri, new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));
    }


    private void sendDeepLink(Uri deepLinkUri, IAPResult resultCode) {
        // Replies to a link no segment could handle, using plain BaseSegment parsing and no extra
        // parameters.
        sendDeepLink(new BaseSegment().getQueryParameters(deepLinkUri), resultCode, null);
    }

    private void sendDeepLink(Map<String, String> queryParams, IAPResult resultCode, Map<String, String> extraParams) {
        try {
            // A GAME_CALLBACK result hands the transactionData from extraParams to the game's
            // start-purchase handler before the callback URI is built.
            if (resultCode.getResponse() == IAPResult.IAPResponse.GAME_CALLBACK.getResponse()) {
                // Android 네이티브 빌드와 Unity 빌드 분기
                if(Utility.isAndroidNative()){
                    IAP.logIAP(TAG, "Android Native PUP");
                    IAP.onStartPurchase(new PurchaseStartData(extraParams.get("transactionData")));
                } else {
                    IAP.logIAP(TAG, "Unity PUP");
                    NativeProxy.onStartPurchaseDelegate(new PurchaseStartData(extraParams.get("transactionData")));
                }
            }
            // The caller's callbackUri hears every result, the handed-over purchase included.
            {
                String gameCode = queryParams.get("gameCode");
                String callbackUri = queryParams.get("callbackUri");

                // Both values are needed to address the reply; without them the result is only
                // logged.
                if (!Utility.isEmpty(gameCode) && !Utility.isEmpty(callbackUri)) {
                    Uri.Builder redirectUri = new Uri.Builder();
                    redirectUri.scheme("nm" + gameCode);
                    redirectUri = setCallbackUri(redirectUri, callbackUri);

                    // basic
                    redirectUri.appendQueryParameter("resultCode", Integer.toString(resultCode.getResponse()));
                    redirectUri.appendQueryParameter("resultMsg", resultCode.getMessage());

                    // Segment values are appended after resultCode and resultMsg; a key with one
                    // of those names is added as a second parameter, not a replacement.
                    if (extraParams != null && extraParams.size() > 0) {
                        for (String key : extraParams.keySet()) {
                            redirectUri.appendQueryParameter(key, extraParams.get(key));
                        }
                    }

                    Uri callbackUriSet = redirectUri.build();
                    IAP.logIAP(TAG, "sendDeepLink : " + callbackUriSet.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(callbackUriSet);
                    startActivity(intent);
                } else {
                    IAP.logIAP(TAG, "sendDeepLink fail : invalid params");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the purchase-path activity always closes once a
            // reply has been attempted.
            if (mActivity != null) {
                IAP.logIAP(TAG, "finish DeepLinkProxy Activity : " + mActivity.isFinishing());
                mActivity.finish();
            }
        }
    }


    /**
     * Back is ignored so the proxy cannot be dismissed before the segment replies.
     */
    public void onBackPressed() {
    }

    /**
     * callbackUri를 첫 '/' 기준으로 authority와 path로 나누어 설정<br>
     * '/'가 없으면 전체를 authority로 사용한다.<br>
     */
    private Uri.Builder setCallbackUri(Uri.Builder callbackBuilder, String callbackUri) {
        // Splits at the first '/'. "store/result/ok" gives authority "store" and path "result/ok".
        // "/x" sets only path "x", and "store/" sets only authority "store", because empty parts
        // are skipped.
        if (callbackUri.contains("/")) {
            String authority = callbackUri.substring(0, callbackUri.indexOf('/'));
            String path = callbackUri.substring(callbackUri.indexOf('/') + 1, callbackUri.length());
            if (!Utility.isEmpty(authority)) callbackBuilder.authority(authority);
            if (!Utility.isEmpty(path)) callbackBuilder.path(path);
        } else {
            callbackBuilder.authority(callbackUri);
        }
        return callbackBuilder;
    }
}

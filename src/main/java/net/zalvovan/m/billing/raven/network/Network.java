package net.zalvovan.m.billing.raven.network;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.billing.raven.network.callback.OnRegistCallback;
import net.zalvovan.m.billing.raven.network.callback.OnSkuListCallback;
import net.zalvovan.m.billing.raven.network.callback.OnVerifyCallback;
import net.zalvovan.m.billing.raven.network.request.NmsLogRequest;
import net.zalvovan.m.billing.raven.network.request.RegistRequest;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.TransactionData;

import org.json.JSONObject;

/**
 * The SDK's requests to the pay proxy, the SKU server and the log collector. Answers of verify and
 * SKU list requests come back on the main thread; regist answers on the thread that sent it.
 */
public class Network {
    private static final String TAG = "Network";

    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    public void sendNmsLog(String url, String body) {
        NmsLogRequest request = new NmsLogRequest(url);
        request.setParameters(body);
        request.send(executor);
    }

    public void sendRegist(String url, TransactionData data, OnRegistCallback callback) {
        RegistRequest request = new RegistRequest(url, callback);
        request.setParameters(data);
        request.send(executor);
    }

    /** Posts the purchases (a JSON array) with the transaction's store, game and user. */
    public void sendVerify(String url, String applicationId, TransactionData data, String purchases, final OnVerifyCallback callback) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("storeType", data.getStoreType());
        form.put("gameCode", data.getGameCode());
        form.put("userType", data.getPlatformCode());
        form.put("userKey", data.getPlatformId());
        form.put("worldId", data.getWorldId());
        form.put("modeFlag", data.getModeFlag());
        form.put("applicationId", applicationId);
        form.put("purchases", purchases);
        IAP.logIAP(TAG, "verify : " + form);

        new NetworkThread(new NetworkEnvironment(url, "POST"), executor, new NetworkCallback() {
            @Override
            public void onReceive(int statusCode, final String data) {
                final int resCode = statusCode == 0 ? readResCode(data) : statusCode;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVerify(resCode, data);
                    }
                });
            }
        }).start(form);
    }

    /** Posts the SKU query's fields (SkuData's JSON) as a form. */
    public void sendSkuList(String url, String skuData, final OnSkuListCallback callback) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        JSONObject json = new JSONObject(skuData);
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            form.put(key, json.optString(key));
        }

        new NetworkThread(new NetworkEnvironment(url, "POST"), executor, new NetworkCallback() {
            @Override
            public void onReceive(final int statusCode, final String data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSkuList(statusCode, data);
                    }
                });
            }
        }).start(form);
    }

    /** The answer's resCode; -999 when it is not a JSON object with one. */
    private static int readResCode(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (json.has("resCode"))
                return json.optInt("resCode");
        } catch (Exception e) {
            IAP.logIAP(TAG, "unreadable answer : " + data);
        }
        return -999;
    }
}

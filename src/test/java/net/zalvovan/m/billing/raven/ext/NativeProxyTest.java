package net.zalvovan.m.billing.raven.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.StandInPlayStore;

import net.zalvovan.m.billing.raven.BillingRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NativeCalls;

/** Unity's scripts calling NativeProxy; the answers go back through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class NativeProxyTest {
    private BillingRun run;

    @Before
    public void setUp() throws Exception {
        run = new BillingRun();
        NativeCalls.clear();
    }

    @After
    public void tearDown() {
        // Unity's calls mark the SDK as driven from Unity; the other tests drive it natively.
        NativeProxy.theInstance = null;
        run.stop();
    }

    /** The JSON of the last message sent to the Unity object and method. */
    private static JSONObject lastMessageTo(String objectName, String method) throws Exception {
        NativeCalls.Call call = NativeCalls.last("UnitySendMessage");
        assertTrue(call.args.startsWith(objectName + "," + method + ","));
        return new JSONObject(call.args.substring(objectName.length() + method.length() + 2));
    }

    @Test
    public void unityCreatesTheStoreAndBuys() throws Exception {
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        StandInPlayStore.setPays(true);

        NativeProxy.createIAP("GooglePlay", true, "AndroidRaven", "OnCreateIAP");
        assertEquals(0, lastMessageTo("AndroidRaven", "OnCreateIAP").getInt("code"));

        String reserve = "{\"resCode\":0,\"transactionId\":\"501\",\"applicationId\":\"com.alberex.momatr\",\"productId\":\"momatr.gem.100\"}";
        String data = new JSONObject().put("platformId", "U1").put("platformCode", "zalvovan").put("serverResponse", reserve).toString();
        NativeProxy.purchase(unity, data, "AndroidRaven", "OnPurchase");
        BillingRun.await(() -> NativeCalls.last("UnitySendMessage").args.startsWith("AndroidRaven,OnPurchase,"));
        JSONObject answer = lastMessageTo("AndroidRaven", "OnPurchase");
        assertEquals(0, answer.getInt("code"));
        assertEquals(501, new JSONObject(answer.getString("purchase")).getLong("transactionId"));
    }
}

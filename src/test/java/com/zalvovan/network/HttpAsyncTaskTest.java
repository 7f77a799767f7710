package com.zalvovan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zalvovan.Configuration;
import com.zalvovan.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        server.handle("/echo", (exchange, request) -> LocalServer.respond(exchange, 200, "text/plain",
                request.method + " " + request.query + " " + request.body + " " + request.header("Cookie")));
        server.handle("/slow", (exchange, request) -> {
            Thread.sleep(2500);
            try {
                LocalServer.respond(exchange, 200, "text/plain", "late");
            } catch (java.io.IOException gone) {
                // the client has given up
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
        Configuration.setHttpTimeOutSec(10);
    }

    /** { Result, body, thread } */
    private Object[] run(HttpAsyncTask task, Map<String, String> params) throws InterruptedException {
        final Object[] out = new Object[3];
        final CountDownLatch done = new CountDownLatch(1);
        task.execute(params, (result, body) -> {
            out[0] = result;
            out[1] = body;
            out[2] = Thread.currentThread();
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return out;
    }

    @Test
    public void getSendsTheFieldsInTheQueryAndPostInTheBodyAndBothAnswerOffTheUiThread() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("cn", "a b");
        HttpAsyncTask get = new HttpAsyncTask(server.url() + "/echo", "GET");
        get.addHeader("Cookie", "PublicToken=p; ");

        Object[] got = run(get, params);
        Object[] posted = run(new HttpAsyncTask(server.url() + "/echo", "POST"), params);

        assertTrue(((Result) got[0]).isSuccess());
        assertEquals("GET cn=a+b  PublicToken=p;", got[1]);
        assertEquals("POST null cn=a+b null", posted[1]);
        assertNotSame(Looper.getMainLooper().getThread(), got[2]);
    }

    @Test
    public void aServerErrorATimeOutAndABadUrlFailWithTheirCodes() throws Exception {
        Configuration.setHttpTimeOutSec(1);

        Object[] missing = run(new HttpAsyncTask(server.url() + "/none", "GET"), null);
        Object[] slow = run(new HttpAsyncTask(server.url() + "/slow", "GET"), null);
        Object[] bad = run(new HttpAsyncTask("no url", "GET"), null);

        assertEquals(65538, ((Result) missing[0]).getCode());
        assertEquals(65538, ((Result) slow[0]).getCode());
        assertTrue(((Result) slow[0]).getMessage().contains("Timeout"));
        assertEquals(196610, ((Result) bad[0]).getCode());
    }
}

package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.SessionTesting.createSession;
import static com.zalvovan.SessionTesting.signInNewPlayer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alberex.momatr.R;
import com.zalvovan.Session;
import com.zalvovan.SessionTesting;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSUiView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CafeTest {
    private LocalServer server;
    private Activity activity;
    private Dialog dialog;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0);
        activity = createSession(server);
        signInNewPlayer();
        ShopTesting.startBridges(activity);
        N2ZalvovanSUiView.JdisplayCafeView("");
        ShopTesting.awaitNative("nativeUiViewCafe", "0");
        dialog = ShadowDialog.getLatestDialog();
        page = dialog.findViewById(R.id.nm_cafe_view_webview);
    }

    @After
    public void tearDown() {
        Cafe.getInstance().onDestroy();
        SessionTesting.idle();
        SessionTesting.stop(server);
    }

    @Test
    public void theGamesCafeOpensAtItsGatewayAndUploadsTheImageThePagePicks() throws Exception {
        assertEquals(server.url() + "/cafe/gateway/login", shadowOf(page).getLastLoadedUrl());

        FileUploader uploader = (FileUploader) shadowOf(page).getJavascriptInterface("ZalvovanS");
        uploader.openImageUploader(server.url() + "/cafe/upload", "onUploaded");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(50414, picker.requestCode);

        File image = new File(activity.getCacheDir(), "selfie.png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Session.getInstance().onActivityResult(50414, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:onUploaded("));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:onUploaded(200,"));
        assertTrue(server.received("/cafe/upload").get(0).body.contains("filename=\"selfie.png\""));

        dialog.findViewById(R.id.nm_cafe_view_close).performClick();
        ShopTesting.awaitNative("nativeUiViewCafe", "1");
    }

    @Test
    public void cancellingThePagesFilePickerAnswersItWithNoFiles() {
        List<Uri[]> chosen = new ArrayList<>();
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, chosen::add, null);
        assertEquals(50414, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        Session.getInstance().onActivityResult(50414, Activity.RESULT_CANCELED, new Intent());
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }

    @Test
    public void retryingAfterALoadErrorShowsThePageAgain() {
        WebViewClient client = shadowOf(page).getWebViewClient();
        String url = shadowOf(page).getLastLoadedUrl();
        client.onPageStarted(page, url, null);
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "refused", url);
        client.onPageFinished(page, url);
        View error = dialog.findViewById(R.id.nm_cafe_view_error_layout);
        assertEquals(View.VISIBLE, error.getVisibility());

        error.performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        client.onPageStarted(page, url, null);
        client.onPageFinished(page, url);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }
}

package com.zalvovan.uiview;

import static com.zalvovan.uiview.ScreenTesting.awaitDialog;
import static com.zalvovan.uiview.ScreenTesting.click;
import static com.zalvovan.uiview.ScreenTesting.loadedUrl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CustomerSupportTest extends SignedInScreen {
    /** FAQ opens the consult page on its section; an attachment is picked with request code 40828. */
    @Test
    public void faqOpensTheConsultPageAndTakesAnAttachment() {
        ScreenTesting.Events events = new ScreenTesting.Events();
        UIView.show(CustomerSupport.FAQ, events);
        CustomerSupportDialog dialog = awaitDialog(CustomerSupportDialog.class);
        String url = loadedUrl(dialog.webView);
        assertTrue(url, url.startsWith(server.url() + "/cs/consult?urlparam=faq&gameCode=momatr&"));
        assertTrue(url, url.contains("&pinId=" + SessionImpl.getInstance().getPlayerID() + "&"));
        assertEquals("opened", events.all());

        AtomicReference<Uri[]> picked = new AtomicReference<>();
        ValueCallback<Uri[]> callback = picked::set;
        assertTrue(shadowOf(dialog.webView).getWebChromeClient().onShowFileChooser(dialog.webView, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(40828, chooser.requestCode);
        Uri image = Uri.parse("content://media/external/images/1");
        SessionImpl.getInstance().onActivityResult(40828, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, picked.get());

        click(dialog, "nm_webview_close");
        assertEquals("opened,closed", events.all());
    }
}

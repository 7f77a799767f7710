package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.uiview.ScreenTesting.awaitDialog;
import static com.zalvovan.uiview.ScreenTesting.click;
import static com.zalvovan.uiview.ScreenTesting.loadedUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.notice.NoticeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest extends SignedInScreen {
    @After
    public void tearDown() {
        Notice.setViewConfiguration(null);
    }

    @Test
    public void inGameNoticeShowsTheGamesListAndReportsItsClose() {
        ScreenTesting.Events events = new ScreenTesting.Events();
        UIView.show(Notice.INGAME, events);

        NoticeDialog dialog = awaitDialog(NoticeDialog.class);
        assertEquals(server.url() + "/notice/momatr/list", loadedUrl(dialog.webView));
        assertEquals("opened", events.last());

        click(dialog, "nm_notice_close");
        assertEquals("opened,closed", events.all());
    }

    /** The intro notice waits out the skip count, then shows while the server has notices. */
    @Test
    public void introNoticeIsSkippedUntilTheSkipCountIsPassed() {
        // one sign-in: count 1 of the GMC2 limit 3
        ScreenTesting.Events skipped = new ScreenTesting.Events();
        UIView.show(Notice.INTRO, skipped);
        assertEquals("closed", skipped.all());
        assertSame(null, ShadowDialog.getLatestDialog());

        // a copied player goes past the limit at once
        SessionImpl.getInstance().updateSession(SessionImpl.UPDATE_COPIED_PLAYER);
        ScreenTesting.Events shown = new ScreenTesting.Events();
        UIView.show(Notice.INTRO, shown);
        NoticeDialog dialog = awaitDialog(NoticeDialog.class);
        assertEquals("opened", shown.all());
        assertEquals("market=GooglePlay", server.received("/webview/notice/momatr/count").get(0).query);

        dialog.close();
        assertEquals("opened,closed", shown.all());
    }

    /** "Not today" in the list page is kept under the noticeUrl the intro notice reads. */
    @Test
    public void notShowTodayHidesTheIntroNoticeForTheDay() {
        SessionImpl.getInstance().updateSession(SessionImpl.UPDATE_COPIED_PLAYER);
        Notice.setViewConfiguration(new NoticeViewConfiguration.Builder().setUseNotShowToday(true).build());
        ScreenTesting.Events first = new ScreenTesting.Events();
        UIView.show(Notice.INTRO, first);
        NoticeDialog dialog = awaitDialog(NoticeDialog.class);

        click(dialog, "nm_notice_checkbox");
        assertEquals("opened,closed", first.all());

        ScreenTesting.Events again = new ScreenTesting.Events();
        UIView.show(Notice.INTRO, again);
        await(() -> again.last() != null);
        assertEquals("closed", again.all());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** nm<gameCode>://notice/show opens the notice; its close starts the caller's callback link. */
    @Test
    public void deepLinkShowsTheNoticeAndCallsBackOnClose() {
        Application app = RuntimeEnvironment.getApplication();
        SessionImpl.getInstance().onDeepLink(Uri.parse("nmmomatr://notice/show?location=" + Notice.INGAME + "&callback=promotion"));
        NoticeDialog dialog = awaitDialog(NoticeDialog.class);

        SessionImpl.getInstance().onDeepLink(Uri.parse("nmmomatr://notice/close"));
        Intent callback = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("nmmomatr://promotion/callback"), callback.getData());
        assertFalse(dialog.isShowing());
    }
}

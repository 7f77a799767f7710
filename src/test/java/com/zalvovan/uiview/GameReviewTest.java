package com.zalvovan.uiview;

import static com.zalvovan.uiview.ScreenTesting.awaitDialog;
import static com.zalvovan.uiview.ScreenTesting.click;
import static com.zalvovan.uiview.ScreenTesting.loadedUrl;
import static com.zalvovan.uiview.ScreenTesting.navigate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.gamereview.AskReviewDialog;
import com.zalvovan.uiview.gamereview.ErrorReviewDialog;
import com.zalvovan.uiview.gamereview.ReviewDialog;
import com.zalvovan.uiview.gamereview.RewardReviewDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameReviewTest extends SignedInScreen {
    private static final String MARKET_URL = "market://details?id=com.alberex.momatr";

    private final ScreenTesting.Events events = new ScreenTesting.Events();

    @Before
    public void setUp() throws Exception {
        // the device has a store app that opens the game's page
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "StoreActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL)), store);

        UIView.show(GameReview.GAME_REVIEW, events);
    }

    /** The store button goes to the market; coming back from it rewards the player once. */
    @Test
    public void reviewInTheStoreRewardsOnce() {
        AskReviewDialog ask = awaitDialog(AskReviewDialog.class);
        assertEquals("opened", events.all());

        click(ask, "nm_gamereview_market");
        ShadowActivity.IntentForResult market = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(40407, market.requestCode);
        assertEquals(Uri.parse(MARKET_URL), market.intent.getData());

        SessionImpl.getInstance().onActivityResult(40407, Activity.RESULT_CANCELED, null);
        RewardReviewDialog reward = awaitDialog(RewardReviewDialog.class);
        assertEquals("opened,rewarded", events.all());
        click(reward, "nm_gamereview_confirm");
        assertEquals("opened,rewarded,closed", events.all());

        ScreenTesting.Events again = new ScreenTesting.Events();
        UIView.show(GameReview.GAME_REVIEW, again);
        again.awaitLast("failed");
    }

    /** A review sent from the opinion page counts as a review too. */
    @Test
    public void opinionSentOnThePageRewards() {
        AskReviewDialog ask = awaitDialog(AskReviewDialog.class);
        click(ask, "nm_gamereview_opinion");
        ReviewDialog opinion = awaitDialog(ReviewDialog.class);
        assertEquals(server.url() + "/review/reply/momatr/99", loadedUrl(opinion.webView));

        assertTrue(navigate(opinion.webView, "http://sendReviewOk"));
        RewardReviewDialog reward = awaitDialog(RewardReviewDialog.class);
        assertEquals("opened,rewarded", events.all());
        click(reward, "nm_gamereview_confirm");
        assertEquals("opened,rewarded,closed", events.all());
    }

    /** Another answer from the market shows the error prompt, then reports closed. */
    @Test
    public void unexpectedMarketResultShowsTheError() {
        AskReviewDialog ask = awaitDialog(AskReviewDialog.class);
        click(ask, "nm_gamereview_market");

        SessionImpl.getInstance().onActivityResult(40407, Activity.RESULT_OK, null);
        ErrorReviewDialog error = awaitDialog(ErrorReviewDialog.class);
        click(error, "nm_gamereview_error_confirm");
        assertEquals("opened,closed", events.all());
    }
}

package com.zalvovan.uiview;

import static com.zalvovan.SessionTesting.await;
import static com.zalvovan.uiview.ScreenTesting.awaitDialog;
import static com.zalvovan.uiview.ScreenTesting.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;

import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.exit.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExitTest extends SignedInScreen {
    /** Sign-in fetches the exit view and caches its picture; the exit button reports closed. */
    @Test
    public void exitViewShowsTheCachedGameAndReportsTheExit() {
        File picture = new File(activity.getFilesDir(), "exit_game.png");
        await(picture::exists);
        String query = server.received("/marblepop").get(0).query;
        assertTrue(query, query.contains("userId=" + SessionImpl.getInstance().getPlayerID()) && query.endsWith("&platform=NMP"));

        ScreenTesting.Events events = new ScreenTesting.Events();
        UIView.show(Exit.EXIT, events);
        ExitDialog dialog = awaitDialog(ExitDialog.class);
        assertEquals(View.INVISIBLE, ScreenTesting.view(dialog, "marblepop_exitview_default_text").getVisibility());

        click(dialog, "marblepop_exitview_gamebutton");
        assertEquals(Uri.parse(server.url() + "/screens/page/othergame"), shadowOf(activity).getNextStartedActivity().getData());

        click(dialog, "marblepop_exitview_exitbutton");
        assertEquals("closed", events.all());
        assertFalse(dialog.isShowing());
    }
}

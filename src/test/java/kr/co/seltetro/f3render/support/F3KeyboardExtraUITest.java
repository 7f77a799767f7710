package kr.co.seltetro.f3render.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kr.co.seltetro.f3render.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class F3KeyboardExtraUITest {

    @Test
    public void createLayoutInflatesTheBarIntoTheContentViewOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        F3KeyboardExtraUI ui = new F3KeyboardExtraUI();

        LinearLayout bar = ui.createLayout(activity);

        assertNotNull(bar);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(bar.getParent() != null);
        assertNotNull(bar.findViewById(R.id.content_edit_text));
        assertNotNull(bar.findViewById(R.id.confirm_button));
        assertEquals("OK", ui.getInputBtn().getText().toString());
        assertSame(bar, ui.createLayout(activity));
        assertNotNull(content);
    }
}

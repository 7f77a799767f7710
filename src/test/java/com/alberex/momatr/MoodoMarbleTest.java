package com.alberex.momatr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MoodoMarbleTest {
    @Test
    public void starts() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.alberex.momatr", MoodoMarble.class.getName());
        ActivityController<MoodoMarble> c = Robolectric.buildActivity(MoodoMarble.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, c.get().findViewById(R.id.splashview).getVisibility());
    }
}

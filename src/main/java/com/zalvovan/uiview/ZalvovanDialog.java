package com.zalvovan.uiview;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;

/**
 * The base of the SDK's screen dialogs: the kit forwards the Activity's configuration changes and
 * resumes to it, and the dialog's window is fitted to the screen again each time.
 */
public class ZalvovanDialog extends Dialog {
    public ZalvovanDialog(Context context, int theme) {
        super(context, theme);
    }

    /** The Activity's configuration changed (subclasses lay out again, after this). */
    public void onConfigurationChanged() {
        fitWindow();
    }

    /** The Activity resumed. */
    public void onResume() {
        fitWindow();
    }

    private void fitWindow() {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}

/*
 * Shows an error dialog from a layout found by name, with one confirm button that closes it.
 * onCreate inflates the layout through Utils, switches its rounded container to software rendering
 * on API levels 11 through 17, and wires the button. Missing views are logged and skipped. The
 * activity supplies the application context for these lookups and is dropped on dismiss.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvovan.Log;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class ErrorReviewDialog extends ZalvovanDialog {
    private static final String TAG = ErrorReviewDialog.class.getName();

    private Activity activity;

    public ErrorReviewDialog(Activity activity) {
        super(activity, 0);

        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_gamereview_error"));
        initRoundLayout();

        initCloseButton();
    }

    private void initRoundLayout() {
        View layout_round = this.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_gamereview_error_round_layout"));
        if(layout_round == null) {
            Log.w(TAG, "nm_gamereview_error_round_layout is not found. nm_gamereview_error.xml is modified?");
        }
        else {
            if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                layout_round.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    private void initCloseButton() {
        Button button_confrim = (Button)this.findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_gamereview_error_confirm"));
        if(button_confrim == null) {
            Log.w(TAG, "nm_gamereview_error_confirm is not found. nm_gamereview_error.xml is modified?");
        } else {
            button_confrim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In Android's Dialog, cancel() runs any cancel listener and then calls
                    // dismiss() itself, so the overridden dismiss runs here and again on the next
                    // line.
                    ErrorReviewDialog.this.cancel();
                    ErrorReviewDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();
    }

    @Override
    public void dismiss() {
        // onCreate and its helpers read activity, so they depend on running before this reference
        // is cleared.
        activity = null;
        super.dismiss();
    }
}

package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

/**
 * The reward variant of the review prompt (layout nm_gamereview_view with its confirm button in
 * place of the ask buttons): it shows the reward title and text, and the confirm button closes
 * it.
 */
public class RewardReviewDialog extends ZalvovanDialog {
    private final Activity activity;
    private final GameReview.ReviewInformation reviewInfo;

    public RewardReviewDialog(Activity activity, GameReview.ReviewInformation reviewInfo) {
        super(activity, 0);
        this.activity = activity;
        this.reviewInfo = reviewInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_gamereview_view"));

        ImageView background = (ImageView) find("nm_gamereview_background");
        if (reviewInfo.bgImgBitmap != null) {
            background.setImageBitmap(reviewInfo.bgImgBitmap);
        }
        ((TextView) find("nm_gamereview_title")).setText(reviewInfo.rewardTitle.replace("\\n", "\n").trim());
        ((TextView) find("nm_gamereview_description")).setText(reviewInfo.rewardDesc.replace("\\n", "\n").trim());
        find("nm_gamereview_ask").setVisibility(View.GONE);

        Button confirm = (Button) find("nm_gamereview_confirm");
        confirm.setVisibility(View.VISIBLE);
        confirm.setText(reviewInfo.buttonClose);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private View find(String name) {
        return findViewById(Utils.getViewId(activity.getApplicationContext(), name));
    }
}

package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.zalvovan.uiview.GameReviewViewConfiguration;
import com.zalvovan.uiview.WebViewDialog;

/**
 * The opinion page (layouts nm_webview_view and nm_webview_dimmed_view). Once the review is
 * posted the page goes to http://sendReviewOk, which closes the dialog with getIsSendReview()
 * true.
 */
public class ReviewDialog extends WebViewDialog {
    private static final String SEND_REVIEW_OK = "sendreviewok";

    private boolean isSendReview = false;

    public ReviewDialog(Activity activity, int theme, String url, GameReviewViewConfiguration configuration, int systemUiVisibility) {
        super(activity, theme, url, "nm_webview", null);
        this.systemUiVisibility = systemUiVisibility;

        useTitleBar = configuration.isUseTitleBar();
        strokeColor = configuration.getStrokeColor();
        useDim = configuration.isUseDim();
        useControllerBar = configuration.isUseControllerBar();
        GameReviewViewConfiguration.ControllerBarConfiguration bar = configuration.getControllerBarConfiguration();
        controllerButtons = new boolean[]{bar.isUseBack(), bar.isUseForward(), bar.isUseRefresh(), bar.isUseBrowser(), bar.isUseShare()};
        useProgressBar = configuration.isUseProgressBar();
        immersiveMode = configuration.getUseImmersiveSticky().getValue();
    }

    public boolean getIsSendReview() {
        return isSendReview;
    }

    /** The opinion page has no "not today". */
    @Override
    protected void saveNotShowToday() {
    }

    @Override
    protected void startDeepLink(Uri uri) {
    }

    @Override
    protected boolean handleUrl(WebView view, String url) {
        if (url.toLowerCase().contains(SEND_REVIEW_OK)) {
            isSendReview = true;
            dismiss();
            return true;
        }
        return false;
    }
}

package com.zalvovan.uiview.common;

import android.app.Activity;
import android.net.Uri;

import com.zalvovan.UIView;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.uiview.WebViewDialog;

/**
 * Any page the game names (layouts nm_webview_view and nm_webview_dimmed_view).
 */
public class CommonWebViewDialog extends WebViewDialog {

    public CommonWebViewDialog(Activity activity, int theme, String url, CommonWebViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        super(activity, theme, url, "nm_webview", uiViewListener);

        useTitleBar = configuration.isUseTitleBar();
        strokeColor = configuration.getStrokeColor();
        useDim = configuration.isUseDim();
        useFloatingBackButton = configuration.isUseFloatingBackButton();
        useControllerBar = configuration.isUseControllerBar();
        CommonWebViewConfiguration.ControllerBarConfiguration bar = configuration.getControllerBarConfiguration();
        controllerButtons = new boolean[]{bar.isUseBack(), bar.isUseForward(), bar.isUseRefresh(), bar.isUseBrowser(), bar.isUseShare()};
        useProgressBar = configuration.isUseProgressBar();
        useNotShowToday = configuration.isUseNotShowToday();
        immersiveMode = configuration.getUseImmersiveSticky().getValue();
    }

    /** CommonWebView reads the choice under the URL it was asked to show. */
    @Override
    protected void saveNotShowToday() {
        CommonWebViewDataManager.saveTransaction(activity.getApplicationContext(), url);
    }

    @Override
    protected void startDeepLink(Uri uri) {
        CommonWebViewDeepLinkManager.startDeepLink(uri);
    }
}

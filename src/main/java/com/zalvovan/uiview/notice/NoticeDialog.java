package com.zalvovan.uiview.notice;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.NoticeViewConfiguration;
import com.zalvovan.uiview.WebViewDialog;
import com.zalvovan.util.DialogUtility;

/**
 * The notice page (layouts nm_notice_view and nm_notice_dimmed_view).
 */
public class NoticeDialog extends WebViewDialog {
    private static final String RUN_URL = "run://";

    private final String gameInfoUrl;

    public NoticeDialog(Activity activity, int theme, String url, String gameInfoUrl, NoticeViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        super(activity, theme, url, "nm_notice", uiViewListener);
        this.gameInfoUrl = gameInfoUrl;

        useTitleBar = configuration.isUseTitleBar();
        strokeColor = configuration.getStrokeColor();
        useDim = configuration.isUseDim();
        useFloatingBackButton = configuration.isUseFloatingBackButton();
        useControllerBar = configuration.isUseControllerBar();
        NoticeViewConfiguration.ControllerBarConfiguration bar = configuration.getControllerBarConfiguration();
        controllerButtons = new boolean[]{bar.isUseBack(), bar.isUseForward(), bar.isUseRefresh(), bar.isUseBrowser(), bar.isUseShare()};
        useProgressBar = configuration.isUseProgressBar();
        useNotShowToday = configuration.isUseNotShowToday();
        immersiveMode = configuration.getUseImmersiveSticky().getValue();
    }

    /** Notice opens the dialog without telling its listener, so the dialog does. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (uiViewListener != null) {
            uiViewListener.onOpened();
        }
    }

    /** Notice reads the choice under the plain noticeUrl, not the list URL this dialog loads. */
    @Override
    protected void saveNotShowToday() {
        NoticeDataManager.saveTransaction(activity.getApplicationContext(), SessionImpl.getInstance().getUrl("noticeUrl"));
    }

    @Override
    protected void startDeepLink(Uri uri) {
        NoticeDeepLinkManager.startDeepLink(uri);
    }

    @Override
    protected boolean handleUrl(WebView view, String url) {
        if (url.startsWith(RUN_URL)) {
            DialogUtility.showRunorInstallGame(activity, gameInfoUrl, url.substring(RUN_URL.length()), 0, null);
            return true;
        }
        return false;
    }
}

package com.zalvovan.uiview.customersupport;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.CustomerSupportViewConfiguration;
import com.zalvovan.uiview.WebViewDialog;

/**
 * The customer support pages (layouts nm_webview_view and nm_webview_dimmed_view). A page that
 * attaches a file picks it with request code 40828, the one CustomerSupport passes on.
 */
public class CustomerSupportDialog extends WebViewDialog {
    private static final String TAG = CustomerSupportDialog.class.getName();
    public static final int FILE_CHOOSER_REQUEST_CODE = 40828;

    private ValueCallback<Uri[]> filePathCallback;

    public CustomerSupportDialog(Activity activity, int theme, String url, CustomerSupportViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        super(activity, theme, url, "nm_webview", uiViewListener);

        useTitleBar = configuration.isUseTitleBar();
        strokeColor = configuration.getStrokeColor();
        useDim = configuration.isUseDim();
        useFloatingBackButton = configuration.isUseFloatingBackButton();
        useControllerBar = configuration.isUseControllerBar();
        CustomerSupportViewConfiguration.ControllerBarConfiguration bar = configuration.getControllerBarConfiguration();
        controllerButtons = new boolean[]{bar.isUseBack(), bar.isUseForward(), bar.isUseRefresh(), bar.isUseBrowser(), bar.isUseShare()};
        useProgressBar = configuration.isUseProgressBar();
        useNotShowToday = configuration.isUseNotShowToday();
        immersiveMode = configuration.getUseImmersiveSticky().getValue();
    }

    /** CustomerSupport reads the choice under the full URL of the page it opened. */
    @Override
    protected void saveNotShowToday() {
        CustomerSupportDataManager.saveTransaction(activity.getApplicationContext(), url);
    }

    @Override
    protected void startDeepLink(Uri uri) {
        CustomerSupportDeepLinkManager.startDeepLink(uri);
    }

    @Override
    protected boolean showFileChooser(ValueCallback<Uri[]> filePathCallback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no file chooser");
            return false;
        }
        this.filePathCallback = filePathCallback;
        return true;
    }

    /** The picked file goes to the page; a cancel answers null so the page can ask again. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || filePathCallback == null) {
            return;
        }
        Uri picked = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        filePathCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
        filePathCallback = null;
    }
}

/*
 * Shows the ad page in a dialog over a semi-transparent backdrop, with the web view placed at a
 * rectangle given as percentages of the screen. initialize must come before open: it stores the
 * log data, URL and listeners and converts the rectangle to pixels, and the first show runs
 * onCreate, which reads those fields. onCreate then sizes the web view and hands it to a
 * VirtualAdWebView. The page's own close request, the back key and close() all end in
 * dismissMainThread. The closeBy* methods differ only in the reason string they pass to
 * cancelAndClose. Before onCreate there is no VirtualAdWebView, so cancel and the closeBy* methods
 * do nothing and isCancellable returns false.
 */
package com.zalvovan.uiview.virtualad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class VirtualAdModalView extends ZalvovanDialog implements VirtualAdPopup {
    private Activity activity;
    private static final String TAG = VirtualAdModalView.class.getName();

    private VirtualAdLogData logData;
    private String url;
    private UIView.UIViewListener listener;
    private VirtualAdWebView virtualAdWebView;
    private VirtualAdPopup.LoadingListener loadingListener;

    /**
     * Pixel values written by setPosition and read in onCreate; they stay 0 if initialize was
     * never called.
     */
    private int xOffset;
    private int yOffset;
    private int xSize;
    private int ySize;

    public VirtualAdModalView(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // ARGB colour: black at alpha 0x88, about 53% opaque, behind the web view.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x88000000));
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        int layoutId = Utils.getLayoutId(activity, "nm_virtual_ad_view");
        setContentView(layoutId);

        int webViewId = Utils.getViewId(activity, "nm_virtual_ad_webview");
        WebView webView = findViewById(webViewId);
        FrameLayout.LayoutParams webViewLayoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // The size comes from setPosition; with no initialize these are 0 and the web view has no
        // size.
        webViewLayoutParams.width = xSize;
        webViewLayoutParams.height = ySize;
        webView.setLayoutParams(webView.getLayoutParams());

        ((View)(webView.getParent())).setPadding(xOffset, yOffset, 0, 0);

        virtualAdWebView = new VirtualAdWebView(webView, logData, listener, loadingListener);
        virtualAdWebView.setOnDismissListener(new VirtualAdWebView.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The page's close request goes through the same posted dismiss as close().
                dismissMainThread();
            }
        });
        virtualAdWebView.loadUrl(url);

        setBackButtonClickListener();
    }

    @Override
    public void initialize(VirtualAdLogData log, String url, Rect position, UIView.UIViewListener listener, VirtualAdPopup.LoadingListener loadingListener) {
        this.logData = log;
        this.url = url;
        this.listener = listener;
        this.loadingListener = loadingListener;

        // Converted now, so the screen size measured at initialize is used even if the screen
        // changes before show.
        setPosition(position);
    }


    public void open() {
        show();
    }

    public void close() {
        dismissMainThread();
    }

    @Override
    public boolean isShow() {
        return isShowing();
    }

    @Override
    public boolean hasInteraction() {
        // True only while showing with log data whose step is not 1.
        return isShow() && logData != null && logData.getStep() != 1;
    }

    @Override
    public void closeByDismiss() {
        if (virtualAdWebView != null) {
            // The reason string is passed on as is; "dismiss", "start_game" and "open_other" mark
            // the three cases.
            virtualAdWebView.cancelAndClose("dismiss");
        }
    }

    @Override
    public void closeByStartGame() {
        if (virtualAdWebView != null) {
            virtualAdWebView.cancelAndClose("start_game");
        }
    }

    @Override
    public void closeByOtherAD() {
        if (virtualAdWebView != null) {
            virtualAdWebView.cancelAndClose("open_other");
        }
    }

    @Override
    public boolean isCancellable() {
        return virtualAdWebView != null ? virtualAdWebView.isCancellable() : false;
    }

    /**
     * This overrides Dialog.cancel without calling super, so the dialog is neither cancelled nor
     * dismissed here and no cancel listener runs; it closes only if VirtualAdWebView later fires
     * its dismiss listener.
     */
    @Override
    public void cancel() {
        if (virtualAdWebView != null) {
            virtualAdWebView.cancel();
        }
    }

    void setBackButtonClickListener() {
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isBackKeyDown = false;

                if(keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (virtualAdWebView != null) {
                        virtualAdWebView.closeByBackButton();
                    }
                    // Dismissal is posted even when the web view does not exist yet.
                    dismissMainThread();
                    isBackKeyDown = true;
                }

                return isBackKeyDown;
            }
        });
    }

    void dismissMainThread() {
        // Posting makes this callable from any thread; the dismiss itself happens later on the
        // main thread.
        Handler mainLooper = new Handler(Looper.getMainLooper());
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "popup dismiss");
                dismiss();
            }
        });
    }

    void setPosition(Rect position) {
        WindowManager wm = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);
        int xScreenSize = metrics.widthPixels;
        int yScreenSize = metrics.heightPixels;

        // Example: a width of 1080 px with position.x 10 gives xOffset 108, and position.width 33
        // gives 356.4, which is truncated to xSize 356.
        xOffset = (int)((float)xScreenSize * position.x / 100.0f);
        yOffset = (int)((float)yScreenSize * position.y / 100.0f);
        xSize = (int)((float)xScreenSize * position.width / 100.0f);
        ySize = (int)((float)yScreenSize * position.height / 100.0f);
    }
}

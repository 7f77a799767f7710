/*
 * Shows the ad page in a PopupWindow placed over the activity rather than in a dialog. initialize
 * stores the data and listeners, requests dismissal of any current popup, and converts the
 * percentage rectangle to pixels. open then inflates the layout and shows the popup at the
 * offsets. It sizes the web view, wires a VirtualAdWebView with dismiss and load-complete
 * listeners, and loads the URL. The popup is made untouchable at open and touchable again once
 * loading completes. With a null activity, initialize and open both report failure to the two
 * listeners instead. dismiss is posted to the main thread and clears the shared popup and web-view
 * fields only when no newer popup has replaced them.
 */
package com.zalvovan.uiview.virtualad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.util.Utils;

public class VirtualAdModelessView implements VirtualAdPopup {
    private static final String TAG = VirtualAdModelessView.class.getName();

    private Activity activity;
    private PopupWindow popupWindow;
    private VirtualAdLogData logData;
    private String url;
    private UIView.UIViewListener uiViewListener;
    private VirtualAdPopup.LoadingListener loadingListener;

    private VirtualAdWebView virtualAdWebView;

    private int xOffset;
    private int yOffset;
    private int xSize;
    private int ySize;
    /**
     * The screen size measured at the last setPosition call.
     */
    private int xScreenSize;
    private int yScreenSize;

    public VirtualAdModelessView(Activity activity) {
        this.activity = activity;
    }

    public void initialize(VirtualAdLogData log, String url, Rect position, UIView.UIViewListener listener, VirtualAdPopup.LoadingListener loadingListener) {
        this.logData = log;
        this.url = url;
        this.uiViewListener = listener;
        this.loadingListener = loadingListener;

        // Failure is reported the same way as in open: onFailed on the UI listener, then
        // onLoad(true).
        if (activity == null) {
            Log.e(TAG, "initialize failure: activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            if (loadingListener != null) {
                loadingListener.onLoad(true);
            }
        } else {
            // Any earlier popup is dismissed first. The dismiss is posted, so it runs after this
            // call returns and closes only the popup that existed when it was requested.
            if (popupWindow != null) {
                dismiss();
            }

            // Reads fresh display metrics, so each initialize uses the current screen size.
            setPosition(position);
        }
    }

    /**
     * Uses the offsets and sizes from initialize; without initialize they are all 0.
     */
    public void open() {
        if (activity == null) {
            Log.e(TAG, "open failure: activity is null");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            if (loadingListener != null) {
                loadingListener.onLoad(true);
            }
        } else {
            int layoutId = Utils.getLayoutId(activity, "nm_virtual_ad_view");
            View layout = LayoutInflater.from(activity).inflate(layoutId, null);

            // The field now points at the new popup, so a dismiss requested earlier leaves this
            // one open.
            popupWindow = new PopupWindow(layout);
            popupWindow.setContentView(layout);
            popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The offsets are pixels from the top-left corner, as computed by setPosition.
            popupWindow.showAtLocation(layout, Gravity.TOP | Gravity.LEFT, xOffset, yOffset);
            // The popup cannot be touched until the page finishes loading.
            popupWindow.setTouchable(false);

            int webViewId = Utils.getViewId(activity, "nm_virtual_ad_webview");
            WebView webView = layout.findViewById(webViewId);

            FrameLayout.LayoutParams webViewLayoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            webViewLayoutParams.width = xSize;
            webViewLayoutParams.height = ySize;
            // The same params object is passed back, so the new width and height take effect.
            webView.setLayoutParams(webView.getLayoutParams());

            virtualAdWebView = new VirtualAdWebView(webView, logData, uiViewListener, loadingListener);
            virtualAdWebView.setOnDismissListener(new VirtualAdWebView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The page's own close request uses the same posted dismiss.
                    dismiss();
                }
            });
            virtualAdWebView.setOnLoadCompleteListener(new VirtualAdWebView.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete() {
                    // The popup may already be cleared by a dismiss that ran before loading
                    // finished.
                    if (popupWindow != null) {
                        popupWindow.setTouchable(true);
                    }
                }
            });
            virtualAdWebView.loadUrl(url);
        }
    }

    public void close() {
        dismiss();
    }

    @Override
    public boolean isShow() {
        // False before open and after a dismiss task has cleared the popup.
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    @Override
    public boolean hasInteraction() {
        return isShow() && logData != null && logData.getStep() != 1;
    }

    @Override
    public void closeByDismiss() {
        if (virtualAdWebView != null) {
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

    @Override
    public void cancel() {
        if (virtualAdWebView != null) {
            virtualAdWebView.cancel();
        }
    }

    void dismiss() {
        // The popup is captured now, so the posted task closes the one that existed when dismissal
        // was requested.
        final PopupWindow target = popupWindow;
        Handler mainLooper = new Handler(Looper.getMainLooper());
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    Log.i(TAG, "popup dismiss");
                    target.dismiss();
                    // Example: initialize requests dismissal of popup A, then open sets
                    // popupWindow to B before the task runs. The task closes A but keeps B and its
                    // web view.
                    if (popupWindow == target) {
                        popupWindow = null;
                        virtualAdWebView = null;
                    }
                }
            }
        });
    }

    void setPosition(Rect position) {
        WindowManager wm = (WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(metrics);
        xScreenSize = metrics.widthPixels;
        yScreenSize = metrics.heightPixels;

        // Example: a height of 1920 px with position.y 25 gives yOffset 480, and position.height
        // 50 gives ySize 960.
        xOffset = (int)((float)xScreenSize * position.x / 100.0f);
        yOffset = (int)((float)yScreenSize * position.y / 100.0f);

        xSize = (int)((float)xScreenSize * position.width / 100.0f);
        ySize = (int)((float)yScreenSize * position.height / 100.0f);
    }
}

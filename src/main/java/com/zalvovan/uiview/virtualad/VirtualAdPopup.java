package com.zalvovan.uiview.virtualad;

import com.zalvovan.UIView;

/**
 * One shown ad step: a modal dialog (VirtualAdModalView) or a modeless popup window
 * (VirtualAdModelessView), both holding a VirtualAdWebView.
 */
public interface VirtualAdPopup {
    /** Tells whether the ad page loaded (true) or failed (false). */
    interface LoadingListener {
        void onLoad(boolean result);
    }

    void initialize(VirtualAdLogData logData, String url, Rect position, UIView.UIViewListener listener,
                    LoadingListener loadingListener);

    void open();

    void close();

    boolean isShow();

    /** True once the user went past the first step. */
    boolean hasInteraction();

    void closeByDismiss();

    void closeByStartGame();

    void closeByOtherAD();

    boolean isCancellable();

    void cancel();
}

package com.zalvovan;

import com.zalvovan.core.PluginManager;
import com.zalvovan.plugin.IUIView;

/**
 * Shows the SDK's screens: each location belongs to the kit registered for it.
 */
public class UIView {
    private static final String TAG = UIView.class.getName();

    public interface UIViewListener {
        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }

    /** Hands the call to the kit that owns the location; without one, the listener gets onFailed. */
    public static void show(int location, UIViewListener listener) {
        Log.APICalled("void UIView.show()", "location : " + location);
        IUIView kit = PluginManager.getInstance().getUIView(location);
        if (kit == null) {
            Log.e(TAG, "no kit for location " + location);
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        kit.show(location, listener);
    }
}

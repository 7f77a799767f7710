/*
 * Shows a translucent full-screen dialog that has two states. In the loading state it shows a
 * progress bar, loading text and a close button. In the retry state it shows a retry button and a
 * leave button instead. currentState records the state last applied, so that
 * onConfigurationChanged can rebuild the layout and restore the same state. Retry asks the
 * VirtualAdvertising singleton to show the ad again with the values kept from the constructor,
 * then dismisses this dialog. setLoadingView and setRetryView post their work to the main thread
 * and use the views found by initView, so they assume onCreate has already run.
 */
package com.zalvovan.uiview.virtualad;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.VirtualAdvertising;
import com.zalvovan.util.Utils;

public class VirtualAdLoading extends ZalvovanDialog {
    private Context context;
    private VirtualAdLogData logData;
    private String url;
    /**
     * isModal and rect are only kept to pass back to VirtualAdvertising.show on retry.
     */
    private boolean isModal;
    private Rect rect;

    private ProgressBar progressBar;
    private TextView titleTextView;
    private TextView contentTextView;
    private Button retryButton;
    private Button closeButton;

    private static final int LOADING = 0;
    private static final int RETRY = 1;

    /**
     * Changed only inside the posted tasks, so it lags a switch until that task has run.
     */
    private int currentState = LOADING;

    public VirtualAdLoading(Context context, VirtualAdLogData logData, String url, boolean isModal, Rect rect) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        this.logData = logData;
        this.url = url;
        this.isModal = isModal;
        this.rect = rect;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = Utils.getLayoutId(context, "nm_virtual_ad_loading");
        setContentView(layoutId);

        initView();
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();

        // The new layout replaces the old views, so initView must find them again and reapply the
        // state; otherwise the fields would still point to the old, detached views.
        int layoutId = Utils.getLayoutId(context, "nm_virtual_ad_loading");
        setContentView(layoutId);

        initView();
    }

    private void initView() {
        int progressBarId = Utils.getViewId(context, "nm_virtual_ad_loading_progressbar");
        progressBar = findViewById(progressBarId);

        int titleTextViewId = Utils.getViewId(context, "nm_virtual_ad_loading_title_text");
        titleTextView = findViewById(titleTextViewId);

        int contentTextViewId = Utils.getViewId(context, "nm_virtual_ad_loading_content_text");
        contentTextView = findViewById(contentTextViewId);

        int retryButtonId = Utils.getViewId(context, "nm_virtual_ad_loading_retry_button");
        retryButton = findViewById(retryButtonId);

        int closeButtonId = Utils.getViewId(context, "nm_virtual_ad_loading_close_button");
        closeButton = findViewById(closeButtonId);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same values this dialog was built with. It then calls dismiss, not
                // cancel, so no cancel listener runs.
                VirtualAdvertising.getInstance().show(logData, url, isModal, rect);
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike retry, this goes through cancel, which runs any cancel listener before
                // the dialog closes.
                cancel();
            }
        });

        // LOADING on first creation; after a configuration change, whichever state was applied
        // last.
        if (currentState == LOADING) {
            setLoadingView();
        } else {
            setRetryView();
        }
    }

    public void setLoadingView() {
        // Posting lets this be called from any thread, but the views change later on the main
        // thread, not before this method returns.
        Handler mainLooper = new Handler(Looper.getMainLooper());
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.GONE);

                int loadingTitle = Utils.getStringId(context, "nm_vad_loading_title");
                int loadingMessage = Utils.getStringId(context, "nm_vad_loading_message");
                int loadingClose = Utils.getStringId(context, "nm_vad_close");

                titleTextView.setText(loadingTitle);
                contentTextView.setText(loadingMessage);
                closeButton.setText(loadingClose);

                // Recorded only after the views show the state, so a rebuild restores what is
                // actually on screen.
                currentState = LOADING;
            }
        });
    }

    public void setRetryView() {
        Handler mainLooper = new Handler(Looper.getMainLooper());
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);

                int retryTitle = Utils.getStringId(context, "nm_vad_retry_title");
                int retryMessage = Utils.getStringId(context, "nm_vad_retry_message");
                int retryLeave = Utils.getStringId(context, "nm_vad_leave");

                titleTextView.setText(retryTitle);
                contentTextView.setText(retryMessage);
                closeButton.setText(retryLeave);

                currentState = RETRY;
            }
        });
    }
}

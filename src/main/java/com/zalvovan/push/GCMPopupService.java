package com.zalvovan.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.push.impl.PushNetwork;

/**
 * Opens a push: a tap on its notification (isShowPopup false, notificationID) removes the
 * notification and opens the app, at the push's deep link (url) when it has one. With isShowPopup
 * it first shows the push as a popup over the lock screen (title, message and pushPopupImageFilePath),
 * which opens it on a tap or closes.
 */
public class GCMPopupService extends Service {
    private static final String TAG = "ZalvovanS.Push";
    private View popup;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        if (extras.getBoolean("isShowPopup", false)) {
            showPopup(extras);
        } else {
            open(extras);
        }
        return START_NOT_STICKY;
    }

    private void open(Bundle extras) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (extras.containsKey("notificationID")) {
            notificationManager.cancel(extras.getInt("notificationID"));
        }
        closePopup();

        String url = extras.getString("url");
        Intent intent = null;
        if (!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(getPackageName());
            if (getPackageManager().resolveActivity(intent, 0) == null) {
                intent = null;
            }
        }
        if (intent == null) {
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(extras);
            startActivity(intent);
        }
        stopSelf();
    }

    private void showPopup(final Bundle extras) {
        if (!Settings.canDrawOverlays(this)) {
            Log.w(TAG, "can't draw the push popup over other apps");
            stopSelf();
            return;
        }
        closePopup();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(0xF4, 0xF4, 0xF4));
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextColor(Color.rgb(0x20, 0x20, 0x20));
        title.setText(Html.fromHtml(TextUtils.isEmpty(extras.getString("title")) ? "" : GCMIntentService.decodeString(extras.getString("title"))));
        layout.addView(title);
        TextView message = new TextView(this);
        message.setTextColor(Color.rgb(0x50, 0x50, 0x50));
        message.setText(Html.fromHtml(TextUtils.isEmpty(extras.getString("alert")) ? "" : GCMIntentService.decodeString(extras.getString("alert"))));
        layout.addView(message);
        final ImageView image = new ImageView(this);
        layout.addView(image);
        Button close = new Button(this);
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
                stopSelf();
            }
        });
        layout.addView(close);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(extras);
            }
        });

        String imageUrl = extras.getString("pushPopupImageFilePath");
        if (!TextUtils.isEmpty(imageUrl)) {
            PushNetwork.getBitmap(this, imageUrl, new PushNetwork.GetBitmapListener() {
                @Override
                public void onGet(int responseCode, Bitmap bitmap) {
                    if (responseCode == 0) {
                        image.setImageBitmap(bitmap);
                    }
                }
            });
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(layout, params);
        popup = layout;
    }

    private void closePopup() {
        if (popup != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(popup);
            popup = null;
        }
    }

    @Override
    public void onDestroy() {
        closePopup();
        super.onDestroy();
    }
}

package com.zalvovan.push;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives FCM pushes. A push carries the same data as a GCM one (pushId, title, alert...), so it
 * is handed to GCMIntentService, which shows it; an app may override onMessageReceived.
 */
public class FcmListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }
        extras.putString("from", message.getFrom());
        startService(new Intent(getApplicationContext(), GCMIntentService.class)
                .setAction(GCMIntentService.INTENT_FROM_GCM_MESSAGE).putExtras(extras));
    }
}

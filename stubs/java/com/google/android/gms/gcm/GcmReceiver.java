/*
 * Stand-in of Play services' GcmReceiver: a GCM RECEIVE broadcast is handed on to the app's own
 * service that handles that action (its GcmListenerService).
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!GcmListenerService.ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent(GcmListenerService.ACTION_RECEIVE).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(service, 0);
        if (found == null || found.isEmpty()) {
            return;
        }
        service.putExtras(intent);
        service.setComponent(new ComponentName(context.getPackageName(), found.get(0).serviceInfo.name));
        context.startService(service);
    }
}

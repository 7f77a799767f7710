/*
 * Inherits all of GcmReceiver unchanged; reserved-push alarms broadcast to it.
 */
package com.zalvovan.push;

import com.google.android.gms.gcm.GcmReceiver;

public class PushBroadcastReceiver extends GcmReceiver {

}

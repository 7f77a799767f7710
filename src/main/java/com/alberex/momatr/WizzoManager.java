package com.alberex.momatr;

import android.util.Log;

import com.syrira.sdk.agent.SyriraCoreSDK;

public class WizzoManager {

    /**
     * Logs the action type, then forwards it unchanged to SyriraCoreSDK.
     */
    static public void trackAction(final String type) {
        Log.d("Wizzo", "Wizzo trackAction : " + type);
        SyriraCoreSDK.getInstance().trackAction(type);
    }
}

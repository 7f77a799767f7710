package com.syrira.wizzosdk;

import com.syrira.sdk.agent.SyriraCoreSDK;

/**
 * Wizzo is the former name of the SDK: it hands on to the one SyriraCoreSDK instance.
 */
public class Wizzo {

  public static SyriraCoreSDK getInstance() {
    return SyriraCoreSDK.getInstance();
  }
}

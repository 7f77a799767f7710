package com.syrira.sdk.agent;

import android.content.Context;

import com.syrira.sdk.json.JSONManager;
import com.syrira.sdk.session.SessionManager;
import com.syrira.sdk.storage.EventFileRepository;
import com.syrira.sdk.storage.interfaces.FileRepository;

/**
 * Holds the SDK's parts, built once at init from the application context.
 */
public class WManager {

  private static volatile WManager instance = null;

  private final SessionManager mSessionManager;
  private final FileRepository mFileRepository;
  private final JSONManager mJSONManager;
  private final SDKManager mSDKManager;

  private WManager(Context context) {
    mSessionManager = new SessionManager(context);
    mFileRepository = new EventFileRepository(context);
    mJSONManager = new JSONManager();
    mSDKManager = new SDKManager();
  }

  public static synchronized void init(Context context) {
    instance = new WManager(context);
  }

  public static WManager getInstance() {
    return instance;
  }

  public SessionManager getSessionManager() {
    return mSessionManager;
  }

  public FileRepository getFileRepository() {
    return mFileRepository;
  }

  public JSONManager getJSONManager() {
    return mJSONManager;
  }

  public SDKManager getSDKManager() {
    return mSDKManager;
  }
}

/*
 * Keeps a process-wide analytics tracker that records app events to a local file store and later
 * uploads them. init creates the singleton, initializes WManager and WParameters, and starts a
 * single-thread executor. Each track method queues a runnable that, under LOCK and only after
 * shouldTrackEvent allows it, builds an Event and writes it to the file repository. onResume and
 * onPause drive the lifecycle: resume restores the saved state and queues OPEN, while pause adds
 * up foreground time, queues TIME_SPENT, and queues a flush when online. A 904 server error
 * switches the tracker to USER_NOT_FOUND and saves throttling preferences that later calls check.
 */
package com.syrira.sdk.agent;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrira.sdk.json.JSONManager;
import com.syrira.sdk.json.JSONResponse;
import com.syrira.sdk.log.LogLevel;
import com.syrira.sdk.log.Logger;
import com.syrira.sdk.model.Event;
import com.syrira.sdk.model.Response;
import com.syrira.sdk.model.Success;
import com.syrira.sdk.session.SessionManager;
import com.syrira.sdk.storage.interfaces.FileRepository;
import com.syrira.sdk.utils.OpenEventHelper;
import com.syrira.sdk.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be created through init before any other call; getInstance throws until then.
 */
public class SyriraCoreSDK {

  /**
   * Assigned only inside init, and read through getInstance; both methods are synchronized on the
   * class.
   */
  private static volatile SyriraCoreSDK instance = null;
  /**
   * Every queued runnable takes this lock, so their bodies never overlap, even if
   * setExecutorService installs an executor with more than one thread.
   */
  private final Object LOCK = new Object();
  private Context mContext;
  private long mCreatedAt;
  private OpenEventHelper mOpenEventHelper;
  /**
   * Becomes true only at the end of initAll, so queued work runs only after all managers and the
   * executor exist.
   */
  private boolean mInitialized;

  /**
   * Stays null until the first onResume. In shouldTrackEvent a null state matches neither branch,
   * so events are allowed.
   */
  private State mState;
  /**
   * Holds a SystemClock.elapsedRealtime value, which keeps counting during deep sleep and is not
   * changed by wall-clock edits.
   */
  private long mOnResumeTime;
  /**
   * Foreground milliseconds added up across pause calls until the total passes 15000; short
   * sessions carry over to the next pause.
   */
  private long mTime;
  private String mCampaign;

  private ExecutorService mExecutorService;

  protected SyriraCoreSDK() {
  }

  /**
   * Throws IllegalArgumentException instead of returning null, so a call before init fails loudly.
   */
  public static synchronized SyriraCoreSDK getInstance() {
    if (null == instance) {
      throw new IllegalArgumentException(
          "Impossible to get the instance. This class must be initialized before. Use SyriraCoreSDK.init(this, LogLevel.DEBUG))");
    }
    return instance;
  }

  /**
   * Repeated calls return the existing instance unchanged, so the logLevel given after the first
   * call is ignored. If setting the level throws NullPointerException, a Logger is created with no
   * level set.
   */
  public static synchronized SyriraCoreSDK init(Context context, LogLevel logLevel) {
    if (null == instance) {
      try {
        Logger logger = new Logger();
        logger.setLogLevel(logLevel);
        Logger.info("Starting session...");
      } catch (NullPointerException ex) {
        new Logger();
        Logger.info("Starting session...");
      }
      // instance is assigned before trackFirstRun, because that call goes through getInstance,
      // which would throw otherwise.
      instance = new SyriraCoreSDK();
      instance.mCreatedAt = System.currentTimeMillis();
      // The application context is stored so the singleton does not keep a reference to the
      // caller's Activity.
      instance.initAll(context.getApplicationContext());
      getInstance().trackFirstRun();
    }
    return instance;
  }

  /**
   * mInitialized is set last, after the managers and the executor that track calls depend on.
   */
  private void initAll(Context context) {
    mContext = context;
    WManager.init(context);
    WParameters.init(context);
    mOpenEventHelper = new OpenEventHelper();
    mExecutorService = Executors.newSingleThreadExecutor();
    mInitialized = true;
  }

  public void trackFirstRun() {
    mExecutorService.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (LOCK) {
          if (mInitialized) {
            SessionManager sessionManager = WManager.getInstance().getSessionManager();
            // Defaults to true, so a fresh install counts as a first run. The flag is cleared only
            // when the event is allowed, so a blocked FIRST_RUN is tried again on the next init.
            boolean firstRun = sessionManager.getBooleanPreference("is first launched", true);
            if (firstRun) {
              Logger.info("******* Tracking FIRST_RUN *******");
              if (SyriraCoreSDK.this.shouldTrackEvent(Event.Type.FIRST_RUN)) {
                sessionManager.saveBooleanPreference("is first launched", false);
                Event.Builder builder = new Event.Builder(Event.Type.FIRST_RUN, System.currentTimeMillis());
                builder.withDownloadTime(sessionManager.getLongPreference("downloaded timestamp"));
                builder.withFirstRunTime(System.currentTimeMillis());
                Event event = builder.build();
                WManager.getInstance().getFileRepository().write(event);
              }
            }
          }
        }
      }
    });
  }

  /**
   * spentTime is the foreground time in milliseconds that onPause has built up in mTime.
   */
  public void trackTime(final long spentTime) {
    // Any interaction with Syrira is allowed when the Syrira instance is correctly initalized.
    mExecutorService.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (LOCK) {
          if (mInitialized) {
            Logger.info("******* Tracking TIME_SPENT *******");
            if (SyriraCoreSDK.this.shouldTrackEvent(Event.Type.TIME_SPENT)) {
              Event.Builder builder =
                  new Event.Builder(Event.Type.TIME_SPENT, System.currentTimeMillis());
              builder.withTime(spentTime);
              WManager.getInstance().getFileRepository().write(builder.build());
            } else {
              Logger.info("Syrira is paused");
            }
          }
        }
      }
    });
  }

  public void trackAction(final String action) {

    // Any interaction with Syrira is allowed when the Syrira instance is correctly initalized.
    mExecutorService.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (LOCK) {
          if (mInitialized) {
            // A null or empty action is skipped without logging.
            if (!TextUtils.isEmpty(action) && SyriraCoreSDK.this.shouldTrackEvent(Event.Type.INAPP_ACTION)) {
              Logger.info("******* Tracking INAPP_ACTION *******");
              Event.Builder builder =
                  new Event.Builder(Event.Type.INAPP_ACTION, System.currentTimeMillis());
              builder.withAction(action);
              WManager.getInstance().getFileRepository().write(builder.build());
            }
          }
        }
      }
    });
  }

  public void trackPurchase(final double revenue, final String currencyCode,
      final String googleOrderId) {
    trackPurchase(revenue, currencyCode, googleOrderId, null, null, null);
  }

  public void trackPurchase(final double revenue, final String currencyCode,
      final String googleOrderId, final String purchaseType) {
    trackPurchase(revenue, currencyCode, googleOrderId, null, null, purchaseType);
  }

  public void trackPurchase(final double revenue, final String currencyCode,
      final String googleOrderId, final String productId, final String purchaseToken,
      final String purchaseType) {
    // Any interaction with Syrira is allowed when the Syrira instance is correctly initalized.
    mExecutorService.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (LOCK) {
          if (mInitialized) {
            Logger.info("******* Tracking PURCHASE *******");
            if (SyriraCoreSDK.this.shouldTrackEvent(Event.Type.PURCHASE)) {
              // If revenue is zero, or the currency code or order id is empty, no event is written
              // and only the reason is logged.
              if (revenue == 0 || TextUtils.isEmpty(currencyCode) || TextUtils.isEmpty(
                  googleOrderId)) {
                if (revenue <= 0) {
                  Logger.info("Revenue should be a positive int value.");
                } else if (TextUtils.isEmpty(currencyCode)) {
                  Logger.info("Currency code is empty.");
                } else if (TextUtils.isEmpty(googleOrderId)) {
                  Logger.info("Google order id is empty.");
                } else if (TextUtils.isEmpty(productId)) {
                  Logger.info(
                      "Verification will not be performed because productId (SKU id) is empty. Please set productId(SKU id) if you want to proceed with the verification (optional)");
                } else if (TextUtils.isEmpty(purchaseToken)) {
                  Logger.info(
                      "Verification will not be performed because purchaseToken is empty. Please set purchaseToken if you want to proceed with the verification (optional)");
                }
              } else {
                // An unrecognized currency code is only logged; the purchase is still recorded.
                if (!Utils.isCurrencyCode(currencyCode)) {
                  Logger.info(
                      "Currency code is not valid.");
                }
                Event.Builder builder =
                    new Event.Builder(Event.Type.PURCHASE, System.currentTimeMillis());
                builder.withRevenue(revenue)
                    .withPurchaseType(purchaseType)
                    .withCurrencyCode(currencyCode)
                    .withGoogleOrderId(googleOrderId);
                // With org.json, putting a null value leaves the key out, so the shorter overloads
                // store "{}" as purchase data.
                JSONObject purchaseData = new JSONObject();
                try {
                  purchaseData.put("productId", productId);
                  purchaseData.put("purchaseToken", purchaseToken);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
                builder.withPurchaseData(purchaseData.toString());
                WManager.getInstance().getFileRepository().write(builder.build());
              }
            }
          }
        }
      }
    });
  }

  /**
   * Called from onResume on every resume. In the USER_NOT_FOUND state, OpenEventHelper decides
   * from the saved date whether another OPEN is allowed.
   */
  protected void trackOpen() {

    // Any interaction with Syrira is allowed when the Syrira instance is correctly initalized.
    mExecutorService.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (LOCK) {
          if (mInitialized) {
            if (SyriraCoreSDK.this.shouldTrackEvent(Event.Type.OPEN)) {
              Logger.info("******* Tracking OPEN *******");
              // The date is saved before the event is written, so the next shouldTrackEvent check
              // sees this OPEN.
              WManager.getInstance()
                  .getSessionManager()
                  .saveDatePreference("last OPEN date");
              Event.Builder builder = new Event.Builder(Event.Type.OPEN, System.currentTimeMillis());
              WManager.getInstance().getFileRepository().write(builder.build());
            } else {
              // Logged whenever shouldTrackEvent refuses, including when non-user events are being
              // throttled by time.
              Logger.info("OPEN event already tracked for today");
            }
          }
        }
      }
    });
  }

  public synchronized void onResume() {
    Logger.info("******* onResume *******");
    mOnResumeTime = SystemClock.elapsedRealtime();
    Logger.info("onResume: " + String.valueOf(mOnResumeTime));
    // Reloads the state saved by flush. A missing or unrecognized string falls back to ON through
    // StringToEnum.
    mState = State.StringToEnum(WManager.getInstance()
        .getSessionManager()
        .getStringPreference("sdk_state", State.ON.toString()));
    getInstance().trackOpen();
  }

  public synchronized void onPause() {

    Logger.info("******* onPause *******");

    Logger.info("******* Tracking TIME *******");
    long onPauseTime = SystemClock.elapsedRealtime();
    // Example: resume at 100000 and pause at 108000 gives 8000 ms, which is not tracked. A later
    // 9000 ms session brings mTime to 17000, so TIME_SPENT is queued and mTime is reset to 0.
    long resumedTime = onPauseTime - mOnResumeTime;
    mTime += resumedTime;

    if (mTime > 15000L) {
      trackTime(mTime);
      mTime = 0;
    } else {
      Logger.info("Tracked time: " + String.valueOf(mTime));
      Logger.info("Tracked time is less than 15 seconds so isn't written to database");
    }

    Logger.info("******* Flush *******");

    // Without a connection nothing is sent; stored events stay on file for a later pause.
    if (!Utils.isOnline(mContext)) {
      Logger.info("No internet connection");
    } else {
      // flush runs on the executor after any track runnables already queued, so events written
      // this session are read first. flush itself does not take LOCK.
      mExecutorService.execute(new Runnable() {
        @Override
        public void run() {
          flush();
        }
      });
    }
  }

  /**
   * Sends the request synchronously and returns how many stored events were removed, which is 0
   * when nothing is stored or the response is not 200.
   */
  public int flush() {
    int flushedEvents = 0;
    FileRepository fileRepository = WManager.getInstance().getFileRepository();
    JSONArray events = fileRepository.read();

    if (null == events || events.length() == 0) {
      Logger.info("No stored events");
    } else {

      // Every time Syrira attempts to flush events to server, set timestamp to SharedPreferences
      WManager.getInstance()
          .getSessionManager()
          .saveLongPreference("sent timestamp", System.currentTimeMillis());

      JSONManager jsonManager = WManager.getInstance().getJSONManager();
      // The count that is logged comes from data, the array JSONManager returns after processing
      // the events.
      JSONArray data = jsonManager.appendData(events);
      Logger.info("Flushing " + String.valueOf(data.length()) + " events");
      Logger.info("Request: " + data.toString());

      Response response = WManager.getInstance().getSDKManager().post(data);
      // Any status other than 200 keeps every stored event, so the next flush sends them again.
      if (response.getCode() == 200) {
        JSONResponse jsonResponse = JSONManager.parseJSONString(response.getBody());
        List<com.syrira.sdk.model.Error> errors = jsonResponse.getErrors();
        List<Success> successes = jsonResponse.getSuccesses();

        Logger.info("Errors size(): " + errors.size());

        // A response with successes and no errors returns the tracker to ON and allows non-user
        // events again, which undoes an earlier 904.
        if (errors.isEmpty() && !successes.isEmpty()) {
          mState = State.ON;
          WManager.getInstance()
              .getSessionManager()
              .saveStringPreference("sdk_state", mState.toString());
          WManager.getInstance()
              .getSessionManager()
              .saveBooleanPreference("non_user_allow_events", true);
        }

        // Errors other than 904 are turned into successes, so those events are deleted and never
        // resent. The first 904 saves the resend delay and the permission flag, switches to
        // USER_NOT_FOUND, clears the whole repository, and stops the loop.
        for (int i = 0; i < errors.size(); i++) {
          com.syrira.sdk.model.Error error = errors.get(i);
          // 904: the user is not known to the server; every other error is treated as handled
          if (error.getCode() != 904) {
            successes.add(new Success(error.getError(), error.getClientId()));
            continue;
          }
          WManager.getInstance()
              .getSessionManager()
              .saveLongPreference("resend after", error.getResendAfter());
          WManager.getInstance()
              .getSessionManager()
              .saveBooleanPreference("non_user_allow_events",
                  error.getNonUserAllowEvents());
          Logger.info("Set to USER_NOT_FOUND state");
          mState = State.USER_NOT_FOUND;
          WManager.getInstance()
              .getSessionManager()
              .saveStringPreference("sdk_state", mState.toString());
          fileRepository.delete();
          break;
        }
        // The count includes errors that were turned into successes. The deletion below still runs
        // after a 904 has cleared the repository.
        flushedEvents = successes.size();
        Logger.debug("Flushed events: " + flushedEvents);
        deleteSuccesses(successes, fileRepository);
      } else {
        Logger.info("Do not delete events");
        Logger.debug("Flushed events: " + flushedEvents);
      }
    }
    return flushedEvents;
  }

  /**
   * An IOException is logged and the events are kept, yet flush still returns the success count.
   */
  private void deleteSuccesses(List<Success> successes, FileRepository fileRepository) {
    if (successes.size() > 0) {
      try {
        Logger.info("******* Deleting events *******");
        fileRepository.delete(successes);
      } catch (IOException e) {
        Logger.error("Do not delete events :" + e.getMessage());
      }
    }
  }

  /**
   * If non-user events are disallowed, only hasTimeElapsed decides, whatever the event type.
   * Otherwise, in USER_NOT_FOUND, FIRST_RUN and PURCHASE pass, OPEN depends on OpenEventHelper,
   * and every other type is blocked. In any other case the event is allowed.
   */
  private boolean shouldTrackEvent(Event.Type eventType) {
    boolean allowEvent = true;
    boolean allowedForNonExistingUser = WManager.getInstance()
        .getSessionManager()
        .getBooleanPreference("non_user_allow_events", true);
    if (!allowedForNonExistingUser) {
      Logger.info("Events from non-registered users are not allowed.");
      allowEvent = hasTimeElapsed();
    } else if (mState == State.USER_NOT_FOUND && eventType != Event.Type.FIRST_RUN && eventType
        != Event.Type.PURCHASE) {
      if (eventType == Event.Type.OPEN) {
        allowEvent = mOpenEventHelper.shouldTrackOpenEvent(WManager.getInstance()
            .getSessionManager()
            .getDatePreference("last OPEN date"));
      } else {
        allowEvent = false;
      }
    }
    return allowEvent;
  }

  /**
   * Example: sent timestamp 1000000, resend after 60000, now 1030000. The elapsed time is 30000,
   * which is not more than 60000, so it logs 30 sec left and returns false.
   */
  private boolean hasTimeElapsed() {
    Logger.info("Checking elapsed time from last time events were sent.");
    long now = System.currentTimeMillis();
    long sentTimestamp = WManager.getInstance()
        .getSessionManager()
        .getLongPreference("sent timestamp");
    long elapsedTime = now - sentTimestamp;
    long resendAfter = WManager.getInstance()
        .getSessionManager()
        .getLongPreference("resend after");
    if (elapsedTime > resendAfter) {
      Logger.info("Event will be saved.");
    } else {
      long timeLeft = resendAfter - elapsedTime;
      Logger.info("Event will not be saved. Try again in "
          + String.valueOf(timeLeft / 1000L)
          + " sec.");
    }
    return elapsedTime > resendAfter;
  }

  /**
   * Changes only the in-memory state; the saved "sdk_state" is left alone and is read back on the
   * next onResume.
   */
  public void setState(State STATE) {
    mState = STATE;
  }

  public void setCampaign(String campaign) {
    mCampaign = campaign;
  }

  public String getCampaign() {
    return mCampaign;
  }

  /**
   * Affects only runnables queued after the call; work already queued stays on the previous
   * executor.
   */
  public void setExecutorService(ExecutorService service) {
    mExecutorService = service;
  }

  /**
   * Two instances are equal exactly when their creation timestamps match in milliseconds; no other
   * field is compared.
   */
  @Override public boolean equals(Object o) {

    if (!(o instanceof SyriraCoreSDK)) {
      return false;
    }
    if (this.mCreatedAt == ((SyriraCoreSDK) o).mCreatedAt) {
      return true;
    }
    return false;
  }

  public enum State {
    ON, USER_NOT_FOUND;

    /**
     * Any exception falls back to ON. Enum valueOf throws NullPointerException for null and
     * IllegalArgumentException for a name that is not a constant.
     */
    public static State StringToEnum(String myEnumString) {
      State state = ON;
      try {
        state = valueOf(myEnumString);
      } catch (Exception ex) {
        state = ON;
      }
      return state;
    }
  }
}

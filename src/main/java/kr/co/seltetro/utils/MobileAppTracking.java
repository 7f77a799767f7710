/*
 * Reads tracker credentials from the app manifest's meta-data, creates one shared tracker, and
 * reports a session on each resume. Init builds the static tracker and then, on a background
 * thread, attaches the Google advertising ID, or the Android ID if that lookup throws. Init must
 * run before OnResume, and any exception in Init sets a flag that turns OnResume into a no-op.
 */
package kr.co.seltetro.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mobileapptracker.MobileAppTracker;

public class MobileAppTracking {
    static boolean mIsException = false;
    public static MobileAppTracker mMobileAppTracker = null;

    public static void Init(){
        try {
            ApplicationInfo aInfo = Gateway.GetMainActivity().getPackageManager()
                    .getApplicationInfo(Gateway.GetPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = aInfo.metaData;

            String advertiserId = bundle.getString("com.mobileapptracker.Tracker.AdvertiserID");
            String conversionKey = bundle.getString("com.mobileapptracker.Tracker.ConversionKey");

            mMobileAppTracker = MobileAppTracker.init(Gateway.GetMainActivity(), advertiserId, conversionKey);

            // The advertising ID lookup blocks and may not run on the main thread, so it runs on
            // its own thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if(mMobileAppTracker != null){
                        try {
                            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Gateway.GetMainActivity());
                            // The limit-ad-tracking flag is passed along with the ID so the user's
                            // opt-out goes with it.
                            MobileAppTracking.mMobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo
                                            .isLimitAdTrackingEnabled()
                            );
                        } catch (Exception e) {
                            // Fall back to the Android ID when the advertising ID is unavailable
                            MobileAppTracking.mMobileAppTracker.setAndroidId(Settings.Secure.getString(Gateway.GetMainActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                        }
                    }
                }
            });

            thread.start();
        }catch (Exception e){
            // Once set, this flag makes every later OnResume call skip the tracker.
            mIsException = true;
            Log.e("MobileAppTracking", e.getMessage());
        }
    }

    public static void OnResume(){
        if(!mIsException) {
            // Referral sources are set from the main activity before each session is measured.
            mMobileAppTracker.setReferralSources(Gateway.GetMainActivity());
            mMobileAppTracker.measureSession();
        }
    }
}

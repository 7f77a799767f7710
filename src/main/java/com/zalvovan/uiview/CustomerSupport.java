/*
 * Provides a single customer-support web view that the host opens either through show or through a
 * deep link. Both routes check the internet permission, read the game code and player ID, build a
 * query-string URL from session, configuration and device data, and then post creation of a
 * CustomerSupportDialog to the main thread. The dialog is kept in one shared field, so close,
 * onDestroy, configuration changes and activity results all reach the latest instance. Location
 * numbers are offsets from a base given to setLocation. The orientation captured in
 * onCreatedSession is put back whenever the dialog is dismissed.
 */
package com.zalvovan.uiview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.customersupport.CustomerSupportDataManager;
import com.zalvovan.uiview.customersupport.CustomerSupportDeepLinkManager;
import com.zalvovan.uiview.customersupport.CustomerSupportDialog;
import com.zalvovan.uiview.customersupport.CustomerSupportLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One instance serves both the view interface and the deep-link interface, so fields set by one
 * entry point, such as configuration, callbackKit or customerSupportDialog, are visible to the
 * other.
 */
public class CustomerSupport implements IUIView, IDeepLink {
    private static final String TAG = CustomerSupport.class.getName();

    public static final String VERSION = "1.4.0.4002.10";

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialization guarantees one instance without explicit locking.
     */
    private static class CustomerSupportHolder {
        static final CustomerSupport instance = new CustomerSupport();
    }

    private CustomerSupport() {
        android.util.Log.i(TAG, "[Plug-in Version] CustomerSupport : " + VERSION);
    }

    /**
     * Captured in onCreatedSession and applied when a non-rotating dialog opens and whenever any
     * dialog is dismissed. Until onCreatedSession runs it holds 0, and that value is passed to
     * setRequestedOrientation as is.
     */
    private static int savedOrientation;

    public static CustomerSupport getInstance() {
        return CustomerSupportHolder.instance;
    }

    /**
     * Private offsets 0 to 4 index CUSTOMER_SUPPORT_PAGE_NAMES, so their order must stay in step
     * with that array.
     */
    private static final int LOC_HOME = 0;
    private static final int LOC_FAQ = 1;
    private static final int LOC_INQUIRY = 2;
    private static final int LOC_GUIDE = 3;
    private static final int LOC_INQUIRY_HISTORY = 4;

    /**
     * Public, writable statics that setLocation recomputes; callers must read them after
     * setLocation, because earlier reads all give 0.
     */
    public static int HOME = 0;
    public static int FAQ = 0;
    public static int INQUIRY = 0;
    public static int GUIDE = 0;
    public static int INQUIRY_HISTORY = 0;

    /**
     * Base for every location; getPageName uses it as the lower bound and subtracts it to get an
     * array index.
     */
    private static int DEFAULT_LOCATION = 0;

    private String consultType = "SDTY0003";

    /**
     * gameCode and pinId are filled by initializeConsult and read by getConsultUrl, so
     * initializeConsult has to succeed before a URL is built.
     */
    private String gameCode;
    private String pinId;
    private final String osType = "DVTY0001";
    private String partnerCode = "zalvovan";
    /**
     * Appended to the URL only when non-empty; otherwise the mobileNumber parameter is left out
     * entirely.
     */
    private String mobileNumber;

    /**
     * Built lazily with default Builder settings by show or by the /show deep link when null, or
     * replaced through setViewConfiguration.
     */
    private CustomerSupportViewConfiguration configuration;
    /**
     * Points to the most recently created dialog; it is assigned on the main thread inside
     * showCustomerSupportDialog.
     */
    private CustomerSupportDialog customerSupportDialog;
    /**
     * Wrapper listener set only by showConsult; its onClosed clears this field, and the /callback
     * deep link invokes it.
     */
    private UIView.UIViewListener savedListener;
    /**
     * Callback value from the last /show deep link, exposed by getCallback and cleared when that
     * dialog or the wrapper listener closes, or on /close.
     */
    private String callbackKit;

    /**
     * Order matches LOC_HOME to LOC_INQUIRY_HISTORY; the entry chosen becomes the urlparam value
     * in the consult URL.
     */
    private static final String[] CUSTOMER_SUPPORT_PAGE_NAMES = {"home", "faq", "consult", "guide", "myList"};

    @Override
    public void setLocation(int base, int upper) {
        // The public location constants are offsets from the base assigned by the host, so values
        // passed to show or in a deep link must use these shifted numbers. Until this runs, all
        // five constants are 0 and only location 0 is accepted. The upper argument is not used.
        DEFAULT_LOCATION = base;
        // Example: base 100 gives HOME 100, FAQ 101, INQUIRY 102, GUIDE 103 and INQUIRY_HISTORY
        // 104.
        HOME = DEFAULT_LOCATION + LOC_HOME;
        FAQ = DEFAULT_LOCATION + LOC_FAQ;
        INQUIRY = DEFAULT_LOCATION + LOC_INQUIRY;
        GUIDE = DEFAULT_LOCATION + LOC_GUIDE;
        INQUIRY_HISTORY = DEFAULT_LOCATION + LOC_INQUIRY_HISTORY;
    }

    /**
     * The current activity may be null here; showConsult then reports onFailed to the listener
     * rather than throwing.
     */
    @Override
    public void show(int location, final UIView.UIViewListener uiViewListener) {
        if (configuration == null) {
            CustomerSupportViewConfiguration.Builder builder = new CustomerSupportViewConfiguration.Builder();
            configuration = builder.build();
        }

        showConsult(ActivityManager.getInstance().getActivity(), location, configuration, uiViewListener);
    }

    @Override
    public void close() {
        // Does nothing if no dialog has been created yet; otherwise closes the latest one.
        if (customerSupportDialog != null) {
            customerSupportDialog.close();
        }
    }

    @Override
    public void onDestroy() {
        // Same as close, so the dialog is torn down together with the host.
        if (customerSupportDialog != null) {
            customerSupportDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Forwarded only while the dialog is visible; a hidden or absent dialog ignores the
        // change.
        if (customerSupportDialog != null && customerSupportDialog.isShowing()) {
            customerSupportDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // only results for the dialog's own request code are forwarded
        if (requestCode == CustomerSupportDialog.FILE_CHOOSER_REQUEST_CODE) {
            if (customerSupportDialog != null) {
                customerSupportDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
    }

    /**
     * Reports a version log only the first time a new VERSION is seen, then stores the activity's
     * requested orientation for later restoring.
     */
    @Override
    public void onCreatedSession() {
        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        if (isNewVersion(applicationContext)) {
            CustomerSupportLog.sendNewVersion("CustomerSupport", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
        savedOrientation = ActivityManager.getInstance().getActivity().getRequestedOrientation();
    }

    @Override
    public void onUpdatedSession(int reason) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Handles the /show, /close and /callback paths. Each failure shows an alert with a distinct
     * code and returns without notifying any listener.
     */
    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String errorText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_unexpected_error"));
            String confirmText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_confirm"));
            builder.setMessage(errorText + " [-5510100]");
            builder.setNegativeButton(confirmText, null);
            builder.create().show();
            return;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String errorText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_unexpected_error"));
            String confirmText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_confirm"));
            builder.setMessage(errorText + " [-5510101]");
            builder.setNegativeButton(confirmText, null);
            builder.create().show();
            return;
        }

        // Matching is on the exact path string, so a trailing slash or different case falls
        // through to the undefined-path alert.
        switch (path) {
            case "/show":
                    // A missing location gives null, and Integer.parseInt(null) throws
                    // NumberFormatException, which the catch below turns into the same alert as an
                    // unknown location.
                    String location = uri.getQueryParameter("location");
                    final String callback = uri.getQueryParameter("callback");
                    final String close = uri.getQueryParameter("close");
                    Log.d(TAG, "/show location: " + location + ", callback: " + callback + ", close: " + close);
                    try {
                        // The consult URL is checked before the location is parsed, so a missing
                        // URL wins over a bad location; break leaves the switch after the alert.
                        String consultUrl = SessionImpl.getInstance().getUrl("consultUrl");
                        if (TextUtils.isEmpty(consultUrl)) {
                            Log.w(TAG, "consultUrl is null or empty");

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String errorText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_unexpected_error"));
                            String confirmText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_confirm"));
                            builder.setMessage(errorText + " [-5511002]");
                            builder.setNegativeButton(confirmText, null);
                            builder.create().show();
                            break;
                        }

                        int loc = Integer.parseInt(location);
                        // Compared against the shifted constants. Before setLocation runs all five
                        // are 0, so only "0" passes; with base 100, "101" passes and "1" fails.
                        if (loc != HOME && loc != FAQ && loc != INQUIRY && loc != GUIDE && loc != INQUIRY_HISTORY) {
                            Log.w(TAG, "not defined location.");

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String errorText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_unexpected_error"));
                            String confirmText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_confirm"));
                            builder.setMessage(errorText + " [-5511101]");
                            builder.setNegativeButton(confirmText, null);
                            builder.create().show();
                            break;
                        }

                        // Besides checking permission, this call sets gameCode and pinId, which
                        // getConsultUrl on the next lines depends on.
                        boolean isValid = initializeConsult(activity.getApplicationContext());
                        if (!isValid) {
                            Log.w(TAG, "invalid configuration.");

                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            String errorText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_unexpected_error"));
                            String confirmText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_confirm"));
                            builder.setMessage(errorText + " [-5511102]");
                            builder.setNegativeButton(confirmText, null);
                            builder.create().show();
                            break;
                        }

                        String url = getConsultUrl(activity.getApplicationContext(), consultUrl, loc);
                        Log.d(TAG, "url: " + url);

                        if (configuration == null) {
                            CustomerSupportViewConfiguration.Builder builder = new CustomerSupportViewConfiguration.Builder();
                            configuration = builder.build();
                        }

                        // Stored before the dialog is posted, so getCallback already returns it
                        // while the dialog is opening.
                        callbackKit = callback;

                        // The close deep link fires at once, at show time, not when the dialog
                        // later closes.
                        if (!TextUtils.isEmpty(close)) {
                            Log.d(TAG, "start close deeplink.");
                            CustomerSupportDeepLinkManager.startDeepLink(CustomerSupportDeepLinkManager.getCloseUri(close));
                        }

                        // This listener is not stored in savedListener, so a later /callback deep
                        // link does not reach it. Unlike showConsult, this path also skips the
                        // once-per-day check.
                        UIView.UIViewListener listener = new UIView.UIViewListener() {
                            @Override
                            public void onOpened() {
                                Log.d(TAG, "onDeepLink CustomerSupport Opened");
                            }

                            @Override
                            public void onClosed() {
                                Log.d(TAG, "onDeepLink CustomerSupport Closed");
                                // The callback deep link is started only when a callback was
                                // given, and callbackKit is cleared either way.
                                if (!TextUtils.isEmpty(callback)) {
                                    Log.d(TAG, "start callback deeplink.");
                                    CustomerSupportDeepLinkManager.startDeepLink(CustomerSupportDeepLinkManager.getCallbackUri(callback));
                                }
                                callbackKit = null;
                            }

                            @Override
                            public void onFailed() {
                                Log.d(TAG, "onDeepLink CustomerSupport Failed");
                            }

                            @Override
                            public void onRewarded() {
                                Log.d(TAG, "onDeepLink CustomerSupport Rewarded");
                                // Every rewarded event starts the same rewarded deep link,
                                // whatever the incoming URI held.
                                CustomerSupportDeepLinkManager.startDeepLink(CustomerSupportDeepLinkManager.getRewardedUri());
                            }
                        };

                        showCustomerSupportDialog(activity, url, configuration, listener);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        Log.w(TAG, "wrong location.");

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        String errorText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_unexpected_error"));
                        String confirmText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_confirm"));
                        builder.setMessage(errorText + " [-5511101]");
                        builder.setNegativeButton(confirmText, null);
                        builder.create().show();
                    }
                    break;
            case "/close":
                // dismiss triggers the OnDismissListener set in showCustomerSupportDialog, so
                // orientation is restored here too.
                if (customerSupportDialog != null) {
                    customerSupportDialog.dismiss();
                }
                callbackKit = null;
                break;
            case "/callback":
                // Runs the wrapper's onClosed, which clears savedListener and callbackKit and
                // notifies the caller of show; it does not dismiss the dialog. It has an effect
                // only after a show call.
                if (savedListener != null) {
                    savedListener.onClosed();
                }
                break;
            default:
                Log.w(TAG, "undefined path.");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String errorText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_unexpected_error"));
                String confirmText = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_customersupport_confirm"));
                builder.setMessage(errorText + " [-5510102]");
                builder.setNegativeButton(confirmText, null);
                builder.create().show();
                break;
        }
    }

    /**
     * Non-null only between a /show deep link and the close that clears it.
     */
    public String getCallback() {
        return callbackKit;
    }

    /**
     * Returns true once per change of VERSION and stores the new value, so the next call returns
     * false until VERSION changes again.
     */
    boolean isNewVersion(Context context) {
        String saveVersion = CustomerSupportDataManager.getVersion(context);
        if (!saveVersion.equals(VERSION)) {
            CustomerSupportDataManager.setVersion(context, VERSION);
            return true;
        }

        return false;
    }

    /**
     * Checks run in order: activity present, internet permission, consult URL, then the daily
     * suppression. The first one that fails reports onFailed, except the suppression, which
     * reports onClosed.
     */
    private void showConsult(Activity activity, final int location, final CustomerSupportViewConfiguration configuration,final UIView.UIViewListener uiViewListener) {
        if (activity == null) {
            if(uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        if (!initializeConsult(activity.getApplicationContext())) {
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        String consultUrl = SessionImpl.getInstance().getUrl("consultUrl");
        if (TextUtils.isEmpty(consultUrl)) {
            Log.e(TAG, "consultUrl: " + consultUrl);
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        } else {
            Log.d(TAG, "consultUrl: " + consultUrl);
        }

        String url = getConsultUrl(activity.getApplicationContext(), consultUrl, location);
        Log.d(TAG, "url: " + url);

        // loadTransactions gives a date string keyed by this URL. When it equals today's date in
        // year-month-day form, the caller sees onClosed and no dialog is shown.
        String loadDate = CustomerSupportDataManager.loadTransactions(activity.getApplicationContext(), url);
        String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        if (loadDate.equals(currentDate)) {
            Log.i(TAG, "Not Show Today");
            if(uiViewListener != null) {
                uiViewListener.onClosed();
            }
            return;
        }

        // The wrapper clears savedListener and callbackKit before forwarding onClosed, so a second
        // /callback after closing does nothing.
        this.savedListener = new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if(uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }

            @Override
            public void onClosed() {
                savedListener = null;
                callbackKit = null;
                if(uiViewListener != null) {
                    uiViewListener.onClosed();
                }
            }

            @Override
            public void onFailed() {
                if(uiViewListener != null) {
                    uiViewListener.onFailed();
                }
            }

            @Override
            public void onRewarded() {
                if(uiViewListener != null) {
                    uiViewListener.onRewarded();
                }
            }
        };

        showCustomerSupportDialog(activity, url, configuration, this.savedListener);
    }

    /**
     * The internet permission is the only check. On failure the message is logged and gameCode and
     * pinId keep their earlier values.
     */
    private boolean initializeConsult(Context applicationContext) {
        boolean isValid = true;

        boolean hasInternet = Utils.checkPermission(applicationContext, Manifest.permission.INTERNET);

        StringBuffer msg = new StringBuffer();
        if (!hasInternet) {
            msg.append("Permission Denied").append("\n");
            msg.append("Please Check AndroidManifest").append("\n");
            msg.append("<uses-permission android:name=\"android.permission.INTERNET\"/>").append("\n");

            isValid = false;
        }

        if (!isValid) {
            Log.i(TAG, msg.toString());
            return false;
        }

        // Read again on every call, so a changed player ID is picked up by the next URL built.
        this.gameCode = com.zalvovan.Configuration.getGameCode();
        this.pinId = SessionImpl.getInstance().getPlayerID();

        return true;
    }

    private void showCustomerSupportDialog(final Activity activity, final String url, final CustomerSupportViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        // Logged on the calling thread; everything after this runs later on the main thread.
        CustomerSupportLog.showConsultView();

        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null configuration is treated the same as rotation turned off.
                if (configuration != null && configuration.isUseRotation()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    activity.setRequestedOrientation(savedOrientation);
                }

                // Cookies are set before the dialog is created, so the page it loads carries the
                // session cookies.
                Map<String, String> map = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, map);

                int theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;
                Log.d(TAG, "consultUrl : " + url);

                customerSupportDialog = new CustomerSupportDialog(activity, theme, url, configuration, uiViewListener);
                customerSupportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Uses the activity ActivityManager holds at dismiss time, not the one
                        // captured when the dialog was shown.
                        Activity actualActivity = ActivityManager.getInstance().getActivity();
                        actualActivity.setRequestedOrientation(savedOrientation);
                    }
                });
                customerSupportDialog.show();
                // onOpened is called as soon as show returns. For showConsult this is the wrapper,
                // which forwards it to the caller.
                if(uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    /**
     * Every value except the fixed flag and the extension-cache keys passes through Uri.encode.
     * pinId is sent under four parameter names, and the page name comes from getPageName for the
     * given location.
     */
    private String getConsultUrl(Context applicationContext, String consultUrl, int location) {
        String lcCountry = SessionImpl.getInstance().getCountryCode();
        String lcLocale = ConfigurationImpl.getInstance().getLanguage();

        // Falls back to the device locale in Locale.toString form, such as language and country
        // joined by an underscore.
        if (TextUtils.isEmpty(lcLocale)) {
            lcLocale = Locale.getDefault().toString();
        }

        String osVersion = Build.VERSION.RELEASE;
        String appVersion = Utils.getAppVersion(applicationContext);
        String device = Build.MODEL;

        StringBuffer buffer = new StringBuffer();
        buffer.append(consultUrl);

        buffer.append("?urlparam=");
        buffer.append(Uri.encode(getPageName(location)));

        buffer.append("&gameCode=");
        buffer.append(Uri.encode(gameCode));

        buffer.append("&consultType=");
        buffer.append(Uri.encode(consultType));

        buffer.append("&consultUserPinId=");
        buffer.append(Uri.encode(pinId));

        buffer.append("&pinId=");
        buffer.append(Uri.encode(pinId));

        buffer.append("&nickName=");
        buffer.append(Uri.encode(pinId));

        buffer.append("&userId=");
        buffer.append(Uri.encode(pinId));

        buffer.append("&partnerCode=");
        buffer.append(Uri.encode(partnerCode));

        buffer.append("&osType=");
        buffer.append(Uri.encode(osType));

        buffer.append("&osVersion=");
        buffer.append(Uri.encode(osVersion));

        buffer.append("&gameVersion=");
        buffer.append(Uri.encode(appVersion));

        buffer.append("&lcCountry=");
        buffer.append(Uri.encode(lcCountry));

        buffer.append("&lcLocale=");
        buffer.append(Uri.encode(lcLocale));

        buffer.append("&device=");
        buffer.append(Uri.encode(device));

        // The channel map goes in as a JSON string, encoded like the other values; with no channel
        // IDs it is an empty string.
        String channelUserId = getChannelUserIDList();
        buffer.append("&channelUserId=");
        buffer.append(Uri.encode(channelUserId));

        buffer.append("&nickNameOpenFlag=");
        buffer.append("1");

        if (!TextUtils.isEmpty(this.mobileNumber)) {
            buffer.append("&mobileNumber=");
            buffer.append(Uri.encode(mobileNumber));
        }

        buffer.append("&store=");
        buffer.append(Uri.encode(com.zalvovan.Configuration.getMarket()));

        buffer.append("&sdkVer=");
        buffer.append(Uri.encode(com.zalvovan.Configuration.getSDKVersion()));

        buffer.append("&nmlocalizedlevel=");
        buffer.append(Uri.encode(com.zalvovan.Configuration.getLocalizedLevel()));

        // Extension-cache entries are appended last, in the set's own order; keys go in raw and
        // only the values are encoded.
        Set<String> keys = NetworkExtensionCache.getInstance().keySet();
        if (keys != null) {
            for (String key : keys) {
                String value = NetworkExtensionCache.getInstance().get(key);
                buffer.append("&").append(key).append("=").append(Uri.encode(value));
            }
        }

        return buffer.toString();
    }

    /**
     * Accepts only base to base + 4 and returns null for anything else; for example, with base 10,
     * location 15 gives null.
     */
    private String getPageName(int location) {
        if (DEFAULT_LOCATION <= location && INQUIRY_HISTORY >= location) {
            // Subtracting the base maps the shifted public constant back to 0..4. Example: with
            // base 10, FAQ is 11 and 11 - 10 = 1 selects "faq".
            return CUSTOMER_SUPPORT_PAGE_NAMES[(location - DEFAULT_LOCATION)];
        }

        return null;
    }

    // Builds a JSON object string mapping each channel key to its channel user ID.
    private String getChannelUserIDList() {
        // Empty IDs are skipped and values go in verbatim. Example: channels alpha with id "7" and
        // beta with an empty id give {"alpha":"7"}, and no non-empty IDs give an empty string.
        StringBuilder builder = new StringBuilder();
        Set<String> channelSet = ChannelManager.getInstance().getChannelKeys();
        if(channelSet != null) {
            for(String type : channelSet) {
                String channelUserId = ChannelManager.getInstance().getChannelID(type);
                if(TextUtils.isEmpty(channelUserId))
                    continue;
                if(builder.length() == 0) {
                    builder.append("{\"");
                } else {
                    builder.append("\",\"");
                }
                builder.append(type);
                builder.append("\":");
                builder.append("\"");
                builder.append(channelUserId);
            }
        }
        if(builder.length() != 0)
            builder.append("\"}");

        return builder.toString();
    }

    /**
     * Logged as an API call, then stored on the singleton; a null argument makes the next show
     * build a default configuration.
     */
    public static void setViewConfiguration(CustomerSupportViewConfiguration configuration) {
        String params = "Parameters";
        params += "\nconfiguration : " + configuration;
        com.zalvovan.Log.APICalled("void CustomerSupport.setViewConfiguration()", params);

        Log.d(TAG, params);

        getInstance().configuration = configuration;
    }
}

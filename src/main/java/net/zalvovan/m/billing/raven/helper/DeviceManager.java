/*
 * Collects device identity and environment data for the billing code. getDeviceInfo is the main
 * path: it reads telephony details only for non-Google-Play stores and only when the phone-state
 * permission allows it, fills a DeviceInfo, then adds locale data and the tablet and Wi-Fi flags
 * from isTablet and isWifiEnabled. getMacAddress and generateDeviceKey form a second path, where
 * the MAC address read here becomes the input to a SHA-256 hex key. Every method is static and no
 * state is kept between calls.
 */
package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;

public class DeviceManager {

    /**
     * Returns the Wi-Fi MAC address or null. If the first read is empty, it may switch Wi-Fi on
     * and poll every 100 ms for up to 10 seconds, so the calling thread can block that long.
     */
    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String macAddress = wifiManager.getConnectionInfo().getMacAddress();

        long startTime = System.currentTimeMillis();
        // Records whether this method turned Wi-Fi on, so the radio is switched back off only in
        // that case and a user's own Wi-Fi setting is left alone.
        boolean wifiEnabledState = false;
        if( macAddress == null || true == macAddress.equals("") ) {
            if( !wifiManager.isWifiEnabled() ) {
                wifiManager.setWifiEnabled(true);
                wifiEnabledState = true;
            }
            // The loop exits as soon as a non-empty address appears, or once 10000 ms have passed
            // since startTime, which was taken before Wi-Fi was switched on.
            while (true) {
                if( macAddress != null && false == macAddress.equals("") )
                    break;

                macAddress = wifiManager.getConnectionInfo().getMacAddress();
                if (System.currentTimeMillis() - startTime > 10000L)
                    break;
                // 0x64 is 100 ms between polls.
                SystemClock.sleep(0x64);
            }
            if( wifiEnabledState == true ) {
                wifiManager.setWifiEnabled(false);
                wifiEnabledState = false;
            }
        }
        
        // Both null and empty results become null, so callers see a single not-found value.
        if( macAddress == null )
            return null;
        if( true == macAddress.equals("") )
            return null;

        return macAddress;
    }

    /**
     * Any failure, such as a missing Wi-Fi service, is printed and reported as false.
     */
    public static boolean isWifiEnabled(Context context) {
        boolean result = false;

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            result = wifiManager.isWifiEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address))
                        return inetAddress.getHostAddress();
                }
            }
        }catch(SocketException e){ e.printStackTrace(); }
        return "0.0.0.0";
    }

    /**
     * macAddress must be non-empty: null raises NullPointerException and "" raises
     * InvalidParameterException. The address plus a fixed suffix is hashed with SHA-256 over its
     * UTF-8 bytes, giving 64 lowercase hex characters. null is returned if the digest or encoding
     * is unavailable. The context argument is not read.
     */
    public static String generateDeviceKey( Context context, String macAddress )
            throws InvalidParameterException, NullPointerException {
        if( macAddress == null )
            throw new NullPointerException("'macAddress' is null. checking your parameter.");
        if( true == macAddress.equals("") )
            throw new InvalidParameterException("'macAddress' is invalid. checking your parameter.");

        String temp = macAddress + "ZalvovanMobileHashKeyGenerate";

        MessageDigest messageDigest = null;
        StringBuffer stringBuffer = null;

        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] byteData = messageDigest.digest(temp.getBytes("UTF-8"));

            stringBuffer = new StringBuffer();
            for( int i = 0; i < byteData.length; i++ ) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps a zero-padded pair.
                // Byte 0x0A gives 10 + 256 = 266, which is "10a" and becomes "0a". Byte -1 gives
                // 255 + 256 = 511, which is "1ff" and becomes "ff".
                stringBuffer.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch( NoSuchAlgorithmException e ) { e.printStackTrace(); return null; }
        catch( UnsupportedEncodingException e ) { e.printStackTrace(); return null; }

        return stringBuffer.toString();
    }

    /**
     * storeName must not be null, because isEmpty is called on it. For an empty name, or
     * "googleplay" in any letter case, the six telephony values stay "", and only the model, OS
     * version, locale data and flags are filled from the device.
     */
    public static DeviceInfo getDeviceInfo(String storeName, Context context) {

        String deviceUDID = "";
        String firmwareVersion = "";
        String simOperatorName = "";
        String networkOperatorName = "";
        String simContryIso = "";
        String networkCountryIso = "";

        // telephony details are only read for stores other than Google Play
        if(!storeName.isEmpty() && !storeName.equalsIgnoreCase("googleplay")) {
            TelephonyManager telephonyManager = null;
            // From API 23 on, the phone-state permission is checked at runtime; if it is missing,
            // telephony is skipped silently and the values stay "". Below 23 the calls run without
            // the check.
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                    try {
                        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        // If a getter throws, the remaining reads are skipped: values already
                        // assigned are kept and the rest stay "". A getter may also return null,
                        // which replaces the "" default.
                        deviceUDID = telephonyManager.getDeviceId();
                        firmwareVersion = telephonyManager.getDeviceSoftwareVersion();
                        simOperatorName = telephonyManager.getSimOperator();
                        networkOperatorName = telephonyManager.getNetworkOperatorName();
                        simContryIso = telephonyManager.getSimCountryIso();
                        networkCountryIso = telephonyManager.getNetworkCountryIso();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    deviceUDID = telephonyManager.getDeviceId();
                    firmwareVersion = telephonyManager.getDeviceSoftwareVersion();
                    simOperatorName = telephonyManager.getSimOperator();
                    networkOperatorName = telephonyManager.getNetworkOperatorName();
                    simContryIso = telephonyManager.getSimCountryIso();
                    networkCountryIso = telephonyManager.getNetworkCountryIso();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceUDID(deviceUDID);
        deviceInfo.setFirmwareVersion(firmwareVersion);
        deviceInfo.setModelName(android.os.Build.MODEL);
        deviceInfo.setOsVersion(android.os.Build.VERSION.RELEASE);
        deviceInfo.setSimOperatorName(simOperatorName);
        deviceInfo.setNetworkOperatorName(networkOperatorName);
        deviceInfo.setSimContryIso(simContryIso);
        deviceInfo.setNetworkContryIso(networkCountryIso);

        deviceInfo.setDeviceLocale(Locale.getDefault().toString());
        // Country and language come from the context's resource configuration, while locale and
        // culture code both come from the JVM default locale. The two sources can differ if the
        // app changes its configuration.
        deviceInfo.setDeviceContry(context.getResources().getConfiguration().locale.getCountry());
        deviceInfo.setDeviceLanguage(context.getResources().getConfiguration().locale.getLanguage());
        deviceInfo.setCultureCode(Locale.getDefault().toString());

        // isTablet judges by phone type, not screen size; isTabletDevice is the screen-based
        // check.
        deviceInfo.setTablet(isTablet(context));
        deviceInfo.setWifi(isWifiEnabled(context));

        return deviceInfo;
    }

    /**
     * Fills only the four locale fields: every telephony field stays null and both flags stay
     * false.
     */
    public static DeviceInfo getDeviceLocaleInfo(Context context) {

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceLocale(Locale.getDefault().toString());
        deviceInfo.setDeviceContry(context.getResources().getConfiguration().locale.getCountry());
        deviceInfo.setDeviceLanguage(context.getResources().getConfiguration().locale.getLanguage());
        deviceInfo.setCultureCode(Locale.getDefault().toString());

        return deviceInfo;
    }

    /**
     * Treats a device with no phone radio (PHONE_TYPE_NONE) as a tablet; below API 23 the phone
     * type is read without a permission check.
     */
    public static boolean isTablet(Context context) {
        boolean result = false;

        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                result = (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
            } else {
                // without phone permission the device is treated as a tablet
                result = true;
            }
        }else{
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    }

    /**
     * A device counts as a tablet only if its screen layout is XLARGE and its density is default,
     * medium, high or extra-high. When the layout is XLARGE, the context must be an Activity,
     * because it is cast to read display metrics.
     */
    public static boolean isTabletDevice(Context context) {
        boolean mIsTablet = false;

        mIsTablet = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

        if(mIsTablet){
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Any other density, such as xxhigh, turns an XLARGE screen back to false.
            mIsTablet = (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH);
        }

        return mIsTablet;
    }
}

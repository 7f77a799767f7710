/*
 * Packages a list of serialized data entries with device, app, user and location details into one
 * upload payload, returned as an Object array or as JSON. The context constructor reads app
 * version and package name. It then copies user, client, location, carrier and IP values from the
 * CrashReportComponent only when ArgumentValidator accepts it. setData or setDataWithInfo attaches
 * the entries, and the latter can also override the OS and SDK version strings.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrashRequest {
    private final String deviceModel = Build.MODEL;
    private final String deviceOs = "android";
    private String osVersion = Build.VERSION.RELEASE;
    private String sdkVersion = "v1.2.0";
    private String version = "";
    private String packageName = "";
    private String userKey = "";
    private String gameCd = "";
    private String geoLocation = "";
    private String city = "";
    private String ip = "";
    private ArrayList<byte[]> data = new ArrayList<>();
    private String carrier = "";

    private CrashReportComponent crashInfo;

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    CrashRequest() {
    }

    CrashRequest(Context context, CrashReportComponent crashInfo) {
        PackageInfo p = CrashUtils.getPackageInfo(context);
        version = (p != null && p.versionName != null) ? p.versionName : "not set";
        packageName = context.getPackageName();

        this.crashInfo = crashInfo;
        // When validation fails these fields keep their "" defaults, though crashInfo itself is
        // still stored.
        if (ArgumentValidator.isValid(crashInfo)) {
            userKey = crashInfo.getUserName();
            gameCd = crashInfo.getClientId();
            geoLocation = crashInfo.getGeoLocation();
            city = crashInfo.getIsoCity();
            carrier = CrashReportComponent.getMccMnc();
            ip = crashInfo.getClientIp();
        }
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    CrashRequest setData(ArrayList<byte[]> data) {
        this.data = data;
        return this;
    }

    /**
     * A null or empty osVer or sdkVer keeps the current value, so passing "" leaves
     * Build.VERSION.RELEASE and "v1.2.0" in place.
     */
    CrashRequest setDataWithInfo(ArrayList<byte[]> data, String osVer, String sdkVer) {
        this.data = data;
        if (!TextUtils.isEmpty(osVer)) {
            osVersion = osVer;
        }
        if (!TextUtils.isEmpty(sdkVer)) {
            sdkVersion = sdkVer;
        }
        return this;
    }

    /**
     * Holds thirteen values, every field except crashInfo, in declaration order; each element is
     * identified only by its index.
     */
    Object[] toArray() {
        return new Object[] {
                deviceModel,
                deviceOs,
                osVersion,
                sdkVersion,
                version,
                packageName,
                userKey,
                gameCd,
                geoLocation,
                city,
                ip,
                data,
                carrier
        };
    }

    String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("deviceOs", "android");
            object.put("deviceOsVer", osVersion);
            object.put("version", version);
            object.put("packageName", packageName);
            object.put("gameCd", gameCd);
            object.put("geoLocation", geoLocation);
            object.put("deviceModel", deviceModel);
            object.put("ip", ip);
            object.put("city", String.valueOf(city));
            object.put("userKey", userKey);
            object.put("sdkVersion", sdkVersion);
            object.put("carrier", carrier);

            JSONArray array = new JSONArray();
            // Each entry must be JSON array text. The first entry that fails to parse raises
            // JSONException, and the catch then returns the object without any "data" key.
            for (byte[] aData : data) {
                array.put(new JSONArray(new String(aData)));
            }
            object.put("data", array);
        } catch (JSONException e) {
            return object.toString();
        }
        return object.toString();
    }
}

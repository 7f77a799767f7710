/*
 * Builds one crash report record and renders it either as an Object array in declaration order or
 * as a JSON string. Field initializers capture device, build, locale, root and time-zone values
 * whenever an instance is created. The context constructor adds app version, package, device id,
 * user and client data from a CrashReportComponent, plus one hash entry per .so file. populate
 * then fills the per-crash values; any field it has not set stays "" or -1 in both outputs.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrashReport {
    /**
     * These Build and locale values are read once, when the instance is created.
     */
    private final String deviceModel = Build.MODEL;
    private final String product = Build.PRODUCT;
    private final String brand = Build.BRAND;
    private final String osName = "android";
    private final String osVersion = Build.VERSION.RELEASE;
    private final String cpuType = CrashUtils.getCpuType();
    private final String sdkVersion = "v1.2.0";
    private final String locale = Locale.getDefault().toString();
    /**
     * This runs on every construction, including the no-argument constructor, so each instance
     * checks root indicators and may start a process. The result is kept as 1 or 0.
     */
    private final int pirated = isRooted() ? 1 : 0;
    private final String timeZone = timeZoneOffset();

    private String version = "";
    private String versionCode = "";
    private String packageName = "";
    private String userKey = "";
    private String deviceId = "";
    private String gameCd = "";
    private String unityVersion = "";
    private String geo = "";
    private String city = "";
    /**
     * Each entry holds the bytes of either a flatbuffers record or JSON text, depending on the
     * isFlatbuffers flag passed to the constructor.
     */
    private ArrayList<byte[]> soFileInfo = new ArrayList<>();

    private long crashDatetime = -1;
    private int tag = -1;
    private int type = -1;
    private String exceptionName = "";
    private String exceptionDetail = "";
    private String ndkDump = "";
    /**
     * Breadcrumb entries are raw bytes; toJson keeps only those that parse as a JSON object.
     */
    private ArrayList<byte[]> breadcrumbs = new ArrayList<>(0);

    private long memfree = -1;
    private long memtotal = -1;
    private long memFreeVm = -1;
    private long memMaxVm = -1;
    private long disktotal = -1;
    private long diskfree = -1;
    private long sdtotal = -1;
    private long sdfree = -1;
    private long nativeHeapTotalSize = -1;
    private long nativeHeapAllocatedSize = -1;
    private long nativeHeapFreeSize = -1;

    private String carrier = "";
    private int battery = -1;
    private int orientation = -1;
    private String lastLogcat = "";

    private String platformVersion = "";
    private String platformErrorLocation = "";
    private String platformErrorApiName = "";
    private int platformErrorCode = -1;

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    CrashReport() {
    }

    /**
     * version falls back to "not set" when the package info or its name is missing. versionCode
     * falls back to "" when there is no package info, and deviceId to "NoPermission" without
     * READ_PHONE_STATE. Every .so file found under the app data directory adds one soFileInfo
     * entry, encoded according to isFlatbuffers.
     */
    CrashReport(Context context, boolean isFlatbuffers, CrashReportComponent crashInfo) {
        PackageInfo p = CrashUtils.getPackageInfo(context);
        version = (p != null && p.versionName != null) ? p.versionName : "not set";
        versionCode = (p != null) ? String.valueOf(p.versionCode) : "";
        packageName = context.getPackageName();

        if (CrashUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            deviceId = CrashUtils.getDeviceId(context);
        } else {
            deviceId = "NoPermission";
        }

        geo = crashInfo.getGeoLocation();
        city = crashInfo.getIsoCity();

        // The map is keyed by file name, so same-named libraries in different folders leave one
        // entry, and HashMap iteration makes the entry order unspecified.
        Map<String, String> soFiles = collectSoHashes(context);
        JSONArray array = new JSONArray();
        for (Map.Entry<String, String> file : soFiles.entrySet()) {
            String name = file.getKey();
            String hash = file.getValue();

            if (isFlatbuffers) {
                soFileInfo.add(FlatbuffersUtils.serializeBinaryFileInfo(hash, name));
            } else {
                JSONObject fileInfo = new JSONObject();
                try {
                    fileInfo.put("name", name);
                    fileInfo.put("hash", hash);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON text is encoded with the platform default charset, the same one toJson
                // uses to decode it.
                soFileInfo.add(fileInfo.toString().getBytes());
            }
        }

        userKey = crashInfo.getUserName();
        gameCd = crashInfo.getClientId();
        unityVersion = crashInfo.getUnityVersion();
    }

    /**
     * Sets the per-crash values and returns this for chaining. Null strings become "" and a null
     * breadcrumbs list becomes a new empty list. A non-null list is kept by reference, so later
     * changes by the caller show up in toArray and toJson.
     */
    CrashReport populate(long crashDatetime, int tag, int type,
                         String exceptionName, String exceptionDetail, String ndkDump,
                         ArrayList<byte[]> breadcrumbs,
                         long memfree, long memtotal,
                         long memFreeVm, long memMaxVm,
                         long disktotal, long diskfree,
                         long sdtotal, long sdfree,
                         long nativeHeapTotalSize, long nativeHeapAllocatedSize, long nativeHeapFreeSize,
                         String carrier, int battery, int orientation,
                         String lastLogcat,
                         String platformVersion, String platformErrorLocation, String platformErrorApiName, int platformErrorCode) {
        this.crashDatetime = crashDatetime;
        this.tag = tag;
        this.type = type;
        this.exceptionName = exceptionName != null ? exceptionName : "";
        this.exceptionDetail = exceptionDetail != null ? exceptionDetail : "";
        this.ndkDump = ndkDump != null ? ndkDump : "";
        this.breadcrumbs = breadcrumbs != null ? breadcrumbs : new ArrayList<byte[]>();
        this.memfree = memfree;
        this.memtotal = memtotal;
        this.memFreeVm = memFreeVm;
        this.memMaxVm = memMaxVm;
        this.disktotal = disktotal;
        this.diskfree = diskfree;
        this.sdtotal = sdtotal;
        this.sdfree = sdfree;
        this.nativeHeapTotalSize = nativeHeapTotalSize;
        this.nativeHeapAllocatedSize = nativeHeapAllocatedSize;
        this.nativeHeapFreeSize = nativeHeapFreeSize;
        this.carrier = carrier != null ? carrier : "";
        this.battery = battery;
        this.orientation = orientation;
        this.lastLogcat = lastLogcat != null ? lastLogcat : "";
        this.platformVersion = platformVersion != null ? platformVersion : "";
        this.platformErrorLocation = platformErrorLocation != null ? platformErrorLocation : "";
        this.platformErrorApiName = platformErrorApiName != null ? platformErrorApiName : "";
        this.platformErrorCode = platformErrorCode;
        return this;
    }

    /**
     * Packs all 46 fields in declaration order, and each value is identified only by its index, so
     * adding or moving a field shifts every later position. Primitives are boxed, and the two
     * lists are the live instances.
     */
    Object[] toArray() {
        return new Object[]{
                deviceModel,
                product,
                brand,
                osName,
                osVersion,
                cpuType,
                sdkVersion,
                locale,
                pirated,
                timeZone,
                version,
                versionCode,
                packageName,
                userKey,
                deviceId,
                gameCd,
                unityVersion,
                geo,
                city,
                soFileInfo,
                crashDatetime,
                tag,
                type,
                exceptionName,
                exceptionDetail,
                ndkDump,
                breadcrumbs,
                memfree,
                memtotal,
                memFreeVm,
                memMaxVm,
                disktotal,
                diskfree,
                sdtotal,
                sdfree,
                nativeHeapTotalSize,
                nativeHeapAllocatedSize,
                nativeHeapFreeSize,
                carrier,
                battery,
                orientation,
                lastLogcat,
                platformVersion,
                platformErrorLocation,
                platformErrorApiName,
                platformErrorCode
        };
    }

    /**
     * Returns true at the first positive check: a build tagged test-keys, any listed su or
     * Superuser path existing, or a "which su" run that prints a line. Any Throwable from starting
     * or reading that process counts as false. The process is destroyed in finally either way.
     */
    private boolean isRooted() {
        String buildTags = Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        String[] filePaths = {
                "/system/app/Superuser.apk",
                "/sbin/su",
                "/system/bin/su",
                "/system/xbin/su",
                "/data/local/xbin/su",
                "/data/local/bin/su",
                "/system/sd/xbin/su",
                "/system/bin/failsafe/su",
                "/data/local/su"
        };
        for (String path : filePaths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return bufferedReader.readLine() != null;
        } catch (Throwable e) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Formats the current offset with pattern "Z", giving a sign plus four digits such as "+0900",
     * then inserts a colon after the hours to give "+09:00". Locale.US keeps the formatting
     * independent of the device locale.
     */
    private String timeZoneOffset() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("Z", Locale.US);
        String timeZone = formatter.format(date);
        return timeZone.substring(0, 3) + ":" + timeZone.substring(3);
    }

    /**
     * Recursive depth-first walk that collects every non-directory file under path whose name ends
     * in ".so".
     */
    private List<File> findSoFiles(File path) {
        List<File> files = new ArrayList<>();

        for (File file : path.listFiles()) {
            if (file.isDirectory()) {
                files.addAll(findSoFiles(file));
            } else if (file.getName().endsWith(".so")) {
                files.add(file);
            }
        }

        return files;
    }

    /**
     * Maps each .so file name to its CrashUtils.getFileHash value, leaving out files whose hash is
     * null or empty. An exception anywhere in the walk or hashing drops everything and returns an
     * empty map.
     */
    private Map<String, String> collectSoHashes(Context context) {
        try {
            File file = new File(context.getApplicationInfo().dataDir);

            List<File> soFiles = findSoFiles(file);
            Map<String, String> hashes = new HashMap<String, String>();
            for (File soFile : soFiles) {
                String hash = CrashUtils.getFileHash(soFile);
                if (!TextUtils.isEmpty(hash)) {
                    hashes.put(soFile.getName(), hash);
                }
            }
            return hashes;
        } catch (Exception e) {
            return new HashMap<String, String>();
        }
    }

    /**
     * Most numbers are written as decimal strings, so an unset battery appears as "-1", while
     * platformErrorCode goes in as a JSON number. deviceOs and SDKVer are literals, and device, os
     * version, city and geo are nested under userInfo. A JSONException from any put returns ""
     * rather than partial JSON.
     */
    String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("packageName", packageName);
            object.put("tag", String.valueOf(tag));
            object.put("locale", locale);
            object.put("crashDatetime", String.valueOf(crashDatetime));
            object.put("sdtotal", String.valueOf(sdtotal));
            object.put("versionCode", versionCode);
            object.put("timeZone", timeZone);
            object.put("type", String.valueOf(type));
            object.put("exceptionDetail", exceptionDetail);
            JSONArray breadcrumbsArray = new JSONArray();
            for (byte[] breadcrumb : breadcrumbs) {
                // A breadcrumb that is not JSON text, such as a flatbuffers one, is logged and
                // skipped.
                try {
                    breadcrumbsArray.put(new JSONObject(new String(breadcrumb)));
                } catch (JSONException e) {
                    CrashLog.error("Cannot parse breadcrumb data because of Flatbuffers Breadcrumb file.");
                }
            }
            object.put("breadcrumbs", breadcrumbsArray);
            object.put("version", version);
            object.put("exceptionName", exceptionName);
            object.put("pirated", String.valueOf(pirated));
            object.put("userKey", userKey);
            object.put("battery", String.valueOf(battery));
            object.put("deviceOs", "android");
            object.put("carrier", carrier);

            JSONObject userInfo = new JSONObject();
            userInfo.put("device", deviceModel);
            userInfo.put("os", osVersion);
            userInfo.put("city", city);
            userInfo.put("geo", geo);

            object.put("userInfo", userInfo);
            object.put("diskfree", String.valueOf(diskfree));
            object.put("orientation", String.valueOf(orientation));
            object.put("sdfree", String.valueOf(sdfree));
            object.put("memtotal", String.valueOf(memtotal));
            object.put("memFreeVm", String.valueOf(memFreeVm));
            object.put("SDKVer", "v1.2.0");
            object.put("product", product);
            object.put("unityVersion", unityVersion);
            object.put("gameCd", gameCd);
            object.put("disktotal", String.valueOf(disktotal));
            object.put("memMaxVm", String.valueOf(memMaxVm));
            object.put("ndkDump", ndkDump);
            JSONArray soFileInfoArray = new JSONArray();
            // Only soFileInfo entries holding JSON text survive. Entries built as flatbuffers fail
            // to parse, are logged and are left out.
            for (byte[] fileInfo : soFileInfo) {
                try {
                    soFileInfoArray.put(new JSONObject(new String(fileInfo)));
                } catch (JSONException e) {
                    CrashLog.error("Cannot parse breadcrumb data because of Flatbuffers Breadcrumb file.");
                }
            }

            object.put("soFileInfo", soFileInfoArray);
            object.put("memfree", String.valueOf(memfree));
            object.put("cpuType", cpuType);
            object.put("lastLogcat", lastLogcat);
            object.put("nativeHeapTotalSize", String.valueOf(nativeHeapTotalSize));
            object.put("nativeHeapAllocatedSize", String.valueOf(nativeHeapAllocatedSize));
            object.put("nativeHeapFreeSize", String.valueOf(nativeHeapFreeSize));
            object.put("platformVersion", platformVersion);
            object.put("platformErrorCode", platformErrorCode);
            object.put("platformErrorLocation", platformErrorLocation);
            object.put("platformErrorApiName", String.valueOf(platformErrorApiName));
        } catch (JSONException e) {
            return "";
        }
        return object.toString();
    }
}

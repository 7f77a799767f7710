/*
 * Static helpers that gather device and app facts for crash reports and prepare their payloads:
 * memory, storage, battery, orientation, network address and package details. They also cover
 * gzip, MD5, Base64 file reading, logcat capture and crash-reason extraction. The methods keep no
 * shared state, and most swallow failures and return a sentinel such as -1, 0, 50, null or an
 * empty string instead of throwing.
 */
package net.zalvovan.crash.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

class CrashUtils {

    /**
     * Returns every address the name resolves to, as text; an UnknownHostException from the lookup
     * is passed on to the caller.
     */
    static String[] resolveAddresses(String reportServer) throws UnknownHostException {
        InetAddress[] resolvedAddresses = null;
        try {
            resolvedAddresses = Inet4Address.getAllByName(reportServer);
        } catch (UnknownHostException e) {
            throw e;
        }
        if (resolvedAddresses.length < 1) {
            throw new UnknownHostException("No such ip address from domain[" + reportServer + "]");
        }
        String[] ips = new String[resolvedAddresses.length];
        for (int i = 0; i < resolvedAddresses.length; i++) {
            ips[i] = resolvedAddresses[i].getHostAddress();
        }
        return ips;
    }

    static String getSdkVersion() {
        String literalVal = "0.0.0";
        try {
            // Looks the class up by name at run time, so the result depends on whether that class
            // is present; a missing class or method, or a failed call, yields "0.0.0".
            Class gameConfigInstance = Class.forName("com.zalvovan.Configuration");
            Method m = gameConfigInstance.getDeclaredMethod("getSDKVersion");
            if (m != null) {
                m.setAccessible(true);
                return (String) m.invoke(gameConfigInstance);
            }
            return "com.zalvovan.Configuration.getSDKVersion() is null";
        } catch (ClassNotFoundException e) {
            return literalVal;
        } catch (NoSuchMethodException e) {
            return literalVal;
        } catch (IllegalAccessException e) {
            return literalVal;
        } catch (InvocationTargetException e) {
            return literalVal;
        }
    }

    static int getBatteryLevel(Context context) {
        // A null receiver registers nothing; the call just returns the current sticky battery
        // intent, or null.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = 0;
        int scale = 0;
        try {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        } catch (NullPointerException e) {
            CrashLog.error("NullPointerException was occurred. Error Message : " + e.getMessage());
            scale = 0;
        }

        // Missing extras report a middle value of 50.
        if (level == -1 || scale == -1) {
            return 50;
        }

        // Scales to a percentage; for example, level 3 of scale 5 gives 60.
        return (int) (((float) level / (float) scale) * 100.0f);
    }

    static int getOrientation(Context context) {
        // 1 for portrait; 0 for landscape or any other orientation.
        return (context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_PORTRAIT) ? 0 : 1;
    }

    /**
     * Available system RAM in MiB (bytes divided by 1048576), or -1 when the memory service is
     * missing or the lookup throws.
     */
    static long getAvailableMemoryMb(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        try {
            activityManager.getMemoryInfo(mi);
            return mi.availMem / 1048576L;
        } catch (NoSuchFieldError e) {
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    static long getUnixTimeSeconds() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / 1000L;
    }

    /**
     * totalMem may be absent on older platforms, which surfaces as NoSuchFieldError and yields -1.
     */
    static long getTotalMemoryMb(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        try {
            activityManager.getMemoryInfo(mi);
            return mi.totalMem / 1048576L;
        } catch (NoSuchFieldError e) {
            return -1;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /**
     * Headroom the heap may still grow into: maximum minus current heap size, ignoring free space
     * inside the current heap. For example, 256 MiB max and 100 MiB total give 156.
     */
    static long getFreeHeapMb() {
        return (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 1048576L;
    }

    static long getMaxHeapMb() {
        return Runtime.getRuntime().maxMemory() / 1048576L;
    }

    static String getDeviceId(Context context){
        try {
            // When the call throws, for example without the phone-state permission, the
            // exception's message is returned in place of an id.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException ex) {
            CrashLog.warn("Couldn't retrieve DeviceId for : " + ex.toString());
            return ex.getMessage();
        }
    }

    /**
     * False when there is no package manager, when the permission is not granted, or when the
     * check throws.
     */
    static boolean hasPermission(Context context, String permission) {
        final PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        try {
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (RuntimeException e) {
            return false;
        }
        return false;
    }

    /**
     * Null when the package manager is missing or the app's own package cannot be looked up.
     */
    static PackageInfo getPackageInfo(Context context) {
        final PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        try {
            return pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            CrashLog.debug("Failed to find PackageInfo for current App : " + context.getPackageName());
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int getTotalStorageMb(boolean external) {
        try {
            final StatFs fs = getStatFs(external);
            // Before API 18 the int getters are widened to long before multiplying, because the
            // byte count can exceed int. For example, 1,000,000 blocks of 4096 bytes is
            // 4,096,000,000 bytes, or 3906 MiB. A missing getter yields -1.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return (int) ((long) fs.getBlockCount() * (long) fs.getBlockSize() / 1048576L);
            }
            return (int) (fs.getBlockCountLong() * fs.getBlockSizeLong() / 1048576L);
        } catch (NoSuchMethodError e) {
            return -1;
        }
    }

    static int getAvailableStorageMb(boolean external) {
        try {
            final StatFs fs = getStatFs(external);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Same calculation, but counting the free blocks available to applications.
                return (int) ((long) fs.getAvailableBlocks() * (long) fs.getBlockSize() / 1048576L);
            }
            return (int) (fs.getAvailableBlocksLong() * fs.getBlockSizeLong() / 1048576L);
        } catch (NoSuchMethodError e) {
            return -1;
        }
    }

    /**
     * Block size of the data partition, which readLogcat uses as its reader buffer size; 4096 when
     * the getter is missing.
     */
    static int getBlockSizeBytes() {
        try {
            final StatFs fs = getStatFs(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return fs.getBlockSize();
            }
            return (int) (fs.getBlockSizeLong());
        } catch (NoSuchMethodError e) {
            return 4096; // Fall back to a default value
        }
    }

    /**
     * external selects the external storage root; otherwise the internal data directory is used.
     */
    private static StatFs getStatFs(boolean external) {
        // Path to the directory on the filesystem.
        final String path;
        if (external) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            path = Environment.getDataDirectory().getPath();
        }
        return new StatFs(path);
    }

    static byte[] gzipCompress(String msg) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream(msg.length());
            GZIPOutputStream gos = new GZIPOutputStream(os);
            // getBytes uses the platform default charset.
            gos.write(msg.getBytes());
            // Closing writes the gzip trailer, so it must come before the buffer is read out; an
            // IOException gives an empty array.
            gos.close();
            byte[] compressed = os.toByteArray();
            os.close();
            return compressed;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /**
     * Same as gzipCompress, but for raw bytes with no charset step.
     */
    static byte[] gzipCompressBytes( byte[] msg ) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream( msg.length );
            GZIPOutputStream gos = new GZIPOutputStream( os );
            gos.write( msg );
            gos.close();
            byte[] compressed = os.toByteArray();
            os.close();
            return compressed;
        } catch ( IOException e ) {
            return new byte[ 0 ];
        }
    }

    /**
     * MD5 of the file's contents as 32 lowercase hex digits. It returns an empty string if MD5 is
     * unavailable, the file cannot be opened or reading fails.
     */
    static String getFileHash(File file) {
        MessageDigest digest = null;
        InputStream is = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return "";
        }

        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            return "";
        }

        byte[] buffer = new byte[8192];
        int read;

        try {
            while ((read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            byte[] md5sum = digest.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints only 31
            // digits; left-padding with zeros restores 32.
            return String.format("%32s", output).replace(' ', '0');
        } catch (IOException e) {
            return "";
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                CrashLog.error("Failed to close inputstream. Exception message : " + e.getMessage());
            }
        }
    }

    /**
     * Returns the last size log lines in time format, with stderr merged in. A size below 1 gives
     * an empty string, and an IOException returns whatever was read so far.
     */
    static String readLogcat(int size) {
        if (size < 1) {
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        try {
            String[] commandLine = {"logcat", "-v", "time", "-t", String.valueOf(size)};
            Process process = new ProcessBuilder(commandLine)
                    .redirectErrorStream(true)
                    .start();
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()),
                    CrashUtils.getBlockSizeBytes()
            );
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line + "\n");
            }
            return builder.toString();
        } catch (IOException e) {
            CrashLog.error("IO exception occurred. Exception message : " + e.getMessage());
            return builder.toString();
        }
    }

    /**
     * Maps os.arch to an ABI folder name. A value containing v7, such as armv7l, gives
     * armeabi-v7a, and one containing aarch64 gives arm64-v8a. Anything else, x86 included, falls
     * back to armeabi.
     */
    static String getCpuType() {
        String jniDir = "armeabi"; // for default
        String abi = System.getProperty("os.arch");
        if (abi.contains("v7")) {
            jniDir += "-v7a";
        } else if (abi.contains("aarch64")) {
            jniDir = "arm64-v8a";
        }
        return jniDir;
    }

    /**
     * The asset folder that holds the crash libraries built for this device's ABI.
     */
    static String getLibraryAssetDir() {
        return getCpuType();
    }

    /**
     * IPv4 address of the first interface that is up and not loopback, packed low byte first as
     * WifiInfo.getIpAddress packs it; 0 when there is none.
     */
    static int getIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        byte[] b = address.getAddress();
                        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
                    }
                }
            }
        } catch (Exception e) {
            CrashLog.error("Error to get ip address. Error message : " + e.getMessage());
        }
        return 0;
    }

    /**
     * A stored NDK dump is already the Base64 text readFileAsBase64 made, which is what the report
     * carries.
     */
    static String decodeNdkDump(String storedDump) {
        return storedDump;
    }

    /**
     * Builds a short reason from a crash log. With no newline the reason is "Unknown Exception".
     * Otherwise it is a reason line, followed by ":\n" and the trimmed next line when that line is
     * non-empty.
     */
    static String parseCrashReason(String crashLog) {
        int endOfLine = crashLog.indexOf('\n');
        String reason = "";
        String crashReason = "Unknown Exception";
        String extraInfo = "";

        if(-1 != endOfLine) {
            reason = crashLog.substring(0, endOfLine);
            // Example: a first line "java.lang.Error: FATAL EXCEPTION [main]", a later line
            // "Caused by: java.lang.NullPointerException: x" and then "\tat a.B.c(B.java:1)" give
            // "java.lang.NullPointerException: x:\nat a.B.c(B.java:1)". Without a Caused by line,
            // endOfLine becomes -1 and only the first line is kept.
            if(reason.startsWith("java.lang.Error: FATAL EXCEPTION")) {
                // For Java crashes the reason comes from the "Caused by: " line
                endOfLine = crashLog.indexOf("Caused by: ");
                if(endOfLine != -1) {
                    endOfLine += "Caused by: ".length();
                    String rest = crashLog.substring(endOfLine);

                    int rrEndOfLine = rest.indexOf('\n');
                    if( -1 != rrEndOfLine) {
                        reason = rest.substring(0, rrEndOfLine);
                        endOfLine += rrEndOfLine;
                    }else {
                        reason = "Unknown Exception";
                    }
                }
            }else if(reason.startsWith("Native Crash Reason :")) {
                // -1 suppresses the extra line below, so a native reason is its first line only.
                endOfLine = -1;
            }

            crashReason = reason.trim();
            // endOfLine points at the newline ending the reason line. The following line is
            // appended only if it is itself ended by a newline.
            if(-1 != endOfLine) {
                String rest = crashLog.substring(endOfLine + 1);
                int rrEndOfLine = rest.indexOf('\n');
                if( -1 != rrEndOfLine) {
                    extraInfo = crashLog.substring(endOfLine + 1, rrEndOfLine + endOfLine + 1).trim();
                }
            }

            crashReason = crashReason.trim();
            if(0 < extraInfo.length()) {
                crashReason = crashReason + ":\n" + extraInfo;
            }
        }


        // Longer reasons are cut to their first 255 characters.
        if(crashReason.length() > 256) {
            crashReason = crashReason.substring(0, 255);
        }
        return crashReason;
    }

    /**
     * Reads the whole file into memory, sized by available(), and returns it as Base64 with line
     * breaks (the DEFAULT flag). The file is deleted in finally whether or not the read succeeded,
     * so the call consumes the dump. A missing file or a read error gives an empty string.
     */
    static String readFileAsBase64(String minidumpPath) {
        File dumpFile = new File(minidumpPath);
        if (dumpFile.exists()) {
            String binaryData;
            try {
                DataInputStream dis = new DataInputStream(new FileInputStream(dumpFile));

                byte[] bytes = new byte[dis.available()];
                dis.readFully(bytes);
                binaryData = Base64.encodeToString(bytes, Base64.DEFAULT);
                dis.close();
                return binaryData;
            } catch (IOException e) {
                CrashLog.error("Error to write dumpData. Error message : " + e.getMessage());
                return "";
            } finally {
                dumpFile.delete();
            }
        }
        return "";
    }

}

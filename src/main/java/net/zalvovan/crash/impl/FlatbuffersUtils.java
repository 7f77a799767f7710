/*
 * Turns crash, breadcrumb, network, binary-file and app-load records into byte arrays through
 * native serializers. Each package-private wrapper calls one private native method with the same
 * data and replaces a null result with a shared empty array. Callers therefore never get null, but
 * must treat a zero-length array as no output. The native methods need a loaded library that
 * implements them, and any call before that throws UnsatisfiedLinkError.
 */
package net.zalvovan.crash.impl;

class FlatbuffersUtils
{
    /**
     * Zero-length, so sharing one instance across all callers lets nothing be written into it.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    static byte[] serializeCrashLog(Object[] data) {
        byte[] buf = serializeCrashLogNative(data);
        return (null != buf ? buf : EMPTY_BYTES);
    }

    static byte[] serializeBreadcrumb(String breadcrumb, long time, int type) {
        byte[] buf = serializeBreadcrumbNative(breadcrumb, time, type);
        return (null != buf ? buf : EMPTY_BYTES);
    }

    static byte[] serializeNetworkBreadcrumb(CrashDetail detail, long time, int type) {
        // Arguments bind by position, not by name. The native parameter names (resultCode,
        // message, url and so on) do not match the getters passed, so this order must stay aligned
        // with the native implementation. A null detail throws NullPointerException before the
        // native call.
        byte[] buf = serializeNetworkBreadcrumbNative(time, type, detail.getProtocol(), detail.getHost(), detail.getPath(), detail.getMethod(), detail.getErrorCode(), detail.getTag(), detail.getLatency(), detail.getBytesSent(), detail.getBytesRead(), detail.getNetworkType(), detail.getIpAddress(), detail.getCname(), detail.getARecord());
        return (null != buf ? buf : EMPTY_BYTES);
    }

    static byte[] serializeBinaryFileInfo(String path, String uuid) {
        byte[] buf = serializeBinaryFileInfoNative(path, uuid);
        return (null != buf ? buf : EMPTY_BYTES);
    }

    static byte[] serializeNetworkLogData(CrashDetail networkLogData) {
        // Same field order as the network breadcrumb, without its leading time and type.
        byte[] buf = serializeNetworkLogDataNative(networkLogData.getProtocol(), networkLogData.getHost(), networkLogData.getPath(), networkLogData.getMethod(), networkLogData.getErrorCode(), networkLogData.getTag(), networkLogData.getLatency(), networkLogData.getBytesSent(), networkLogData.getBytesRead(), networkLogData.getNetworkType(), networkLogData.getIpAddress(), networkLogData.getCname(), networkLogData.getARecord());
        return (null != buf ? buf : EMPTY_BYTES);
    }

    static byte[] serializeNetworkLog(Object[] logData) {
        byte[] buf = serializeNetworkLogNative(logData);
        return (null != buf ? buf : EMPTY_BYTES);
    }

    static byte[] serializeApploadLog(String version, String gameCode, String cpCode, String packageName, String signature, String osName, String deviceId, String sdkVersion, String platformId, String model, long time, String resultCode, String message) {
        // Thirteen values are passed straight through in declaration order, and time is the only
        // one that is not a String.
        byte[] buf = serializeApploadLogNative(version, gameCode, cpCode, packageName, signature, osName, deviceId, sdkVersion, platformId, model, time, resultCode, message);
        return (null != buf ? buf : EMPTY_BYTES);
    }

    private static native byte[] serializeCrashLogNative(Object[] data);

    private static native byte[] serializeBreadcrumbNative(String breadcrumb, long time, int type);

    private static native byte[] serializeNetworkBreadcrumbNative(long breadcrumbTime, int breadcrumbType, String resultCode, String message, String url, String param, int dataLength, String method, int type, long http, long err, String platform, long time, String value, String userId);

    private static native byte[] serializeBinaryFileInfoNative(String fileName, String uuid);

    private static native byte[] serializeNetworkLogDataNative(String resultCode, String message, String url, String param, int dataLength, String method, int type, long http, long err, String platform, long time, String value, String userId);

    private static native byte[] serializeNetworkLogNative(Object[] logData);

    private static native byte[] serializeApploadLogNative(String version, String gameCode, String cpCode, String packageName, String signature, String osName, String deviceId, String sdkVersion, String platformId, String model, long time, String resultCode, String message);
}

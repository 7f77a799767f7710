/*
 * Holds four crash-reporter settings as a mutable value object: native crash support, Unity
 * version, Unity scripting backend and logcat reporting. Callers fill it through the constructors
 * or setters and can copy it with clone.
 */
package net.zalvovan.crash;

public class CrashReportConfig implements Cloneable {

    private boolean ndkSupport;
    private String unityVersion;
    private String unityScriptingBackend;
    private boolean logcatLogReporting;

    /**
     * Defaults are native support on, an empty Unity version, backend "mono" and logcat reporting
     * off.
     */
    public CrashReportConfig() {
        ndkSupport = true;
        unityVersion = "";
        unityScriptingBackend = "mono";
        logcatLogReporting = false;
    }

    public CrashReportConfig(boolean ndkSupport, String unityVersion, String unityScriptingBackend, boolean logcatLogReporting) {
        this.ndkSupport = ndkSupport;
        this.unityVersion = unityVersion;
        this.unityScriptingBackend = unityScriptingBackend;
        this.logcatLogReporting = logcatLogReporting;
    }

    public void setNdkSupport(boolean ndkSupport) {
        this.ndkSupport = ndkSupport;
    }

    public boolean getNdkSupport() {
        return ndkSupport;
    }

    public String getUnityVersion() {
        return unityVersion;
    }

    public void setUnityVersion(String unityVersion) {
        this.unityVersion = unityVersion;
    }

    public String getUnityScriptingBackend() {
        return unityScriptingBackend;
    }

    public void setUnityScriptingBackend(String unityScriptingBackend) {
        this.unityScriptingBackend = unityScriptingBackend;
    }

    public boolean getLogcatLogReporting() {
        return logcatLogReporting;
    }

    public void setLogcatLogReporting(boolean logcatLogReporting) {
        this.logcatLogReporting = logcatLogReporting;
    }

    /**
     * super.clone copies all four fields, and Strings are immutable, so setters on the copy never
     * change the original. The catch runs only when Cloneable is absent, and this class implements
     * it, so the fallback to a default instance is not reached.
     */
    @Override
    public CrashReportConfig clone() {
        try {
            return (CrashReportConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            return new CrashReportConfig();
        }
    }

}

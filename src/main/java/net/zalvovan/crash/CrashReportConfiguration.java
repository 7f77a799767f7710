/*
 * Deprecated facade that stores nothing itself and forwards each call to the
 * CrashReportPreferences or CrashReportCore singleton. getInstance creates one shared instance on
 * first use. The public constructors still allow separate instances, and these behave the same
 * because all state lives in the singletons.
 */
package net.zalvovan.crash;

import android.content.Context;

import net.zalvovan.crash.impl.CrashReportCore;
import net.zalvovan.crash.impl.CrashReportPreferences;

@Deprecated
public final class CrashReportConfiguration {

    private static class InstanceHolder {
        private static CrashReportConfiguration instance = null;
    }
    /**
     * Creates the shared instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static CrashReportConfiguration getInstance()
    {
        if(InstanceHolder.instance == null){
            InstanceHolder.instance = new CrashReportConfiguration();
        }
        return InstanceHolder.instance;
    }

    @Deprecated
    public CrashReportConfiguration() {

    }

    @Deprecated
    public CrashReportConfiguration(Context context) {
        createConfiguration(context);
    }

    @Deprecated
    public void createConfiguration(Context context) {
        CrashReportPreferences.getInstance().init(context);
    }

    @Deprecated
    public String getUserKey() {
        return CrashReportPreferences.getInstance().getUserName();
    }

    @Deprecated
    public void setUserKey(String user) {
        CrashReportCore.getInstance().setUserKey(user);
    }

    @Deprecated
    public boolean isNDKSupport(){
        return CrashReportCore.getInstance().isNdkSupport();
    }

    @Deprecated
    public void setNDKSupport(boolean bNDKSupport)
    {
        CrashReportCore.getInstance().setNdkSupport(bNDKSupport);
    }

    @Deprecated
    public void setUnityVersion(String version)
    {
        CrashReportCore.getInstance().setUnityVersion(version);
    }

    @Deprecated
    public String getUnityScriptingBackend()
    {
        return CrashReportCore.getInstance().getUnityScriptingBackend();
    }

    @Deprecated
    public void setUnityScriptingBackend(String backend)
    {
        CrashReportCore.getInstance().setUnityScriptingBackend(backend);
    }
}

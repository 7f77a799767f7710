/*
 * Installs and loads two native libraries. The library tracked by flatbuffersInstalled is always
 * loaded; the crash-handler library is loaded only when the component enables NDK support. Install
 * state lives in static flags shared by every instance in the process. initialize runs these steps
 * in order: load the first library, delete legacy files, load the crash-handler library, then
 * register the files/nmscrash directory with native code. Native code later calls
 * onNativeCrashReport, which hands a dump file to the listener set through setListener.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CrashReportNDKSupport
{
    /**
     * File names that deleteLegacyLibraries removes from files/nmscrash/lib/ before the
     * crash-handler library is installed.
     */
    private static final String[] NDK_LIBRARY_NAMES = {"libcorkscrew.so", "libnmscrash.so", "libcorkscrew.txt", "libnmscrash.txt", "libnmscrash64-v1.so"};

    private static final String NDK_BASE_DIR = CrashUtils.getLibraryAssetDir() + "/";

    /**
     * Static, so once a library is loaded in this process, every instance reports it as installed.
     */
    private static AtomicBoolean nmCrashInstalled = new AtomicBoolean(false);
    private static AtomicBoolean flatbuffersInstalled = new AtomicBoolean(false);
    /**
     * Set while initialize runs and cleared in its finally block, so a call made during that
     * window returns early.
     */
    private static AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * Receives native crash dumps in onNativeCrashReport. Dumps are forwarded only when
     * ArgumentValidator accepts this field.
     */
    private CrashExceptionHandler listener;
    private Context context;
    private CrashReportComponent config;
    // Maps the hash of each bundled ABI build of a library to its ABI directory.
    private Map<String, String> abiDirectories = new HashMap<String, String>();

    /**
     * Throws a checked Exception when the context is null or the component fails
     * ArgumentValidator, so a constructed instance always has both.
     */
    CrashReportNDKSupport(Context context, CrashReportComponent component) throws Exception {
        if (context == null || !ArgumentValidator.isValid(component)) {
            throw new Exception("Invalid construct arguments.");
        }

        this.context = context;
        this.config = component;
    }

    boolean isFlatbuffersInstalled() {
        return flatbuffersInstalled.get();
    }

    boolean isNmCrashInstalled() {
        return nmCrashInstalled.get();
    }

    void initialize() {
        // Returns early once the first library is loaded or while another call is running. Because
        // flatbuffersInstalled then stays true, a later call cannot retry a failed crash-handler
        // load. A failed first load leaves the flag false, so initialize can be run again.
        if (flatbuffersInstalled.get() || initializing.get()) {
            CrashLog.error("Already initialized.");
            return;
        }

        if (initializing.get()) {
            CrashLog.error("Is Initializing. Try it later.");
            return;
        }

        initializing.set(true);

        try {
            // Loaded whatever the NDK setting, and a failure here does not stop the crash-handler
            // step below.
            flatbuffersInstalled.set(installLibrary(context, "/nmscrash/lib/", "libnmscrash64-util-v1.so"));
            CrashLog.info(CrashReportNDKSupport.class.getSimpleName() + " :::: Initializing Successfully Completed :::: NMCrash : " + nmCrashInstalled.get() + "Flatbuffers : " + this.isFlatbuffersInstalled() );
        } catch (Exception e) {
            flatbuffersInstalled.set(false);
            CrashLog.error("Exception occurred during CrashReportNDKSupport.flatbuffers initializing. Exception Message : " + e.getMessage());
        }
        try {
            // Old files are removed before the new library is copied into the same directory.
            deleteLegacyLibraries(context.getFilesDir().getAbsolutePath());
            if (config.isNdkSupported()) {
                nmCrashInstalled.set(installLibrary(context, "/nmscrash/lib/", "libnmscrash64-v2.so"));
                // Registration needs the loaded library; without it the native method cannot link.
                if (nmCrashInstalled.get()) {
                    RegisterForNativeCrash(context.getFilesDir().getAbsolutePath() + "/nmscrash");
                }
            } else {
                CrashLog.info("nmcrash NDK Install Skipped");
            }
        } catch (Exception e) {
            nmCrashInstalled.set(false);
            CrashLog.error("Exception occurred during CrashReportNDKSupport.nmcrash initializing. Exception Message : " + e.getMessage());
        } finally {
            initializing.set(false);
            if (this.isFlatbuffersInstalled()) {
                CrashLog.info("Native Flatbuffers Library Install Success!");
            } else {
                CrashLog.error("Native Flatbuffers Library Install Failed!!");
            }
            if (this.isNmCrashInstalled()) {
                CrashLog.info("Native NMCrash Library Install Success!");
            } else {
                CrashLog.error("Native NMCrash Library Install Failed!!");
            }
        }
    }

    private void deleteLegacyLibraries(final String filesDirPath) {
        final String libraryDirPath = filesDirPath + "/nmscrash/lib/";
        for (String libraryName : NDK_LIBRARY_NAMES) {
            File file = new File(libraryDirPath + libraryName);
            if (file.exists()) {
                CrashLog.info("Legacy NDK Library " + libraryName + " will be deleted.");
                file.delete();
            }
        }
    }

    /**
     * Returns true when the library ends up loaded from filesDir + path + name. It reuses an
     * existing local copy; otherwise it tries the bundled asset, then dataDir/lib, then
     * nativeLibraryDir, stopping at the first success. On UnsatisfiedLinkError it works out which
     * ABI build the local copy is and retries once with a different one.
     */
    private boolean installLibrary(final Context context, final String path, final String libraryName) {

        final File localLibraryFile = new File(context.getFilesDir() + path + libraryName);
        final File dataLibraryFile = new File(context.getApplicationInfo().dataDir + "/lib/" + libraryName);
        final File nativeLibraryFile = new File(context.getApplicationInfo().nativeLibraryDir + "/" + libraryName);

        boolean loadSuccess;

        final boolean localInstalled = localLibraryFile.exists();

        // An existing local copy is used as is, without comparing its content. A wrong build is
        // only detected when System.load fails below.
        if (localInstalled) {
            loadSuccess = true;
            CrashLog.info("Native Crash Report Library Has Already Installed.");
        } else {
            loadSuccess = CrashFileUtils.copyAsset(context, (NDK_BASE_DIR + libraryName), (path + libraryName));

            if (!loadSuccess) {
                loadSuccess = CrashFileUtils.copyFile(dataLibraryFile, new File(context.getFilesDir() + path + libraryName));
            }

            if (!loadSuccess) {
                loadSuccess = CrashFileUtils.copyFile(nativeLibraryFile, new File(context.getFilesDir() + path + libraryName));
            }
        }

        if (loadSuccess) {
            final String localOutPath = context.getFilesDir().getAbsolutePath() + path + libraryName;

            try {
                System.load(localOutPath);
            } catch (UnsatisfiedLinkError e) {

                // The hash must be taken first, because installAbiLibraries overwrites and then
                // deletes the file at this same path.
                String currentLibraryHash = CrashUtils.getFileHash(new File(localOutPath));
                String currentDirectory = "armeabi/";
                installAbiLibraries(context, path, libraryName);
                String libraryArchitecture = abiDirectories.get(currentLibraryHash);

                // Lists the device ABIs minus the one that failed and minus x86, then takes the
                // first one left. Example: SUPPORTED_ABIS [arm64-v8a, armeabi-v7a, armeabi] with a
                // failing arm64-v8a build leaves [armeabi-v7a, armeabi], so armeabi-v7a/ is
                // copied. A hash missing from abiDirectories gives null, which matches nothing, so
                // only x86 is dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CopyOnWriteArrayList<String> candidateAbis = new CopyOnWriteArrayList<String>(Build.SUPPORTED_ABIS);
                    for (String abi : candidateAbis) {
                        if (abi.equals(libraryArchitecture)) {
                            candidateAbis.remove(abi);
                        }
                        if (abi.equals("x86")) {
                            candidateAbis.remove(abi);
                        }
                    }
                    // If every entry was removed, get(0) throws IndexOutOfBoundsException. It is
                    // thrown inside this catch block, so it leaves the method and initialize
                    // catches it, recording the library as not loaded.
                    currentDirectory = !TextUtils.isEmpty(candidateAbis.get(0)) ? candidateAbis.get(0) + "/" : "armeabi/";
                } else {
                    String[] abiArray = {Build.CPU_ABI, Build.CPU_ABI2};
                    CopyOnWriteArrayList<String> candidateAbis = new CopyOnWriteArrayList<String>(abiArray);

                    for (String abi : candidateAbis) {
                        if (abi.equals(libraryArchitecture)) {
                            candidateAbis.remove(abi);
                        }
                        if (abi.equals("x86")) {
                            candidateAbis.remove(abi);
                        }
                    }
                    currentDirectory = !TextUtils.isEmpty(candidateAbis.get(0)) ? candidateAbis.get(0) + "/" : "armeabi/";
                }

                // Overwrites the local file with the chosen ABI build. The copy result is not
                // checked, so a missing asset shows up as a second load failure.
                CrashFileUtils.copyAsset(context, currentDirectory + libraryName, path + libraryName);
                try {
                    System.load(localOutPath);
                    loadSuccess = true;
                } catch (UnsatisfiedLinkError uError) {
                    CrashLog.error(uError.toString());
                    loadSuccess = false;
                }
            } catch (Exception globalEx) {
                loadSuccess = false;
            }
        }

        return loadSuccess;
    }


    // Copies each bundled ABI build of the library once to record its hash, then removes it again.
    private void installAbiLibraries(Context context, String path, String libraryName) {

        final File localLibraryFile = new File(context.getFilesDir().getAbsolutePath() + path + libraryName);

        // armeabi
        final String OLD_ARMEABI_LIBRARY_PATH = "armeabi/" + libraryName;
        final String NEW_ARMEABI_LIBRARY_PATH = path + libraryName;
        // Each ABI build is copied to the same local path, hashed and deleted again, so the three
        // hashes come from three separate copies.
        CrashFileUtils.deleteIfReadable(localLibraryFile);
        CrashFileUtils.copyAsset(context, OLD_ARMEABI_LIBRARY_PATH, NEW_ARMEABI_LIBRARY_PATH);
        String currentLibraryHash = CrashUtils.getFileHash(localLibraryFile);
        // Keys are hashes, so two ABI builds with identical content share one entry, and the later
        // put wins.
        abiDirectories.put(currentLibraryHash, "armeabi");
        CrashFileUtils.deleteIfReadable(localLibraryFile);

        // ARMv7
        final String OLD_ARMv7_LIBRARY_PATH = "armeabi-v7a/" + libraryName;
        final String NEW_ARMv7_LIBRARY_PATH = path + libraryName;
        CrashFileUtils.copyAsset(context, OLD_ARMv7_LIBRARY_PATH, NEW_ARMv7_LIBRARY_PATH);
        String currentLibraryHashV7 = CrashUtils.getFileHash(localLibraryFile);
        abiDirectories.put(currentLibraryHashV7, "armeabi-v7a");
        CrashFileUtils.deleteIfReadable(localLibraryFile);

        // ARMv8
        final String OLD_ARMv8_LIBRARY_PATH = "arm64-v8a/" + libraryName;
        final String NEW_ARMv8_LIBRARY_PATH = path + libraryName;
        CrashFileUtils.copyAsset(context, OLD_ARMv8_LIBRARY_PATH, NEW_ARMv8_LIBRARY_PATH);
        String currentLibraryHashV8 = CrashUtils.getFileHash(localLibraryFile);
        abiDirectories.put(currentLibraryHashV8, "arm64-v8a");
        CrashFileUtils.deleteIfReadable(localLibraryFile);

    }

    // call for native.
    @SuppressWarnings("unused")
    public void onNativeCrashReport(String dumpAbsolutePath, int sliceNum) {

        CrashLog.info("onNativeCrashReport Called - path : " + dumpAbsolutePath + " / tag : " + sliceNum);
        // Forwards only when the listener passes ArgumentValidator, the path is non-empty and the
        // file exists. Otherwise the dump is logged as skipped.
        if (ArgumentValidator.isValid(listener) && !TextUtils.isEmpty(dumpAbsolutePath) && (new File(dumpAbsolutePath)).exists()) {
            listener.handleNdkException(dumpAbsolutePath, sliceNum);
        } else {
            CrashLog.error("onNativeCrashReport Skip : NDK Crash Dump File is not available");
        }
    }

    void setListener(CrashExceptionHandler listener) {
        this.listener = listener;
    }

    /**
     * initialize calls this only after the crash-handler library has loaded, passing the
     * files/nmscrash directory.
     */
    public native boolean RegisterForNativeCrash(String libpath);

}

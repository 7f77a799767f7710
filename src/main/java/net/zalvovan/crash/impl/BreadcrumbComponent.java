/*
 * Records crash-report breadcrumbs as one small file per event under the app's files directory,
 * and reads them back in index order. Each leaveBreadcrumb call names a file in bc_current from
 * the session id and a rising index. The event is encoded as FlatBuffers when the NDK support
 * reports them installed, and as JSON otherwise. Handled-exception and network files are capped at
 * five each, and a run of the same other message is collapsed into one file carrying a count. On
 * initialize, and whenever previous-session crumbs are loaded, files in bc_current are moved to
 * bc_last; loading sorts them by index and keeps at most 100.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BreadcrumbComponent extends ComponentBase {
    /**
     * Returned by buildContent when building the JSON fails, so leaveBreadcrumb sees zero length
     * and returns false without writing.
     */
    private final byte[] emptyBytes = new byte[0];

    private CrashReportNDKSupport ndkSupport;

    /**
     * Next file index for this instance, formatted as three digits (7 becomes 007).
     * getAndIncrement names each new file, and discardLastBreadcrumb steps it back one so a repeat
     * reuses the same slot.
     */
    private AtomicInteger fileIndex = new AtomicInteger();
    /**
     * Names of network-event files in write order, oldest at the head; pruneOldBreadcrumbs removes
     * the head once six are held.
     */
    private CopyOnWriteArrayList<String> networkEventFiles = new CopyOnWriteArrayList<String>();
    /**
     * Names of handled-exception files in write order, pruned the same way as the network list.
     */
    private CopyOnWriteArrayList<String> handledExceptionFiles = new CopyOnWriteArrayList<String>();
    private RepeatCounter repeatTracker = new RepeatCounter();
    /**
     * Set by the first non-network breadcrumb whose message is CRASH. That breadcrumb is still
     * written, and every later leaveBreadcrumb call returns false.
     */
    private AtomicBoolean crashRecorded = new AtomicBoolean(false);

    /**
     * Both arguments are required: a null context or ndkSupport fails construction with an
     * Exception.
     */
    BreadcrumbComponent(Context context, CrashReportNDKSupport ndkSupport) throws Exception {
        if (null == context || null == ndkSupport) {
            throw new Exception("Invalid construct arguments.");
        }

        this.context = context;
        this.ndkSupport = ndkSupport;
    }

    public void initialize() {
        try {
            // check if is already enabled
            if (isEnabled()) {
                // A second initialize call does not repeat setup; it turns the component off.
                CrashLog.error("Exception occurred during BreadcrumbComponent initializing. Exception Message : Already enabled component.");
                disable();
                return;
            }
            // Runs before enabling because it does not check the flag, while clearPreviousSession
            // and leaveBreadcrumb below return early unless enabled is set first.
            moveCurrentToPrevious();

            // complete initialize
            CrashLog.debug("initialize Breadcrumb, sessionId = " + sessionId);
            enabled.set(true);
            CrashLog.info(BreadcrumbComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");
            // Deletes the .bc files in bc_last, which at this point include those just moved from
            // bc_current.
            clearPreviousSession();
            // Goes through the normal write path, so when it is the first breadcrumb of this
            // instance it gets index 000.
            leaveBreadcrumb("SESSION_START", BreadcrumbType.BREADCRUMB_SESSION_START, null);
        } catch (Exception e) {
            CrashLog.error("Exception occurred during BreadcrumbComponent initializing. Exception Message : " + e.getMessage());
            disable();
        }
    }

    public void disable() {
        enabled.set(false);
    }

    enum BreadcrumbSource {
        PREVIOUS_SESSION_BREADCRUMB, CURRENT_SESSION_BREADCRUMB
    }

    public enum BreadcrumbType {
        BREADCRUMB_SESSION_START(1),
        BREADCRUMB_USER_DEFINED(1),
        BREADCRUMB_HANDLED_EXCEPTION(2),
        BREADCRUMB_NETWORK_EVENT(3),
        BREADCRUMB_SYSTEM_EVENT(4),
        BREADCRUMB_CRASH(5);

        private int typeCode;
        private BreadcrumbType(int code) {
            this.typeCode = code;
        }

        public int getTypeCode() {
            return typeCode;
        }
    }

    void clearPreviousSession() {
        if (!isEnabled()) {
            CrashLog.error("BreadcrumbComponent is not available.");
            return;
        }

        // File collapses the doubled slash, so this resolves to nmscrash/bc_last inside the files
        // directory.
        File dir = new File(context.getFilesDir(), "/nmscrash//bc_last");
        if (!dir.exists()) {
            CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
            return;
        }
        CrashLog.debug("Looking for files in " + dir.getAbsolutePath());

        // The .bc suffix matches both the JSON form (.bc) and the FlatBuffers form (.fbs.bc).
        String[] files = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String file) {
                return file.endsWith(".bc");
            }
        });

        for (String bc : files) {
            File breadcrumb = new File(context.getFilesDir(), "/nmscrash//bc_last/" + bc);
            breadcrumb.delete();
        }
    }

    ArrayList<byte[]> loadBreadcrumbs(BreadcrumbSource source) {
        ArrayList<byte[]> crumbs = new ArrayList<byte[]>();
        if (!isEnabled()) {
            CrashLog.error("BreadcrumbComponent is not available.");
            return crumbs;
        }

        String dirPath;
        // Loading the previous session first moves any current files across, so bc_last also holds
        // everything written so far in this process.
        if (source == BreadcrumbSource.PREVIOUS_SESSION_BREADCRUMB) {
            moveCurrentToPrevious();
            dirPath = "/nmscrash//bc_last";
        } else {
            dirPath = "/nmscrash//bc_current";
        }

        File dir = new File(context.getFilesDir(), dirPath);

        if (!dir.exists()) {
            CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
            return new ArrayList<byte[]>();
        }
        CrashLog.debug("Looking for files in " + dir.getAbsolutePath());

        String[] fileNames = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String file) {
                return file.endsWith(".bc");
            }
        });

        // Sorts by the number between the first and second dots, numerically rather than as text,
        // so sess.1000.bc sorts after sess.999.bc. A name that does not parse compares equal to
        // every other name.
        Arrays.sort(fileNames, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareIndices((String)o1, (String)o2);
            }

            public int compareIndices(String s1, String s2) {
                try {
                    int index1 = Integer.parseInt(s1.split("\\.")[1]);
                    int index2 = Integer.parseInt(s2.split("\\.")[1]);
                    return index1 - index2;
                } catch (Exception e) {
                    return 0;
                }
            }
        });


        // More than 100 files are cut to 100 by trimToLimit, which keeps the first one, the
        // session start, and drops the oldest files after it.
        if (fileNames.length > 100) {
            fileNames = trimToLimit(fileNames);
        }

        for (String file : fileNames) {
            // Only files whose name contains the current sessionId are read, and empty files are
            // skipped, so no match gives an empty list.
            if (file.contains(sessionId)) {
                byte[] bc = CrashFileUtils.readFileBytes(new File(context.getFilesDir(), dirPath + "/" + file));
                if (bc.length >= 1) crumbs.add(bc);
            }
        }
        return crumbs;
    }


    /**
     * Synchronized so that the repeat check, the index taken and the file write happen as one
     * step. Returns true only when content was built and written.
     */
    synchronized boolean leaveBreadcrumb(String message, BreadcrumbType type, CrashDetail detail) {
        if (!isEnabled()) {
            CrashLog.error("BreadcrumbComponent is not available.");
            return false;
        }
        if (crashRecorded.get()) {
            return false;
        }

        if (type == null) {
            return false;
        }

        // Only a non-network breadcrumb whose message is CRASH sets the flag, and this call still
        // goes on to write it.
        if (!type.equals(BreadcrumbType.BREADCRUMB_NETWORK_EVENT) && message.equals("CRASH")) {
            crashRecorded.set(true);
        }

        // 사용자정의, 네트워크 브레드크럼인경우 길이제한을 둬서는 안된다.
        if (!BreadcrumbType.BREADCRUMB_USER_DEFINED.equals(type) && !BreadcrumbType.BREADCRUMB_NETWORK_EVENT.equals(type)
                && message.length() >= 500) {
            // Messages of 500 characters or more keep their first 490, so a 600-character system
            // event is stored as 490 characters.
            message = message.substring(0, 490);
        }

        // repeat message are dropped and just counted
        // but except user-defined breadcrumb, network
        if (type == BreadcrumbType.BREADCRUMB_USER_DEFINED || type == BreadcrumbType.BREADCRUMB_NETWORK_EVENT) {
            // A user-defined or network breadcrumb breaks a run, so the next matching system
            // message starts counting from one again.
            repeatTracker.reset();
        } else {
            // For a repeat, countRepeats has already deleted the previous file and stepped
            // fileIndex back, so the write below reuses that index. Writing A three times leaves
            // one file reading "A : occurred 3 times".
            message = repeatTracker.countRepeats(message);
        }

        long now = CrashUtils.getUnixTimeSeconds();
        if (BreadcrumbType.BREADCRUMB_SESSION_START.equals(type)) {
            // The session start takes the session stamp as its time, parsed as a long. If the
            // stamp is not numeric, the exception ends up in initialize's catch, which disables
            // the component.
            now = Long.parseLong(getSessionStamp());
        }

        File crumb;
        // buildContent checks for the fbs in this suffix to choose FlatBuffers encoding.
        if (ndkSupport.isFlatbuffersInstalled()) {
            String fbs_file_name = sessionId + "." + String.format("%03d", fileIndex.getAndIncrement()) + ".fbs.bc";
            crumb = new File(context.getFilesDir(), "/nmscrash//bc_current/" + fbs_file_name);
        } else {
            String fileName = sessionId + "." + String.format("%03d", fileIndex.getAndIncrement()) + ".bc";
            crumb = new File(context.getFilesDir(), "/nmscrash//bc_current/" + fileName);
        }
        // Tracking and pruning run before the content is built, so whether the oldest file is
        // removed does not depend on this write succeeding.
        trackBreadcrumbFile(crumb, type);
        byte[] content = buildContent(crumb, message, type, detail, now);
        if (null != content && content.length > 0) {
            try {
                CrashFileUtils.writeReportFile(content, crumb);
                CrashLog.debug("leaveBreadcrumb = [content : " + message + ", now : " + now + ", type : " + type.getTypeCode() + "]");
            } catch (IOException e) {
                CrashLog.error("Error to save breadcrumb file.");
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Picks the encoding from the file name together with FlatBuffers being installed; on that
     * path any non-null detail also selects the network serializer.
     */
    private byte[] buildContent(File file, String message, BreadcrumbType type, CrashDetail detail, long now) {
        if (file.getName().contains("fbs") && ndkSupport.isFlatbuffersInstalled()) {
            if (null != detail || type.equals(BreadcrumbType.BREADCRUMB_NETWORK_EVENT)) {
                return FlatbuffersUtils.serializeNetworkBreadcrumb(detail, now, type.getTypeCode());
            } else {
                return FlatbuffersUtils.serializeBreadcrumb(message, now, type.getTypeCode());
            }

        } else {
            JSONObject breadcrumbContent = new JSONObject();
            try {
                // The network JSON form is a 13-entry array in fixed order with an empty string in
                // the sixth slot, so a network breadcrumb needs a non-null detail.
                if (type.equals(BreadcrumbType.BREADCRUMB_NETWORK_EVENT)) {
                    JSONArray detailObj = new JSONArray();
                    detailObj.put(detail.getMethod());
                    detailObj.put(detail.getProtocol());
                    detailObj.put(detail.getHost());
                    detailObj.put(detail.getPath());
                    detailObj.put(detail.getErrorCode());
                    detailObj.put("");
                    detailObj.put(detail.getLatency());
                    detailObj.put(detail.getBytesSent());
                    detailObj.put(detail.getBytesRead());
                    detailObj.put(detail.getNetworkType());
                    detailObj.put(detail.getIpAddress());
                    detailObj.put(detail.getCname());
                    detailObj.put(detail.getARecord());
                    breadcrumbContent.put("content", detailObj);
                } else {
                    breadcrumbContent.put("content", message);
                }
                // Every JSON breadcrumb has the keys content, now and type, where type holds the
                // numeric code (4 for a system event).
                breadcrumbContent.put("now", now);
                breadcrumbContent.put("type", type.getTypeCode());
                // Encoded with the platform default charset.
                return breadcrumbContent.toString().getBytes();
            } catch (JSONException e) {
                CrashLog.error("Error to make json object. exception message : " + e.getMessage());
                return emptyBytes;
            }
        }
    }

    private void trackBreadcrumbFile(File crumb, BreadcrumbType type) {
        // Only handled-exception and network files are tracked; other types are never pruned.
        if (type.equals(BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION) || type.equals(BreadcrumbType.BREADCRUMB_NETWORK_EVENT)) {
            if (type.equals(BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION)) {
                handledExceptionFiles.add(crumb.getName());
            } else {
                networkEventFiles.add(crumb.getName());
            }
            pruneOldBreadcrumbs(type);
        }
    }

    /**
     * Moves every .bc file from bc_current to bc_last under the same name. If the directory is
     * missing it only logs, then list returns null and nothing moves.
     */
    private void moveCurrentToPrevious() {
        File dir = new File(context.getFilesDir(), "/nmscrash//bc_current");
        if (!dir.exists()) {
            CrashLog.warn("Application files directory does not exist! The application may not be installed correctly. Please try reinstalling.");
        }
        CrashLog.debug("Looking for files in " + dir.getAbsolutePath());

        String[] listFiles = dir.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String file) {
                return file.endsWith(".bc");
            }
        });

        if (null == listFiles) return;

        for (String bc : listFiles) {
            File breadcrumb = new File(context.getFilesDir(), "/nmscrash//bc_current/" + bc);
            File destFile = new File(context.getFilesDir(), "/nmscrash//bc_last/" + bc);
            breadcrumb.renameTo(destFile);
        }
    }

    private String[] trimToLimit(String[] fileNames) {
        CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<String>();
        for (String name : fileNames) {
            // Once 100 names are held, each new name evicts position 1 and keeps position 0. For
            // 102 sorted names the result is the first name followed by names 3 through 101.
            if (list.size() >= 100) {
                list.remove(1); // remove oldest breadcrumb ( 0번은 session_start 이므로 보조해준다.
            }
            list.add(name);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Keeps at most five tracked files per type: the sixth addition drops the head name, which is
     * the oldest because names are appended in write order, and deletes its file.
     */
    private void pruneOldBreadcrumbs(BreadcrumbType type) {
        File oldFile = null;
        if (type.equals(BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION)) {
            if (handledExceptionFiles.size() >= 6) {
                oldFile = new File(context.getFilesDir(), "/nmscrash//bc_current/" + handledExceptionFiles.get(0));
                handledExceptionFiles.remove(0);
            }
        } else if (type.equals(BreadcrumbType.BREADCRUMB_NETWORK_EVENT)) {
            if (networkEventFiles.size() >= 6) {
                oldFile = new File(context.getFilesDir(), "/nmscrash//bc_current/" + networkEventFiles.get(0));
                networkEventFiles.remove(0);
            }
        }

        // The head file may already be gone from bc_current, so only a file that still exists is
        // deleted.
        if (oldFile != null && oldFile.exists()) {
            oldFile.delete();
        }
    }

    /**
     * Tracks the last message of a counted type and how many times in a row it has come. It shares
     * fileIndex, sessionId and ndkSupport with the outer component.
     */
    private class RepeatCounter {
        String lastMessage = "";
        int repeatCount = 0;

        private String countRepeats(String message) {
            // An empty or null message returns an empty string and leaves the run as it was.
            if (TextUtils.isEmpty(message)) return "";

            // The comparison ignores case, so Error and ERROR count as the same message;
            // lastMessage keeps the spelling that started the run.
            if (lastMessage.equalsIgnoreCase(message.toLowerCase())) {
                repeatCount++;
                // Deletes the file written for the previous occurrence before the caller writes
                // the counted version.
                discardLastBreadcrumb();
                return message + String.format(" : occurred %d times", repeatCount);
            } else {
                lastMessage = message;
                repeatCount = 1;
                return message;
            }
        }

        void reset() {
            lastMessage = "";
            repeatCount = 0;
        }

        /**
         * Steps fileIndex back one and deletes the file at that index. This works because any
         * user-defined or network breadcrumb in between resets the run, so a repeat always comes
         * straight after the file it replaces.
         */
        private void discardLastBreadcrumb() {
            String filename;
            if (ndkSupport.isFlatbuffersInstalled()) {
                filename = sessionId + "."
                        + String.format("%03d", fileIndex.decrementAndGet()) + ".fbs.bc";
            } else {
                filename = sessionId + "."
                        + String.format("%03d", fileIndex.decrementAndGet()) + ".bc";
            }
            File oldcrumb = new File(context.getFilesDir(), "/nmscrash//bc_current/" + filename);
            CrashFileUtils.deleteIfReadable(oldcrumb);
        }

    }
}

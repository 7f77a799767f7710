/*
 * Serializable record of one stored notification: request code, trigger time in epoch
 * milliseconds, title and message.
 */
package kr.co.seltetro.utils;

import java.io.Serializable;

class LocalNotificationModel implements Serializable {
    private static final long serialVersionUID = 6329206146101198923L;

    public int requestCode;

    public long triggerAtMillis;

    public String title = "";
    public String message = "";
}

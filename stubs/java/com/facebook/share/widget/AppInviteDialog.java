/* Stand-in of the Facebook SDK's AppInviteDialog: only its result, the dialog's answer bundle. */
package com.facebook.share.widget;

import android.os.Bundle;

public final class AppInviteDialog {
    public static final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}

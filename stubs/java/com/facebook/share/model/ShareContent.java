/* Stand-in of the Facebook SDK's ShareContent: what a share dialog posts. */
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent {
    /** The content as the Graph API's post fields. */
    public abstract Bundle toParameters();
}

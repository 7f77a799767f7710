package com.zalvovan.plugin;

import android.net.Uri;

/** A kit that takes the deep links addressed to it. */
public interface IDeepLink {
    void onDeepLink(Uri uri);
}

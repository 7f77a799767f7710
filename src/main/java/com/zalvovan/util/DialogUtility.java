package com.zalvovan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;

/**
 * Dialogs the screens share.
 */
public class DialogUtility {
    private static final String TAG = DialogUtility.class.getName();

    /**
     * Starts the game with the package name if it is installed; otherwise asks whether to install
     * it and opens its store page (or the game info page when no store app is there). theme 0 is
     * the default dialog theme; the listener, if any, hears the answer.
     */
    public static void showRunorInstallGame(final Activity activity, final String gameInfoUrl, final String packageName,
                                            int theme, final DialogInterface.OnClickListener listener) {
        if (activity == null || TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "activity or package name is empty");
            return;
        }

        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
            return;
        }

        new AlertDialog.Builder(activity, theme)
                .setMessage(activity.getString(Utils.getStringId(activity, "nm_install_game"), packageName))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        install(activity, gameInfoUrl, packageName);
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, listener)
                .show();
    }

    private static void install(Activity activity, String gameInfoUrl, String packageName) {
        String market = "market://details?id=" + packageName;
        Uri uri = Uri.parse(market);
        if (!Utils.isAvailableIntent(activity, market) && !TextUtils.isEmpty(gameInfoUrl)) {
            uri = Uri.parse(gameInfoUrl).buildUpon().appendQueryParameter("packageName", packageName).build();
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app for " + uri);
        }
    }
}

// Stand-in for the APK expansion zip library's APKExpansionSupport: finds the app's expansion
// (OBB) files in its OBB folder.
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
    /** The main then the patch file of the installed version code, those that exist. */
    public static String[] getAPKExpansionFiles(Context context) {
        List<String> paths = new ArrayList<>();
        File obbDir = context.getObbDir();
        if (obbDir == null) {
            return new String[0];
        }
        String pkg = context.getPackageName();
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return new String[0];
        }
        for (String kind : new String[] {"main", "patch"}) {
            File file = new File(obbDir, kind + "." + versionCode + "." + pkg + ".obb");
            if (file.isFile()) {
                paths.add(file.getPath());
            }
        }
        return paths.toArray(new String[0]);
    }
}

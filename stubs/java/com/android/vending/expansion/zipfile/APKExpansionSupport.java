// Stand-in for the APK expansion zip library's APKExpansionSupport: finds the app's expansion
// (OBB) files in its OBB folder.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {
    /** The main and the patch file of the given version codes, those that exist. */
    public static String[] getAPKExpansionFiles(Context context, int mainVersion, int patchVersion) {
        List<String> paths = new ArrayList<>();
        File obbDir = context.getObbDir();
        if (obbDir == null) {
            return new String[0];
        }
        String pkg = context.getPackageName();
        File main = new File(obbDir, "main." + mainVersion + "." + pkg + ".obb");
        if (main.isFile()) {
            paths.add(main.getPath());
        }
        File patch = new File(obbDir, "patch." + patchVersion + "." + pkg + ".obb");
        if (patch.isFile()) {
            paths.add(patch.getPath());
        }
        return paths.toArray(new String[0]);
    }
}

/* Stand-in of cocos2d-x's Cocos2dxSound: only the OBB file path its sounds are read from. */
package org.cocos2dx.lib;

public class Cocos2dxSound {
    private static String sObbFilePath;

    public static void setObbfilepath(String path) {
        sObbFilePath = path;
    }
}

/*
 * Holds one compile-time boolean switch, set to false here.
 */
package org.cocos2dx.lib;

public class Const {
    public static final boolean USE_ORIGINAL_COCOS2DX = false;
}

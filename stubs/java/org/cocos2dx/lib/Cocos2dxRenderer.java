/* Stand-in of cocos2d-x's Cocos2dxRenderer: only the screen orientation the game sets. */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    public static int gameScreenOrientation;
}

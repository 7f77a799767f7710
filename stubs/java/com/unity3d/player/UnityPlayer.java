// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): UnitySendMessage hands a
// message to a Unity object's script method. With no Unity here, each message is recorded in
// standin.NativeCalls under "UnitySendMessage" as "object,method,message".
package com.unity3d.player;

import standin.NativeCalls;

public class UnityPlayer {
    public static void UnitySendMessage(String objectName, String methodName, String message) {
        NativeCalls.record("UnitySendMessage", objectName + "," + methodName + "," + message);
    }
}

/*
 * Declares static entry points for profile, friend-list, feed, message and invite requests, plus
 * three native callbacks. The J-prefixed methods take every request field as a String and return
 * nothing. Any result can therefore only come back through the native methods, each of which
 * carries a success flag, a message and an integer request type.
 */
package kr.co.seltetro.utils.netmarbles;

public class N2ZalvovanSZalo {

    public static void JgetZaloMyInfo(){

    }

    public static void JgetZaloFriendList(String szGameCode, String szGameUid, String szApiKey){

    }

    public static void JsendZaloFeedModel(String szTitle, String szMessage, String szLinkImage, String szUrlLink, String szSupportDevices, String szDescription){

    }

    public static void JsendZaloMessageWithFriendList(String szTitle, String szMessage, String szLinkImage, String szUrlLink, String szSupportDevices, String szZaloIdList){

    }

    public static void JsendZaloInviteWithFriendList(String szTitle, String szMessage, String szLinkImage, String szUrlLink, String szZaloIdList){

    }

    public static void JZaloInviteFriends(String szTitle, String szMessage, String szLinkImage){

    }

    public static void JsendZaloFeed(String szTitle, String szMessage, String szLinkImage){

    }

    public static void JsendZaloMessage(String szTitle, String szMessage, String szLinkImage, String szUrlLink){

    }


    /**
     * Implemented in native code. Calling it before a library that provides it is loaded throws
     * UnsatisfiedLinkError.
     */
    public native static void nativeZaloMyInfo(boolean status, String msg, int requestType);

    public native static void nativeZaloInvite(boolean status, String msg, int requestType);

    public native static void nativeZaloFriendList(boolean status, String msg, int requestType);



}

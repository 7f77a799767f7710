/* Stand-in for the Kakao SDK v2 (sign-in and social service): only the members the app calls. */
package com.kakao.friends.response.model;

public class FriendInfo {
    private final long id;
    private final long serviceUserId;
    private final String profileNickname;
    private final String profileThumbnailImage;
    private final String uuid;
    private final boolean allowedMsg;
    private final boolean appRegistered;

    public FriendInfo(long id, long serviceUserId, String profileNickname, String profileThumbnailImage,
                      String uuid, boolean allowedMsg, boolean appRegistered) {
        this.id = id;
        this.serviceUserId = serviceUserId;
        this.profileNickname = profileNickname;
        this.profileThumbnailImage = profileThumbnailImage;
        this.uuid = uuid;
        this.allowedMsg = allowedMsg;
        this.appRegistered = appRegistered;
    }

    public long getId() {
        return id;
    }

    public long getServiceUserId() {
        return serviceUserId;
    }

    public String getProfileNickname() {
        return profileNickname;
    }

    public String getProfileThumbnailImage() {
        return profileThumbnailImage;
    }

    public String getUUID() {
        return uuid;
    }

    public boolean isAllowedMsg() {
        return allowedMsg;
    }

    public boolean isAppRegistered() {
        return appRegistered;
    }

    @Override
    public String toString() {
        return "FriendInfo{" + serviceUserId + ", " + profileNickname + "}";
    }
}

/* Stand-in for the Kakao SDK v2 (sign-in and social service): only the members the app calls. */
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}

/* Stand-in for the Kakao SDK v2 (sign-in and social service): only the members the app calls. */
package com.kakao.game;

/** A page of the friend list: offset and limit. */
public class RegisteredFriendContext {
    final int offset;
    final int limit;

    private RegisteredFriendContext(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static RegisteredFriendContext createContext(int offset, int limit) {
        return new RegisteredFriendContext(offset, limit);
    }
}

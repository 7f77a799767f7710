package kr.co.seltetro.utils;

/**
 * Holds the one platform-specific social implementation set by Init. Native code receives it as a
 * plain Object.
 */
public abstract class Social {
	protected static Social mInstance = null;

	public static void Init(Social social) {
		mInstance = social;
	}
	
	public static Object GetInstance() {
		return mInstance;
	}
	
	public abstract void Login();
	public abstract void Logout();
	public abstract void Withdrawal();
	public abstract void GetMyInfo();
	public abstract void GetFriendsInfo();
	
	/**
	 * These receive results as JSON strings, which ZalvovanSocial sends from the GL view thread.
	 */
	public static native void NativeMyInfo(String myInfo);
	public static native void NativeFriendInfo(String friendsInfo);
}

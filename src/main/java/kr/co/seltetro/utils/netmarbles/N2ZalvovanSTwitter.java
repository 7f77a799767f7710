/*
 * Holds an empty request type, an entry point with an empty body, and a native callback
 * declaration.
 */
package kr.co.seltetro.utils.netmarbles;

public class N2ZalvovanSTwitter {
	
	static public class N2TwitterRequestMyProfile {
	}
	
	static public void JgetTwitterMyInfo()
	{
	}
	
	static native public void nativeTwitterMyInfo(boolean isSuccess, String json, int length);
}

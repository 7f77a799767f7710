/*
 * Static bridge between the native game layer and the Android host. onCreate stores the activity,
 * GL surface view and edit box in static fields, then starts the device, web, purchase and Adjust
 * helpers; later calls read those fields. Any getter that touches mActivity or mGLView needs
 * onCreate to have run first. Version and locale queries return "" or 0 on failure instead of
 * throwing, and UiThread and GLViewThread hand work to the UI thread or the GL render thread.
 */
package kr.co.seltetro.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.WindowManager;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.alberex.momatr.MoodoMarble;

import java.util.Locale;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSCommon;

import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class Gateway {
	private static Cocos2dxGLSurfaceView mGLView;
	private static Activity mActivity;
	private static Cocos2dxEditBox mEdittext;
	
	/**
	 * Reads the static instance kept on MoodoMarble itself, a reference separate from the
	 * mActivity set in onCreate.
	 */
	static public MoodoMarble GetMainInstance(){
		return MoodoMarble.mModooMarble;
	}
	
	public static String GetVersionName()
	{
		String strVersion = "";
		try {
			PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			strVersion = pinfo.versionName;
		} catch (Exception e) {
		}
		
		return strVersion;
	}
	
	/**
	 * On API 24 and above it takes the first user locale that the app's asset locales can serve;
	 * on older versions it takes the single configuration locale. Only the language part is
	 * returned, e.g. "ko" for Korean-Korea, and any failure gives "".
	 */
	public static String GetSystemLocale()
	{
		String strResult = "";
		try {
			Resources mResource = mActivity.getResources();
			Locale mLocale;
			
			if ( Build.VERSION.SDK_INT >= 24 ) {
				LocaleList mLocaleList;
				mLocaleList = mResource.getConfiguration().getLocales();
				mLocale = mLocaleList.getFirstMatch(mResource.getAssets().getLocales());				
			} else {
				mLocale = mResource.getConfiguration().locale;
			}
			
			strResult = mLocale.getLanguage();
		} catch (Exception e) {
		}
		
		return strResult;
	}
	
	public static int GetVersionCode()
	{
		int verCode = 0;
		try {
			PackageInfo pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			verCode = pinfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return verCode;
	}
	
	public static String GetPackageName()
	{
		return mActivity.getPackageName();
	}
	
	public static Activity GetMainActivity(){
		return mActivity;
		
	}
	
	public static native boolean NativeCheckReal();
	
	/**
	 * Reads the package with GET_SIGNATURES and turns each signing certificate into its hex
	 * character form with Signature.toChars, giving one string per signature.
	 */
	public static String[] getSignString() {
		
		// Get the package info
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo mPackageInfo = null;
        try {
			mPackageInfo = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

        // return values
 		String[] mStringArr = null;
 		mStringArr = new String[mPackageInfo.signatures.length];
 		for(int i = 0; i < mPackageInfo.signatures.length; i++)
 		{
 			Signature signature = mPackageInfo.signatures[i];
 			mStringArr[i] = new String(signature.toChars());
 		}
 		return mStringArr;
	}
	
	public static int GetViewHeight() {
		return mGLView.getHeight();
	}
	public static void UiThread(Runnable r) {
		mActivity.runOnUiThread(r);
	}
	/**
	 * r is queued on the GLSurfaceView's render thread, not run at once on the caller's thread.
	 */
	public static void GLViewThread(Runnable r){
		mGLView.queueEvent(r);
	}
	
	public static EditText GetEditText(){
		return mEdittext;
	}
		
	public static native void nativeOnStop();

	public static void AddKeyboardExtraEditUI(String text, int textboxindex, boolean isMultiLine, String retunrtString, String defaultString)
	{
		
	} 
	public static void RemoveKeyboardExtraEditUI()
	{

		
	}
	
	/**
	 * Sends the task to the background, finishes the activity, then kills this process, so nothing
	 * after this call can be expected to run.
	 */
	public static void Terminate(){
		GetMainInstance().moveTaskToBack(true);
        GetMainInstance().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static boolean SendWhatsAppMessage(String message){
		return GetMainInstance().SendWhatsAppMessage(message);
	}
	
	public static void onStop(){
		
	}

	/**
	 * The three fields are set before the Init calls so those helpers can already use
	 * GetMainActivity and the other getters.
	 */
	public static void onCreate(Bundle savedInstanceState, Activity activity,Cocos2dxGLSurfaceView glView, Cocos2dxEditBox editBox) {
		Gateway.mGLView = glView;
		Gateway.mActivity = activity;
		Gateway.mEdittext = editBox;
		Device.Init(activity);
		Web.Init();
		ZalvovanIap.Init();
		AdjustSDK.Init();
	}

	public static void onDestroy() {		
	}

	/**
	 * Lifecycle events go only to AdjustSDK; the other hooks here do nothing.
	 */
	public static void onResume() {
		AdjustSDK.OnResume();
	}

	public static void onPause() {
		AdjustSDK.OnPause();
	}

	
	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
	}

	public static void onConfigurationChanged(final Configuration newConfig) {
		
	}
	/**
	 * Flags change on the UI thread, and each branch clears the opposite flag before adding its
	 * own, so the two are never set together. Exceptions are printed and ignored.
	 */
	public static void toggleFullscreen(final boolean fullscreen){
    	MoodoMarble.UiThread(new Runnable(){
				@Override
				public void run() {
					try {
						if (fullscreen) {
							Gateway.GetMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
							Gateway.GetMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
						} else {
							Gateway.GetMainActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
							Gateway.GetMainActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
	}

	public static void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		
	}
	/**
	 * Casts the stored activity to MoodoMarble, so onCreate must have received that type; does
	 * nothing before onCreate.
	 */
	public static void getDeepLinkParam(){
		if (mActivity != null) {
			MoodoMarble moh = (MoodoMarble)mActivity;
			moh.GetDeepLinkParam();
		}
		
	}

	public static void CalcKeyboardhight() {
		MoodoMarble mv = Gateway.GetMainInstance();
		mv.CalcKeyboardhight();
	}

	/**
	 * Acts only when a Facebook token exists and its data access is no longer active, and it uses
	 * the activity held by N2ZalvovanSCommon rather than mActivity.
	 */
	public static void JFaceBookReauthorizeDataAcess()
	{
		// 페이스북 재 권한 요청
		if(AccessToken.getCurrentAccessToken() != null)
		{
			if(!AccessToken.isDataAccessActive())
			{
				N2ZalvovanSCommon mN2Common = N2ZalvovanSCommon.getInstance();
				Activity act = mN2Common.getActivity();
				LoginManager.getInstance().reauthorizeDataAccess(act);
			}
		}
	}
}

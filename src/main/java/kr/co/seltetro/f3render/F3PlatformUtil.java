/*
 * Static helpers that give a native renderer access to Android services: package and APK paths,
 * clipboard, network type, soft keyboard, storage directories and message dialogs. initialize()
 * stores the Application and main Activity in static fields that the other helpers read, so it
 * must run first. The helpers that depend on it guard against its absence and fall back to empty,
 * null, false or no-op results, except getPackageName(), which has no such check. showMessageBox()
 * reaches the UI thread through a main-looper handler. The boolean overloads of
 * getExternalFilePath and getExternalCachePath record the first path they compute, and
 * getExternalPath() returns that path.
 */
package kr.co.seltetro.f3render;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class F3PlatformUtil {

	// for showDialog
	private static final int HANDLER_SHOW_DIALOG = 1;

	/**
	 * Context for the clipboard, keyboard, expansion-file lookup and dialogs; set only by
	 * initialize().
	 */
	static Activity mMainActivity;

	// for handler
	private static Handler mHandler;
	static Application mApp;

	/**
	 * The legacy text-only clipboard API, read and written as plain strings.
	 */
	private static ClipboardManager mClipBoard;

	// storage path types

	public static final int ePrimaryExternalCachePath	= 0;	
	public static final int eSecondExternalCachePath		= 1;
	public static final int ePrimaryExternalFilePath		= 2;
	public static final int eSecondExternalFilePath		= 3;

	// network types returned by checkNetworkStatus

	public static final int NETWORK_NONE		= 0;
	public static final int NETWORK_UNKNOWN		= 1;
	public static final int NETWORK_WIFI		= 2;
	public static final int NETWORK_CELLULAR	= 3;
	public static final int NETWORK_BLUETOOTH	= 4;
	public static final int NETWORK_ETHERNET	= 5;



	/**
	 * Order matters: mApp must be assigned before initHandler(), which returns without creating a
	 * handler when mApp is null.
	 */
	public static void initialize( Application app, Activity mainActivity )
	{
		F3WebView.sharedInstance().initialize(mainActivity);
		
		mApp = app;
		mMainActivity = mainActivity;

		mClipBoard = (ClipboardManager)mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);

		// A second initialize() keeps the handler created by the first.
		initHandler();
	}

	public static String getPackageName() {
		return mApp.getPackageName();
	}

	/**
	 * Starts from the installed APK path and replaces it with the first APK expansion file found
	 * for the current version code, which is passed as both main and patch version. A failed
	 * package lookup for this app aborts with a RuntimeException; a failed version lookup leaves
	 * the code at 0.
	 */
	public static String getApkFilePath() {

		if (mApp == null)
			return "";

		PackageManager pm = mApp.getPackageManager();
		String pkg = mApp.getPackageName();

		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(pkg, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}

		String apkFilePath = ai.sourceDir;

		int mVersionCode = 0;

		try {
			PackageInfo pInfo = mMainActivity.getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String[] paths = APKExpansionSupport.getAPKExpansionFiles(mMainActivity, mVersionCode, mVersionCode);

		// Example: if an expansion file exists for version code 12, its path is returned instead
		// of sourceDir.
		if (paths.length > 0) {
			apkFilePath = paths[0];
		}

		return apkFilePath;
	}

	public static String getCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String generateRandomUUID() {
		return UUID.randomUUID().toString();
	}

	public static void setClipboardString(String text) {

		// Does nothing before initialize().
		if (mClipBoard == null) 
			return;

		mClipBoard.setText(text);
	}

	public static String getClipboardString() {

		if (mClipBoard == null) 
			return "";

		// the clipboard may hold no text
		CharSequence text = mClipBoard.getText();
		if (text == null)
			return "";

		return text.toString();
	}

	/**
	 * Classifies the active network, whatever its kind, and counts it only when it is both
	 * connected and available. Mobile maps to NETWORK_CELLULAR, Wi-Fi to NETWORK_WIFI and any
	 * other type to NETWORK_UNKNOWN.
	 */
	public static int checkNetworkStatus() {

		if (mApp == null)
			return NETWORK_NONE;

		int nNetworkType = NETWORK_NONE;

		ConnectivityManager connManager = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null)
			return nNetworkType;
		
		NetworkInfo mWifi = connManager.getActiveNetworkInfo();
		
		if (null != mWifi)
		{
			boolean isConnected = mWifi.isConnected();
			boolean isAvailable = mWifi.isAvailable();
			if(isConnected && isAvailable)
			{
				int type = mWifi.getType();
				
				switch (type)
				{
					case ConnectivityManager.TYPE_MOBILE:
						nNetworkType = NETWORK_CELLULAR;	
						break;
						
					case ConnectivityManager.TYPE_WIFI:
						nNetworkType = NETWORK_WIFI;
						break;
						
					// other type
					default:
						nNetworkType = NETWORK_UNKNOWN;
						break;
				}
				
			}
		}
		
		return nNetworkType;
	}

	public static void hideSoftKeyboard() {

		if (mMainActivity == null)
			return;

		InputMethodManager manager = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(manager == null)
			return;

		View view = mMainActivity.getCurrentFocus();
		if(view == null)
			return;
			
		// The log line is written only when the call reports success.
		if( manager.hideSoftInputFromWindow( view.getWindowToken(), 0 ) )
			Log.d("F3PlatformUtil", "HideSoftInput");
	}


	/**
	 * On API 8 and later the install-location flag decides. If the package lookup fails, or on
	 * older releases, the files directory path is inspected instead: /data/data/pkg/files gives
	 * false, a path containing /mnt/ or /sdcard/ gives true, and any other path or error gives
	 * false.
	 */
	public static boolean isAppInstalledOnExternal() {

		if (mApp == null)
			return false;

		try {

			Context context = mApp.getApplicationContext();

			if (Build.VERSION.SDK_INT > 7) {

				PackageManager localOne = context.getPackageManager();
				try {
					PackageInfo packageInfo = localOne.getPackageInfo(context.getPackageName(), 0);
					return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
				}
				catch (PackageManager.NameNotFoundException localNameNotFoundException) {

				}
			}

			try {
				String path = context.getFilesDir().getAbsolutePath();
				if (path.startsWith("/data/")) {
					return false;
				}
				else if (path.contains("/mnt/") || path.contains("/sdcard/")) {
					return true;
				}
			}
			catch(Throwable e) {
				Log.d(tagExternal, "Throwable e");
			}
		}
		catch (Throwable e) {
			Log.d(tagExternal, "return false");
		}
		Log.d(tagExternal, "return false");
		return false;
	}
	
	/**
	 * Null until the first call of a boolean getExternalFilePath or getExternalCachePath overload,
	 * which stores its result once.
	 */
	private static String mStrExternalPath = null;
	private static String tagExternal = "ExternalPath";
	/**
	 * getExternalCacheDir() can return null when external storage is unavailable. The resulting
	 * exception is caught and the empty string is returned.
	 */
	public static String getExternalCachePath() {

		if (mApp == null)
			return "";


		String externalCachePath = "";

		try {
			Context context = mApp.getApplicationContext();

    		externalCachePath = context.getExternalCacheDir().getAbsolutePath();
		}
		catch (Exception e) {
			Log.d(tagExternal, "getExternalCachePath .getApplicationContext() is null");
		}

		return externalCachePath;
	}


	public static String getExternalPath() {
		return mStrExternalPath;
	}
	
	
	/**
	 * Multiplies in long arithmetic; for example, 1000 available blocks of 4096 bytes give
	 * 4,096,000 bytes.
	 */
	public static long getFreeSpace(String strPath)
	{
	    StatFs stat = new StatFs(strPath);
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    long ret = availableBlocks * blockSize;
	    Log.d("test", "ret : " + String.valueOf(availableBlocks) + "*"+ String.valueOf(blockSize) + "=" + String.valueOf(ret));
	    return ret;
		}
	
	/**
	 * Same lookup as getApkFilePath() but without the expansion-file substitution. It returns the
	 * installed APK path, or an empty string before initialize(), and throws if this app's package
	 * cannot be found.
	 */
	public static String getPackageSourceDir() {
		
		if (mApp == null) {
			Log.d(tagExternal, "mContext is null");
			return "";
		}

		String apkFilePath = "";
        PackageManager pm = mApp.getPackageManager();
        String pkg = mApp.getPackageName();

        ApplicationInfo ai;
        try {
        	ai = pm.getApplicationInfo(pkg, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
		
		apkFilePath = ai.sourceDir;
		 
		return apkFilePath;
	}


	
	/**
	 * Returns the internal files directory, or the cache directory when bCacheDir is true. It
	 * returns null before initialize() or on any failure.
	 */
	public static String getInternalDir(boolean bCacheDir ){
		
		if (mApp == null) {
			Log.d(tagExternal, "mContext is null");
			return null;
		}
		
		try {
			
			Context context = mApp.getApplicationContext();

			File file = null;
			
			if (!bCacheDir) {
				file = context.getFilesDir();
			}
			else {
				file = context.getCacheDir();
			}
			
			if (file != null) {
				return file.getAbsolutePath();
			}
			else {
				return null;
			}
			
		}
		catch (Exception e) {
			Log.d(tagExternal, "mApp.getApplicationContext() is null");
			return null;
		}
	}
	
	/**
	 * nIndex selects one storage volume from the ContextCompat array, with index 0 the primary
	 * one. An index past the end yields null, for example 1 on a one-volume device. A null entry
	 * or a negative index throws, and the catch falls back to the primary directory only when
	 * nIndex is 0, so the result is otherwise null.
	 */
	public static String getExternalDir(boolean bCacheDir, int nIndex){

		if (mApp == null) {
			Log.d(tagExternal, "mContext is null");
			return null;
		}
		
		try {
			
			Context context = mApp.getApplicationContext();

			File[] files = null;
			String strPath = null;
			
			if (!bCacheDir) {
				try {
					files = ContextCompat.getExternalFilesDirs(context, null);
					
					if (nIndex < files.length) {
						strPath = files[nIndex].getAbsolutePath();
					}
				}
				catch (Exception e) {
					if (nIndex == 0) {
						strPath = context.getExternalFilesDir(null).getAbsolutePath();
					}
				}
			}
			else {
				
				try {
					
					files = ContextCompat.getExternalCacheDirs(context);
					
					if (nIndex < files.length) {
						strPath = files[nIndex].getAbsolutePath();
					}
				}
				catch (Exception e) {
					if (nIndex == 0) {
						strPath = context.getExternalCacheDir().getAbsolutePath();
					}
				}
			}
			
			
			
			return strPath;

		}
		catch (Exception e) {
			Log.d(tagExternal, "mContext is null");
			return null;
		}
		
	}

	
	/**
	 * Returns the primary external files directory, or the second volume's when bSecond is true
	 * and one exists; with one volume, bSecond true still gives the primary path. If the array
	 * lookup fails, the primary directory is fetched directly, and any remaining failure leaves an
	 * empty string.
	 */
	public static String getExternalFilePath(boolean  bSecond) {
		
		if (mApp == null) {
			Log.d(tagExternal, "mContext is null");
			return "";
		}
		
		String externalFilePath = "";
		
		try {
			
			Context context = mApp.getApplicationContext();
			File[] files = null;
			
			try {
				
				files = ContextCompat.getExternalFilesDirs(context, null);
				externalFilePath = files[0].getAbsolutePath();
				
				if ((true == bSecond) && (1 < files.length)) {
					externalFilePath = files[1].getAbsolutePath();
				}

			}
			catch(Exception e) {
				externalFilePath = context.getExternalFilesDir(null).getAbsolutePath();
			}
		}
		catch (Exception e) {
			Log.d(tagExternal, "mApp.getApplicationContext() is null");
		}
		
		// Only the first call to either boolean overload sets the shared path, even when that call
		// produced an empty string.
		if (mStrExternalPath == null) 
			mStrExternalPath = externalFilePath;
		
		return externalFilePath;
	}
	
	
	
	/**
	 * Mirrors getExternalFilePath(boolean) for cache directories, including the shared-path
	 * update.
	 */
	public static String getExternalCachePath(boolean bSecond) {
		
		if (mApp == null) {
			Log.d(tagExternal, "mContext is null");
			return "";
		}
		
		String externalCachePath = "";
		
		try {
			
			Context context = mApp.getApplicationContext();
			File[] files = null;
			
			try {
				files = ContextCompat.getExternalCacheDirs(context);
				externalCachePath = files[0].getAbsolutePath();
				
				if ((true == bSecond) && (1 < files.length)) {
					externalCachePath = files[1].getAbsolutePath();
				}
			}
			catch(Exception e) {
				externalCachePath = context.getExternalCacheDir().getAbsolutePath();
			}
		}
		catch (Exception e) {
			Log.d(tagExternal, "getExternalCachePath is null");
		}
		
		if (mStrExternalPath == null) 
			mStrExternalPath = externalCachePath;
		
		return externalCachePath;
	}


	/**
	 * Callable from any thread: the title and message travel in a Message to the main-looper
	 * handler. Before initialize() the message is dropped.
	 */
	public static void showMessageBox( String title, String message ) 
	{
        Message msg = new Message();
        msg.what = HANDLER_SHOW_DIALOG;
        msg.obj = new DialogMessage(title, message);
        if (null != mHandler)
        	mHandler.sendMessage(msg);
	}

	private static void initHandler() {
		if (mApp == null) 
			return;

		if (mHandler != null)
			return;

        // Bound to the main looper so showDialog() builds its AlertDialog on the UI thread.
        mHandler = new Handler(mApp.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HANDLER_SHOW_DIALOG) 
                {
                	showDialog(((DialogMessage)msg.obj).title, ((DialogMessage)msg.obj).message);
                }
            }
        };
	}

	private static void showDialog( String title, String message ) 
	{
		if (mApp == null) 
			return;

		AlertDialog.Builder ad = new AlertDialog.Builder (mMainActivity);
		ad.setTitle(title);
		ad.setMessage(message);

		// The Ok listener is empty; clicking a dialog button dismisses it by default.
		ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		ad.create().show();
	}
	
	public static native void nativeSetWritablePathType(int nType);
	
}

/*
 * Base Activity that hosts the native renderer in a full-window GL surface. onCreate() initialises
 * F3PlatformUtil, applies the full-screen flags and creates the accelerometer and GL view. It also
 * enables the sensor when bUseAccelerometer is set, so subclasses must change these protected
 * flags before onCreate() reads them. Pause and resume are forwarded to the GL view, and the
 * sensor is switched off and back on only while enabled. The static methods act without an
 * instance, and setPackageName() hands an APK or expansion-file path to native code.
 */
package kr.co.seltetro.f3render;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Process;
import android.view.Window;
import android.view.WindowManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;

import java.util.Locale;

public class F3RenderActivity extends Activity {

	private GLSurfaceView mGLView;
	/**
	 * Static so it keeps the enabled state across pause and resume, which re-apply it to the
	 * sensor.
	 */
	private static boolean bAccelerometerEnabled = false;
	private static F3Accelerometer mAccelerometer;
	protected boolean bFullScreen = true;
	protected boolean bUseAccelerometer = false;
	private static String packageName;
	
	/**
	 * Needs mAccelerometer, so it can only work after onCreate() has created it.
	 */
	public static void enableAccelerometer() {
		bAccelerometerEnabled = true;
		mAccelerometer.enable();
	}

	public static void disableAccelerometer() {
		bAccelerometerEnabled = false;
		mAccelerometer.disable();
	}
	
	public static void showMessageBox( String title, String message ) 
	{
		F3PlatformUtil.showMessageBox(title, message);
	}

	public static String getF3RenderCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	public static String getF3RenderPackageName() {
		return packageName;
	}

	public static void terminateProcess() {
		Process.killProcess(Process.myPid());
	}

	private static native void nativeSetApkPath(String apkPath);
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		F3PlatformUtil.initialize(this.getApplication(), this);

		if (bFullScreen) {
			// requestWindowFeature must precede setContentView, which is why this step comes
			// before the GL view is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		mAccelerometer = new F3Accelerometer(this);

		if (bUseAccelerometer){
			this.enableAccelerometer();	
		}
		
		// Create a GLSurfaceView instance and set it
		// as the ContentView for this Activity
		mGLView = new F3GLSurfaceView(this);
		setContentView(mGLView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();

		// The flag stays set, so onResume() turns the sensor back on.
		if (bAccelerometerEnabled)
			mAccelerometer.disable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();

		if (bAccelerometerEnabled)
			mAccelerometer.enable();
	}
	
	/**
	 * Resolves sourceDir for the given package but reads the version code of this activity's own
	 * package. If an expansion file exists for that version, it replaces the APK path before the
	 * path goes to native code. An unknown packageName aborts with a RuntimeException.
	 */
	protected void setPackageName(String packageName) {
		F3RenderActivity.packageName = packageName;
		
		String apkFilePath = "";
        PackageManager pm = this.getApplication().getPackageManager();

        ApplicationInfo ai;
        try {
        	ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
		
		apkFilePath = ai.sourceDir;
		
		int mVersionCode = 0;

		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
		    mVersionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String[] paths = APKExpansionSupport.getAPKExpansionFiles(this, mVersionCode, mVersionCode);

		if (paths.length > 0) {
			apkFilePath = paths[0];
		} 
		
		nativeSetApkPath(apkFilePath);
	}
	
}

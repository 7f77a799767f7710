/*
 * Main Cocos2d-x activity that hosts the game's GL surface and connects it to the platform and SDK
 * layers. onCreate sets up the Facebook, Google sign-in, SyriraCoreSDK, Wizzo and Adjust SDKs and
 * records the package version code, then calls startOnCreate. startOnCreate sets mInstance,
 * installs the view, starts keyboard tracking and initialises Gateway, the short-range,
 * notification, video, crash and N2ZalvovanSManager modules. The resume, pause, stop and
 * activity-result callbacks forward to those modules only once mInstance is set. Deep-link query
 * values are parsed into static fields and later handed to native code on the GL thread. Soft
 * keyboard height is sent to native code as a fraction of the baseline window height.
 */
package com.alberex.momatr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.syrira.sdk.agent.SyriraCoreSDK;
import com.syrira.sdk.log.LogLevel;
import com.syrira.wizzosdk.Wizzo;

import java.util.LinkedHashSet;
import java.util.Set;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.f3render.F3PlatformUtil;
import kr.co.seltetro.f3render.F3VideoActivity;
import kr.co.seltetro.notification.progress.LocalNotificationProgress;
import kr.co.seltetro.utils.Device;
import kr.co.seltetro.utils.Gateway;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSManager;

import net.zalvovan.crash.CrashReportConfig;
import net.zalvovan.crash.CrashReporter;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.Cocos2dxSound;

public class MoodoMarble extends Cocos2dxActivity {
	protected static Cocos2dxGLSurfaceView mGLView;
	private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Created in onCreate on the main thread, so its messages are handled there. A message with
     * what == 0 shows the permission_pid_copy toast.
     */
    public static Handler mHandler;

	static { // 이부분에 사용하는 Native 라이브러리를 로드하는 부분을 추가한다.
		// 모든 라이브러리 가장 먼저 load하여 종속성 문제 발생 안되도록
		System.loadLibrary("f3render");
		System.loadLibrary("n2netmarbles");
		System.loadLibrary("game");

		// The selector is the constant 0, so class loading goes on at once. Case 1 pauses four
		// seconds, and case 2 blocks until a debugger attaches.
		switch(0){ 
		case 0:
			break; 		
		case 1: 
			try{
				Thread.sleep(4000); 
			}
			catch(Exception e){
			}
			break; 	  
		case 2: 
			Debug.waitForDebugger();
			break;		 
		}

		// The set is built during class loading, so addOnActivityResultListener works before any
		// activity exists. A LinkedHashSet dispatches results in registration order and ignores a
		// listener that is added twice.
		m_onActivityResultListeners = new LinkedHashSet<>();
	}

	public static Activity actInstance = null;
	
	static long EXPANSION_FILE_SIZE = 20876794;
	static String EXPANSION_PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";
    
    private static final int RC_SIGN_IN = 77090914;
	
	public static MoodoMarble mModooMarble;
	
	 /**
	  * Kept so that startOnCreate can be run again later from onActivityResult or
	  * onRequestPermissionsResult with the same bundle.
	  */
	 Bundle mSavedInstanceState = null;
	/**
	 * Reads mInstance, which is null until startOnCreate has run, so calling this earlier throws.
	 */
	public static String GetAppName(){
		return mInstance.getString(R.string.app_name);
	}

	static int REQUEST_CALLBACK_PERMISSION = 20160404;
	private static Set<PreferenceManager.OnActivityResultListener> m_onActivityResultListeners;

	public static String TAG_EXTRA_EDIT_VIEW = "TAG_EXTRA_EDIT_VIEW";
	public static boolean m_bKeepKeyBoard;

	/**
	 * Shows a dialog that cannot be cancelled; its OK button moves the task back, finishes the
	 * activity and kills the process. The code num is only logged: 1 means the user refused, 2
	 * means no rationale was offered, and 3 means package info was missing.
	 */
	public void AppFinishProc(int num){
		Log.d("HC", "AppFinishProc :" + num);
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MoodoMarble.this);
        alert_confirm.setTitle("");
        alert_confirm.setMessage(R.string.permission_exit);
        alert_confirm.setCancelable(false);
        alert_confirm.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
						MoodoMarble.this.moveTaskToBack(true);
						MoodoMarble.this.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        alert_confirm.show();
	}
	/**
	 * The answer arrives in onRequestPermissionsResult under REQUEST_CALLBACK_PERMISSION.
	 */
	private void RequestPermissionProc(){
		requestPermissions(new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		},  REQUEST_CALLBACK_PERMISSION);
	}
    /**
     * Returns true when the API level is below 23 or write storage is already granted. Otherwise
     * it returns false after one of three steps: it asks directly when isForce is set, shows a
     * retry/deny dialog when Android suggests a rationale, or goes to the exit dialog.
     */
    private boolean checkPermission(Bundle savedInstanceState, boolean isForce){
		boolean isBResult = true;

		if(Build.VERSION.SDK_INT >= 23) {
			int checkPermission = checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE );
			if( checkPermission != PackageManager.PERMISSION_GRANTED )
			{
				isBResult = false;
				if(isForce){
					RequestPermissionProc();
				}else if(shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){

					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MoodoMarble.this);
					alert_confirm.setTitle(R.string.permission_title);
					alert_confirm.setMessage(R.string.permission_deny);
					alert_confirm.setCancelable(false);
					alert_confirm.setPositiveButton(R.string.permission_btn_retry,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									RequestPermissionProc();
								}
							});
					alert_confirm.setNegativeButton(R.string.permission_btn_deny,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									AppFinishProc(1);
								}
							});
					alert_confirm.show();
				}else{
					AppFinishProc( 2 );
				}

			}
		}

		return isBResult;
	}

	/**
	 * Attached to the Cocos2d-x edit box in startOnCreate.
	 */
	public Cocos2dxEditBox.OnBackPressListener onBackPressListener = new Cocos2dxEditBox.OnBackPressListener() {
		@Override
		public void onBackPress() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});

		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        
        // Static self-references let static helpers and other classes reach this activity.
        mModooMarble = this; 
        mSavedInstanceState = savedInstanceState;

		Cocos2dxRenderer.gameScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
		FacebookSdk.sdkInitialize(this);
		// Used by startSignInIntent.
		mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if( msg.what ==0){

					Toast.makeText(Gateway.GetMainActivity(), Gateway.GetMainActivity().getString(R.string.permission_pid_copy), Toast.LENGTH_LONG).show();

				}
			}
		};
		F3PlatformUtil.initialize(this.getApplication(), this);
        
		SyriraCoreSDK.init(this,LogLevel.DEBUG);
		Wizzo.getInstance().setCampaign("wizzo");

		AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
		Adjust.onCreate(config);


		// The version code is stored only when it grows. For example, a stored 10 with a current
		// 12 writes 12, and a stored 12 is left as is.
		final PackageManager pm = getPackageManager();
        PackageInfo packageInfo;
        try {
            // 패키지 버전을 기록해둔다.
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            if (packageInfo == null){
            	// The method returns before startOnCreate, so mInstance stays null and every
            	// lifecycle forward guarded by it is skipped.
            	AppFinishProc(3);
    			return;
    		}
            SharedPreferences pref = getSharedPreferences("permission", Activity.MODE_PRIVATE);
            if (pref.getInt("FirstNoti", 0) < packageInfo.versionCode) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("FirstNoti", packageInfo.versionCode);
                editor.commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is only logged, and startup continues.
            e.printStackTrace();
        }
        startOnCreate(savedInstanceState);
    }
	/**
	 * Sets mInstance, the flag that the lifecycle and result callbacks test. It can run more than
	 * once, because onActivityResult and onRequestPermissionsResult call it again.
	 */
	public void startOnCreate(Bundle savedInstanceState) {
		Cocos2dxSound.setObbfilepath(null);

	    mInstance = this;

		F3PlatformUtil.initialize(this.getApplication(), this);
        F3PlatformUtil.nativeSetWritablePathType(3);

		// The content is the inherited frame layout. The keyboard listener below observes the
		// layout of this same view.
		setContentView(this.mFrameLayout);
        this.mGLView  = this.mGLSurfaceView;

        Cocos2dxEditBox editText = this.mGLSurfaceView.getCocos2dxEditText();
		editText.setOnBackPressListener(onBackPressListener);
		this.mGLView.setCocos2dxEditText(editText);
		editText.setRawInputType(524288);//inputtype_no_suggestions

		initKeyboardHeightListener();

		actInstance = this;
	  	
	  	//화면 꺼짐 금지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		// Must come after mGLView and the edit text are assigned, because Gateway receives both.
		Gateway.onCreate(savedInstanceState, this, this.mGLView, editText);
		
		// Handles the deep link that launched the activity. Later links arrive through
		// onNewIntent.
		SetDeepLinkParam(getIntent());

		Adjust.appWillOpenUrl(getIntent().getData(), getApplicationContext());

		ShortRangeCommunicationsManager.getInstance().init(this, new Handler());
		ShortRangeCommunicationsManager.getInstance().setGLSurfaceView(this.mGLView);
		ShortRangeCommunicationsManager.getInstance().setActivity(this);

		LocalNotificationProgress.getInstance().setContext(this).setIcon(R.drawable.push_icon).setGLSurfaceView(this.mGLView);
		F3VideoActivity.init(this, this.mGLView);

		CrashReportConfig config = new CrashReportConfig();
		config.setNdkSupport(true);
		config.setLogcatLogReporting(true);
		CrashReporter.initialize(this, "YOUR_GAME_CODE", config);

		N2ZalvovanSManager.getInstance().init(this, this.mGLView);
	}
	/**
	 * Visible-height changes of 100 pixels or less are not reported as a keyboard.
	 */
	public static final int KEYBOARD_SIZE_MIN = 100;
	/**
	 * Baseline window bottom and the orientation it was taken in. They are shared by the layout
	 * listener and CalcKeyboardhight.
	 */
	private static int m_OriWindowHeight = 0;
	private static int m_OriOrientation = Configuration.ORIENTATION_UNDEFINED;
	/**
	 * Last keyboard height in pixels sent to native code.
	 */
	public static int softkeyboard_height=0;

	public void initKeyboardHeightListener(){ //softkeyboard height
		final View rootView = this.mFrameLayout;

		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				View contentView = rootView;
				contentView.getWindowVisibleDisplayFrame(r);
				int screenHeight = 0;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					screenHeight = calculateScreenHeightForLollipop();
				}else{
					screenHeight = contentView.getRootView().getHeight();
				}
				

				int softkeyboardHeight = 0;
				// The first layout pass, and the first after an orientation change, records the
				// full window bottom; later passes measure the
				// keyboard as that baseline minus the visible height. Example: baseline 1920,
				// visible 0..1100 gives 820.
				int orientation = getResources().getConfiguration().orientation;
				if ( m_OriWindowHeight == 0 || m_OriOrientation != orientation ) {
					m_OriWindowHeight = r.bottom;
					m_OriOrientation = orientation;
				}
				else {
					softkeyboardHeight = m_OriWindowHeight - (r.bottom - r.top);
				}

				// A change is forwarded only when the height is above the minimum and differs from
				// the last sent value. When the keyboard closes, the height drops to the minimum
				// or below, so the last value is kept.
				if( softkeyboardHeight > KEYBOARD_SIZE_MIN ){
					if(softkeyboard_height != softkeyboardHeight){
						softkeyboard_height = softkeyboardHeight;
						CalcKeyboardhight();
					}
				}
			}
		});
	}

	/**
	 * Runs on the GL thread through Gateway.GLViewThread and sends the keyboard height as a
	 * fraction of the baseline. For example, 820 / 1920 gives about 0.427. A zero baseline becomes
	 * 1.0 to avoid dividing by zero.
	 */
	@SuppressLint("Recycle")
	public static void CalcKeyboardhight()
	{
		Gateway.GLViewThread(new Runnable() {
			@Override
			public void run() {
				float screenHeight = m_OriWindowHeight;
				if( screenHeight <= 0 ) screenHeight = 1.0f;
				Device.NativeKeyboardHight(softkeyboard_height / screenHeight);
			}
		});
	}

	public static native void NativeKeyboardHight(float height);

	 /**
	  * Before startOnCreate has run, the result is not dispatched; the setup is run instead. After
	  * that, the result goes to Gateway, N2ZalvovanSManager and ShortRangeCommunicationsManager,
	  * then to each registered listener in order.
	  */
	 @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     
		 super.onActivityResult(requestCode, resultCode, data);
		 
      Log.i("APKExpansion", "onActivityResult: requestCode: " + requestCode);
      Log.i("APKExpansion", "onActivityResult: resultCode: " + resultCode);
      if(mInstance == null){
    	  startOnCreate(mSavedInstanceState);
      }else if (mInstance != null) {
    	  Gateway.onActivityResult(requestCode, resultCode, data);
    	  N2ZalvovanSManager.getInstance().onActivityResult(requestCode, resultCode,data);
    	  ShortRangeCommunicationsManager.getInstance().onActivityResult(requestCode, resultCode, data);
    	  for (PreferenceManager.OnActivityResultListener listener : m_onActivityResultListeners) {
    		  listener.onActivityResult(requestCode, resultCode, data);
    	  }
      }
	 
    }
    
	 @Override
	 protected void onNewIntent(Intent intent)
	 {
		super.onNewIntent(intent);

		// Overwrites any deep link that GetDeepLinkParam has not yet taken.
		SetDeepLinkParam(intent);

		Adjust.appWillOpenUrl(intent.getData(), getApplicationContext());

		ShortRangeCommunicationsManager.getInstance().onNewIntent(intent);
	 }
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until startOnCreate has set mInstance.
        if(mInstance != null) {
            if(this.mGLView != null) {
                this.mGLView.onResume();
            }
            Gateway.onResume();
            N2ZalvovanSManager.getInstance().onResume();
            SyriraCoreSDK.getInstance().onResume();
			Adjust.onResume();
        }
    }
 
    @Override
    protected void onPause() {
        super.onPause();
        if(mInstance != null) {
            if(this.mGLView != null) {
                this.mGLView.onPause();
            }
            Gateway.onPause();
            N2ZalvovanSManager.getInstance().onPause();
            SyriraCoreSDK.getInstance().onPause();
			Adjust.onPause();
        }
    }
 
    @Override
    protected void onStop() {
    	
    	if (this.mGLView != null) {
    		// The native stop hook is queued on the GL thread before super.onStop, so it runs on
    		// the renderer's thread rather than the UI thread.
    		this.mGLView.queueEvent(new Runnable() {
    			@Override
    			public void run() {
    				Gateway.nativeOnStop();
    			}
    		});
    	}
    	super.onStop();
    	
        if(mInstance != null) {
            Gateway.onStop();
            N2ZalvovanSManager.getInstance().onStop();
        }   
    }
    
    @Override
    protected void onDestroy() {

        super.onDestroy();
        if(mInstance != null) {
            Gateway.onDestroy();
        }
		// These two teardown calls run even when mInstance was never set.
		N2BluetoothManager.getInstance().unRegisterReceiver();
        N2ZalvovanSManager.getInstance().onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
	    	// The back key is always consumed, even with no GL view. All other keys fall through
	    	// to the default handling.
	    	if(keyCode == KeyEvent.KEYCODE_BACK){  
		       	if (this.mGLView != null) {
		            this.mGLView.onKeyDown(keyCode, event);
		        }
	        }
	    	else{
	    		return super.onKeyDown(keyCode, event);
	    	}
        	
        return true;
    }

    @Override
    public void onAfterSurfaceCreated() {

		// Hides the splash view once the GL surface exists.
		findViewById(R.id.splashview).setVisibility(View.INVISIBLE);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Gateway.onConfigurationChanged(newConfig);
        N2ZalvovanSManager.getInstance().onConfigurationChanged(newConfig);
    }

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
		// N2ZalvovanSManager sees every permission result first.
		N2ZalvovanSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		if( requestCode == REQUEST_CALLBACK_PERMISSION )
		{
			// Both branches run startOnCreate, so startup goes on whether storage access is
			// granted or denied.
			if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
			{
				startOnCreate(mSavedInstanceState);
			}
			else
				startOnCreate(mSavedInstanceState);

		} else {
			Gateway.onRequestPermissionsResult(requestCode, permissions, grantResults);
			ShortRangeCommunicationsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Returns the default display's height in pixels.
	 */
	public int calculateScreenHeightForLollipop() {
    	WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    Point size = new Point();
	    display.getSize(size);
	    return size.y;
	}
	
	/**
	 * Requires mInstance, so it must not be called before startOnCreate.
	 */
	public static void UiThread(Runnable runnable ) {
		mInstance.runOnUiThread(runnable);
	}
		

	/**
	 * All four fields are reset to -1 first, so an intent without data clears any earlier link.
	 * Each query value that is missing or not an integer stays -1. For example,
	 * ?command_type=7&param1=abc gives 7, -1, -1, -1.
	 */
	protected void SetDeepLinkParam( Intent i ){
		
		mDeepLinkCommandType = -1;
		mDeepLinkParam1 = -1;
		mDeepLinkParam2 = -1;
		mDeepLinkParam3 = -1;
		
		Uri data = i.getData( );
		
		if( data == null ) return;

		String strCommandType = data.getQueryParameter("command_type");
		String strParam1 = data.getQueryParameter( "param1" );
		String strParam2 = data.getQueryParameter( "param2" );
		String strParam3 = data.getQueryParameter( "param3" );

		if( strCommandType != null ) {
			try {
				mDeepLinkCommandType = Integer.parseInt( strCommandType );
			}catch(NumberFormatException e ){
				e.printStackTrace();
			}
		}

		if( strParam1 != null ) {
			try {
				mDeepLinkParam1 = Integer.parseInt(strParam1);
			}catch(NumberFormatException e ){
				e.printStackTrace();
			}
		}
		if( strParam2 != null ) {
			try {
				mDeepLinkParam2 = Integer.parseInt(strParam2);
			}catch(NumberFormatException e ){
				e.printStackTrace();
			}
		}
		if( strParam3 != null ) {
			try {
				mDeepLinkParam3 = Integer.parseInt(strParam3);
			}catch(NumberFormatException e ){
				e.printStackTrace();
			}
		}

		Log.d("HC","SetDeepLinkParam:["  + strCommandType + "][" + strParam1 + "][" + strParam2 + "][" + strParam3 + "]");
	}
	
	public void GetDeepLinkParam() {
		Log.d("HC","GetDeepLinkParam" );
		// The values are copied into finals before the fields are reset below, so the queued
		// runnable still sees them.
		final int iCommandType = mDeepLinkCommandType;
		final int iParam1 = mDeepLinkParam1;
		final int iParam2 = mDeepLinkParam2;
		final int iParam3 = mDeepLinkParam3;
		
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// Only positive command types reach native code; a type of 0 or -1 is dropped.
				if( iCommandType > 0 ) {
					nativeDeepLinkParam(iCommandType, iParam1, iParam2, iParam3 );
				}
			}
		});
		
		Log.d("HC","GetDeepLinkParam:[" + iCommandType + "][" + iParam1 + "][" + iParam2 + "][" + iParam3 +"]");
				
		// The reset means each parsed link is delivered at most once.
		mDeepLinkCommandType = -1;
		mDeepLinkParam1 = -1;
		mDeepLinkParam2 = -1;
		mDeepLinkParam3 = -1;	
	}

	/**
	 * Static, so a value parsed on one activity instance is still present after a new one is
	 * created.
	 */
	public static int mDeepLinkCommandType = -1;
	public static int mDeepLinkParam1 = -1;
	public static int mDeepLinkParam2 = -1;
	public static int mDeepLinkParam3 = -1;

	public static native void nativeDeepLinkParam( int iCommandType, int iParam1, int iParam2, int iParam3 );
	
	public static native String getURL(String name);

	/**
	 * Null until startOnCreate runs.
	 */
	protected static MoodoMarble mInstance;
	public static void addOnActivityResultListener(PreferenceManager.OnActivityResultListener l) {
		m_onActivityResultListeners.add(l);
	}

	public void startSignInIntent() {

		// The result comes back through onActivityResult with RC_SIGN_IN and is forwarded there
		// like any other result.
		startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);

	}
	
	/**
	 * Returns whether the WhatsApp package is installed, not whether sending worked. A failure to
	 * start the share activity is only logged.
	 */
	public boolean SendWhatsAppMessage(String text){
		PackageManager pm=getPackageManager();
        boolean whatsappcheck;
		try{
            PackageInfo info=pm.getPackageInfo("com.whatsapp",PackageManager.GET_ACTIVITIES);
            whatsappcheck = true;
        }
		catch (PackageManager.NameNotFoundException e){
            whatsappcheck = false;
        }

        if( true == whatsappcheck ){
			try{
				Intent whatsAppIntent = new Intent();
				whatsAppIntent.setAction(Intent.ACTION_SEND);
				whatsAppIntent.putExtra(Intent.EXTRA_TEXT,text);
				whatsAppIntent.setType("text/plain");
				whatsAppIntent.setPackage("com.whatsapp");
				startActivity(whatsAppIntent);
			}
			catch (Exception e){
				Log.d("whatsapp", "Exception");
			}
        }
        return whatsappcheck;
	}

	public static int GetAppIcon() {
		return R.drawable.icon;
	}

	public static int GetPushIcon( ) {
		return R.drawable.push_icon;
	}
}

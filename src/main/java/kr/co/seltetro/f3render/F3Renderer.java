/*
 * Bridges GLSurfaceView renderer callbacks, run on the GL thread, to a native engine through
 * static native methods. Two static flags outlive renderer instances. The first surface creates
 * the native instance and later ones call nativeRestore(); the first size change runs nativeInit()
 * and later ones nativeResize(). Frame, touch, key and pause or resume calls are forwarded only
 * after that init, while text-input calls are forwarded at any time.
 */
package kr.co.seltetro.f3render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class F3Renderer implements GLSurfaceView.Renderer{
	/**
	 * Static, so a renderer made for a recreated activity in the same process restores instead of
	 * creating again.
	 */
	static boolean bCreatedInstance = false;
	static boolean bInitialized = false;
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!bCreatedInstance)
		{
			bCreatedInstance = true;
			nativeCreateInstance();
		}
		else
		{
			nativeRestore();
		}

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (!bInitialized)
		{
			bInitialized = true;
			// Example: a first 1080x1920 surface calls nativeInit(1080, 1920); a later rotation to
			// 1920x1080 calls nativeResize(1920, 1080).
			nativeInit(width, height);
		}
		else
		{
			nativeResize(width, height);
		}
		
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (bInitialized)
		{
			nativeRender();		
		}
	}	
	
	public void handleActionDown(int id, float x, float y){
		if (bInitialized)
		{
			nativeTouchesBegin(id, x, y);		
		}
	}	
	
	public void handleActionUp(int id, float x, float y){
		if (bInitialized)
		{
			nativeTouchesEnd(id, x, y);		
		}
	}		
	
	/**
	 * Cancel and move pass parallel arrays, one index per pointer; begin and end pass a single
	 * pointer.
	 */
	public void handleActionCancel(int[] id, float[] x, float[] y){
		if (bInitialized)
		{
			nativeTouchesCancel(id, x, y);		
		}
	}	
	
	public void handleActionMove(int[] id, float[] x, float[] y){
		if (bInitialized)
		{
			nativeTouchesMove(id, x, y);		
		}
	}	
	
	public void handleKeyDown(int keyCode){
		
		if (bInitialized)
		{
			nativeKeyDown(keyCode);		
		}
	}
	
	public void handleOnPause(){
		if (bInitialized)
		{
			nativeOnPause();		
		}
	}
	
	public void handleOnResume(){
		if (bInitialized)
		{
			nativeOnResume();		
		}
	}
	
	/**
	 * Unlike the handlers above, text input and content queries skip the bInitialized check.
	 */
	public void handleInsertText(String strText){
		nativeInsertText(strText);
	}
	
	public void handleDeleteBackward(){
		nativeDeleteBackward();	
	}
	
	public String getContentText(){
		return nativeGetContentText();
	}

	private static native void nativeCreateInstance();
	private static native void nativeRestore();
	private static native void nativeCleanup();
	private static native void nativeInit(int width, int height);
	private static native void nativeResize(int width, int height);
	private static native void nativeRender();
	private static native void nativeTouchesBegin(int id, float x, float y);
	private static native void nativeTouchesEnd(int id, float x, float y);
	private static native void nativeTouchesCancel(int[] id, float[] x, float[] y);
	private static native void nativeTouchesMove(int[] id, float[] x, float[] y);
	private static native boolean nativeKeyDown(int keyCode);
	private static native void nativeOnPause();
	private static native void nativeOnResume();
	private static native void nativeInsertText(String strText);
	private static native void nativeDeleteBackward();
	private static native String nativeGetContentText();
}

/*
 * Manages a process-wide set of Android WebViews, each identified by an integer key and layered
 * over an activity's content in one shared FrameLayout. Public methods can be called from any
 * thread: they check that initialize has supplied an activity, then post the matching underscore
 * method to the UI thread, so work runs in the order it was requested. create hands out a key at
 * once, from a counter or from a stack of freed keys, while the view itself is built later on the
 * UI thread. Removing a view destroys it and recycles its key.
 */
package kr.co.seltetro.f3render;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Stack;

public class F3WebView {
    /**
     * Set lazily by sharedInstance; purgeInstance clears it, so the next call builds a fresh
     * instance with an empty map and keys restarting at 1.
     */
    static F3WebView mSharedInstance = null;
	/**
	 * Starts at 1, so fresh keys never collide with the -1 that create returns before initialize.
	 */
	int mNextKey = 1;
	SparseArray<WebView> m_MapWebCtrl = new SparseArray<WebView>();
	/**
	 * Holds keys freed by _remove and hands them out last-in first-out, e.g. removing 1 then 3
	 * makes the next two create calls return 3 then 1.
	 */
	Stack<Integer> m_poolKey = new Stack<Integer>();
    /**
     * Read only when a view is built, so changing it affects later views, not existing ones.
     */
    int mBackgroundColor = Color.WHITE;
    
    public void initialize( Activity activity )
    {
    	// Clearing mWebLayout on a new activity makes the next _create attach a new container to
    	// that activity's content view.
    	if(mActivity == activity)
    		return;
    	
    	mActivity = activity;
    	mWebLayout = null;
    }
    
    public static F3WebView sharedInstance()
    {
    	if( mSharedInstance == null ) {
    		mSharedInstance = new F3WebView();
    	}
    	
    	return mSharedInstance;
    }
    
    public static void purgeInstance()
    {
    	if( mSharedInstance != null ) {
    		mSharedInstance = null;
    	}
    }


	Activity mActivity = null;
	FrameLayout mWebLayout =null;

    boolean isInitialize() {
        if (mActivity!=null)
            return true;
        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
	private boolean _create(final int key){

        // Returns false and builds nothing when the key already has a view.
        if (m_MapWebCtrl.get(key) != null) return false;
        if (mWebLayout==null)
        {
        	mWebLayout = new FrameLayout(mActivity);
        	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mActivity.addContentView(mWebLayout,layoutParams);
        }

        WebView webCtrl = new WebView(mActivity);
        mWebLayout.addView(webCtrl);
        // Zero size keeps the view invisible until updateLayout gives it real bounds; this relies
        // on addView having installed FrameLayout.LayoutParams, which _updateLayout casts to.
        _updateLayout(0,0,0,0,webCtrl);
        
        webCtrl.setBackgroundColor(mBackgroundColor);

        WebSettings ws = webCtrl.getSettings();
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        ws.setAppCacheEnabled(false);
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setDomStorageEnabled(true);
        
        webCtrl.setWebViewClient(mWebViewClient);
        webCtrl.setOnTouchListener(mTouchListener);
        // On API levels above 11, each view draws into a software layer.
        if (Build.VERSION.SDK_INT > 11) {
        	webCtrl.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        m_MapWebCtrl.put(key, webCtrl);
        return true;
    }
	WebViewClient mWebViewClient = new WebViewClient(){
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// Returning false for web URLs lets the WebView load them itself.
	    	if(url.startsWith("http:") || url.startsWith("https:")) {
	    		return false;
	    	} 
	    	
	    	// Copy requests go to the clipboard helper and are consumed; failures are printed, not
	    	// thrown.
	    	if (url.contains("://copy")) {//copy 프로토콜 인식하기
	    		String tokens[] = url.split(":");
	    		try {
					F3PlatformUtil.setClipboardString(tokens[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		return true;
	    	}
	    	
            // Without an activity there is nothing to start an intent from, so loading falls back
            // to the WebView.
            if (mActivity == null) {
                return false;
            }

	    	Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(url));
		    intent.addCategory(Intent.CATEGORY_BROWSABLE);
		    intent.setComponent(null);
		    // Any other scheme is handed to an external app; if none can handle it, the error is
		    // printed and the URL is still consumed.
		    try {
			    mActivity.startActivity(intent);
		    } catch (ActivityNotFoundException e) {
			    e.printStackTrace();
		    }
		    return true;
	    }
	};
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
        @Override
        public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                        // Focusing on press and release lets the view take keyboard input;
                        // returning false leaves the event to the WebView's own handling.
                        if (!v.hasFocus()) {
                                v.requestFocus();
                        }
                        break;
                }
                return false;
        }
	};
	

	//null checking하면서 처리하는 부분 	
	void _updateLayout(int x,int y,int width,int height, WebView webCtrl) {
        // Unknown keys reach here as null through the key overload and are ignored.
        if (webCtrl==null) return;

	    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)webCtrl.getLayoutParams();
	    params.leftMargin = x;
	    params.topMargin = y;
	    params.width = width;
	    params.height = height;
	    params.gravity = Gravity.TOP|Gravity.LEFT;
		webCtrl.setLayoutParams(params);
	}
	
	void _updateLayout(int x,int y,int width,int height, int key) {
		WebView webCtrl = m_MapWebCtrl.get(key);
		_updateLayout(x,y,width,height,webCtrl);
	}

	
    void  _updateURL(String strURL, int key) {
        WebView webCtrl = m_MapWebCtrl.get(key);
        if (webCtrl==null) return;
         webCtrl.loadUrl(strURL);
    }

	void _remove(int key){
		
		WebView webCtrl = m_MapWebCtrl.get(key);

		// The entry is dropped even when empty, but the key returns to the pool only if a view
		// existed, so a second remove of the same key adds no duplicate.
		m_MapWebCtrl.remove(key);
		
		if (webCtrl==null)
			return;

		m_poolKey.push(key);
		
		try {
			mWebLayout.removeView(webCtrl);
			webCtrl.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


    void _touchBackwardButton(int key) {
        WebView webCtrl = m_MapWebCtrl.get(key);
        if (webCtrl==null) return;
        try {
        	webCtrl.goBack();
        } catch (Exception e) {
        	e.printStackTrace();
		}
    }

    void _touchForwardButton(int key) {
        WebView webCtrl = m_MapWebCtrl.get(key);
        if (webCtrl==null) return;
        try {
        	webCtrl.goForward();
        } catch (Exception e) {
        	e.printStackTrace();
		}
    }
    
    void _setDefaultBackgroundTransparent(boolean isBackgroundTransparent) {
    	if(isBackgroundTransparent) {
    		mBackgroundColor = Color.TRANSPARENT;
    	} else {
    		mBackgroundColor = Color.WHITE;
    	}
    }

    /**
     * Returns -1 before initialize; otherwise it returns a key that becomes usable once the posted
     * _create runs, and later calls with that key are posted after it on the same UI thread.
     */
    public int create() {
    	if (!isInitialize())
            return -1;
        
        final int key;
        
        if (m_poolKey.empty())
        {
        	// 새로운 키를 부여 
        	key = mNextKey;
        	mNextKey++;
        }
        else
        {
        	// 비어 있는 Stack의 키를 반환 
        	key = m_poolKey.pop();
        }
            
        Runnable r = new Runnable() {
            public void run() {
                _create(key);
            }
        };

        mActivity.runOnUiThread(r);

        return key;
    }
    
    
        
    public void updateLayout(final int x,final int y,final int width,final int height,final int key) {
    	if (!isInitialize())
            return;

        Runnable r = new Runnable() {
            public void run() {
            	_updateLayout(x, y, width, height, key);
            }
        };

        mActivity.runOnUiThread(r);
    }


    public void  updateURL(final String strURL,final int key) {
    	if (!isInitialize())
            return;

        Runnable r = new Runnable() {
            public void run() {
            	_updateURL(strURL, key);
            }
        };

        mActivity.runOnUiThread(r);
    }
    
	public void remove(final int key){
    	if (!isInitialize())
            return;

        Runnable r = new Runnable() {
            public void run() {
            	_remove(key);
            }
        };

        mActivity.runOnUiThread(r);
	}


    public void touchBackwardButton(final int key) {
        if (!isInitialize())
            return;

        Runnable r = new Runnable() {
            public void run() {
            	_touchBackwardButton(key);
            }
        };

        mActivity.runOnUiThread(r);
    }
    
    public void touchForwardButton(final int key) {
        if (!isInitialize())
            return;

        Runnable r = new Runnable() {
            public void run() {
            	_touchForwardButton(key);
            }
        };

        mActivity.runOnUiThread(r);
    }
    
    /**
     * Posted like the other calls, so it is ordered relative to pending creates.
     */
    public void setDefaultBackgroundTransparent(final boolean isBackgroundTransparent) {
    	if (!isInitialize())
            return;

        Runnable r = new Runnable() {
            public void run() {
            	_setDefaultBackgroundTransparent(isBackgroundTransparent);
            }
        };

        mActivity.runOnUiThread(r);
    }
}

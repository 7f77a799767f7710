/*
 * Shows a video over an Android game's screen: native code drives it through static entry points,
 * and it reports back through native callbacks. init stores the host activity and GL view. play
 * moves to the UI thread, creates the single shared instance once and ties it to the host's pause,
 * resume and destroy events. It then lays a FrameLayout over the content with two SurfaceViews:
 * one only measures the available area, the other hosts the MediaPlayer. The player is built when
 * its surface appears and starts only after both the prepared and the video-size events have
 * arrived. Every notification to native code is queued with runOnGLThread, and the position saved
 * when the surface is lost lets a rebuilt player seek back.
 */
package kr.co.seltetro.f3render;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.vending.expansion.zipfile.ZipResourceFile;

public class F3VideoActivity {

    protected static final String TAG = "F3RenderVideoActivity";

    private static final String EXTRA_FILEURI = "fileuri";
    // centered and clipped on both axes
    private static final int GRAVITY = 153;

    // Main Activity of Game
    private static Activity s_MainActivity = null;
    /**
     * When this is null, runOnGLThread runs callbacks at once on the calling thread instead of
     * queuing them.
     */
    private static GLSurfaceView s_GLView = null;
    /**
     * Used as the background of both the canvas and every surface view.
     */
    private static int s_BgColor = Color.BLACK;
    /**
     * When set, relative paths are read as entries of this expansion zip instead of APK assets; it
     * is read only when a player's data source is set.
     */
    private static String s_strObbfile = null;

    // shared instance
    private static F3VideoActivity s_Instance = null;
    /**
     * A value of -1 means no surfaceChanged has been seen yet, so _doChangeScalingMode falls back
     * to the display size.
     */
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;
    /**
     * Playback position in milliseconds, captured on pause and when the surface is destroyed;
     * _start seeks to it only while mbNeedSetSEC is true.
     */
    private int mMsec = 0;
    /**
     * Set for a freshly built player and cleared on pause, because a paused MediaPlayer keeps its
     * own position.
     */
    private boolean mbNeedSetSEC = false;
    /**
     * Keeps _start from starting twice and _pause from pausing a player that is not running.
     */
    private boolean mPlaying = false;
    /**
     * This flag and the next must both be true before _start proceeds; they are set by separate
     * listeners that may fire in either order.
     */
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    /**
     * Set only from a size with nonzero width and height, and read only while mIsVideoSizeKnown is
     * true, so the scaling divisions never divide by zero.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Created in surfaceCreated and released in surfaceDestroyed or _destroyView.
     */
    private MediaPlayer mMediaPlayer = null;
    private ViewGroup mViewGroup = null;
    private FrameLayout mFrameLayout = null;
    /**
     * A non-null value means a video view is on screen, and it makes playVideo return early.
     */
    private SurfaceView mView = null;


    /**
     * Attached to both surfaces, so a touch anywhere on the video reaches onTouchEvent.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return F3VideoActivity.this.onTouchEvent(event);
        }
    };

    //
    // public methods
    //
    public static void init(Activity activity, GLSurfaceView glView) {
        // Must run before play, which returns silently while either value is null.
        s_MainActivity = activity;
        s_GLView = glView;
    }

    public static void setObbfilepath(String filepath) {
        // Affects only players built after this call, since the path is read in _onSurfaceCreated.
        s_strObbfile = filepath;
    }

    public void runOnUiThread(Runnable action) {
        // Without a host activity the action is dropped without notice.
        if (s_MainActivity == null) {
            return;
        }
        s_MainActivity.runOnUiThread(action);
    }

    public static void runOnGLThread(final Runnable run) {
        if (run == null) {
            return;
        }

        if (s_GLView != null) {
            // queueEvent hands the runnable to the GLSurfaceView's render thread, where the native
            // callbacks run.
            s_GLView.queueEvent(run);
        } else {
            run.run();
        }
    }

    public static void play(final String fullfileuri) {
        // These early returns send no error to native code, unlike failures found later on the UI
        // thread.
        if (s_MainActivity == null) {
            return;
        }

        if (s_GLView == null) {
            return;
        }

        // All view and player work happens on the UI thread, so play can be called from any
        // thread.
        s_MainActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // A null activity at this point is reported to native code as an error
                        // instead of failing silently.
                        if (s_MainActivity == null) {
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeOnError("Main Activity is null");
                                }
                            });
                            return;
                        }

                        // init
                        if (s_Instance == null) {

                            // Created once and reused by later plays until onDestroy clears it.
                            s_Instance = new F3VideoActivity();
                            if (s_Instance == null) {
                                return;
                            }

                            // These callbacks are registered on the Application, so they fire for
                            // every activity; comparing against s_MainActivity keeps only the
                            // host's pause, resume and destroy events.
                            s_MainActivity.getApplication().registerActivityLifecycleCallbacks(
                                    new Application.ActivityLifecycleCallbacks() {
                                        @Override
                                        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                                        }

                                        @Override
                                        public void onActivityStarted(Activity activity) {
                                        }

                                        @Override
                                        public void onActivityResumed(Activity activity) {
                                            if (activity == s_MainActivity && s_Instance != null) {
                                                s_Instance.onResume();
                                            }
                                        }

                                        @Override
                                        public void onActivityPaused(Activity activity) {
                                            if (activity == s_MainActivity && s_Instance != null) {
                                                s_Instance.onPause();
                                            }
                                        }

                                        @Override
                                        public void onActivityStopped(Activity activity) {
                                        }

                                        @Override
                                        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                                        }

                                        @Override
                                        public void onActivityDestroyed(Activity activity) {
                                            if (activity == s_MainActivity && s_Instance != null) {
                                                s_Instance.onDestroy();
                                            }
                                        }
                                    });

                        }

                        // play
                        if (!s_Instance.playVideo(fullfileuri)) {
                            // playVideo also returns true when a view already exists, so a second
                            // play while a video is showing neither replaces it nor raises an
                            // error.
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    nativeOnError("fail to play video");
                                }
                            });
                        }
                    }
                });
    }

    public static void setLayout(int x, int y) {
    }

    public static void setKeepScreenOn(boolean value) {
    }

    public static void setHideNaviationBar(boolean isHide) {
    }

    /**
     * Returns null before the first play and after onDestroy.
     */
    static F3VideoActivity sharedInstance() {
        return s_Instance;
    }

    /**
     * These package-private wrappers post to the UI thread, because the player and views are
     * touched only there.
     */
    void pause() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _pause();
            }
        });
    }

    void resume() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _resume();
            }
        });
    }

    void stop() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The public stop tells native code with nativeOnStopped, while doFinish stops
                // silently.
                _stop(true);
            }
        });
    }

    void doFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _doFinish();
            }
        });
    }

    void doChangeScalingMode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _doChangeScalingMode();
            }
        });
    }

    //
    // private void methods
    //
    private void _start() {
        // Called from both onPrepared and onVideoSizeChanged, so whichever event arrives second
        // does the start; for example, if the size arrives first, this returns and the later
        // onPrepared starts playback.
        if (mMediaPlayer == null || !mIsVideoReadyToBePlayed || !mIsVideoSizeKnown || mPlaying) {
            return;
        }

        mPlaying = true;
        // The seek comes before start so a rebuilt player resumes at the saved position instead of
        // from zero.
        if (mbNeedSetSEC) {
            mMediaPlayer.seekTo(mMsec);
        }
        mMediaPlayer.start();

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPlaying();
            }
        });
    }

    private void _resume() {
        _start();
    }

    private void _pause() {

        if (mMediaPlayer != null && mPlaying) {

            mPlaying = false;
            // The position is saved, but no seek is requested on resume because the paused player
            // keeps it.
            mMsec = mMediaPlayer.getCurrentPosition();
            mbNeedSetSEC = false;
            mMediaPlayer.pause();

            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnPaused();
                }
            });
        }
    }

    private void _stop(boolean notify) {
        // Acts only while the player reports that it is playing, so a paused player is left as it
        // is and no nativeOnStopped is sent.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mPlaying = false;
            // A stopped player is no longer prepared, so _start must not run on it.
            mIsVideoReadyToBePlayed = false;

            mMediaPlayer.stop();

            if (notify) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeOnStopped();
                    }
                });
            }
        }
    }

    private void _doFinish() {
        // The stop is silent here, so finishing sends no nativeOnStopped before the views are
        // removed.
        _stop(false);
        _destroyView();
    }

    protected SurfaceView _createSurfaceView(FrameLayout canvas, SurfaceHolder.Callback callback) {

        // Without an activity or canvas, nothing is created and null is returned.
        if (s_MainActivity == null || canvas == null) {
            return null;
        }

        SurfaceView view = new SurfaceView(s_MainActivity);
        if (view == null) {
            return null;
        }
        view.setBackgroundColor(s_BgColor);
        view.setOnTouchListener(mTouchListener);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                GRAVITY
        ));

        // A view made without a callback still shows the background and handles touches, but
        // nothing listens to its surface.
        if (callback != null) {
            SurfaceHolder holder = view.getHolder();
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            holder.addCallback(callback);
        }

        // Views are stacked in the order they are added: the sizing surface first, then the
        // playback surface on top.
        canvas.addView(view);
        return view;
    }

    protected boolean playVideo(String fullfileuri) {

        if (s_MainActivity == null || fullfileuri == null) {
            return false;
        }

        // An existing view makes a repeated play a no-op that still counts as success.
        if (mView != null) {
            return true;
        }

        // Resets the position, the seek flag and the measured size, so each new view starts from
        // zero at full-window scaling.
        _clearVars();

        // create canvas
        ViewGroup vg = (ViewGroup) s_MainActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        // android.R.id.content is the window's content root, which the canvas is laid over.
        if (vg == null) {
            return false;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                GRAVITY);

        FrameLayout canvas = new FrameLayout(s_MainActivity);
        if (canvas == null) {
            return false;
        }

        canvas.setLayoutParams(params);
        canvas.setForegroundGravity(GRAVITY);
        canvas.setBackgroundColor(s_BgColor);

        // 窓サイズ変更用のSurfaceView追加部分
        _createSurfaceView(canvas, new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // This sizing surface fills the canvas, so its width and height give the area the
                // video is scaled into.
                Log.d("F3VideoActivity", String.format("surfaceChanged width : %d height %d", width, height));
                mScreenWidth = width;
                mScreenHeight = height;

                // The rescale does nothing until the video size is known.
                _doChangeScalingMode();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        // create view
        SurfaceView surface = _createSurfaceView(canvas, new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // the player is only created once per surface
                if( mMediaPlayer == null) {
                    _onSurfaceCreated(holder, fullfileuri);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The position is saved before stop and release, so when the surface comes back a
                // fresh player is built and seeks to mMsec through mbNeedSetSEC.
                if (mMediaPlayer != null) {
                    mMsec = mMediaPlayer.getCurrentPosition();
                    _stop(false);

                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        });


        if (surface != null) {
            surface.buildDrawingCache(true);
            surface.setZOrderMediaOverlay(false);
            // Placing the playback surface on top of the window keeps it above the GL view's
            // surface.
            surface.setZOrderOnTop(true);

            // The fields are set and the canvas attached only when the playback surface was
            // created; otherwise nothing is added and false is returned.
            mViewGroup = vg;
            mFrameLayout = canvas;
            mView = surface;
            mViewGroup.addView(mFrameLayout, params);
        }

        return mView != null;
    }

    protected void _destroyView() {

        // Stop and release come first, so the player is never left pointing at a removed surface.
        if (mMediaPlayer != null) {
            _stop(false);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (mViewGroup != null && mFrameLayout != null) {
            mViewGroup.removeView(mFrameLayout);
        }
        // Clearing mView lets the next playVideo build new views.
        mView = null;
        mFrameLayout = null;
        mViewGroup = null;
    }

    //
    // Activity lifecycle callbacks
    //
    protected void onDestroy() {
        // Tears down the views and player before native code hears of the destruction.
        _destroyView();

        // notify
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnDestroy();
            }
        });
        // The next play builds a new instance.
        s_Instance = null;
    }

    protected void onResume() {
        // With no video view up there is nothing to resume.
        if (mView == null) {
            return;
        }

        _resume();
    }

    protected void onPause() {
        // Pausing always goes through _pause, whose own checks skip it when nothing is playing.
        _pause();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is forwarded; returning true consumes the gesture, so the later events
        // of the same gesture still come here.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnTouched();
                }
            });
        }
        return true;
    }

    private void _clearVars() {
        // Unlike _doCleanUp alone, this also forgets the saved position and the measured size; it
        // is used when a new view is built.
        _doCleanUp();

        mMsec = 0;
        mbNeedSetSEC = false;
        mScreenWidth = -1;
        mScreenHeight = -1;
    }

    private void _doCleanUp() {
        // Keeps mMsec and the screen size, so a player rebuilt for a recreated surface can still
        // resume and scale correctly.
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
        mPlaying = false;
    }

    private void _doChangeScalingMode() {

        if (mView == null || !mIsVideoSizeKnown) {
            return;
        }

        boolean isHoriozntal = mVideoWidth > mVideoHeight;

        // For example, with aspect fit and a 1280x720 video, isHoriozntal is true and mode 2 is
        // chosen, so on a 1920x1080 area the view becomes 1080*1280/720 = 1920 by 1080.
        int mode = 0;   // 1: fit the width, 2: fit the height, 3: full
        // These native flags are read directly on the UI thread rather than queued to the GL
        // thread.
        if (nativeScalingModeAspectFit()) {
            mode = isHoriozntal ? 2 : 1;
        } else if (nativeScalingModeAspectFill()) {
            mode = isHoriozntal ? 1 : 2;
        } else {
            mode = 3;
        }

        // Falls back to the default display's size while surfaceChanged has not yet reported a
        // size.
        Integer width = (mScreenWidth > 0) ? mScreenWidth : s_MainActivity.getWindowManager().getDefaultDisplay().getWidth();
        Integer height = (mScreenHeight > 0) ? mScreenHeight : s_MainActivity.getWindowManager().getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams lp = mView.getLayoutParams();

        switch (mode) {
            case 1:
                // fit the horizontal
                lp.width = width;
                // The multiplication runs before the integer division, which keeps precision; the
                // result is truncated, for example 1080*720/1280 = 607.
                lp.height = width * mVideoHeight / mVideoWidth;
                break;
            case 2:
                // fit the vertical
                lp.width = height * mVideoWidth / mVideoHeight;
                lp.height = height;
                break;
            default:
                // full screen
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
        }

        Log.d("F3VideoActivity", String.format("%d w*h %d %d", mode, lp.width, lp.height));
        // Setting the params again triggers a new layout pass with the new size.
        mView.setLayoutParams(lp);
    }


    private void _onSurfaceCreated(SurfaceHolder holder, String fullfileuri) {

        // Resets the prepared and size flags but not mMsec, so a recreated surface can still seek
        // back.
        _doCleanUp();
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                // Completion only notifies native code; the flags and views stay as they are.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeOnCompleted();
                            }
                        });
                    }
                });

                mMediaPlayer.setOnVideoSizeChangedListener(
                        new MediaPlayer.OnVideoSizeChangedListener() {

                            @Override
                            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                                Log.v(TAG, "onVideoSizeChanged called");

                                // A zero dimension is reported as an error and leaves the size
                                // unknown, so playback never starts.
                                if (width == 0 || height == 0) {
                                    Log.e(TAG, "invalid video size(" + width + "," + height + ") not support codec or size");
                                    runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeOnError("size is zero");
                                        }
                                    });
                                    return;
                                }

                                // Only the first valid size is used; later size changes neither
                                // rescale nor restart.
                                if (mIsVideoSizeKnown) {
                                    return;
                                }

                                mIsVideoSizeKnown = true;
                                mVideoWidth = width;
                                mVideoHeight = height;

                                _doChangeScalingMode();

                                // starts only once the video is also prepared
                                _start();
                            }
                        });

                mMediaPlayer.setOnPreparedListener(
                        new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaplayer) {
                                mIsVideoReadyToBePlayed = true;

                                // call _start when video was prepared
                                _start();
                            }
                        });

                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        String err = String.format("setOnErrorListener what : %d, %d", what, extra);
                        Log.d(TAG, err);

                        final String strErr = err;
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeOnError(strErr);
                            }
                        });

                        return true;
                    }
                });

                // The player draws into the holder of the surface whose creation triggered this
                // call.
                mMediaPlayer.setDisplay(holder);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // For a first play mMsec is 0 from _clearVars, so the seek starts from the
                // beginning.
                mbNeedSetSEC = true;
            }

            Log.d(TAG, "setDataSource(" + fullfileuri + ")");
            // A leading '/' means an absolute file path; anything else is looked up as an APK
            // asset, or as a zip entry when an expansion file path was set.
            if (fullfileuri.charAt(0) == '/') {
                mMediaPlayer.setDataSource(fullfileuri);
            } else if (s_strObbfile == null) {
                AssetFileDescriptor afd = s_MainActivity.getAssets().openFd(fullfileuri);
                Log.d(TAG, "afd(" + afd.toString() + ")");
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } else {
                ZipResourceFile expansionFile = new ZipResourceFile(s_strObbfile);
                AssetFileDescriptor afd = expansionFile.getAssetFileDescriptor(fullfileuri);
                Log.d(TAG, "afd(" + afd.toString() + ")");
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }

            // prepare blocks the UI thread until the media is ready; a failure in any step above
            // lands in the catch block.
            mMediaPlayer.prepare();

        } catch (Exception ex) {
            ex.printStackTrace();

            // The exception text is passed to native code, and the player is kept but left
            // unprepared.
            final String strError = ex.toString();
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeOnError(strError);
                }
            });
        }
    }

    //
    // native functions called
    //
    private static native void nativeOnCompleted();

    private static native void nativeOnPlaying();

    private static native void nativeOnPaused();

    private static native void nativeOnDestroy();

    private static native void nativeOnStopped();

    private static native void nativeOnError(String err);

    private static native void nativeOnTouched();

    /**
     * Checked first, so aspect fit wins when both this and aspect fill report true; when neither
     * does, the view is stretched to full screen.
     */
    private static native boolean nativeScalingModeAspectFit();

    private static native boolean nativeScalingModeAspectFill();

    private static native void nativeOnBackKeyPressed();
}

package kr.co.seltetro.f3render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The engine's GL view: renders through an F3Renderer and hands it the view's lifecycle, touches
 * and keys on the GL thread.
 */
public class F3GLSurfaceView extends GLSurfaceView {

	private final F3Renderer mRenderer = new F3Renderer();

	public F3GLSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(mRenderer);
		setFocusableInTouchMode(true);
	}

	@Override
	public void onPause() {
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnPause();
			}
		});
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleOnResume();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int count = event.getPointerCount();
		final int[] ids = new int[count];
		final float[] xs = new float[count];
		final float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			ids[i] = event.getPointerId(i);
			xs[i] = event.getX(i);
			ys[i] = event.getY(i);
		}
		// Down and up name the one pointer that changed; move and cancel carry every pointer.
		final int index = event.getActionIndex();
		final int id = ids[index];
		final float x = xs[index];
		final float y = ys[index];

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mRenderer.handleActionDown(id, x, y);
					}
				});
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mRenderer.handleActionUp(id, x, y);
					}
				});
				break;
			case MotionEvent.ACTION_MOVE:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mRenderer.handleActionMove(ids, xs, ys);
					}
				});
				break;
			case MotionEvent.ACTION_CANCEL:
				queueEvent(new Runnable() {
					@Override
					public void run() {
						mRenderer.handleActionCancel(ids, xs, ys);
					}
				});
				break;
		}
		return true;
	}

	/**
	 * The engine takes the back and menu keys; the others keep their usual handling.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU)
			return super.onKeyDown(keyCode, event);

		queueEvent(new Runnable() {
			@Override
			public void run() {
				mRenderer.handleKeyDown(keyCode);
			}
		});
		return true;
	}
}

// Stand-in for the cocos2d-x engine's Java classes (the engine is not rebuilt): called members only.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Stand-in for the cocos2d-x engine's GL view (no renderer here). The last view made is the
 * instance, and it takes every touch for the game.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	private static Cocos2dxGLSurfaceView sInstance;

	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance()
	{
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.d("Cocos2dxGLSurfaceView", "onTouchEvent " + event.getAction() + " at " + event.getX() + "," + event.getY());
		return true;
	}
}

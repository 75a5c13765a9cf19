/*
 * VideoView that sends every touch to the Cocos2dxGLSurfaceView singleton, so the game keeps
 * getting input while a video covers it. The static field is filled again from getInstance each
 * time one is constructed.
 */
package uk.co.alnoria.surgeon3;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CocosGLSurfaceVideoView extends VideoView
{
	private static Cocos2dxGLSurfaceView		m_cocos2dxGLSurfaceView = null;
	public CocosGLSurfaceVideoView(Context context)
	{
		super( context );
		MTLog.Error("MT JNI", "TouchVideoView()");
		m_cocos2dxGLSurfaceView = Cocos2dxGLSurfaceView.getInstance();
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		return m_cocos2dxGLSurfaceView.onTouchEvent(event);
	}

}

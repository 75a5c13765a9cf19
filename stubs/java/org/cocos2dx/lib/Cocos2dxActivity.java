// Stand-in for the cocos2d-x engine's Java classes (the engine is not rebuilt): called members only.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt). onCreate sets up the
 * engine's helper, which makes its sound engine, and shows the game's GL view.
 */
public class Cocos2dxActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		setContentView(new Cocos2dxGLSurfaceView(this));
	}
}

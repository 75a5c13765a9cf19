// Stand-in for the cocos2d-x engine's Java classes (the engine is not rebuilt): called members only.
package org.cocos2dx.lib;

import android.content.Context;

/**
 * Stand-in for the cocos2d-x engine's helper: it holds the engine's sound engine and plays
 * effects for the native game.
 */
public class Cocos2dxHelper
{
	private static Cocos2dxSound sCocos2dSound;

	public static void init(Context context)
	{
		sCocos2dSound = new Cocos2dxSound(context);
	}

	public static int playEffect(String path, boolean loop)
	{
		return sCocos2dSound.playEffect(path, loop);
	}
}

/*
 * Stand-in for the Unity engine's player, so that the plug-in builds and runs without the engine.
 * It is not the engine: a real Unity build brings its own class of this name.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	// The engine keeps its activity here, so the game's scripts can hand it to plug-ins.
	public static Activity currentActivity;

	public UnityPlayer (Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	/**
	 * Empty here; the engine's own pause halts the game.
	 */
	public void pause () {}

	public void resume () {}

	public void quit () {}
}

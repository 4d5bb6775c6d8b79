/*
 * A view-animation listener that only uses the end event: it passes the activity and the reset
 * flag on to the loader's removeSplash, and ignores the start and repeat events.
 */
package com.welrovan.john;

import android.view.animation.Animation;

/**
 * Removes the splash once its fade_out animation ends, where there are no property animators.
 */
class FadeOutListener implements Animation.AnimationListener
{
	final AppLoader loader;
	private final LauncherActivity activity;
	/**
	 * Passed on unchanged to removeSplash.
	 */
	private final boolean reset;

	FadeOutListener(AppLoader loader, LauncherActivity activity, boolean reset)
	{
		this.loader = loader;
		this.activity = activity;
		this.reset = reset;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		loader.removeSplash(activity, reset);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}
}

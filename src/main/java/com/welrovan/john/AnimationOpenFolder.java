/*
 * Keeps the open folder's panel background, rendered on the first request and held until clear().
 * finish stops the folder container's animation and sets the activity state by whether the folder
 * controller still has a model.
 */
package com.welrovan.john;

import android.graphics.Bitmap;

/**
 * The open folder's panel: a blurred, rounded cut of the wallpaper behind the folder's pages.
 */
class AnimationOpenFolder
{
	private final LauncherActivity activity;
	private Bitmap background;

	AnimationOpenFolder(LauncherActivity activity)
	{
		this.activity = activity;
	}

	/** The panel background, made once for each opening. */
	Bitmap getFolderBackground()
	{
		if (background == null)
		{
			// Only the first call renders; later calls until clear() return the same bitmap.
			background = activity.core.renderDockBackground(null);
		}
		return background;
	}

	/** Forgets the panel background; the next opening makes it again. */
	void clear()
	{
		background = null;
	}

	/** Ends an opening or closing at once: the folder is shown open or closed. */
	void finish(boolean instantly)
	{
		activity.folderContainer.clearAnimation();
		activity.state = activity.folderController.hasModel() ? 5 : 0;
	}
}

/*
 * A frame layout for the open folder; its only logic asks the activity's folder controller which
 * page is current.
 */
package com.welrovan.john;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holds the open folder's panel: its title, its pages and their indicator.
 */
class FolderContainer extends FrameLayout
{
	private final LauncherActivity activity;

	FolderContainer(LauncherActivity activity)
	{
		super(activity);
		this.activity = activity;
	}

	/** Whether the folder page at this index is the one shown. */
	boolean isPageVisible(int index)
	{
		// Both must hold: a hidden container reports no page as visible, even the current one.
		return getVisibility() == VISIBLE && activity.folderController.getCurrentPageIndex() == index;
	}
}

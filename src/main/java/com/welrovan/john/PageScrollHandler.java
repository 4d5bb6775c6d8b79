/*
 * Acts whether the animation finished or was cancelled, so the indicator matches where the scroll
 * halted; with no model, only the indicator changes.
 */
package com.welrovan.john;

import com.welrovan.john.paging.ScrollStateListener;

/**
 * Follows the open folder's scroll: when a scroll animation stops, the page indicator and the
 * folder's current page take the page shown.
 */
class PageScrollHandler implements ScrollStateListener
{
	final PageManager manager;

	PageScrollHandler(PageManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onAnimationStopped(boolean cancelled)
	{
		int index = manager.getCurrentPageIndex();
		manager.pageIndicator.setCurrentPage(index);
		if (manager.hasModel())
			manager.getModel().setPage(index, 0);
	}
}

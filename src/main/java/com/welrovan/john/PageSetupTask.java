/*
 * Runs later than it is posted, so it first checks that the manager still holds the same model,
 * then clamps the saved page and scrolls by whole content widths.
 */
package com.welrovan.john;

import com.welrovan.john.model.FolderIcon;

/**
 * Posted by PageManager.setModel once the folder's page views are in place: shows the folder's
 * current page and sets the page indicator to match.
 */
class PageSetupTask implements Runnable
{
	final PageManager manager;
	private final FolderIcon model;

	PageSetupTask(PageManager manager, FolderIcon model)
	{
		this.manager = manager;
		this.model = model;
	}

	@Override
	public void run()
	{
		// Another folder opened, or this one closed, since the task was posted.
		if (manager.getModel() != model)
			return;

		int count = manager.getPageCount();
		// e.g. a saved page of 4 with 3 pages gives 2, and 0 pages gives 0.
		int page = Math.max(0, Math.min(model.getCurrentPageIndex(), count - 1));
		manager.scrollView.scrollTo(page * manager.controller.getConfig().contentWidth, 0);
		manager.pageIndicator.setPageCount(count);
		manager.pageIndicator.setCurrentPage(page);
	}
}

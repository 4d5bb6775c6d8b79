package com.welrovan.john;

import android.graphics.Rect;
import android.view.View;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageEventListener;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageScrollView;
import com.welrovan.john.paging.ScrollStateListener;

import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the PageGroup views in scrollView in step with the FolderIcon model's pages, matching them
 * by page id.
 */
public class PageManager implements ContainerListener
{
	LauncherController controller;
	PageIndicator pageIndicator;
	LauncherActivity launcher;
	
	private FolderIcon model;
	PageScrollView scrollView;
	private PageGroup currentPage;
	private Rect bounds;
	
	private ScrollStateListener pageListener = new PageScrollHandler(this);
	private PageEventListener pageViewListener = new JigglingContext(this);
	
	public PageManager(PageScrollView scrollView, PageIndicator pageIndicator, LauncherController controller, LauncherActivity launcher)
	{
		this.scrollView = scrollView;
		this.pageIndicator = pageIndicator;
		this.controller = controller;
		this.launcher = launcher;
		// Registered once here; it stays in place across setModel and releaseModel.
		scrollView.setEventListener(pageListener);
	}
	
	public void setModel(PageGroup currentPage, FolderIcon model)
	{
		this.currentPage = currentPage;
		this.model = model;
		// All views are cleared first, so syncPages recreates a view for every model page.
		scrollView.removeAllContent();
		syncPages();
		// Posted so it runs after the page views added above are in the scroll view.
		scrollView.post(new PageSetupTask(this, model));
	}
	
	public PageGroup getCurrentPage()
	{
		return currentPage;
	}
	
	/**
	 * Returns the previous model, which may be null. Until setModel runs again, only
	 * invalidatePage checks for a null model; the other model calls throw NullPointerException.
	 */
	public FolderIcon releaseModel()
	{
		FolderIcon model = this.model;
		
		this.model = null;
		scrollView.removeAllContent();
		currentPage = null;
		bounds = null;
		
		return model;
	}
	
	private PageGroup createPage(IconList layout, int index)
	{
		PageGroup page = new PageGroup(scrollView.getContext());
		page.configure(controller.getEditController(), controller, controller.getSecondaryOverlay(), layout);
		page.setPageLayout(controller.getPageGrid());
		page.setEventListener(pageViewListener);
		page.setIconContainer(this);
		page.setPageId(layout.getPageId());
		
		if (controller.isEditing())
			page.enterDragState();
		
		// A negative index appends at the end; createDefaultPage passes -1.
		if (index < 0)
			scrollView.addContent(page);
		else
			scrollView.addContent(page, index);
		
		// Updated after insertion, so the count includes the new page.
		pageIndicator.setPageCount(getPageCount());
		return page;
	}

	/**
	 * First pass removes views whose page id is gone from the model. Second pass adds views for
	 * model pages that have none, at the model's index.
	 */
	private void syncPages()
	{
		// check that each page in the page view also exists in the data model
		for (int i = 0; i < getPageCount(); i++)
		{
			IconList layout = getPage(i);
			if (layout == null)
				continue;
			
			int layoutIndex = model.indexOfPage(layout.getPageId());
			if (layoutIndex < 0)
			{
				scrollView.removeContentAt(i);
				layout.release();
				// Step back so the view that shifted into slot i is not skipped.
				i--;
			}
		}
		
		// check that each page in the data model has a corresponding page view
		for (int i = 0; i < model.getPageCount(); i++)
		{
			IconList layout = model.getPage(i);
			if (layout == null)
				continue;
			
			if (indexOfPageId(layout.getPageId()) < 0)
				createPage(layout, i);
		}
	}
	
	@Override
	public Iterator iterator()
	{
		return new PageIterator(this);
	}
	
	@Override
	public int getPageCount()
	{
		return scrollView.getContentCount();
	}
	
	@Override
	public PageGroup getPage(int index)
	{
		return (PageGroup)scrollView.getContentAt(index);
	}
	
	public void refresh()
	{
		model.trimPages();
		syncPages();
	}
	
	@Override
	public void invalidatePage(int index)
	{
		if (model == null)
			return;
		
		model.invalidatePage(index);
		getPageView(index).invalidate();
	}
	
	@Override
	public int getPageIndex(IconList page)
	{
		for (int i = 0; i < getPageCount(); i++)
		{
			// Compares by identity, not equals.
			if (getPage(i) == page)
				return i;
		}
		
		return -1;
	}

	public boolean hasModel()
	{
		return model != null;
	}

	public Rect getBounds()
	{
		return bounds;
	}

	public void setBounds(Rect bounds)
	{
		this.bounds = bounds;
	}

	public void refreshPages()
	{
		for (int i = 0; i < scrollView.getContentCount(); i++)
		{
			View view = scrollView.getContentAt(i);
			if (view == null)
				continue;
			
			((PageGroup)view).enterDragState();
		}
		
		syncPages();
	}

	public void setPagesInteractive(boolean interactive)
	{
		for (int i = 0; i < scrollView.getContentCount(); i++)
		{
			View view = scrollView.getContentAt(i);
			if (view == null)
				continue;
			
			((PageGroup)view).updateDragState(interactive);
		}
	}

	public IconList createDefaultPage()
	{
		return createPage(model.createPage(), -1);
	}

	public FolderIcon getModel()
	{
		return model;
	}

	public PageIndicator getPageIndicator()
	{
		return pageIndicator;
	}
	
	public void snapToPage()
	{
		scrollView.snapToDestination();
	}

	public boolean isAnimating()
	{
		return scrollView.isScrolling();
	}

	public int getCurrentPageIndex()
	{
		return scrollView.getCurrentContentIndex();
	}

	public PageGroup getCurrentPageView()
	{
		return (PageGroup)scrollView.getContentAt(scrollView.getCurrentContentIndex());
	}

	public PageGroup getPageView(int index)
	{
		return (PageGroup)scrollView.getContentAt(index);
	}
	
	public boolean isDragging()
	{
		return scrollView.isDragging();
	}
	
	public PageGroup getScrollingPage()
	{
		View child = scrollView.getScrollingTarget();
		if (child == null)
			return null;
		
		// A scrolling child that is not a PageGroup yields null rather than a failed cast.
		return (child instanceof PageGroup) ? (PageGroup)child : null;
	}

	public void resetPages()
	{
		for (int i = 0; i < getPageCount(); i++)
			getPage(i).compact();
	}

	/**
	 * Turns to the previous page; velocity and mode as PageScrollView.scrollBackward takes them (1
	 * for a turn while an icon is dragged).
	 */
	public void scrollBackward(float velocity, int mode, Runnable completedTask)
	{
		scrollView.scrollBackward(velocity, mode, completedTask);
	}
	
	/**
	 * Turns to the next page; velocity and mode as PageScrollView.scrollForward takes them.
	 */
	public void scrollForward(float velocity, int mode, Runnable completedTask)
	{
		scrollView.scrollForward(velocity, mode, completedTask);
	}

	public void setPageItem(int index, AppIcon item)
	{
		// The model changes first; syncPages then adds or removes views to match.
		model.setPageItem(index, item);
		syncPages();
	}

	@Override
	public void onIconAdded(AppIcon item)
	{
		model.onIconAdded(item);
	}

	@Override
	public void onIconRemoved(AppIcon item)
	{
		model.onIconRemoved(item);
	}
	
	public boolean hasPages()
	{
		return getPageCount() > 0;
	}

	/**
	 * Whether the page shown can take no more icons: no empty slot and all its cells in use.
	 */
	public boolean isFull()
	{
		PageGroup page = getCurrentPageView();
		return page == null || (page.getIndexNull() < 0
				&& page.getCount() >= page.getPageLayout().pageCount());
	}

	/**
	 * Puts the icon into the open folder: into the first empty slot or free cell of page index, or
	 * of the first page with room when index is -1, or onto a new last page.
	 */
	public void dropIcon(int index, AppIcon icon)
	{
		for (int i = index < 0 ? 0 : index; i < getPageCount(); i++)
		{
			PageGroup page = getPageView(i);
			int slot = page.getIndexNull();
			if (slot >= 0)
			{
				page.replaceIcon(slot, icon);
				return;
			}
			if (page.getCount() < page.getPageLayout().pageCount())
			{
				page.addIcon(icon);
				return;
			}
			if (index >= 0)
				break;
		}
		createDefaultPage().addIcon(icon);
	}

	/**
	 * Closes the gaps the editing left: the icons keep their order and fill every page but the
	 * last; pages left without icons hold empty slots until refresh drops them.
	 */
	public void arrangeIcons()
	{
		Vector icons = new Vector();
		for (int i = 0; i < getPageCount(); i++)
			getPage(i).addAllIcons(icons, false);

		int capacity = controller.getPageGrid().pageCount();
		int next = 0;
		for (int i = 0; i < getPageCount(); i++)
		{
			PageGroup page = getPage(i);
			for (int slot = 0; slot < capacity; slot++)
			{
				AppIcon icon = next < icons.size() ? (AppIcon)icons.get(next++) : null;
				if (slot < page.getCount())
					page.replaceIcon(slot, icon);
				else if (icon != null)
					page.addIcon(icon);
			}
			page.trimTo(capacity);
			page.trimTrailingNulls();
		}
		// Icons that overflowed the last page go on to new pages.
		while (next < icons.size())
		{
			IconList page = createDefaultPage();
			for (int slot = 0; slot < capacity && next < icons.size(); slot++)
				page.addIcon((AppIcon)icons.get(next++));
		}
	}

	/**
	 * Brings the page indicator and the scroll position in line with the pages after they changed.
	 */
	public void updateLayout()
	{
		pageIndicator.setPageCount(getPageCount());
		scrollView.snapToDestination();
		pageIndicator.setCurrentPage(getCurrentPageIndex());
	}

	/**
	 * Linear scan; returns the first matching index, or -1 when no page has that id.
	 */
	public int indexOfPageId(int pageId)
	{
		for (int i = 0; i < getPageCount(); i++)
		{
			IconList page = getPage(i);
			if (page == null)
				continue;
			
			if (page.getPageId() == pageId)
				return i;
		}
		
		return -1;
	}
}

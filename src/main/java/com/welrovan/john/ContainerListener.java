/*
 * The contract between icon pages and their holder: pages are looked up by index and back, redrawn
 * by index, and the icons they gain or lose are reported to the holder.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

/**
 * Something that holds pages of icons: the workspace (LauncherController), a folder (FolderIcon)
 * or the open folder's views (PageManager). Its pages report their changes to it.
 */
public interface ContainerListener extends Iterable
{
	int getPageCount();

	IconList getPage(int index);

	int getPageIndex(IconList page);

	void invalidatePage(int index);

	void onIconAdded(AppIcon icon);

	void onIconRemoved(AppIcon icon);
}

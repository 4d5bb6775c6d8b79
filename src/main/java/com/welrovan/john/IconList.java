/*
 * Declares the slot operations that pages and folder pages share: cells are read and written by
 * index, emptied with null and closed up by compact. A dirty flag marks a list whose positions
 * LauncherActivity.onEditingFinished must write, and it clears the flag afterwards.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

import java.util.List;

/**
 * The ordered slots of one page, where null is an empty slot. ItemList holds them; PageGroup shows
 * them and passes every call on to its list.
 */
public interface IconList extends Iterable
{
	int getCount();

	AppIcon getItem(int position);

	int indexOf(AppIcon item);

	int addIcon(AppIcon item);

	boolean insertIcon(int position, AppIcon item);

	boolean replaceIcon(int position, AppIcon item);

	AppIcon removeIcon(int position);

	/**
	 * Removes every empty slot; true when one was removed.
	 */
	boolean compact();

	void trimTrailingNulls();

	void trimTo(int size);

	void padTo(int minSize);

	void clear();

	void addAllIcons(List target, boolean includeNulls);

	boolean isDirty();

	void setDirty(boolean dirty);

	void setIconContainer(ContainerListener container);

	int getPageId();

	void setPageId(int pageId);

	void release();
}

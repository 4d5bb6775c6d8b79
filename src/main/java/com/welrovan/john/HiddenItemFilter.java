/*
 * Matches the one icon whose specialIndex equals the index given at construction; on a match it
 * stores that icon's badge count, boxed, in the result and answers true.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

/**
 * Finds the icon that holds a role and answers its badge count.
 */
class HiddenItemFilter implements ItemFilter
{
	final LauncherController controller;
	private final int index;

	HiddenItemFilter(LauncherController controller, int index)
	{
		this.controller = controller;
		this.index = index;
	}

	@Override
	public boolean accept(AppIcon icon, FilterResult result)
	{
		if (icon.specialIndex == index)
		{
			result.result = Integer.valueOf(icon.getBadgeCount());
			return true;
		}
		return false;
	}
}

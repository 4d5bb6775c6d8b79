package com.welrovan.john;

import android.util.SparseIntArray;

import com.welrovan.john.model.AppIcon;

/**
 * Gives every icon the role that the folder store holds for it now, and counts the roles.
 */
class TypeChangeFilter implements ItemFilter
{
	final LauncherController controller;
	private final SparseIntArray typeCounts;

	TypeChangeFilter(LauncherController controller, SparseIntArray typeCounts)
	{
		this.controller = controller;
		this.typeCounts = typeCounts;
	}

	@Override
	public boolean accept(AppIcon icon, FilterResult result)
	{
		int index = controller.getFolderStore().getSpecialIndex(icon);
		if (index != icon.specialIndex)
		{
			icon.specialIndex = index;
			result.updated = true;
		}
		if (index != 0)
		{
			typeCounts.put(index, typeCounts.get(index) + 1);
		}
		return false;
	}
}

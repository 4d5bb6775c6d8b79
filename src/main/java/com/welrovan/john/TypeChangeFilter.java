/*
 * Brings each icon's role back in line with the controller's folder store while icons are
 * filtered. It changes icons and flags the result, but returns false for every icon.
 */
package com.welrovan.john;

import android.util.SparseIntArray;

import com.welrovan.john.model.AppIcon;

/**
 * Gives every icon the role (type and special index) that the folder store holds for it now. An
 * icon whose role changed takes the badge count its caller holds for the new role (typeCounts,
 * by role; none is 0), so that a count the launcher showed for the old role does not stay.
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
		// Only a changed index touches the icon, so an icon whose role held keeps its badge count,
		// and result.updated is left as it was.
		if (index != icon.specialIndex)
		{
			icon.specialIndex = index;
			icon.type = index;
			icon.setBadgeCount(typeCounts.get(index));
			result.updated = true;
		}
		return false;
	}
}

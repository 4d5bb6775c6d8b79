/*
 * Handles touches on the folder's icons through PageManager, which owns the folder's pages and
 * links back to the activity and the controller. A tap ends edit mode or launches the app. A
 * remove mark empties the icon's slot and closes the gap. A drag starts editing if needed and
 * hands the icon to the moving-icon layer.
 */
package com.welrovan.john;

import com.welrovan.john.drag.DropTarget;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageEventListener;
import com.welrovan.john.paging.PageGroup;

/**
 * Routes clicks, drags and remove marks on the open folder's icons, as WorkspaceEventListener does
 * for the pages. The folder's page positions are relative to its grid area, so a drag adds the
 * grid's place in the frame (DeviceProfile.contentLeft, contentTop).
 */
class JigglingContext implements PageEventListener
{
	final PageManager manager;

	JigglingContext(PageManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onIconClick(AppIcon icon)
	{
		// While editing, a tap leaves edit mode instead of launching.
		if (manager.controller.isEditing())
			manager.launcher.launcherFrame.endEditMode(icon);
		else
			manager.controller.launchApp(icon);
	}

	/**
	 * The remove mark: the icon leaves the folder. A shortcut is deleted; an app stays in the
	 * database with no position, hidden until it is restored.
	 */
	@Override
	public void onIconLongPress(AppIcon icon)
	{
		if (!icon.isRemovable())
			return;

		// Searches the folder's pages in order and acts on the first one holding the icon; an icon
		// on no page is ignored.
		for (int i = 0; i < manager.getPageCount(); i++)
		{
			PageGroup page = manager.getPage(i);
			int index = page.indexOf(icon);
			if (index < 0)
				continue;

			// Emptying the slot first lets compact close the gap, so later icons move up.
			page.replaceIcon(index, null);
			page.compact();
			if (icon.relayout)
			{
				manager.launcher.cache.delete(icon);
			}
			else
			{
				manager.controller.removeIcon(icon);
				manager.launcher.cache.savePosition(icon, -1);
			}
			return;
		}
	}

	@Override
	public boolean onIconDrag(PageGroup group, AppIcon icon, int iconX, int iconY, int touchX, int touchY, Runnable callback)
	{
		LauncherActivity launcher = manager.launcher;
		if (!manager.controller.isEditing())
			manager.controller.beginEditing();

		DeviceProfile config = manager.controller.getConfig();
		int left = config.contentLeft;
		int top = config.contentTop;
		// Converts to frame coordinates: an icon at 10,20 with contentLeft 30 and contentTop 100
		// starts at 40,120.
		launcher.dropHandler.startDrag(icon, iconX + left, iconY + top, touchX + left, touchY + top);
		launcher.layoutRefresher.refresh();
		launcher.dropHandler.redraw();
		// The drop target forgets the last drag's target once the new drag has started.
		DropTarget target = launcher.getActiveTouchHandler();
		if (target != null)
			target.clearTarget();
		return true;
	}
}

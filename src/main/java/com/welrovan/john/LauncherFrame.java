/*
 * Routes the root's touches either to child views or to the held icon and its drop target, and
 * removes icons on edit-mode commands. Removal goes through takeOut, and the core or cache is
 * changed only when it found the icon.
 */
package com.welrovan.john;

import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welrovan.john.drag.DropTarget;
import com.welrovan.john.items.DropCallbackItem;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;

/**
 * The launcher's root view. While an icon is held it takes every touch: a move carries the icon
 * and lets the active drop target follow it, lifting the finger drops it there. It also carries
 * out what a touch on an icon in edit mode asks for.
 */
class LauncherFrame extends FrameLayout
{
	private final LauncherActivity activity;

	LauncherFrame(LauncherActivity activity)
	{
		super(activity);
		this.activity = activity;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		DropTarget target = activity.getActiveTouchHandler();
		if (target == null)
		{
			// No icon is held, so touches reach the child views as usual.
			return super.dispatchTouchEvent(event);
		}
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_MOVE:
				// The held icon is moved to the finger before the target is told of the move.
				activity.dropHandler.moveTo((int) event.getX(), (int) event.getY());
				target.onDragMove();
				break;
			case MotionEvent.ACTION_UP:
			// A cancelled gesture also drops the icon at the last finger position rather than
			// abandoning it.
			case MotionEvent.ACTION_CANCEL:
				activity.dropHandler.moveTo((int) event.getX(), (int) event.getY());
				target.onDrop();
				break;
			default:
				break;
		}
		// Consumed for every action, other fingers included, so no child sees a touch while an
		// icon is held.
		return true;
	}

	/** A tap on an icon in edit mode, off its remove mark, ends edit mode. */
	void endEditMode(AppIcon icon)
	{
		activity.scheduleStateReset(true, null);
	}

	/**
	 * The remove mark of an app: the app leaves the pages and stays in the database with no
	 * position, so it is hidden until it is restored.
	 */
	void hideApp(AppIcon icon)
	{
		// When no page or dock holds the icon, neither the core nor the cache is changed.
		if (takeOut(icon))
		{
			activity.core.removeIcon(icon);
			activity.cache.savePosition(icon, -1);
		}
	}

	/** The remove mark of a shortcut or a folder: it is deleted. */
	void deleteIcon(AppIcon icon)
	{
		if (takeOut(icon))
		{
			activity.cache.delete(icon);
		}
	}

	/** The remove mark of an item that stands for a pending drop: it is taken away. */
	void removeCallbackItem(DropCallbackItem item)
	{
		takeOut(item);
	}

	/** Empties the icon's cell and closes the gap; false when no page holds it. */
	private boolean takeOut(AppIcon icon)
	{
		// The dock is checked first; the loop then stops at the first page that holds the icon.
		PageGroup group = activity.getDock().indexOf(icon) >= 0 ? activity.getDock() : null;
		for (int i = 1; group == null && i <= activity.getPageCount(); i++)
		{
			if (activity.getPageAt(i).indexOf(icon) >= 0)
			{
				group = activity.getPageAt(i);
			}
		}
		if (group == null)
		{
			return false;
		}
		// The index is read before the cell is emptied, and compact runs after, so there is a gap
		// to close.
		group.replaceIcon(group.indexOf(icon), null);
		group.compact();
		return true;
	}
}

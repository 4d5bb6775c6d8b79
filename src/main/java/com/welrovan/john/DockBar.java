/*
 * A page group for the dock. configure installs a DockLayout built from the controller's profile,
 * so getPageLayout ignores whatever layout the base class holds. onDraw paints the controller's
 * dock background stretched over the view before the icons. fillDefaults runs on the first load to
 * seed the dock from the queue of items waiting for a place.
 */
package com.welrovan.john;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.welrovan.john.drag.DragItem;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.AppItem;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageLayout;

import java.util.Vector;

/**
 * The dock below the pages: one row of up to DeviceProfile.dockSize icons, centred, drawn over
 * the dock background. It lays its icons out itself (DockLayout), whatever layout it is given.
 */
public class DockBar extends PageGroup
{
	/** The roles the dock takes on the first load, in order: dialer, messages, browser, music. */
	private static final int[] DEFAULT_TYPES = {1, 2, 4, 11};

	private final Rect bounds = new Rect();
	private DockLayout dockLayout;

	public DockBar(Context context)
	{
		super(context);
	}

	public DockBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void configure(DragItem jiggler, LauncherController presenter, IconDrawer drawer, IconList iconList)
	{
		super.configure(jiggler, presenter, drawer, iconList);
		// Made after super.configure; until configure runs, getPageLayout returns null.
		dockLayout = new DockLayout(this, presenter.getConfig());
	}

	@Override
	public PageLayout getPageLayout()
	{
		return dockLayout;
	}

	/**
	 * On the first load, moves the apps that hold the dock's roles (DEFAULT_TYPES) from the queue
	 * into the free dock cells, in the roles' order and at most DeviceProfile.dockSize of them.
	 * An app whose activity is the role's default goes before another of its package.
	 */
	public void fillDefaults(Vector itemsToPlace, AppIcon[] dockIcons, FolderStore fs, IconCache cache)
	{
		for (int t = 0; t < DEFAULT_TYPES.length; t++)
		{
			// The first empty cell is searched again for each role, since the previous role may
			// have filled one.
			int slot = 0;
			while (slot < dockIcons.length && dockIcons[slot] != null)
				slot++;
			// Once the dock is full, by array length or by dockSize, no later role is tried.
			if (slot >= dockIcons.length || slot >= DeviceProfile.dockSize)
				return;

			AppIcon found = null;
			for (int i = 0; i < itemsToPlace.size(); i++)
			{
				AppIcon icon = (AppIcon)itemsToPlace.get(i);
				// Only plain app icons of this role qualify; null entries, AppItem and FolderIcon
				// entries are skipped.
				if (icon == null || icon instanceof AppItem || icon instanceof FolderIcon
						|| icon.type != DEFAULT_TYPES[t])
					continue;
				// The first match is kept unless a later one is a default activity, which then
				// replaces it. isDefaultActivity checks every role, not only this one, and among
				// several default activities the last one wins.
				if (found == null || fs.isDefaultActivity(icon.getPackageName(), icon.getClassName()))
					found = icon;
			}
			if (found != null)
			{
				// Taken out of the queue, so the later placement of the queue does not put the app
				// on a page as well.
				itemsToPlace.remove(found);
				dockIcons[slot] = found;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		LauncherController presenter = getPresenter();
		if (presenter != null)
		{
			Bitmap background = presenter.getDockBackground();
			if (background != null)
			{
				bounds.set(0, 0, getWidth(), getHeight());
				// A null source rect draws the whole bitmap scaled to the view's bounds.
				canvas.drawBitmap(background, null, bounds, null);
			}
		}
		// Runs after the background, so the icons are painted over it.
		super.onDraw(canvas);
	}
}

/*
 * AppItem view of an existing shortcut AppIcon; wrapShortcuts turns a list of AppIcon objects into
 * these items in the same order.
 */
package com.welrovan.john.appmanager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.welrovan.john.IconFactory;
import com.welrovan.john.model.AppIcon;

import iandroid.graphics.drawable.FixedSizeDrawable;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ShortcutItem implements AppItem
{
	private Resources resources;
	private IconFactory iconFactory;
	private AppIcon shortcut;
	
	public ShortcutItem(Context context, IconFactory iconFactory, AppIcon shortcut)
	{
		resources = context.getResources();
		this.iconFactory = iconFactory;
		this.shortcut = shortcut;
	}
	
	@Override
	public Drawable getIcon()
	{
		int iconSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, resources.getDisplayMetrics());
		// prepare is called before every read of the shortcut's icon, and a new drawable is built
		// on each call with no caching.
		shortcut.prepare(iconFactory);
		
		return new FixedSizeDrawable(new BitmapDrawable(resources, shortcut.getIcon()), iconSize, iconSize);
	}
	
	@Override
	public String getTitle()
	{
		return shortcut.getTitle();
	}
	
	@Override
	public Object getTag()
	{
		// Shortcuts carry no tag; callers reach the icon through getShortcut.
		return null;
	}
	
	public AppIcon getShortcut()
	{
		return shortcut;
	}
	
	public static List wrapShortcuts(Context context, IconFactory iconFactory, List shortcuts)
	{
		Vector models = new Vector(shortcuts.size());
		
		Iterator i = shortcuts.iterator();
		while (i.hasNext())
		{
			// Each element must be an AppIcon or the cast throws ClassCastException.
			AppIcon shortcut = (AppIcon)i.next();
			models.add(new ShortcutItem(context, iconFactory, shortcut));
		}
		
		return models;
	}

	@Override
	public void unloadIcon()
	{
		// Releases the shortcut itself; a later getIcon prepares it again.
		shortcut.release();
	}
}

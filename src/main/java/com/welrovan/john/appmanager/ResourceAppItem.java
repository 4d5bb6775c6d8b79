/*
 * AppItem built from a drawable resource and a fixed title, with the icon created lazily at 42 dip
 * square and cached through a soft reference.
 */
package com.welrovan.john.appmanager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import iandroid.graphics.drawable.FixedSizeDrawable;

import java.lang.ref.SoftReference;

public class ResourceAppItem implements AppItem
{
	private Resources resources;
	private String title;
	private int iconResId;
	private SoftReference iconRef;
	private Object tag;
	
	public ResourceAppItem(Context context, int iconResId, String title, Object tag)
	{
		resources = context.getResources();
		this.iconResId = iconResId;
		this.title = title;
		this.tag = tag;
	}
	
	@Override
	public Drawable getIcon()
	{
		Drawable icon = (iconRef == null) ? null : (Drawable)iconRef.get();
		if (icon != null)
			return icon;
		
		// 42 dip is scaled by the display density and truncated, e.g. density 1.5 gives 63 px and
		// density 2 gives 84.
		int iconSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, resources.getDisplayMetrics());
		icon = new FixedSizeDrawable(resources.getDrawable(iconResId), iconSize, iconSize);
		iconRef = new SoftReference(icon);
		
		return icon;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public Object getTag()
	{
		return tag;
	}

	@Override
	public void unloadIcon()
	{
		// Drops only the cache; the next getIcon rebuilds the icon from the resource.
		iconRef = null;
	}
}

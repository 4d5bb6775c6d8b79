/*
 * AppItem backed by a resolved activity, loading its icon and label from the package manager on
 * demand.
 */
package com.welrovan.john.appmanager;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

public class ResolvedAppItem implements AppItem
{
	private PackageManager packageManager;
	private ResolveInfo resolveInfo;
	private SoftReference iconRef;
	private String title;
	private Object tag;
	
	public ResolvedAppItem(PackageManager packageManager, ResolveInfo resolveInfo, Object tag)
	{
		this.packageManager = packageManager;
		this.resolveInfo = resolveInfo;
		this.tag = tag;
	}

	@Override
	public Drawable getIcon()
	{
		// The icon is held softly, so it is reloaded once the collector has cleared it or after
		// unloadIcon.
		Drawable icon = (iconRef == null) ? null : (Drawable)iconRef.get();
		if (icon != null)
			return icon;
		
		icon = resolveInfo.loadIcon(packageManager);
		iconRef = new SoftReference(icon);
		
		return icon;
	}

	@Override
	public String getTitle()
	{
		// The label is loaded once and kept; unloadIcon does not clear it.
		if (title == null)
			title = resolveInfo.loadLabel(packageManager).toString();
		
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
		iconRef = null;
	}
}

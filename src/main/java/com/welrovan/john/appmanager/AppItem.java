/*
 * Row model for the app list: icon, title, tag and icon release.
 */
package com.welrovan.john.appmanager;

import android.graphics.drawable.Drawable;

public interface AppItem
{
	public Drawable getIcon();
	public String getTitle();
	public Object getTag();
	public void unloadIcon();
}

/*
 * One result object reused while filtering many icons: the caller resets it before each icon and
 * reads its flags afterwards.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

/**
 * What an ItemFilter did to the icon it was given; reset before each icon.
 */
public class FilterResult
{
	/** The icon leaves its page. */
	public boolean removed;
	/** The icon changed in a way that needs its page redrawn. */
	public boolean changed;
	/** The icon changed in its own cell only. */
	public boolean updated;
	/** Takes the icon's place. */
	public AppIcon replacement;
	/** The value forEachIcon returns. */
	public Object result;

	public FilterResult reset()
	{
		removed = false;
		changed = false;
		updated = false;
		replacement = null;
		// result is not cleared, so a value set for one icon survives the resets for the next
		// icons and is still there at the end.
		return this;
	}
}

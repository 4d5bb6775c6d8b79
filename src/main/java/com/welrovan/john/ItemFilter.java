/*
 * The FilterResult argument is how a visit reports a change, as IconReloadFilter sets its updated
 * flag.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

/**
 * Visits the icons of LauncherController.forEachIcon. Returning true stops the walk.
 */
public interface ItemFilter
{
	boolean accept(AppIcon icon, FilterResult result);
}

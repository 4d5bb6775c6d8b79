/*
 * Caches a row's icon and title views, stored as the row's tag.
 */
package com.welrovan.john.appmanager;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
	public ImageView icon;
	public TextView title;
}

/*
 * Adapts a list of AppItem models to rows showing an icon and a title, reusing row views through a
 * ViewHolder tag. It keeps weak references to every icon view it inflates, so recycleIcons can
 * later clear their drawables without holding the views alive; finalize calls it too.
 */
package com.welrovan.john.appmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovan.john.IconLoader;
import com.welrovan.john.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

public class AppListAdapter extends ArrayAdapter
{
	private IconLoader iconLoader;
	private Vector weakIconViews = new Vector();
	private int iconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int iconHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	public AppListAdapter(Context context, IconLoader iconLoader, List items)
	{
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, items);
		
		this.iconLoader = iconLoader;
	}
	
	public void setIconWidth(int width)
	{
		iconWidth = width;
	}
	
	public void setIconHeight(int height)
	{
		iconHeight = height;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		View recycledView = convertView;
		
		// A recycled view without a ViewHolder tag is discarded and a new row is inflated.
		if (recycledView != null)
		{
			Object tag = recycledView.getTag();
			if (tag instanceof ViewHolder)
				holder = (ViewHolder)tag;
			else
				recycledView = null;
		}
		
		if (recycledView == null)
		{
			// Requires the adapter's context to be an Activity, otherwise this cast fails.
			LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
			recycledView = inflater.inflate(R.layout.list_item_app_management, null);
			holder = createViewHolder(recycledView);
			recycledView.setTag(holder);
			
			weakIconViews.add(new WeakReference(holder.icon));
		}
		
		AppItem model = (AppItem)getItem(position);
		holder.icon.setImageDrawable(model.getIcon());
		holder.title.setText(model.getTitle());
		
		return recycledView;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		recycleIcons();
		
		super.finalize();
	}
	
	public synchronized void recycleIcons()
	{
		// Detaching the callback and clearing the image drops each row's hold on its drawable; the
		// list is then emptied, so rows inflated later are tracked afresh.
		for (int i = 0; i < weakIconViews.size(); i++)
		{
			WeakReference ref = (WeakReference)weakIconViews.get(i);
			ImageView icon = (ImageView)ref.get();
			
			if (icon == null)
				continue;
			
			Drawable drawable = icon.getDrawable();
			if (drawable != null)
				drawable.setCallback(null);
			
			icon.setImageDrawable(null);
		}
		
		weakIconViews.clear();
	}

	private ViewHolder createViewHolder(View convertView)
	{
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView)convertView.findViewById(R.id.imageAppIcon);
		holder.title = (TextView)convertView.findViewById(R.id.textAppTitle);
		holder.title.setTypeface(iconLoader.getTypeface());
		
		// Width and height are applied only when a row is created, so setIconWidth or
		// setIconHeight affects only rows inflated afterwards; the cast requires the icon's parent
		// to be a RelativeLayout.
		RelativeLayout.LayoutParams iconParam = (RelativeLayout.LayoutParams)holder.icon.getLayoutParams();
		iconParam.width = iconWidth;
		iconParam.height = iconHeight;
		holder.icon.setLayoutParams(iconParam);
		
		return holder;
	}
}

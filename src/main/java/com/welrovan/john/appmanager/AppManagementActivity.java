/*
 * Screen showing a white list that finishes itself when no live launcher activity exists;
 * otherwise it picks up the launcher's configuration and icon loader and disables every launcher
 * page.
 */
package com.welrovan.john.appmanager;

import android.os.Bundle;
import android.widget.ListView;

import com.welrovan.john.Application;
import com.welrovan.john.DeviceProfile;
import com.welrovan.john.IconLoader;
import com.welrovan.john.LauncherActivity;
import com.welrovan.john.R;


public class AppManagementActivity extends iandroid.app.BaseActivity
{
	protected ListView appList;
	public AppListAdapter adapter;
	protected DeviceProfile deviceProfile;
	protected IconLoader iconLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list);
		
		this.appList = (ListView)findViewById(R.id.list);
		appList.setBackgroundColor(0xFFFFFFFF);
		
		LauncherActivity activity = ((Application)getApplication()).getLauncherActivity();
		if (activity == null || activity.isFinishing())
		{
			// Returning here leaves deviceProfile and iconLoader null.
			finish();
			return;
		}
		
		deviceProfile = activity.getController().getConfig();
		iconLoader = activity.getController().getIconLoader();
		
		// Pages are numbered from 1 through getPageCount inclusive.
		for (int i = 1; i <= activity.getPageCount(); i++)
		{
			// Nothing in this class enables the pages again.
			activity.getPageAt(i).setEnabled(false);
		}
	}
}

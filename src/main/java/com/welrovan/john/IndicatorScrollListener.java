/*
 * Keeps the page indicator in step with the workspace scroll position on every scroll change.
 */
package com.welrovan.john;

import android.view.View;

/**
 * The page indicator follows the pages as they scroll.
 */
class IndicatorScrollListener implements View.OnScrollChangeListener
{
	final LauncherActivity activity;

	IndicatorScrollListener(LauncherActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
	{
		// The indicator counts from 0 and getCurrentPage from 1, hence the minus one.
		activity.pageIndicator.setCurrentPage(activity.getCurrentPage() - 1);
	}
}

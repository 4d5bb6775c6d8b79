/*
 * Reacts to the interstitial's load callbacks: an ad that arrives and reports itself ready is
 * shown at once, while a failed load and the screen events do nothing, so the launch never waits
 * on the ad.
 */
package com.welrovan.john;

import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

/**
 * Shows the interstitial that LauncherController asked for once it has arrived.
 */
class AdListener implements com.google.ads.AdListener
{
	final LauncherController controller;
	private final InterstitialAd ad;

	AdListener(LauncherController controller, InterstitialAd ad)
	{
		this.controller = controller;
		this.ad = ad;
	}

	@Override
	public void onReceiveAd(Ad received)
	{
		// When the ad is not ready, nothing is shown and no retry is made.
		if (ad.isReady())
		{
			ad.show();
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad failed, AdRequest.ErrorCode error)
	{
		// No ad: the launch goes on without one.
	}

	@Override
	public void onPresentScreen(Ad shown)
	{
	}

	@Override
	public void onDismissScreen(Ad dismissed)
	{
	}

	@Override
	public void onLeaveApplication(Ad left)
	{
	}
}

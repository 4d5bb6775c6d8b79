// Stand-in for the ad service's client. It shows no ads: every load is recorded in `requests`
// and answered at once with NO_FILL.
package com.google.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd implements Ad {
    /** Every request loaded by any InterstitialAd, oldest first. */
    public static final List<AdRequest> requests = new ArrayList<AdRequest>();

    private final String adUnitId;
    private AdListener listener;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Records the request and tells the listener, before returning, that no ad came.
     */
    public void loadAd(AdRequest request) {
        requests.add(request);
        if (listener != null) {
            // The real ad client reports failure asynchronously after fetching; here the callback
            // comes inside loadAd.
            listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
        }
    }

    /** No ad is ever loaded. */
    public boolean isReady() {
        return false;
    }

    /** There is never an ad to show. */
    public void show() {
    }
}

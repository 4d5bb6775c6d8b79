package com.welrovan.john.paging;

import android.view.animation.Interpolator;

/**
 * Mutable holder for one scroll animation's duration and interpolator.
 */
class ScrollParams {
    // The duration of the scroll animation.
    public int duration;

    // The interpolator to use to control the movement of the scroll
    // animation.
    public Interpolator interpolator;
}

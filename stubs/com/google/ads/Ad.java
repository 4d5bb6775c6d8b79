// Stand-in for the ad service's client. It shows no ads.
package com.google.ads;

/**
 * An ad that AdListener hears about.
 */
public interface Ad {
}

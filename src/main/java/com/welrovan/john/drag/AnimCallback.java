/*
 * Notifies a caller that a tween finished, passing an optional value.
 */
package com.welrovan.john.drag;

interface AnimCallback {
    void onAnimEnd(Object obj);
}

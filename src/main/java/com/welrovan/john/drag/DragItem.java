/*
 * Carries a dragged item's drawing inputs plus a 200 ms animation clock. Progress starts at 1, so
 * nothing animates until startAnimation sets it to 0 and records the start, after which
 * updateProgress advances it.
 */
package com.welrovan.john.drag;

import android.graphics.Point;
import android.view.animation.AnimationUtils;

import com.welrovan.john.DeviceProfile;
import com.welrovan.john.IconDrawer;
import com.welrovan.john.ItemInfo;

public class DragItem {

  public Point position;
  public DeviceProfile layout;
  public ItemInfo info;
  public IconDrawer iconDrawer;
  public int index;

  private long startTime;
  private float progress;

  public DragItem(DeviceProfile layout, ItemInfo info, IconDrawer iconDrawer) {
    position = new Point();
    progress = 1.0f;

    this.layout = layout;
    this.info = info;
    this.iconDrawer = iconDrawer;
    this.index = layout.index_dragged;
  }

  public void startAnimation(long time) {
    startTime = time;
    progress = 0.0f;
  }

  public float updateProgress() {
    if (progress < 1.0f) {
      // Progress is elapsed milliseconds over 200, capped at 1; for example 50 ms after the start
      // gives 0.25, and once 1 is reached the clock is no longer read.
      progress = Math.min((AnimationUtils.currentAnimationTimeMillis() - startTime) / 200.0f, 1.0f);
    }
    return progress;
  }

  public float getProgress() {
    return progress;
  }
}

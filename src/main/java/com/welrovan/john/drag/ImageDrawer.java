package com.welrovan.john.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welrovan.john.DeviceProfile;

/**
 * A drawer that never builds a bitmap. Both static and moving drawing pass MODE_DIRECT as the last
 * argument.
 */
public class ImageDrawer extends JiggleDrawer {

  public ImageDrawer(DeviceProfile profile) {
    super(profile);
  }

  @Override
  protected Bitmap createBitmap(DragItem dragItem, boolean withBadge) {
    return null;
  }

  @Override
  public void drawItem(DragItem dragItem, Canvas canvas, int alpha, int flags) {
    drawStatic(dragItem, canvas, alpha, flags, MODE_DIRECT);
  }

  @Override
  protected void drawItemAnimated(DragItem dragItem, Canvas canvas, int x, int y, boolean moving) {
    drawMoving(dragItem, canvas, x, y, moving, MODE_DIRECT);
  }
}

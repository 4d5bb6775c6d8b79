package com.welrovan.john.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.welrovan.john.DeviceProfile;

/**
 * A drawer that never builds a bitmap. Both static and moving drawing pass 1 as the last argument.
 */
public class ImageDrawer extends JiggleDrawer {

  public ImageDrawer(DeviceProfile profile) {
    super(profile);
  }

  @Override
  protected Bitmap createBitmap(DragItem item, boolean calculatePosition) {
    return null;
  }

  @Override
  public void drawItem(DragItem item, Canvas canvas, int alpha, int flags) {
    drawStatic(item, canvas, alpha, flags, 1);
  }

  @Override
  protected void drawItemAnimated(DragItem item, Canvas canvas, int x, int y, boolean moving) {
    drawMoving(item, canvas, x, y, moving, 1);
  }
}

/*
 * Cross-fades from the drag bitmap to the item's own icon over 200 ms. The drag bitmap shrinks
 * toward its centre and fades out while the icon grows from the inner icon size to the full icon
 * size. When the time is up, the end action is posted to the handler once.
 */
package com.welrovan.john.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;

import com.welrovan.john.model.AppIcon;

//Shrinks and fades the drag bitmap while the item's icon grows into place
public class CrossFadeDraw extends DrawLayer {
    private Handler handler;
    private long startTime;
    private Runnable endAction;

    private Paint paint = new Paint();
    private Rect srcRect = new Rect(), dstRect = new Rect();

    public CrossFadeDraw(AppIcon item, Handler handler, Runnable endAction) {
        this.item = item;
        this.endAction = endAction;
        this.handler = handler;

        srcRect.top = 0;
        srcRect.left = 0;
        // Timing starts at construction, not at onStart, which does nothing.
        startTime = SystemClock.uptimeMillis();
    }

    public void draw(DragItem dragItem, Canvas canvas, int offsetX, int offsetY) {
        Bitmap bitmap = dragItem.info.getBitmap();
        long now = SystemClock.uptimeMillis();
        float progress = Math.min(((float) now - startTime) / 200f, 1f);
        float t = 1f - progress;

        // Scaled size of the drag bitmap, centred in its original bounds. Example: a 100 px wide
        // bitmap 50 ms in has t = 0.75, w = 75 and a left edge 12 px right of offsetX.
        int w = (int) (bitmap.getWidth() * t), h = (int) (bitmap.getHeight() * t);
        srcRect.right = bitmap.getWidth();
        srcRect.bottom = bitmap.getHeight();
        dstRect.left = (bitmap.getWidth() - w) / 2 + offsetX;
        dstRect.top = (bitmap.getHeight() - h) / 2 + offsetY;
        dstRect.right = dstRect.left + w;
        dstRect.bottom = dstRect.top + h;
        paint.reset();
        paint.setAlpha((int) (255f * t));
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

        Bitmap icon = item.getIcon();
        if (icon != null) {
            srcRect.right = icon.getWidth();
            srcRect.bottom = icon.getHeight();
            // The inner icon offset shrinks to zero while the size grows with progress, so the
            // icon ends at full size at the drop origin.
            dstRect.left = (int) (dragItem.layout.innerIconLeft * t) + offsetX;
            dstRect.top = (int) (dragItem.layout.innerIconTop * t) + offsetY;
            dstRect.right = dstRect.left + dragItem.layout.innerIconWidth
                    + (int) ((dragItem.layout.iconWidth - dragItem.layout.innerIconWidth) * progress);
            dstRect.bottom = dstRect.top + dragItem.layout.innerIconWidth
                    + (int) ((dragItem.layout.iconHeight - dragItem.layout.innerIconWidth) * progress);
            paint.reset();
            paint.setFilterBitmap(true);
            canvas.drawBitmap(icon, srcRect, dstRect, paint);
        }

        if (progress == 1f && endAction != null) {
            // Posted rather than run, so the action happens outside this draw call; nulling both
            // fields makes later frames skip it.
            handler.post(endAction);
            handler = null;
            endAction = null;
        }
    }

    @Override public void onStart() {
    }

    @Override public void onCancel() {
    }
}

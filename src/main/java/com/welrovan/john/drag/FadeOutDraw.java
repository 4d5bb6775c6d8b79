/*
 * Shrinks the drag bitmap toward the centre of the icon cell and fades it out over 200 ms, then
 * posts the end action once; it reports itself cancelable.
 */
package com.welrovan.john.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;

public class FadeOutDraw extends DrawLayer {
    private long startTime;
    private Handler handler;
    private Runnable endAction;

    public FadeOutDraw(Handler handler, Runnable endAction) {
        this.handler = handler;
        this.endAction = endAction;
        startTime = SystemClock.uptimeMillis();
    }

    public void onStart() {
    }

    public boolean isCancelable() {
        return true;
    }

    public void onCancel() {
    }

    public void draw(DragItem dragItem, Canvas canvas, int offsetX, int offsetY) {
        Bitmap bitmap = dragItem.info.getBitmap();
        long now = SystemClock.uptimeMillis();
        float t = Math.min(((float) now - startTime) / 200f, 1f);
        t = 1f - t;
        // Example: with iconWidth 80, 150 ms in gives t = 0.25, w = 20 and a left edge 30 px right
        // of offsetX.
        int w = (int) (dragItem.layout.iconWidth * t), h = (int) (dragItem.layout.iconHeight * t);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dest = new Rect();

        dest.left = (dragItem.layout.iconWidth - w) / 2 + offsetX;
        dest.top = (dragItem.layout.iconHeight - h) / 2 + offsetY;
        dest.right = dest.left + w;
        dest.bottom = dest.top + h;

        Paint paint = new Paint();
        paint.setAlpha((int) (255f * t));
        canvas.drawBitmap(bitmap, src, dest, paint);

        // The clamp makes t exactly 0 once 200 ms have passed, so this branch runs; nulling the
        // fields stops later frames from posting again.
        if (t == 0) {
            if (endAction != null) {
                handler.post(endAction);
            }
            endAction = null;
            handler = null;
        }
    }

}

/*
 * Animates the drag bitmap of a DragItem around its icon in phases timed from the last phase
 * change. setOnEnd grows the bitmap outward by up to 6 dp over 200 ms and runs its action. It then
 * holds full size and dims the bitmap twice. startPulse shrinks the bitmap back over 200 ms, runs
 * its action and can hand drawing back to the wrapped layer. Until one of these is called, draw
 * paints nothing.
 */
package com.welrovan.john.drag;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import com.welrovan.john.model.FolderIcon;

/**
 * Grows or shrinks the drag bitmap around the item's icon and runs an end action.
 */
public class BounceDraw extends DrawLayer {
    private long startTime;
    /**
     * Zero means no animation has started, and draw skips everything until setOnEnd or startPulse
     * sets a phase.
     */
    private int phase = 0;
    private static final int PHASE_AUTO = 1;
    private static final int PHASE_PULSE1 = 2;
    private static final int PHASE_PULSE2 = 3;
    private static final int PHASE_PULSE3 = 4;
    private Runnable endAction;
    /**
     * Set from startPulse's restoreLayer and read only when a pulse finishes.
     */
    private boolean reverse;

    /**
     * Layer that onStart, onCancel, onFinish and a restoring pulse pass control back to.
     */
    private DrawLayer delegate;

    public BounceDraw(DrawLayer previousLayer) {
        delegate = previousLayer;
    }

    public void onStart() {
        delegate.onStart();
    }

    public void draw(DragItem dragItem, Canvas canvas, int offsetX, int offsetY) {
        if (phase != 0) {
            Bitmap bitmap = dragItem.info.getBitmap();
            Rect src = dragItem.info.srcRect;
            Rect dest = dragItem.info.dstRect;
            Paint paint = dragItem.info.paint;
            //compute draw area
            long now = SystemClock.uptimeMillis();
            float t = 1f;
            if (phase != PHASE_PULSE3) {
                // Progress over 200 ms, clamped to 1; the hold phase pins it at 1 so its size
                // never changes. Example: 100 ms in gives t = 0.5.
                t = Math.min((now - startTime) / 200f, 1f);
            }
            float s = 1f - t;
            // Growing phases use t and pulses use 1 - t, so a pulse shrinks from the full 6 dp
            // margin to none. Example: if dpToPx(6) gives 18, a pulse at t = 0.5 gives delta 9 on
            // every side.
            s = isPulsing() ? s : t;
            int delta = (int) (s * dragItem.layout.dpToPx(6));
            dest.left = offsetX - delta;
            dest.top = offsetY - delta;
            dest.right = dragItem.layout.iconWidth + offsetX + delta;
            dest.bottom = dragItem.layout.iconHeight + offsetY + delta;

            //draw icon to buffer (small)
            src.top = 0;
            src.left = 0;
            src.right = bitmap.getWidth();
            src.bottom = bitmap.getHeight();

            // The paint is shared through dragItem.info, so reset clears the half alpha left by an
            // earlier blink frame.
            paint.reset();
            paint.setFilterBitmap(true);

            //blink twice while waiting
            if (phase == PHASE_PULSE3) {
                long dt = now - startTime;
                // Measured from the start of the hold phase, the bitmap draws at half alpha
                // between 500 and 600 ms and again between 700 and 800 ms.
                if ((dt >= 500f && dt <= 600f) || (dt >= 700f && dt <= 800f)) {
                    paint.setAlpha(128);
                }
            }
            canvas.drawBitmap(bitmap, src, dest, paint);

            //draw icon
            if (item instanceof FolderIcon) {
                // Draw the preview bitmap.
                FolderIcon folder = (FolderIcon) item;
                folder.drawPreview(canvas, offsetX, offsetY, null);
            } else if (item.getIcon() != null) {
                // A dropping pulse draws the item's bitmap itself, at the inner icon origin,
                // shrinking from the full icon size to the inner icon width as s falls to 0.
                if (phase == PHASE_PULSE2) {
                    src.left = 0;
                    src.top = 0;
                    src.right = dragItem.layout.iconWidth;
                    src.bottom = dragItem.layout.iconHeight;
                    dest.left = dragItem.layout.innerIconLeft + offsetX;
                    dest.top = dragItem.layout.innerIconTop + offsetY;
                    dest.right = dest.left + dragItem.layout.innerIconWidth
                            + (int) ((dragItem.layout.iconWidth - dragItem.layout.innerIconWidth) * s);
                    dest.bottom = dest.top + dragItem.layout.innerIconWidth
                            + (int) ((dragItem.layout.iconHeight - dragItem.layout.innerIconWidth) * s);
                    canvas.drawBitmap(item.getIcon(), src,
                            dest, paint);
                } else {
                    dragItem.iconDrawer.drawAnimated(item, canvas, offsetX, offsetY, null);
                }
            }

            // Animation step finished.
            if (t == 1f) {
                // The grow step runs its action once, then starts the hold phase with a fresh
                // start time so the blink timing counts from here.
                if (phase == PHASE_AUTO) {
                    if (endAction != null) {
                        endAction.run();
                        endAction = null;
                    }
                    phase = PHASE_PULSE3;
                    startTime = SystemClock.uptimeMillis();
                } else if (isPulsing()) {
                    // Later frames stay at t = 1 and still reach this branch, so clearing
                    // endAction keeps it from running twice.
                    if (endAction != null) {
                        endAction.run();
                        endAction = null;
                    }

                    // Only a pulse started with restoreLayer restores the previous layer. Otherwise
                    // this layer stays in place after the pulse ends.
                    if (reverse) {
                        item.setDrawLayer(delegate);
                    }
                }
            }
        }
    }

    public BounceDraw setOnEnd(Runnable runnable) {
        // Repeated calls while growing neither restart the timer nor replace the action.
        if (phase != PHASE_AUTO) {
            phase = PHASE_AUTO;
            endAction = runnable;
            startTime = SystemClock.uptimeMillis();
        }
        return this;
    }

    public void startPulse(boolean dropping, boolean restoreLayer, Runnable runnable) {
        // Ignored while a pulse runs, so the first pulse's action and restore flag win.
        if (!isPulsing()) {
            phase = dropping ? PHASE_PULSE2 : PHASE_PULSE1;
            endAction = runnable;
            reverse = restoreLayer;
            startTime = SystemClock.uptimeMillis();
        }
    }

    public void onFinish() {
        item.setDrawLayer(delegate);
    }

    //pulse animation
    private boolean isPulsing() {
        return phase == PHASE_PULSE1 || phase == PHASE_PULSE2;
    }

    //Cancel this animation.
    public void onCancel() {
        if (delegate != null) {
            delegate.onCancel();
        }
    }
}

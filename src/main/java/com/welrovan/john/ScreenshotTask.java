/*
 * Renders the launcher into a scaled RGB_565 bitmap and passes it to a screenshot callback. First
 * it settles the screen: it finishes any pending action, stops scrolling, and ends the resume
 * animation in state 2 or the folder animation in states 3 and 4. Any failure, including a missing
 * wallpaper or a zero-size result, answers the callback with null instead.
 */
package com.welrovan.john;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.RemoteException;

import iandroid.screenshot.BitmapParcel;
import iandroid.screenshot.ScreenshotCallback;

import util.graphics.pool.CanvasPool;

class ScreenshotTask implements Runnable {
    final ScreenshotRequest owner;
    private final int requestedWidth;
    private final float scale;
    private final int requestedHeight;
    private final int offsetX;
    private final int offsetY;
    private final ScreenshotCallback callback;

    ScreenshotTask(ScreenshotRequest screenshotRequest, int requestedWidth, float scale,
            int requestedHeight, int offsetX, int offsetY, ScreenshotCallback callback) {
        this.owner = screenshotRequest;
        this.requestedWidth = requestedWidth;
        this.scale = scale;
        this.requestedHeight = requestedHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            if (owner.activity.core.hasPendingAction()) {
                owner.activity.core.finishPendingAction(true);
            }
            owner.activity.scrollContainer.stopScroll();

            if (owner.activity.state == 2) {
                owner.activity.animationOnResume.finishAnimation(true);
            } else if (owner.activity.state == 3 || owner.activity.state == 4) {
                owner.activity.animationOpenFolder.finish(true);
            }

            // 先画背景，再把桌面画在状态栏下方
            Bitmap screen = owner.activity.core.getWallpaperBitmap();
            if (screen == null) {
                throw new Exception();
            }
            int barsHeight = owner.activity.getStatusBarHeight();
            // A width or height of -1 means the frame's own size. The default height adds the
            // status bar height, because the frame is drawn below the bar.
            int viewWidth = requestedWidth == -1 ? owner.activity.launcherFrame
                    .getWidth() : requestedWidth;
            int viewHeight = requestedHeight == -1 ? owner.activity.launcherFrame
                    .getHeight() + barsHeight : requestedHeight;
            // For example, a 1080×1776 frame with a 63-pixel bar at scale 0.5 gives 540×919. A
            // scale that truncates either side to 0 fails.
            int returnWidth = (int) (viewWidth * scale);
            int returnHeight = (int) (viewHeight * scale);
            if (returnWidth == 0 || returnHeight == 0) {
                throw new Exception();
            }
            Bitmap smaller = BitmapUtils.createBitmap(returnWidth, returnHeight,
                    Bitmap.Config.RGB_565);
            Canvas c = CanvasPool.obtain(smaller);
            // The offsets are applied in output pixels before scaling. The wallpaper is drawn at
            // the origin and the frame one status-bar height lower, both scaled.
            c.translate(-offsetX, -offsetY);
            c.scale(scale, scale, 0, 0);
            c.drawBitmap(screen, 0, 0, null);
            c.translate(0, barsHeight);
            owner.activity.launcherFrame.draw(c);

            CanvasPool.recycle(c);
            try {
                callback.onResult(new BitmapParcel(smaller));
                smaller.recycle();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            try {
                callback.onResult(null);
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }
}

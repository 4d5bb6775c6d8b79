/*
 * Answers screenshot requests by posting a ScreenshotTask at the front of the activity handler's
 * queue, so the capture runs ahead of messages already queued there.
 */
package com.welrovan.john;

import iandroid.screenshot.ScreenshotCallback;
import iandroid.screenshot.ScreenshotProvider;

class ScreenshotRequest extends ScreenshotProvider {
    final LauncherActivity activity;

    ScreenshotRequest(LauncherActivity launcherActivity) {
        activity = launcherActivity;
    }

    @Override
    public void requestScreenshot(int scrollX, int scrollY, int width, int height,
            float scale, ScreenshotCallback callback) {
        // The task expects its arguments in this order: width, scale, height, then the scroll
        // offsets.
        activity.handler.postAtFrontOfQueue(new ScreenshotTask(this, width,
                scale, height, scrollX, scrollY, callback));
    }
}

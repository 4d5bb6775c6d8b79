/*
 * Drives the floating icon view through a drag. startDrag places the icon under the touch and
 * lifts it, and moveTo follows the finger. dropAt or animateTo then tween it to its target before
 * finishDrop hands the item to a DropCallback. hideIcon and showIcon switch between the resting
 * and lifted looks. Only one tween runs at a time: each animate method cancels animator first, and
 * the listeners clear it when they end. state decides which calls take effect, and finishDrop
 * always returns it to idle.
 */
package com.welrovan.john.drag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;

import com.welrovan.john.DeviceProfile;
import com.welrovan.john.IconDrawer;
import com.welrovan.john.LauncherCallbacks;
import com.welrovan.john.LauncherController;
import com.welrovan.john.MovingIconView;
import com.welrovan.john.R;
import com.welrovan.john.model.AppIcon;

//Use to control how the moving icon shows
public class MovingIconController {
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_DROPPING = 2;
    public static final int STATE_HIDDEN = 3;
    public static final int STATE_SHOW = 4;

    /**
     * Read by IconResetTask, and set to idle only by finishDrop.
     */
    int state = STATE_IDLE;

    /**
     * The dragged item, null outside a drag; finishDrop clears it before calling the callback.
     */
    private AppIcon pendingItem;
    private DropCallback dropCallback;
    MovingIconView icon;
    private LauncherCallbacks listener;
    private Handler handler;
    private int offsetY;
    /**
     * One task instance, reused for every posted reset.
     */
    private Runnable resetTask = new IconResetTask(this);
    private DeviceProfile layout;
    private int offsetX;

    /**
     * The running tween, or null; the end listeners clear it.
     */
    iandroid.anim.Tween animator;

    @SuppressLint("NewApi")
    public MovingIconController(Activity activity, IconDrawer drawer, LauncherController controller, LauncherCallbacks parent) {
        layout = controller.getConfig();
        handler = controller.getHandler();
        listener = parent;
        icon = (MovingIconView) activity.findViewById(R.id.panelMoving);
        icon.init(controller, drawer);
    }

    public void hideIcon() {
        // Returns a lifted icon to its resting scale and position, darkened and without text or
        // close button; repeated calls do nothing.
        if (state != STATE_HIDDEN) {
            icon.setDarken(true);
            icon.setShowText(false);
            icon.setShowXButton(false);

            animateToOffset(icon, 0, 0, null);
            state = STATE_HIDDEN;
        }
    }

    public void showIcon() {
        // Only a hidden icon is shown again; it is lifted again and becomes active.
        if (state == STATE_HIDDEN) {
            icon.setDarken(true);
            icon.setShowText(true);
            icon.setShowXButton(true);

            animateSettle();
            state = STATE_ACTIVE;
        }
    }

    @SuppressLint("NewApi")
    private int getIconLeft() {
        return icon.getIconLeft();
    }

    @SuppressLint("NewApi")
    private int getIconTop() {
        return icon.getIconTop();
    }

    public void animateTo(int left, int top, DropCallback callback) {
        // Only a hidden icon can be flown to a point; the callback runs through finishDrop when
        // the scale tween ends.
        if (state == STATE_HIDDEN) {
            state = STATE_SHOW;
            icon.setDarken(false);
            icon.setShowText(false);
            icon.setShowXButton(false);
            animateToPoint(icon, left, top, new DropEndListener(this, callback));
        }
    }

    //Show icon in moving layer.
    @SuppressLint("NewApi")
    public void startDrag(AppIcon info, int x, int y, int touchX, int touchY) {
        pendingItem = info;

        // Example: x 200 with iconOffsetX 20 places the view at 180; touchX 210 then gives offsetX
        // 30, and a later moveTo(300, ...) sets left 270.
        int screenX = x - layout.iconOffsetX;
        int screenY = y - layout.iconOffsetY;
        offsetX = touchX - screenX;
        offsetY = touchY - screenY;

        icon.setApplicationIcon(info);
        icon.setDarken(true);
        icon.setShowText(true);
        icon.setShowXButton(true);
        icon.setIconLeft(screenX);
        icon.setIconTop(screenY);

        //reset animated values
        icon.setIconTranslationX(0);
        icon.setIconTranslationY(0);
        icon.setIconScaleX(1f);
        icon.setIconScaleY(1f);
        icon.setVisibility(View.VISIBLE);

        animateSettle();
        listener.setFullscreen(false);
        state = STATE_ACTIVE;
    }

    public void redraw() {
        icon.invalidate();
    }

    public AppIcon getPendingItem() {
        return pendingItem;
    }

    /**
     * Ends the drag with no callback, which always posts the reset and hides the icon. A running
     * drop animation is stopped, so its callback never gets the icon taken here.
     */
    public AppIcon takePendingItem() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        AppIcon item = pendingItem;
        finishDrop(null);
        return item;
    }

    public void dropAt(int dropX, int dropY, DropCallback callback) {
        // A drop still running is finished first: its tween is cancelled here, and a cancel
        // tells its callback nothing.
        if (state == STATE_DROPPING) {
            animator.cancel();
            finishDrop(dropCallback);
        }
        dropCallback = callback;
        icon.setDarken(false);
        icon.setShowText(true);
        icon.setShowXButton(true);

        // Offset from the view's current left/top to the drop point, applied as translation by the
        // snap tween.
        int x = dropX - (getIconLeft() + layout.iconOffsetX);
        int y = dropY - (getIconTop() + layout.iconOffsetY);

        animateToOffset(icon, x, y, new ReturnEndListener(this, callback));
        state = STATE_DROPPING;
    }

    void finishDrop(DropCallback callback) {
        // Idle is set first, so the reset posted below can act unless a new drag starts before it
        // runs.
        state = STATE_IDLE;
        AppIcon info = pendingItem;
        pendingItem = null;
        listener.setFullscreen(true);

        // With no callback the reset is always posted; otherwise onDrop decides.
        boolean reset = callback != null ? callback.onDrop(info) : true;
        if (reset) {
            handler.post(resetTask);
        }
    }

    public void runReset() {
        // Runs the reset now rather than posting it; it still does nothing unless the controller
        // is idle.
        resetTask.run();
    }

    public boolean hasItem() {
        return pendingItem != null;
    }

    public boolean isActive() {
        return pendingItem != null && (state == STATE_DROPPING || state == STATE_SHOW);
    }

    @SuppressLint("NewApi")
    public void moveTo(int touchX, int touchY) {
        int left = touchX - offsetX;
        int top = touchY - offsetY;
        icon.setIconLeft(left);
        icon.setIconTop(top);
    }

    public void getCenter(Point point) {
        computeCenter(point);
        // Adds the view's left/top but not any tween translation.
        point.offset(getIconLeft(), getIconTop());
    }

    private void computeCenter(Point point) {
        point.x = layout.iconOffsetX + layout.iconWidth / 2;
        point.y = layout.iconOffsetY + layout.iconHeight / 2;
    }

    public int getIconImageLeft() {
        return getIconLeft() + layout.iconOffsetX;
    }

    @SuppressLint("NewApi")
    private void animateSettle() {
        if (animator != null) {
            animator.cancel();
        }

        // Lift: scale to 1.2 and shift by half of the 20% size increase; with iconWidth 100, w is
        // about 10.
        float w = layout.iconWidth * 0.20000005f / 2;
        float h = layout.iconHeight * 0.20000005f / 2;
        iandroid.anim.Tween tween = new iandroid.anim.Tween();
        tween.setFrom(new float[]{0.0f, 0.0f, 1.0f});
        tween.setTo(-w, -h, 1.2f);

        tween.setDuration(200L);
        tween.start(handler, icon, new IconAnimListener(this));
        animator = tween;
    }

    @SuppressLint("NewApi")
    private void animateToOffset(View moveView, float tx, float ty, AnimCallback callback) {
        if (animator != null) {
            animator.cancel();
        }

        float w = layout.iconWidth * 0.20000005f / 2;
        float h = layout.iconHeight * 0.20000005f / 2;
        iandroid.anim.Tween tween = new iandroid.anim.Tween();
        // Starts from the lifted pose of animateSettle and ends at the given translation with
        // scale 1.
        tween.setFrom(new float[]{-w, -h, 1.2f});
        tween.setTo(tx, ty, 1.0f);

        tween.setDuration(200L);
        tween.start(handler, icon, new SnapAnimListener(this, callback));
        animator = tween;
    }

    @SuppressLint("NewApi")
    public void animateToPoint(View view, int sx, int sy, AnimCallback callback) {
        if (animator != null) { //cancel previous animation
            animator.cancel();
        }

        // Current on-screen position including translation; translation is then zeroed so the
        // absolute tween starts without a jump.
        int startLeft = (int) (getIconLeft() + icon.getIconTranslationX());
        int startTop = (int) (getIconTop() + icon.getIconTranslationY());

        icon.setIconTranslationX(0);
        icon.setIconTranslationY(0);
        // Ends at the inner icon size. Example: iconWidth 100 and innerIconWidth 80 give scale
        // 0.8, and with iconOffsetX 20 endLeft is sx - 16, which places the scaled image at sx.
        float endScaleX = (float) layout.innerIconWidth / layout.iconWidth;
        float endScaleY = (float) layout.innerIconHeight / layout.iconHeight;

        int endLeft = sx - (int) (layout.iconOffsetX * endScaleX);
        int endTop = sy - (int) (layout.iconOffsetY * endScaleY);
        iandroid.anim.Tween tween = new iandroid.anim.Tween();
        tween.setFrom(startLeft, startTop, 1.0f, 1.0f);
        tween.setTo(endLeft, endTop, endScaleX, endScaleY);

        tween.setDuration(300L);
        tween.start(handler, icon, new ScaleAnimListener(this, callback));
        animator = tween;
    }

    public void release() {
        icon.clear();
    }
}

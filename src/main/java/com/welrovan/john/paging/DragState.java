/*
 * Runs a PageGroup while icons are being dragged. On entry, each icon gets a draw layer from
 * ControllerFactory. Each draw lays the icons out column by column and paints each one through its
 * layer, or at the offset of its running move animation. On exit, cancelable layers are dropped
 * together with their slots. PageGroup switches to this state through setState, which calls onExit
 * on the old state before onEnter on this one, so the layers exist for as long as draw runs.
 * positionBuffer and transformation are reused on every draw call.
 */
package com.welrovan.john.paging;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.welrovan.john.Application;
import com.welrovan.john.DeviceProfile;
import com.welrovan.john.IconDrawer;
import com.welrovan.john.IconFactory;
import com.welrovan.john.IconList;
import com.welrovan.john.ItemInfo;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.drag.ControllerFactory;
import com.welrovan.john.drag.DragItem;
import com.welrovan.john.drag.JiggleDrawer;

import java.util.Iterator;

public class DragState extends GroupState {
    private PageGroup owner;
    /**
     * Two-element scratch array that receives the animation matrix's mapped origin on each frame.
     */
    private float[] positionBuffer;
    /**
     * Reused output of Animation.getTransformation, so no object is made per icon per frame.
     */
    private Transformation transformation = new Transformation();

    public DragState(PageGroup group) {
        this.owner = group;
        this.positionBuffer = new float[2];
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onEnter() {
        if (Application.hasLayerSupport) {
            // No layer, so the view is not cached while it changes each frame.
            this.owner.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        // Each non-null icon gets its own controller built from the current layout. draw paints
        // only icons whose layer is set, so an icon without one is skipped during the drag.
        DeviceProfile layoutCalculator = this.owner.getLayoutCalculator();
        Iterator iterator = this.owner.getIconList().iterator();

        while(iterator.hasNext()) {
            AppIcon icon = (AppIcon)iterator.next();
            if (icon != null) {
                icon.setDrawLayer(ControllerFactory.create(layoutCalculator));
            }
        }

    }

    @Override
    public void onExit() {
        IconList iconList = this.owner.getIconList();

        // The loop uses indexes instead of an iterator because slots are cleared during the walk,
        // and compact at the end closes the gaps.
        for(int i = 0; i < iconList.getCount(); ++i) {
            AppIcon icon = iconList.getItem(i);
            if (icon != null) {
                // Any pending move animation is dropped, so the next state draws the icon at its
                // laid-out cell.
                icon.animation = null;
                if (icon.getDrawLayer() != null) {
                    // A cancelable layer means the icon leaves its slot, and a folder that leaves
                    // is also deleted from the database.
                    if (icon.getDrawLayer().isCancelable()) {
                        iconList.replaceIcon(i, null);
                        if (icon instanceof FolderIcon) {
                            this.owner.getPresenter().getDatabase().delete((FolderIcon)icon);
                        }
                    }

                    // onCancel runs for every layer, whether its icon was removed or not, before
                    // the layer is detached.
                    icon.getDrawLayer().onCancel();
                    icon.setDrawLayer(null);
                }
            }
        }

        iconList.compact();
    }

    @Override
    public void draw(Canvas canvas, int selIndex) {
        // A page out of view, with layer support, is hidden instead of drawn.
        if (!Application.hasLayerSupport || this.owner.isInView(0, false)) {
            // Waits for a running preload to end without setting its stop flag.
            this.owner.stopPreload(false);
            PageLayout layout = this.owner.getPageLayout();
            ItemInfo objectPool = this.owner.getObjectPool();
            IconDrawer drawer = this.owner.getIconDrawer();
            IconFactory iconManager = this.owner.getIconManager();
            DragItem jiggler = this.owner.getJigglingContext();
            int columns = layout.columns();
            int rows = layout.rows();
            IconList iconList = this.owner.getIconList();
            Point tempPoint = objectPool.tempPoint;
            int top = this.owner.getPaddingTop();
            // Advances the shared jiggle progress once per frame, before any icon is drawn.
            jiggler.updateProgress();

            for(int x = 0; x < columns; ++x) {
                for(int y = 0; y < rows; ++y) {
                    // Slots are column-major, so with 4 rows, column 1 row 2 is slot 1*4+2 = 6.
                    int iAbs = x * rows + y;
                    // Only the inner loop breaks, so the next column is still tried, but its first
                    // slot is larger and breaks at once.
                    if (iAbs >= iconList.getCount()) {
                        break;
                    }

                    AppIcon icon = iconList.getItem(iAbs);
                    if (icon != null && icon.getDrawLayer() != null) {
                        icon.prepare(iconManager);
                        if (icon.animation != null) {
                            long time = AnimationUtils.currentAnimationTimeMillis();
                            // While the animation runs, the origin (0,0) mapped through its matrix
                            // gives the icon's current position. For example, a TranslateAnimation
                            // from (0,0) to (100,40) yields (50,20) halfway through its time.
                            if (icon.animation.getTransformation(time, this.transformation)) {
                                this.positionBuffer[0] = 0.0F;
                                this.positionBuffer[1] = 0.0F;
                                this.transformation.getMatrix().mapPoints(this.positionBuffer);
                                tempPoint.x = (int)this.positionBuffer[0];
                                tempPoint.y = (int)this.positionBuffer[1];
                            } else {
                                // A finished animation is cleared, and the icon falls back to its
                                // laid-out cell.
                                icon.animation = null;
                                layout.positionOf(iAbs, iconList.getCount(), tempPoint);
                            }
                        } else {
                            layout.positionOf(iAbs, iconList.getCount(), tempPoint);
                        }

                        // Cell positions are measured from the content area, so the top padding is
                        // added here.
                        tempPoint.y += top;
                        if (iAbs == selIndex) {
                            Paint paint = objectPool.paint;
                            paint.setColorFilter(objectPool.getColorFilter());
                            paint.setAlpha('à');
                            drawer.drawBackground(icon, canvas, tempPoint.x, tempPoint.y, null);
                            drawer.drawIcon(icon, canvas, tempPoint.x, tempPoint.y, paint);
                            // Fixed icons get no jiggle overlay, even when selected.
                            if (!icon.fixed) {
                                JiggleDrawer.drawTransformed(jiggler, canvas, tempPoint.x, tempPoint.y, 1.0F, null);
                            }
                        } else {
                            // Every other icon is painted by its own layer, which receives the
                            // shared jiggle context.
                            icon.getDrawLayer().draw(jiggler, canvas, tempPoint.x, tempPoint.y);
                        }
                    }
                }
            }

            // Invalidating on every frame keeps the jiggle and move animations running while this
            // state is active.
            this.owner.invalidate();
        } else {
            this.owner.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onBind() {
        // Stops each icon and cancels its layer but leaves the layer attached, unlike onExit.
        Iterator iterator = this.owner.getIconList().iterator();

        while(iterator.hasNext()) {
            AppIcon icon = (AppIcon)iterator.next();
            if (icon != null) {
                icon.stop();
                if (icon.getDrawLayer() != null) {
                    icon.getDrawLayer().onCancel();
                }
            }
        }

    }

    @Override
    public int getType() {
        // updateDragState acts only in this type, and hitTest picks with mode 1 while it is
        // current.
        return DRAGGING;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onVisibilityChanged(int visibility) {
    }

    @Override
    public void onPageChanged() {
        IconList iconList = this.owner.getIconList();

        // Restarts every icon and, where one is set, its layer through onStart.
        for(int i = 0; i < iconList.getCount(); ++i) {
            AppIcon icon = iconList.getItem(i);
            if (icon != null) {
                icon.start();
                if (icon.getDrawLayer() != null) {
                    icon.getDrawLayer().onStart();
                }
            }
        }

    }
}

/*
 * The normal state of a PageGroup. On entry it sets a hardware layer when layers are supported,
 * and each draw paints every non-null icon at its cell, column by column. The selected slot is
 * drawn with a tinted paint, and the cells of animating icons are invalidated so they keep
 * redrawing. onBind stops all icons and onPageChanged starts them again. With layer support, a
 * visible page that is out of view is made invisible instead of drawn, and onHidden makes it
 * visible again.
 */
package com.welrovan.john.paging;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.welrovan.john.Application;
import com.welrovan.john.DeviceProfile;
import com.welrovan.john.IconDrawer;
import com.welrovan.john.IconFactory;
import com.welrovan.john.IconList;
import com.welrovan.john.ItemInfo;
import com.welrovan.john.model.AppIcon;

public class PageState extends GroupState {
    protected PageGroup owner;
    /**
     * Scratch point overwritten for each icon in draw.
     */
    protected Point position;

    public PageState(PageGroup group) {
        this.owner = group;
        this.position = new Point();
    }

    @Override
    @SuppressLint({"NewApi"})
    public void onEnter() {
        if (Application.hasLayerSupport) {
            this.owner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

    }

    @Override
    public void onExit() {
    }

    @Override
    public void draw(Canvas canvas, int selIndex) {
        if (Application.hasLayerSupport && this.owner.getVisibility() == View.VISIBLE && !this.owner.isInView(1, true)) {
            this.owner.setVisibility(View.INVISIBLE);
        } else {
            // Blocks until a running preload ends, without asking it to stop.
            this.owner.stopPreload(false);
            DeviceProfile cfg = this.owner.getLayoutCalculator();
            PageLayout layout = this.owner.getPageLayout();
            ItemInfo objectPool = this.owner.getObjectPool();
            IconFactory manager = this.owner.getIconManager();
            IconList iconList = this.owner.getIconList();
            IconDrawer iconDrawer = this.owner.getIconDrawer();
            int top = this.owner.getPaddingTop();
            int columns = layout.columns();
            int rows = layout.rows();

            for(int x = 0; x < columns; ++x) {
                for(int y = 0; y < rows; ++y) {
                    // Column-major slot number: with 3 rows, column 2 row 1 is 2*3+1 = 7. Past the
                    // last slot only the inner loop breaks.
                    int pageIndex = x * rows + y;
                    if (pageIndex >= iconList.getCount()) {
                        break;
                    }

                    AppIcon icon = iconList.getItem(pageIndex);
                    if (icon != null) {
                        icon.prepare(manager);
                        layout.positionOf(pageIndex, iconList.getCount(), this.position);
                        // Positions from PageLayout start below the top padding, so the padding is
                        // added back here.
                        this.position.y += top;
                        boolean animMode = icon.isAnimating();
                        if (pageIndex == selIndex) {
                            Paint paint = objectPool.paint;
                            paint.setColorFilter(objectPool.getColorFilter());
                            paint.setAlpha('à');
                            iconDrawer.drawBackground(icon, canvas, this.position.x, this.position.y, null);
                            iconDrawer.drawIcon(icon, canvas, this.position.x, this.position.y, paint);
                        } else {
                            // The final flag is true only without layer support and for an icon
                            // that is not animating.
                            iconDrawer.draw(icon, canvas, this.position, null, !Application.hasLayerSupport && !animMode);
                        }

                        if (animMode) {
                            // Only the animating icon's cell is invalidated, so the next frame
                            // redraws that area alone.
                            this.owner.invalidate(this.position.x, this.position.y, this.position.x + cfg.cellWidth, this.position.y + cfg.cellHeight);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onBind() {
        IconList iconList = this.owner.getIconList();

        for(int i = 0; i < iconList.getCount(); ++i) {
            AppIcon icon = iconList.getItem(i);
            if (icon != null) {
                // Stops each icon. onPageChanged starts them again.
                icon.stop();
            }
        }

    }

    @Override
    public int getType() {
        return NORMAL;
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
        // Restores visibility for a page that draw hid while it was out of view.
        this.owner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVisibilityChanged(int visibility) {
    }

    @Override
    public void onPageChanged() {
        IconList iconList = this.owner.getIconList();

        for(int i = 0; i < iconList.getCount(); ++i) {
            AppIcon icon = iconList.getItem(i);
            if (icon != null) {
                icon.start();
            }
        }

    }
}

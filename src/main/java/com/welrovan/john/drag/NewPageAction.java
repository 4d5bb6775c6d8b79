package com.welrovan.john.drag;

import android.graphics.Point;

import com.welrovan.john.DeviceProfile;
import com.welrovan.john.LauncherActivity;
import com.welrovan.john.LauncherController;
import com.welrovan.john.PageManager;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageLayout;

/**
 * Drops the moving icon into a free slot of the current page.
 */
public class NewPageAction extends DropTarget {
    LauncherActivity activity;
    private LauncherController controller;

    public NewPageAction(LauncherActivity activity, LauncherController controller) {
        super(activity.getMovingIconController());
        this.activity = activity;
        this.controller = controller;
    }

    @Override
    protected void cancelCallbacks() {

    }

    @Override
    protected void onDragCancel() {
    }

    @Override
    public void onDrop() {
        // Leaves fullscreen on before the drop starts; finishDrop sets it again once the drop
        // animation ends.
        activity.setFullscreen(true);

        //Find a free slot on the current page, adding one if the page isn't full.
        PageManager pageManager = activity.getFolderManager();
        PageGroup targetPage = pageManager.getPageView(pageManager.getModel().getCurrentPageIndex());
        PageLayout pageLayout = targetPage.getPageLayout();

        //try adding to this page first.
        int index = targetPage.getIndexNull();
        // A negative index means no free slot. An empty slot is added only while the page holds
        // fewer entries than its layout allows.
        if (index < 0 && targetPage.getCount() < pageLayout.pageCount()) {
            index = targetPage.addIcon(null);
        }

        if (index >= 0) {
            // tempPoint is shared scratch space that positionOf overwrites, so the slot must be
            // read before anything else reuses it.
            Point slot = controller.getRenderState().tempPoint;
            pageLayout.positionOf(index, targetPage.getCount(), slot);

            DeviceProfile config = controller.getConfig();
            // The slot is relative to the folder's grid, so the grid's origin is added to get
            // screen coordinates.
            int x = config.contentLeft + slot.x, y = config.contentTop + slot.y;
            getController().dropAt(x, y, new DropHandler(this, targetPage, index));
        } else {
            //No free slot on this page
            controller.addIconToWorkspace(true, null);
        }
    }

    @Override
    public void onDragMove() {
    }
}

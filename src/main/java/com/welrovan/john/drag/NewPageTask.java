package com.welrovan.john.drag;

import android.graphics.Point;

import com.welrovan.john.LauncherActivity;
import com.welrovan.john.LauncherController;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageLayout;

/**
 * Places a dropped icon into a free slot of the page shown while the
 * launcher is editing. Otherwise the icon goes to addIconToWorkspace.
 */
public class NewPageTask extends DropTarget {

  LauncherActivity launcher;
  private LauncherController controller;

  public NewPageTask(LauncherActivity launcher, LauncherController controller) {
    super(launcher.getMovingIconController());
    this.launcher = launcher;
    this.controller = controller;
  }

  @Override
  public void onDrop() {
    launcher.setDropping(true);

    if (launcher.isEditing()) {
      PageGroup pageView = launcher.getCurrentPageView();
      PageLayout layout = pageView.getPageLayout();
      int index = pageView.getIndexNull();
      // A negative index means the page has no gap. One is appended only while the page is below
      // pageCount.
      if (index < 0 && pageView.getCount() < layout.pageCount()) {
        index = pageView.addIcon(null);
      }
      if (index >= 0) {
        Point point = controller.getRenderState().tempPoint;
        pageView.getPageLayout().positionOf(index, pageView.getCount(), point);
        // The drop y is the slot position plus the grid's pageOffsetY.
        getController().dropAt(point.x, point.y + controller.getConfig().pageOffsetY,
            new PageDropHandler2(this, pageView, index));
        return;
      }
    }
    // Reached when the launcher is not editing, or when the page is full and has no gap.
    controller.addIconToWorkspace(true, null);
  }

  @Override
  protected void onDragCancel() {
  }

  @Override
  protected void cancelCallbacks() {
  }

  @Override
  public void onDragMove() {
  }

}

/*
 * Drives drag and drop over the pages returned by getFolderManager, in screen coordinates offset
 * by contentLeft and contentTop. onDragMove turns a hovered icon into a target and posts
 * EdgeDropRunnable after 200 ms, or near a side posts EdgePageTurnRunnable after 800 ms, or above
 * or below the grid posts EdgeScrollRunnable, which closes the overlay. onDrop finds or makes a
 * gap on the page shown, animates the icon there through EdgeDropHandler, and cascades any
 * overflow to later pages. cancelCallbacks removes all three pending runnables.
 */
package com.welrovan.john.drag;

import android.graphics.Point;
import android.os.Handler;

import com.welrovan.john.DeviceProfile;
import com.welrovan.john.LauncherActivity;
import com.welrovan.john.LauncherController;
import com.welrovan.john.PageManager;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageLayout;

public class EdgeDragController extends DropTarget {

  LauncherActivity launcher;
  private LauncherController controller;
  private DeviceProfile gridInfo;
  /**
   * Set once the touch enters the grid; until then, leaving the grid posts nothing, so a drag that
   * starts outside does not close the overlay.
   */
  private boolean hovering = false;

  private Handler handler;
  private Point touchPoint;

  private Runnable dropRunnable = new EdgeDropRunnable(this);
  private Runnable pageTurnRunnable = new EdgePageTurnRunnable(this);
  private Runnable edgeScrollRunnable = new EdgeScrollRunnable(this);

  public EdgeDragController(LauncherActivity launcher, LauncherController controller,
      DeviceProfile gridInfo, Handler handler) {
    super(launcher.getMovingIconController());
    this.launcher = launcher;
    this.controller = controller;
    this.gridInfo = gridInfo;
    this.handler = handler;

    touchPoint = new Point();
  }

  @Override
  public void onDragMove() {
    getController().getCenter(touchPoint);

    // Outside [contentTop, contentTop + contentHeight), the open folder's grid. EdgeScrollRunnable
    // is posted only if the drag has entered the grid since the last resetHover.
    if (touchPoint.y < gridInfo.contentTop || touchPoint.y >= gridInfo.contentTop
        + gridInfo.contentHeight) {
      if (hovering && setTarget(3, null, -1, -1)) {
        scheduleEdgeScroll();
      }
      return;
    }

    hovering = true;

    PageManager pageHost = launcher.getFolderManager();
    // No slot is tracked while the pages animate or when there are none.
    if (pageHost.isAnimating()) {
      return;
    }
    if (!pageHost.hasPages()) {
      return;
    }
    PageGroup targetPage = pageHost.getCurrentPageView();
    // findSlot takes coordinates relative to the grid's top-left corner; a negative result means
    // no slot was hit.
    int slot = targetPage.getPageLayout().findSlot(touchPoint.x - gridInfo.contentLeft,
        touchPoint.y - gridInfo.contentTop);

    if (slot >= 0) {
      int index = PageLayout.lowIndex(slot);
      int side = PageLayout.highIndex(slot);
      // Only a slot on an existing icon becomes a hover target; gaps and positions past the end
      // fall through to the edge check.
      if (index < targetPage.getCount() && targetPage.getItem(index) != null) {
        if (setTarget(1, targetPage, index, side)) {
          scheduleDropRunnable();
        }
        return;
      }
    }

    // Neither an icon nor an edge: pending runnables are removed and the target cleared, so none
    // of them acts on a slot the finger has left.
    if (!tryEdgeScroll()) {
      onDragCancel();
      cancelCallbacks();
      clearTarget();
    }
  }

  private void scheduleEdgeScroll() {
    handler.postDelayed(edgeScrollRunnable, 200L);
  }

  @Override
  protected void onDragCancel() {
  }

  @Override
  public void onDrop() {
    cancelCallbacks();
    MovingIconController iconController = getController();
    PageManager pageHost = launcher.getFolderManager();
    // A page still scrolling takes priority; otherwise the current page is used, and with no pages
    // at all the icon goes to addIconToWorkspace.
    PageGroup targetPage = pageHost.getScrollingPage();
    if (targetPage == null) {
      if (!pageHost.hasPages()) {
        controller.addIconToWorkspace(false, null);
        return;
      }
      targetPage = pageHost.getPageView(pageHost.getCurrentPageIndex());
    }

    PageGroup page = getPage();
    if (page != null && page != targetPage) {
      page.compact();
    }

    int nullIndex = targetPage.getIndexNull();
    // Without a gap, one is appended while below pageCount; with overflow, a gap is inserted
    // before the last icon so the count exceeds pageCount; otherwise the drop goes to
    // addIconToWorkspace.
    if (nullIndex < 0) {
      PageLayout layout = targetPage.getPageLayout();
      if (targetPage.getCount() < layout.pageCount()) {
        nullIndex = targetPage.addIcon(null);
      } else if (layout.hasOverflow()) {
        nullIndex = targetPage.getCount() - 1;
        targetPage.insertIcon(nullIndex, null);
      } else {
        controller.addIconToWorkspace(true, null);
        return;
      }
    }

    int originX = gridInfo.contentLeft;
    int originY = gridInfo.contentTop;
    // positionOf writes the slot position relative to the grid into touchPoint, so the grid origin
    // is added before dropping.
    targetPage.getPageLayout().positionOf(nullIndex, targetPage.getCount(), touchPoint);
    iconController.dropAt(originX + touchPoint.x, originY + touchPoint.y,
        new EdgeDropHandler(this, nullIndex, targetPage));

    // The cascade removes only last icons, so with a 16-slot page holding 17 after the inserted
    // gap, the last icon moves to the next page and the gap at index 15 stays for EdgeDropHandler.
    trimPages(pageHost.getPageIndex(targetPage));
  }

  /**
   * midX is contentLeft plus half a cell; for example 40 + 200 / 2 = 140. Left applies when the
   * icon's left x < midX. Right applies when left x + iconWidth > screenWidth - midX, which is
   * 940 on a 1080 screen. Returns true only if a page exists in that direction.
   */
  final boolean tryEdgeScroll() {
    PageManager pageHost = launcher.getFolderManager();
    int midX = gridInfo.contentLeft + gridInfo.cellWidth / 2;
    int leftEdge = getController().getIconImageLeft();
    int rightEdge = leftEdge + gridInfo.iconWidth;
    boolean onLeft = leftEdge < midX;
    if (!onLeft && rightEdge <= gridInfo.screenWidth - midX) {
      return false;
    }
    int index = pageHost.getCurrentPageIndex();
    // A left turn needs a previous page and a right turn a next one; otherwise false is returned
    // and onDragMove clears the target.
    boolean scroll = (onLeft && index > 0)
        || (!onLeft && index < pageHost.getPageCount() - 1);
    if (scroll) {
      // For target kind 2 the index carries the direction, 0 for left and 1 for right, which
      // EdgePageTurnRunnable reads.
      if (setTarget(2, null, onLeft ? 0 : 1, -1)) {
        schedulePageTurn();
      }
    }
    return scroll;
  }

  private void scheduleDropRunnable() {
    handler.postDelayed(dropRunnable, 200L);
  }

  private void schedulePageTurn() {
    handler.postDelayed(pageTurnRunnable, 800L);
  }

  @Override
  protected void cancelCallbacks() {
    handler.removeCallbacks(dropRunnable);
    handler.removeCallbacks(pageTurnRunnable);
    handler.removeCallbacks(edgeScrollRunnable);
  }

  /**
   * Clears hovering, so a later drag must enter the grid again before leaving it posts
   * EdgeScrollRunnable.
   */
  public void resetHover() {
    hovering = false;
  }

  /**
   * Keeps an empty page at the end: only if the last page holds any icon is a new default page
   * created and put in drag state.
   */
  final void ensureSparePage() {
    PageManager pageHost = launcher.getFolderManager();
    PageGroup wsPage = pageHost.getPageView(pageHost.getPageCount() - 1);
    if (wsPage.getCount() <= 0) {
      return;
    }
    wsPage = (PageGroup) pageHost.createDefaultPage();
    wsPage.enterDragState();
  }

  /**
   * The same forward cascade as in DragController. It requires an index in [0, getPageCount()); the
   * last page's overflow goes onto a new page in drag state, as ensureSparePage makes one.
   */
  private void trimPages(int index) {
    PageManager pageHost = launcher.getFolderManager();
    int pages = pageHost.getPageCount();
    if (index < 0 || index >= pages) {
      return;
    }
    AppIcon replacement = null;
    while (index < pages) {
      PageGroup group = pageHost.getPageView(index);
      if (replacement != null) {
        group.insertIcon(0, replacement);
      }

      PageLayout layout = group.getPageLayout();
      if (group.getCount() > layout.pageCount()) {
        replacement = group.removeIcon(group.getCount() - 1);
        // pages is raised so the loop condition admits the newly created page on the next pass.
        if (index == pages - 1) {
          ((PageGroup) pageHost.createDefaultPage()).enterDragState();
          pages++;
        }
      } else {
        break;
      }
      index++;
    }
  }

  /**
   * Any side other than 0 or 2 returns the index unchanged; for side 2, index 3 with the gap at 7
   * gives 4.
   */
  static int adjustIndex(int index, int side, int nullIndex) {
    switch (side) {
      case 0: {
        if (nullIndex < index) {
          index--;
        }
      }
      break;
      case 2: {
        if (nullIndex > index) {
          index++;
        }
      }
      break;
      default:
        break;
    }
    return index;
  }
}

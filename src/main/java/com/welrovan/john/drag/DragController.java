package com.welrovan.john.drag;

import android.graphics.Point;
import android.os.Handler;

import com.welrovan.john.DeviceProfile;
import com.welrovan.john.DockBar;
import com.welrovan.john.LauncherCallbacks;
import com.welrovan.john.LauncherController;
import com.welrovan.john.R;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageLayout;

/**
 * Moves a dragged icon between the page area and the dock. Hovering reorders icons, a long hover
 * over an icon makes or fills a folder, and hovering at a side turns the page.
 */
public class DragController extends DropTarget {

  LauncherCallbacks workspace;
  MovingIconController scroller;
  AppIcon folder;
  DeviceProfile gridInfo;
  private LauncherController controller3;

  private Handler handler;
  private Point touchPoint;

  /**
   * Each runnable is created once, so Handler.removeCallbacks can remove it by identity in
   * cancelCallbacks.
   */
  private Runnable dropRunnable = new DropRunnable(this);
  private Runnable edgeScrollRunnable = new PageTurnRunnable(this);

  public DragController(LauncherCallbacks workspace, LauncherController controller,
      DeviceProfile helper, Handler handler) {
    super(workspace.getMovingIconController());
    this.workspace = workspace;
    controller3 = controller;
    gridInfo = helper;
    this.handler = handler;

    scroller = workspace.getMovingIconController();
    touchPoint = new Point();
  }

  @Override
  public void onDragMove() {
    getController().getCenter(touchPoint);
    PageGroup targetPage;
    // Above getScreenIndex is the page area. If the dock was the last target, its gap is first
    // moved to the end and compacted away.
    if (touchPoint.y < workspace.getScreenIndex()) {
      DockBar dock = workspace.getDock();
      if (getPage() == dock) {
        int nullIndex = dock.getIndexNull();
        if (nullIndex >= 0) {
          int count = dock.getCount();
          dock.shiftIcons(nullIndex, count - 1, count - 1, count);
          dock.compact();
        }
      }
      // The page area is handled only while paused and not loading. Otherwise the move is ignored.
      if (!workspace.isLoading() && workspace.isPaused()) {
        targetPage = workspace.getCurrentPageView();
      } else {
        return;
      }
    } else {
      // The target is the dock. A non-dock page that was the last target first has its gap moved
      // to the end and compacted.
      if (getPage() != null && getPage() != workspace.getDock()) {
        int nullIndex = getPage().getIndexNull();
        if (nullIndex >= 0) {
          getPage().moveIcon(nullIndex, getPage().getCount() - 1);
          getPage().compact();
        }
      }
      targetPage = workspace.getDock();
    }

    scroller.getCenter(touchPoint);

    // Slot positions lie below a page's top padding.
    int slot = targetPage.getPageLayout().findSlot(touchPoint.x,
        touchPoint.y - targetPage.getPaddingTop());
    if (slot >= 0) {
      int col = PageLayout.lowIndex(slot);
      int row = PageLayout.highIndex(slot);
      // Only a slot that holds an icon becomes a hover target. DropRunnable is posted only when
      // setTarget returns true.
      if (col < targetPage.getCount() && targetPage.getItem(col) != null) {
        if (setTarget(1, targetPage, col, row)) {
          scheduleDropScroll();
        }
        return;
      }
    }

    // Over an empty area: try the side edges first. If neither applies, clear the target with -1.
    if (!scrollToDockEdge()) {
      setTarget(-1, targetPage, -1, -1);
    }
  }

  /**
   * Returns true when the dragged icon crosses the left edge (x < 0) or the right edge (left x +
   * iconWidth > getRowCount) and a scroll that way is allowed. Left needs getCellCount >
   * getRowCount. Right needs getCellCount < getRowCount * getColumnCount; for example 4 and 3
   * allow it while the count is below 12. The page turn is posted after 800 ms.
   */
  final boolean scrollToDockEdge() {
    boolean outside = false;
    if (getPage() != workspace.getDock()) {
      int iconWidth = workspace.getRowCount();
      int leftEdge = scroller.getIconCenterX();
      int rightEdge = leftEdge + gridInfo.iconWidth;
      boolean onLeft;
      if (leftEdge < 0) {
        onLeft = true;
      } else {
        onLeft = false;
      }
      if (onLeft || rightEdge > iconWidth) {
        int count = workspace.getCellCount();
        if ((onLeft && count > iconWidth) || (rightEdge > iconWidth
            && count < iconWidth * workspace.getColumnCount())) {
          if (setTarget(2, getPage(), onLeft ? 0 : 1, -1)) {
            scheduleScrollRight();
          }
          outside = true;
        }
      }
    }

    return outside;
  }

  /**
   * Abandons a pending folder hover: stops the bounce pulse, shows the dragged icon again and
   * forgets the target.
   */
  @Override
  protected void onDragCancel() {
    if (folder != null) {
      DrawLayer icon = folder.getDrawLayer();
      if (icon instanceof BounceDraw) {
        ((BounceDraw) icon).startPulse(false, true, null);
      }
      scroller.showIcon();
      folder = null;
    }
  }

  @Override
  public void onDrop() {
    // Pending hover runnables are removed first, so none of them fire after the drop.
    cancelCallbacks();
    if (folder == null) {
      PageGroup targetPage;
      scroller.getCenter(touchPoint);
      // The same split as in onDragMove, but here y at or below getScreenIndex selects the dock.
      if (touchPoint.y >= workspace.getScreenIndex()) {
        targetPage = workspace.getDock();
      } else {
        targetPage = workspace.getCurrentPageView();
        if (targetPage == null) {
          if (workspace.isPaused()) {
            targetPage = workspace.getCurrentPageView();
          } else {
            controller3.addIconToWorkspace(false, null);
            return;
          }
        }
      }
      PageGroup page = getPage();
      // The last hovered page is compacted when the drop lands on a different page.
      if (page != null && page != targetPage) {
        page.compact();
      }

      int nullIndex;
      // Finds a gap. A non-dock page appends one, or gives the icon to addIconToWorkspace when
      // full. A full dock falls back to the page shown and loops again.
      while (true) {
        nullIndex = targetPage.getIndexNull();
        if (nullIndex >= 0) {
          break;
        }
        if (targetPage != workspace.getDock()) {
          if (targetPage.getCount() >= targetPage.getPageLayout().pageCount()) {
            controller3.addIconToWorkspace(true, null);
            return;
          }
          nullIndex = targetPage.addIcon(null);
          break;
        }
        if (targetPage.getCount() < targetPage.getPageLayout().pageCount()) {
          nullIndex = targetPage.addIcon(null);
          break;
        }
        // the dock is full, fall back to the current workspace page
        targetPage = workspace.getCurrentPageView();
      }

      int topOffset = targetPage.getPaddingTop();
      // Dock slot positions are offset by the dock's getTop, page ones by the top padding.
      if (targetPage == workspace.getDock()) {
        topOffset = targetPage.getTop();
      }

      targetPage.getPageLayout().positionOf(nullIndex, targetPage.getCount(), touchPoint);
      scroller.dropAt(touchPoint.x, topOffset + touchPoint.y,
          new NewPageDropHandler(this, nullIndex, targetPage));
      // Adding the gap may push the target page over pageCount, so the overflow is cascaded onto
      // later pages.
      trimPages(workspace.indexOfPage(targetPage));
    } else if (getPage() == null) {
      // There is a folder target but no page: the layer is finished and the icon is handed back to
      // the workspace.
      if (folder.getDrawLayer() != null) {
        folder.getDrawLayer().onFinish();
      }
      controller3.addIconToWorkspace(false, null);
      folder = null;
    } else {
      // Dropping onto an existing folder. The icon animates to the folder's preview offset, which
      // is computed from its current item count.
      if (folder instanceof FolderIcon) {
        FolderIcon newFolder = (FolderIcon) folder;
        if ((newFolder.getDrawLayer() != null) && (newFolder.getDrawLayer() instanceof BounceDraw)) {
          BounceDraw icon = (BounceDraw) newFolder.getDrawLayer();
          PageGroup newPage = getPage();
          int index = getPage().indexOf(folder);
          if (index >= 0) {
            // Moving the gap to the end can shift the folder, so its index is read again.
            int oldIndex = getPage().getIndexNull();
            if (oldIndex >= 0) {
              getPage().moveIcon(oldIndex, getPage().getCount() - 1);
              index = getPage().indexOf(folder);
            }
            newPage.getPageLayout().positionOf(index, getPage().getCount(), touchPoint);
            if (newPage == workspace.getDock()) {
              touchPoint.y += workspace.getDock().getTop();
            } else {
              touchPoint.y += newPage.getPaddingTop();
            }
            Point iconPoint = new Point();
            FolderIcon.getPreviewOffset(gridInfo, newFolder.getContents().getCount(), iconPoint);
            icon.startPulse(false, true, null);
            scroller.animateTo(
                touchPoint.x + iconPoint.x,
                touchPoint.y + iconPoint.y,
                new FolderDropHandler(this, newFolder));
          }
        }
      } else {
        // Dropping onto a plain icon. The icon gets a bounce layer and a new folder is built
        // around it. PageDropHandler then puts that folder at index.
        PageGroup newPage = getPage();
        int index = getRow();
        BounceDraw icon = new BounceDraw(folder.getDrawLayer());
        folder.setDrawLayer(icon);
        icon.startPulse(true, false, null);
        FolderIcon newFolder = createFolder(folder);
        int oldIndex = getPage().getIndexNull();
        if (oldIndex >= 0) {
          getPage().moveIcon(oldIndex, getPage().getCount() - 1);
          index = getPage().indexOf(folder);
        }
        getPage().getPageLayout().positionOf(index, getPage().getCount(), touchPoint);
        touchPoint.y += getPage().getPaddingTop();
        Point iconPoint = new Point();
        FolderIcon.getPreviewOffset(gridInfo, 1, iconPoint);
        scroller.animateTo(
            touchPoint.x + iconPoint.x,
            touchPoint.y + iconPoint.y,
            new PageDropHandler(this, newPage, index, newFolder));
      }
      // Cleared so that a later onDragCancel does not pulse this icon again.
      folder = null;
    }
  }

  // Lets the drop runnable reach the private folder helper.
  static FolderIcon createFolderFor(DragController controller, AppIcon icon) {
    return controller.createFolder(icon);
  }

  /**
   * Builds a folder titled R.string.folder that holds the given icon at position 0.
   */
  private FolderIcon createFolder(AppIcon folder) {
    FolderIcon newFolder = controller3.getDatabase()
        .createFolder(controller3, workspace.getContext().getString(R.string.folder));
    newFolder.addIcon(0, folder);
    newFolder.setDrawLayer(ControllerFactory.create(gridInfo));
    newFolder.refresh();
    return newFolder;
  }

  @Override
  protected void cancelCallbacks() {
    handler.removeCallbacks(dropRunnable);
    handler.removeCallbacks(edgeScrollRunnable);
  }

  // Lets the drop runnable reach the private delay helper.
  static void postDropDelayFor(DragController controller, long delay) {
    controller.postDropDelay(delay);
  }

  private void postDropDelay(long delay) {
    // This posts the same runnable as scheduleDropScroll, so cancelCallbacks also removes this
    // longer delay.
    handler.postDelayed(dropRunnable, delay);
  }

  private void scheduleDropScroll() {
    handler.postDelayed(dropRunnable, 200L);
  }

  private void scheduleScrollRight() {
    handler.postDelayed(edgeScrollRunnable, 800L);
  }

  /**
   * Only when page getPageAt(getColumnCount()) holds icons is a new empty page added in drag
   * state and the views refresh, so there is always a spare page to drag to.
   */
  final void refreshPages() {
    if (workspace.getPageAt(workspace.getColumnCount()).getCount() > 0) {
      workspace.addPage().enterDragState();
      workspace.refreshViews();
    }
  }

  /**
   * Cascades overflow forward. A page over pageCount gives its last icon to position 0 of the
   * next page, until a page fits. For example, with a max of 20, a page of 21 pushes one icon on.
   * The start index must lie in [1, getColumnCount()).
   */
  private void trimPages(int index) {
    int pages = workspace.getColumnCount();
    if (index < 1 || index >= pages) {
      return;
    }
    AppIcon replacement = null;
    while (index <= pages) {
      PageGroup pageView = workspace.getPageAt(index);
      if (replacement != null) {
        pageView.insertIcon(0, replacement);
      }
      PageLayout pageLayout = pageView.getPageLayout();
      if (pageView.getCount() <= pageLayout.pageCount()) {
        break;
      }
      replacement = pageView.removeIcon(pageView.getCount() - 1);
      index++;
    }
  }

  /**
   * Corrects a hovered index for the gap's removal. With corner 0, a gap before the index lowers
   * it by one (index 5, gap 2 gives 4). With corner 2, a gap after the index raises it by one.
   */
  static int adjustIndex(int index, int corner, int nullIndex) {
    switch (corner) {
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

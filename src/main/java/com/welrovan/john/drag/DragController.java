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
  MovingIconController iconController;
  AppIcon folder;
  DeviceProfile gridInfo;
  private LauncherController controller;

  private Handler handler;
  private Point touchPoint;

  /**
   * Each runnable is created once, so Handler.removeCallbacks can remove it by identity in
   * cancelCallbacks.
   */
  private Runnable dropRunnable = new DropRunnable(this);
  private Runnable pageTurnRunnable = new PageTurnRunnable(this);

  public DragController(LauncherCallbacks workspace, LauncherController controller,
      DeviceProfile gridInfo, Handler handler) {
    super(workspace.getMovingIconController());
    this.workspace = workspace;
    this.controller = controller;
    this.gridInfo = gridInfo;
    this.handler = handler;

    iconController = workspace.getMovingIconController();
    touchPoint = new Point();
  }

  @Override
  public void onDragMove() {
    getController().getCenter(touchPoint);
    PageGroup targetPage;
    // Above getDockTop is the page area. If the dock was the last target, its gap is first
    // moved to the end and compacted away.
    if (touchPoint.y < workspace.getDockTop()) {
      DockBar dock = workspace.getDock();
      if (getPage() == dock) {
        int nullIndex = dock.getIndexNull();
        if (nullIndex >= 0) {
          int count = dock.getCount();
          dock.shiftIcons(nullIndex, count - 1, count - 1, count);
          dock.compact();
        }
      }
      // The page area is handled only while editing and not loading. Otherwise the move is ignored.
      if (!workspace.isLoading() && workspace.isEditing()) {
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

    iconController.getCenter(touchPoint);

    // Slot positions lie below a page's top padding.
    int slot = targetPage.getPageLayout().findSlot(touchPoint.x,
        touchPoint.y - targetPage.getPaddingTop());
    if (slot >= 0) {
      int index = PageLayout.lowIndex(slot);
      int side = PageLayout.highIndex(slot);
      // Only a slot that holds an icon becomes a hover target. DropRunnable is posted only when
      // setTarget returns true.
      if (index < targetPage.getCount() && targetPage.getItem(index) != null) {
        if (setTarget(1, targetPage, index, side)) {
          scheduleDropRunnable();
        }
        return;
      }
    }

    // Over an empty area: try the side edges first. If neither applies, clear the target with -1.
    if (!tryEdgeScroll()) {
      setTarget(-1, targetPage, -1, -1);
    }
  }

  /**
   * Returns true when the dragged icon crosses the left edge (x < 0) or the right edge (left x +
   * iconWidth > getPageWidth) and a scroll that way is allowed. Left needs getScrollX >
   * getPageWidth. Right needs getScrollX < getPageWidth * getPageCount; for example 4 and 3
   * allow it while the count is below 12. The page turn is posted after 800 ms.
   */
  final boolean tryEdgeScroll() {
    boolean outside = false;
    if (getPage() != workspace.getDock()) {
      int pageWidth = workspace.getPageWidth();
      int leftEdge = iconController.getIconImageLeft();
      int rightEdge = leftEdge + gridInfo.iconWidth;
      boolean onLeft = leftEdge < 0;
      if (onLeft || rightEdge > pageWidth) {
        int scrollX = workspace.getScrollX();
        if ((onLeft && scrollX > pageWidth) || (rightEdge > pageWidth
            && scrollX < pageWidth * workspace.getPageCount())) {
          if (setTarget(2, getPage(), onLeft ? 0 : 1, -1)) {
            schedulePageTurn();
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
      DrawLayer layer = folder.getDrawLayer();
      if (layer instanceof BounceDraw) {
        ((BounceDraw) layer).startPulse(false, true, null);
      }
      iconController.showIcon();
      folder = null;
    }
  }

  @Override
  public void onDrop() {
    // Pending hover runnables are removed first, so none of them fire after the drop.
    cancelCallbacks();
    if (folder == null) {
      PageGroup targetPage;
      iconController.getCenter(touchPoint);
      // The same split as in onDragMove, but here y at or below getDockTop selects the dock.
      if (touchPoint.y >= workspace.getDockTop()) {
        targetPage = workspace.getDock();
      } else {
        targetPage = workspace.getCurrentPageView();
        if (targetPage == null) {
          if (workspace.isEditing()) {
            targetPage = workspace.getCurrentPageView();
          } else {
            controller.addIconToWorkspace(false, null);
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
            controller.addIconToWorkspace(true, null);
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
      iconController.dropAt(touchPoint.x, topOffset + touchPoint.y,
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
      controller.addIconToWorkspace(false, null);
      folder = null;
    } else {
      // Dropping onto an existing folder. The icon animates to the folder's preview offset, which
      // is computed from its current item count.
      if (folder instanceof FolderIcon) {
        FolderIcon targetFolder = (FolderIcon) folder;
        if ((targetFolder.getDrawLayer() != null) && (targetFolder.getDrawLayer() instanceof BounceDraw)) {
          BounceDraw bounce = (BounceDraw) targetFolder.getDrawLayer();
          PageGroup folderPage = getPage();
          int index = getPage().indexOf(folder);
          if (index >= 0) {
            // Moving the gap to the end can shift the folder, so its index is read again.
            int nullIndex = getPage().getIndexNull();
            if (nullIndex >= 0) {
              getPage().moveIcon(nullIndex, getPage().getCount() - 1);
              index = getPage().indexOf(folder);
            }
            folderPage.getPageLayout().positionOf(index, getPage().getCount(), touchPoint);
            if (folderPage == workspace.getDock()) {
              touchPoint.y += workspace.getDock().getTop();
            } else {
              touchPoint.y += folderPage.getPaddingTop();
            }
            Point iconPoint = new Point();
            FolderIcon.getPreviewOffset(gridInfo, targetFolder.getContents().getCount(), iconPoint);
            bounce.startPulse(false, true, null);
            iconController.animateTo(
                touchPoint.x + iconPoint.x,
                touchPoint.y + iconPoint.y,
                new FolderDropHandler(this, targetFolder));
          }
        }
      } else {
        // Dropping onto a plain icon. The icon gets a bounce layer and a new folder is built
        // around it. PageDropHandler then puts that folder at index.
        PageGroup folderPage = getPage();
        int index = getIndex();
        BounceDraw bounce = new BounceDraw(folder.getDrawLayer());
        folder.setDrawLayer(bounce);
        bounce.startPulse(true, false, null);
        FolderIcon newFolder = createFolder(folder);
        int nullIndex = getPage().getIndexNull();
        if (nullIndex >= 0) {
          getPage().moveIcon(nullIndex, getPage().getCount() - 1);
          index = getPage().indexOf(folder);
        }
        getPage().getPageLayout().positionOf(index, getPage().getCount(), touchPoint);
        touchPoint.y += getPage().getPaddingTop();
        Point iconPoint = new Point();
        FolderIcon.getPreviewOffset(gridInfo, 1, iconPoint);
        iconController.animateTo(
            touchPoint.x + iconPoint.x,
            touchPoint.y + iconPoint.y,
            new PageDropHandler(this, folderPage, index, newFolder));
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
  private FolderIcon createFolder(AppIcon icon) {
    FolderIcon newFolder = controller.getDatabase()
        .createFolder(controller, workspace.getContext().getString(R.string.folder));
    newFolder.addIcon(0, icon);
    newFolder.setDrawLayer(ControllerFactory.create(gridInfo));
    newFolder.refresh();
    return newFolder;
  }

  @Override
  protected void cancelCallbacks() {
    handler.removeCallbacks(dropRunnable);
    handler.removeCallbacks(pageTurnRunnable);
  }

  // Lets the drop runnable reach the private delay helper.
  static void postDropDelayFor(DragController controller, long delay) {
    controller.postDropDelay(delay);
  }

  private void postDropDelay(long delay) {
    // This posts the same runnable as scheduleDropRunnable, so cancelCallbacks also removes this
    // longer delay.
    handler.postDelayed(dropRunnable, delay);
  }

  private void scheduleDropRunnable() {
    handler.postDelayed(dropRunnable, 200L);
  }

  private void schedulePageTurn() {
    handler.postDelayed(pageTurnRunnable, 800L);
  }

  /**
   * Only when page getPageAt(getPageCount()) holds icons is a new empty page added in drag
   * state and the views refresh, so there is always a spare page to drag to.
   */
  final void refreshPages() {
    if (workspace.getPageAt(workspace.getPageCount()).getCount() > 0) {
      workspace.addPage().enterDragState();
      workspace.refreshViews();
    }
  }

  /**
   * Cascades overflow forward. A page over pageCount gives its last icon to position 0 of the
   * next page, until a page fits. For example, with a max of 20, a page of 21 pushes one icon on.
   * The start index must lie in [1, getPageCount()).
   */
  private void trimPages(int index) {
    int pages = workspace.getPageCount();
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
   * Corrects a hovered index for the gap's removal. With side 0, a gap before the index lowers
   * it by one (index 5, gap 2 gives 4). With side 2, a gap after the index raises it by one.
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

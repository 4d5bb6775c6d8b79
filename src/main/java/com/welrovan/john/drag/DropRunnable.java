/*
 * Runs on DragController's handler after a hover delay and acts on the target last stored by
 * setTarget, read back through getPage, getSide and getIndex. For a side slot it finds or appends
 * the page's gap, shifts icons so the gap reaches the hovered slot, then calls onDragMove to
 * recompute the target. For an icon hover, the first firing bounces the hovered icon and reposts
 * itself 1000 ms later; the second opens that folder or builds a new one around the icon. It
 * shares owner.folder with DragController, whose onDrop and onDragCancel also read and clear it.
 */
package com.welrovan.john.drag;

import com.welrovan.john.DragInfo;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageLayout;

/**
 * The delayed hover action for DragController. Side 0 or 2 moves the gap toward the hovered
 * slot. Side 1 marks an icon, then on a second firing opens or creates a folder.
 */
class DropRunnable implements Runnable {

  final DragController owner;

  DropRunnable(DragController dragController) {
    owner = dragController;
  }

  @Override
  public void run() {
    if (owner.getPage() != null) {
      switch (owner.getSide()) {
        case 0: // fall through
        case 2: {
          int nullIndex = owner.getPage().getIndexNull();
          int oldCount;
          int count;
          // With no gap yet, one is appended at the end only if the layout allows overflow or the
          // page is below pageCount; otherwise this firing does nothing.
          if (nullIndex < 0) {
            PageLayout layout = owner.getPage().getPageLayout();
            if (layout.hasOverflow()
                || owner.getPage().getCount() < layout.pageCount()) {
              oldCount = owner.getPage().getCount();
              owner.getPage().addIcon(null);
              count = owner.getPage().getCount();
              nullIndex = count - 1;
            } else {
              return;
            }
          } else {
            count = owner.getPage().getCount();
            oldCount = count;
          }
          // The hovered index is corrected for where the gap sits; for example side 2, index 3 and
          // a gap at 6 give 4.
          int index = DragController.adjustIndex(owner.getIndex(), owner.getSide(), nullIndex);
          // A shift is needed when the corrected slot holds an icon or a gap was just appended;
          // otherwise a slot past the end pulls the gap to the last position and only an edge
          // scroll is tried.
          boolean swap = owner.getPage().getItem(index) != null || count != oldCount;
          if (!swap) {
            int total = owner.getPage().getCount();
            if (index >= total) {
              owner.getPage().moveIcon(nullIndex, total - 1);
            }
            owner.tryEdgeScroll();
            return;
          }
          owner.getPage().shiftIcons(nullIndex, index, count, oldCount);
          // Icons have moved under the finger, so the target is recomputed from the current touch
          // point, which can schedule the next hover.
          owner.onDragMove();
        }
        break;
        case 1: {
          PageGroup folderPage = owner.getPage();
          boolean isDock = folderPage == owner.workspace.getDock();
          // When the dragged item is itself a folder, hovering over an icon does nothing.
          if (!(owner.iconController.getPendingItem() instanceof FolderIcon)) {
            if (owner.folder == null) {
              AppIcon target = folderPage.getItem(owner.getIndex());
              if (target != null) {
                // In the dock only an unlocked folder accepts the hover; on a page any plain icon
                // or an unlocked folder does.
                boolean folder = isDock
                    && target instanceof FolderIcon
                    && !target.isLocked();
                boolean shortcut = !isDock
                    && (!(target instanceof FolderIcon)
                    || !target.isLocked());
                if (folder || shortcut) {
                  owner.iconController.hideIcon();
                  target.setDrawLayer(new BounceDraw(target.getDrawLayer()).setOnEnd(null));
                  owner.folder = target;
                  // Reposting the same runnable makes the next firing, if cancelCallbacks has not
                  // removed it, find owner.folder set and take the else branch below.
                  DragController.postDropDelayFor(owner, 1000L);
                }
              }
              break;
            } else {
              // Second firing: the dragged icon, hidden on the first, is shown again before the
              // folder opens.
              owner.iconController.showIcon();
            }

            if (owner.folder instanceof FolderIcon) {
              DrawLayer layer = owner.folder.getDrawLayer();
              if (layer != null) {
                layer.onFinish();
              }
              // The folder opens with a drag size of one icon plus 12 dp in each dimension.
              int padding = owner.gridInfo.dpToPx(12);
              int width = owner.gridInfo.iconWidth;
              int height = owner.gridInfo.iconHeight;
              DragInfo info = new DragInfo(width + padding, height + padding);
              owner.workspace.openFolder((FolderIcon) owner.folder, info, null);
            } else if (!isDock) {
              // A plain icon hovered on a page is replaced in its slot by a new folder holding it,
              // and the drag info names that icon as the source; a plain icon in the dock gets no
              // folder.
              FolderIcon folder = DragController.createFolderFor(owner, owner.folder);
              if (owner.folder.getDrawLayer() != null) {
                owner.folder.getDrawLayer().onFinish();
                owner.folder.setDrawLayer(null);
              }
              folderPage
                  .replaceIcon(owner.getIndex(), folder);
              int padding = owner.gridInfo.dpToPx(12);
              int width = owner.gridInfo.iconWidth;
              int height = owner.gridInfo.iconHeight;
              DragInfo info = new DragInfo(width + padding, height + padding);
              info.sourceIcon = owner.folder;
              owner.workspace.openFolder(folder, info, null);
            }
            // The hover ended in an open folder, so a later drop on the pages finds no target.
            owner.folder = null;
          }
        } // end case
        break;
        default:
          break;
      }
    }
  }
}

/*
 * Runs on EdgeDragController's handler 200 ms after an icon hover and works on the page, side and
 * index last set by setTarget. When it moves icons it calls onDragMove so the target follows the
 * new layout; otherwise it only checks for an edge turn.
 */
package com.welrovan.john.drag;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageLayout;

/**
 * The 200 ms hover action for EdgeDragController. Side 0 or 2 moves the gap toward the hovered
 * slot. When no swap happens, or for any other side, it falls through to tryEdgeScroll.
 */
class EdgeDropRunnable implements Runnable {

  final EdgeDragController owner;

  EdgeDropRunnable(EdgeDragController edgeDragController) {
    owner = edgeDragController;
  }

  @Override
  public void run() {
    if (owner.getPage() == null) {
      return;
    }
    int side = owner.getSide();
    switch (side) {
      case 0: // fall through
      case 2: {
        PageGroup page = owner.getPage();
        int nullIndex = owner.getPage().getIndexNull();
        int oldCount;
        int count;
        if (nullIndex < 0) {
          PageLayout layout = owner.getPage().getPageLayout();
          if (layout.hasOverflow()
              || owner.getPage().getCount() < layout.pageCount()) {
            oldCount = owner.getPage().getCount();
            owner.getPage().addIcon(null);
            count = owner.getPage().getCount();
            nullIndex = count - 1;
          } else {
            // A full page with no gap and no overflow leaves nothing to move, so even the edge
            // check is skipped.
            return;
          }
        } else {
          count = owner.getPage().getCount();
          oldCount = count;
        }
        int index = EdgeDragController.adjustIndex(owner.getIndex(), side, nullIndex);
        // An index at or past the page end counts as empty, so no shift follows unless a gap was
        // just appended.
        AppIcon target = index < page.getCount() ? page.getItem(index) : null;
        boolean swap = target != null || count != oldCount;
        if (swap) {
          owner.getPage().shiftIcons(nullIndex, index, count, oldCount);
          owner.onDragMove();
          return;
        }
      }
      break;
      default:
        break;
    }
    owner.tryEdgeScroll();
  }
}

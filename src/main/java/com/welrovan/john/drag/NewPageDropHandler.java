/*
 * Ends DragController's drop on a page or the dock: the icon fills the reserved slot, or is
 * appended if the index lies past the end, the page is compacted, and refreshPages keeps an empty
 * page at the end.
 */
package com.welrovan.john.drag;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;

class NewPageDropHandler implements DropCallback {

  final DragController owner;
  private final int index;
  private final PageGroup pageView;

  NewPageDropHandler(DragController controller, int index, PageGroup page) {
    this.owner = controller;
    this.index = index;
    this.pageView = page;
  }

  @Override
  public boolean onDrop(AppIcon icon) {
    if (index < pageView.getCount()) {
      pageView.replaceIcon(index, icon);
    } else {
      pageView.addIcon(icon);
    }
    pageView.compact();
    owner.refreshPages();
    return true;
  }
}

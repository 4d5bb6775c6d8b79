/*
 * Finishes an animated drop on a folder page: the icon fills the reserved gap, or is appended when
 * the index lies past the end, then the page is compacted and EdgeDragController keeps an empty
 * last page.
 */
package com.welrovan.john.drag;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;

class EdgeDropHandler implements DropCallback {

  final EdgeDragController owner;
  private final int index;
  private final PageGroup pageView;

  EdgeDropHandler(EdgeDragController controller, int index, PageGroup page) {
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
    owner.ensureSparePage();
    return true;
  }

}

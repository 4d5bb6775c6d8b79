/*
 * Ends a drop onto a plain icon: the hovered slot gets the new folder, which already holds that
 * icon, and the dropped icon, with any draw layer finished and removed, is added at index 0 before
 * the folder opens.
 */
package com.welrovan.john.drag;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;

class PageDropHandler implements DropCallback {

  final DragController owner;
  private final PageGroup pageView;
  private final int index;
  private final FolderIcon folder;

  PageDropHandler(DragController controller, PageGroup page, int index, FolderIcon folder) {
    this.owner = controller;
    this.pageView = page;
    this.index = index;
    this.folder = folder;
  }

  @Override
  public boolean onDrop(AppIcon icon) {
    pageView.replaceIcon(index, folder);
    if (icon.getDrawLayer() != null) {
      icon.getDrawLayer().onFinish();
      icon.setDrawLayer(null);
    }
    folder.addIcon(0, icon);
    owner.workspace.openFolder(folder, null, null);
    return true;
  }

}

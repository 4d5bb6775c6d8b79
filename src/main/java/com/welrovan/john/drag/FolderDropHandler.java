/*
 * Completes a drop onto an existing folder: the icon goes in at the folder's drop index, the
 * preview is refreshed and animated, and any draw layer is finished. A gap left on the hovered
 * page is then moved to its end and removed, so that page shrinks by one.
 */
package com.welrovan.john.drag;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;

class FolderDropHandler implements DropCallback {

  final DragController owner;
  private final FolderIcon folder;

  FolderDropHandler(DragController controller, FolderIcon target) {
    owner = controller;
    folder = target;
  }

  @Override
  public boolean onDrop(AppIcon icon) {
    folder.addIcon(folder.getDropIndex(), icon);
    folder.updatePreview();
    folder.animatePreview(folder.getPreviewItems(), 0);
    folder.redraw();
    if (folder.getDrawLayer() != null) {
      folder.getDrawLayer().onFinish();
    }

    int nullIndex = owner.getPage().getIndexNull();
    if (nullIndex >= 0) {
      owner.getPage().moveIcon(nullIndex, owner.getPage().getCount() - 1);
      owner.getPage().removeIcon(owner.getPage().getCount() - 1);
    }

    return true;
  }


}

package com.welrovan.john.drag;

import com.welrovan.john.PageManager;

/**
 * Runs 800 ms after an edge hover. It compacts the current page and turns with scrollBackward for
 * index 0, scrollForward otherwise.
 */
class EdgePageTurnRunnable implements Runnable {

  final EdgeDragController owner;

  EdgePageTurnRunnable(EdgeDragController edgeDragController) {
    owner = edgeDragController;
  }

  @Override
  public void run() {
    PageManager pageHost = owner.launcher.getFolderManager();
    pageHost.getCurrentPageView().compact();
    Runnable finish = new EdgePageTurnFinishRunnable(this);
    if (owner.getIndex() == 0) {
      pageHost.scrollBackward(0.0f, 1, finish);
    } else {
      pageHost.scrollForward(0.0f, 1, finish);
    }
  }
}

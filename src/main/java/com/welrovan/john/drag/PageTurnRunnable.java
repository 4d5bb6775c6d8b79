package com.welrovan.john.drag;

/**
 * Runs 800 ms after an edge hover. It compacts the page, animates scale for index 0 and alpha
 * otherwise, then PageTurnFinishRunnable takes over.
 */
class PageTurnRunnable implements Runnable {

  final DragController owner;

  PageTurnRunnable(DragController owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.workspace.getCurrentPageView().compact();
    Runnable finish = new PageTurnFinishRunnable(this);
    if (owner.getIndex() == 0) {
      owner.workspace.scrollBackward(0.0f, 1, finish);
    } else {
      owner.workspace.scrollForward(0.0f, 1, finish);
    }
  }
}

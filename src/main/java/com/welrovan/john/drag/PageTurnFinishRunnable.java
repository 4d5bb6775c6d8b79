/*
 * After a workspace page turn, clears DragController's edge target and reruns onDragMove on the
 * new page.
 */
package com.welrovan.john.drag;

class PageTurnFinishRunnable implements Runnable {

  final PageTurnRunnable owner;

  PageTurnFinishRunnable(PageTurnRunnable runnable) {
    owner = runnable;
  }

  @Override
  public void run() {
    owner.owner.clearTarget();
    owner.owner.onDragMove();
  }
}

/*
 * After a folder page turn, drops the edge target and reruns onDragMove to find one on the new
 * page.
 */
package com.welrovan.john.drag;

class EdgePageTurnFinishRunnable implements Runnable {

  final EdgePageTurnRunnable owner;

  EdgePageTurnFinishRunnable(EdgePageTurnRunnable edgePageTurnRunnable) {
    owner = edgePageTurnRunnable;
  }

  @Override
  public void run() {
    owner.owner.clearTarget();
    owner.owner.onDragMove();
  }
}

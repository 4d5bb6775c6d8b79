/*
 * Fires 200 ms after the drag leaves the folder grid vertically and closes the overlay.
 */
package com.welrovan.john.drag;

class EdgeScrollRunnable implements Runnable {

  final EdgeDragController owner;

  EdgeScrollRunnable(EdgeDragController controller) {
    owner = controller;
  }

  @Override
  public void run() {
    owner.launcher.closeOverlay(false, null);
  }
}

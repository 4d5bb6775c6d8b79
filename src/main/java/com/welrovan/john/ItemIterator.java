/*
 * Iterates pages by index through the controller, so pages added or removed during a walk change
 * what it yields.
 */
package com.welrovan.john;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks the controller's pages: the dock (0), then the workspace pages.
 */
class ItemIterator implements Iterator {
    final LauncherController controller;
    private int index;

    ItemIterator(LauncherController launcherController) {
        this.controller = launcherController;
    }

    @Override
    public boolean hasNext() {
        return index < controller.getPageCount();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Index 0 comes first; the index advances after each page is fetched.
        return controller.getPage(index++);
    }
}

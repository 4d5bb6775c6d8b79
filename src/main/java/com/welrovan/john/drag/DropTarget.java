package com.welrovan.john.drag;

import com.welrovan.john.paging.PageGroup;

public abstract class DropTarget {
    private PageGroup page;
    private int index = -1;
    private int row = -1;
    private int column = -1;

    private MovingIconController controller;

    public DropTarget(MovingIconController c) {
        controller = c;
    }

    protected MovingIconController getController() {
        return controller;
    }

    /**
     * Any change in index, page, row or column fires onDragCancel then cancelCallbacks, even when
     * no target was set before. Returns true only on a change.
     */
    protected boolean setTarget(int i, PageGroup panelview, int row, int col) {

        if (index != i || page != panelview || this.row != row || column != col) {
            onDragCancel();
            cancelCallbacks();
            index = i;
            page = panelview;
            this.row = row;
            column = col;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does not call onDragCancel, so no exit notification follows a clear.
     */
    public void clearTarget() {
        index = -1;
        row = -1;
        column = -1;
        page = null;
    }

    /** Removes the pending hover runnables. */
    protected abstract void cancelCallbacks();

    /** Abandons what the last hover target started. */
    protected abstract void onDragCancel();


    /** Follows the moving icon to a new position. */
    public abstract void onDragMove();

    /** Places the moving icon where the drag ended. */
    public abstract void onDrop();

    protected int getRow() {
        return row;
    }

    protected int getColumn() {
        return column;
    }

    protected PageGroup getPage() {
        return page;
    }

}

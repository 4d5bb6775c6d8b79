package com.welrovan.john.drag;

import com.welrovan.john.paging.PageGroup;

public abstract class DropTarget {
    private PageGroup page;
    private int type = -1;
    private int index = -1;
    private int side = -1;

    private MovingIconController controller;

    public DropTarget(MovingIconController c) {
        controller = c;
    }

    protected MovingIconController getController() {
        return controller;
    }

    /**
     * Any change in type, page, index or side fires onDragCancel then cancelCallbacks, even when
     * no target was set before. Returns true only on a change.
     */
    protected boolean setTarget(int type, PageGroup page, int index, int side) {

        if (this.type != type || this.page != page || this.index != index || this.side != side) {
            onDragCancel();
            cancelCallbacks();
            this.type = type;
            this.page = page;
            this.index = index;
            this.side = side;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does not call onDragCancel, so no exit notification follows a clear.
     */
    public void clearTarget() {
        type = -1;
        index = -1;
        side = -1;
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

    protected int getIndex() {
        return index;
    }

    protected int getSide() {
        return side;
    }

    protected PageGroup getPage() {
        return page;
    }

}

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
     * Any change in index, page, row or column fires onExit then onEnter, even when no target was
     * set before. Returns true only on a change.
     */
    protected boolean setTarget(int i, PageGroup panelview, int row, int col) {

        if (index != i || page != panelview || this.row != row || column != col) {
            onExit();
            onEnter();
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
     * Does not call onExit, so no exit notification follows a clear.
     */
    public void clearTarget() {
        index = -1;
        row = -1;
        column = -1;
        page = null;
    }

    protected abstract void onEnter();

    protected abstract void onExit();


    public abstract void start();

    public abstract void stop();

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

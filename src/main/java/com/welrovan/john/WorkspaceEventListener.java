package com.welrovan.john;

import com.welrovan.john.drag.DropTarget;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.items.DropCallbackItem;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageEventListener;
import com.welrovan.john.paging.PageGroup;

/**
 * Routes clicks, drags and long presses on icons to the workspace.
 */
class WorkspaceEventListener implements PageEventListener {
    final LauncherActivity activity;

    WorkspaceEventListener(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    @Override
    public void onIconClick(AppIcon icon) {
        // Folders always open, whatever the edit state.
        if (icon instanceof FolderIcon) {
            activity.openFolder((FolderIcon) icon, null, null);
        } else if (activity.core.isEditing()) {
            activity.launcherFrame.endEditMode(icon);
        } else {
            activity.core.launchApp(icon);
        }
    }

    @Override
    public boolean onIconDrag(PageGroup source, AppIcon dragSource, int xPosition, int yPosition, int xRawPosition, int yRawPosition, Runnable dragCompleteCallback) {
        int touchY = yRawPosition;
        // Editing begins only when not already editing.
        if (!activity.core.isEditing()) {
            activity.core.beginEditing();
        }
        // Dock coordinates are relative to the dock's own top
        if (source == activity.dockBar) {
            // With the dock's top at 700, a touch at y=30 in the dock becomes 730.
            touchY += activity.dockBar.getTop();
            yPosition += activity.dockBar.getTop();
        } else {
            // Page coordinates start below the page's top padding
            touchY += source.getPaddingTop();
            yPosition += source.getPaddingTop();
        }
        activity.dropHandler.startDrag(dragSource, xPosition, yPosition, xRawPosition, touchY);
        activity.layoutRefresher.refresh();
        activity.dropHandler.redraw();
        // The active touch handler forgets the last drag's target once the new drag has started.
        DropTarget target = activity.getActiveTouchHandler();
        if (target != null) {
            target.clearTarget();
        }
        return true;
    }

    @Override
    public void onIconLongPress(AppIcon icon) {
        // Non-cancelable icons ignore long presses.
        if (icon.isRemovable()) {
            // DropCallbackItem is checked first, so its relayout flag is never consulted.
            if (icon instanceof DropCallbackItem) {
                activity.launcherFrame.removeCallbackItem((DropCallbackItem) icon);
            } else if (icon.relayout) {
                activity.launcherFrame.deleteIcon(icon);
            } else {
                activity.launcherFrame.hideApp(icon);
            }
        }
    }
}

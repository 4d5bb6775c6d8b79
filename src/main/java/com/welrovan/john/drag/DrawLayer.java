/*
 * Base for drag animations that DragItem draws each frame; the hooks default to no-ops and a layer
 * is not cancelable unless it overrides that.
 */
package com.welrovan.john.drag;

import android.graphics.Canvas;

import com.welrovan.john.model.AppIcon;

//Draws a dragged item
public abstract class DrawLayer implements Cloneable {
    public AppIcon item;

    public void onFinish() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DrawLayer copy = (DrawLayer) super.clone();
        // A copy is detached from its item and must be given one before drawing.
        copy.item = null;
        return copy;
    }

    public abstract void draw(DragItem dragItem, Canvas canvas, int offsetX, int offsetY);

    //Whether this drawing may be cancelled.
    public boolean isCancelable() {
        return false;
    }

    public void onStart() {
    }

    public void onCancel() {
    }
}

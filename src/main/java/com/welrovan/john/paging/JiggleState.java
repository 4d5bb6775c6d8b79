/*
 * Runs a page's jiggle mode as a short fade. Each draw paints the page icons, then overlays jiggle
 * marks whose alpha falls from 1 to 0 over 200 ms from construction. At zero alpha, or when the
 * timed return fires while the page is hidden, the owner switches to a plain PageState.
 */
package com.welrovan.john.paging;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.welrovan.john.Application;
import com.welrovan.john.IconDrawer;
import com.welrovan.john.IconFactory;
import com.welrovan.john.IconList;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.drag.DragItem;
import com.welrovan.john.drag.JiggleDrawer;

public class JiggleState extends PageState {

    /**
     * True while returnToNormalTask is posted, so it is posted at most once and removed only when
     * pending.
     */
    private boolean scheduled = false;
    private Runnable returnToNormalTask = new ReturnToNormalTask(this);
    private long startTime;

    public JiggleState(PageGroup owner) {
        super(owner);
        startTime = AnimationUtils.currentAnimationTimeMillis();
    }

    @Override
    public void onEnter() {
        // Starts or cancels the timed return to match the owner's visibility on entry.
        onVisibilityChanged(owner.getVisibility());
    }

    @Override
    public void onExit() {

    }

    private void scheduleReturn() {
        // Time left of the 200 ms fade, e.g. 150 ms elapsed gives a 50 ms delay; at or past 200 ms
        // the task runs at once.
        long delay = 200 - (AnimationUtils.currentAnimationTimeMillis() - startTime);
        if (delay <= 0) {
            cancelReturn();
            returnToNormalTask.run();
        } else if (!scheduled) {
            owner.postDelayed(returnToNormalTask, delay);
            scheduled = true;
        }
    }

    private void cancelReturn() {
        if (scheduled) {
            owner.removeCallbacks(returnToNormalTask);
            scheduled = false;
        }
    }

    @Override
    public void draw(Canvas canvas,int selIndex) {
        //Draw static icons.
        if(!Application.hideOffscreenPages||owner.getVisibility()!=View.VISIBLE||owner.isInView(0,false)){
            owner.setDirty(false);

            PageLayout layout = owner.getPageLayout();
            IconFactory manager=owner.getIconManager();
            IconList list=owner.getIconList();
            IconDrawer drawer=owner.getIconDrawer();
            Point point=owner.getObjectPool().tempPoint;

            int topPadding = owner.getPaddingTop();
            int cols = layout.columns();
            int rows = layout.rows();

            for (int x = 0; x < cols; x++) {
                for (int y = 0; y < rows; y++) {
                    // Indices run 0, 1, 2 in order; the break stops at the list count and every
                    // later x starts past it.
                    int i = x * rows + y;
                    if (i >= list.getCount()) break;

                    AppIcon info = list.getItem(i);
                    if (info != null) {
                        info.prepare(manager);
                        layout.positionOf(i,list.getCount(),point);
                        // Layout positions are shifted down by the top padding, here and for the
                        // overlay.
                        point.y += topPadding;

                        drawer.draw(info,canvas,point,null,!info.isDimmed());
                    }
                }
            }

            //Fade out over 200 ms, then return to the normal state.
             float alpha = 1.0f - Math.min((AnimationUtils.currentAnimationTimeMillis() - startTime) / 200f, 1f);
            // Example: 50 ms elapsed gives alpha 0.75; from 200 ms alpha is 0, so the state
            // switches and the overlay and invalidate are skipped.
            if (alpha == 0) {
                owner.setState(new PageState(owner));
                return;
            }

            DragItem jiggling = owner.getJigglingContext();

            layout = owner.getPageLayout();
            int count=owner.getCount();

            // The overlay uses owner.getCount and getItem, not the icon list above.
            for (int i = 0; i < count; i++) {
                AppIcon info = owner.getItem(i);
                if (info != null) {
                    // Only removable items get a jiggle mark.
                    if (!info.isRemovable())
                        continue;

                    layout.positionOf(i,count,point);
                    point.y += topPadding;

                    JiggleDrawer.draw(jiggling,canvas,point.x,point.y,alpha,null);
                }
            }

            // Asks for another frame so the alpha keeps falling.
            owner.invalidate();
        }else{
            owner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getType() {
        return JIGGLING;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // Visible pages end the fade through draw; hidden ones schedule the timed return.
        if (visibility == View.VISIBLE)
            cancelReturn();
        else
            scheduleReturn();
    }
}

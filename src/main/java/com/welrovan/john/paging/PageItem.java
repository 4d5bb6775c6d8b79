/*
 * Base view for one page: setup stores the device profile and item pool that subclasses read back
 * through the getters, and subclasses supply the show, hide, bind, unbind and change callbacks.
 * isInView tells whether the page overlaps its scroller's visible window.
 */
package com.welrovan.john.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.welrovan.john.DeviceProfile;
import com.welrovan.john.ItemInfo;

public abstract class PageItem extends View {

    private ItemInfo objectPool;
    private DeviceProfile layoutCalculator;

    public PageItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageItem(Context context) {
        super(context);
    }

    /**
     * Sets the layout calculator and the object pool.
     */
    public void setup(DeviceProfile profile, ItemInfo pool){
        layoutCalculator=profile;
        objectPool=pool;
    }

    public abstract void onPageShown();
    public abstract void onPageHidden();
    public abstract void onBindIcons();
    public abstract void onUnbindIcons();

    public abstract void onIconsChanged();

    public abstract void onPageChanged();

    /**
     * Returns false only when the parent is a LinearLayout whose non-null parent is the chosen
     * scroller type and the page's horizontal span misses the window widened by offset widths on
     * each side.
     */
    protected boolean isInView(int offset, boolean usePagedView) {

        ViewParent parent = getParent();
        if (parent!=null && parent instanceof LinearLayout) {
            ViewParent grandparent = parent.getParent();
            if (grandparent == null) return true;

            final boolean isScroller=!usePagedView?(grandparent instanceof HorizontalScrollView):grandparent instanceof PageScrollView;

            if(isScroller){
                View sv = (View)grandparent;
                int scroll = sv.getScrollX();
                int width = sv.getWidth();

                // Example: scroll 1000, width 500, offset 0 needs right > 1000 and left < 1500;
                // offset 1 needs right > 500 and left < 2000.
                return getRight()>scroll-(offset*width) && getLeft()<scroll+(width*(offset+1));
            }
        }
        return true;
    }

    public ItemInfo getObjectPool(){
        return objectPool;
    }

    public DeviceProfile getLayoutCalculator(){
        return layoutCalculator;
    }
}

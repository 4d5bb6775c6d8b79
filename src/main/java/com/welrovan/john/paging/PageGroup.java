/*
 * A view that holds one page of icons and forwards list operations to a backing IconList,
 * redrawing and notifying its container after changes. Drawing, touch gating and enter/exit work
 * go to a swappable GroupState: PageState normally, DragState while dragging, and JiggleState
 * after a drag that was not canceled. Touches are hit-tested against the PageLayout, and a -2 hit
 * selects the slot and arms LongPressRunnable. Icons can be prepared off the main thread by a
 * PreloadTask, which drawing, rebinding and unbinding wait on through cancelPreload. configure
 * must run before the list methods, since iconList and presenter are set there.
 */
package com.welrovan.john.paging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;

import com.welrovan.john.Application;
import com.welrovan.john.ContainerListener;
import com.welrovan.john.IconDrawer;
import com.welrovan.john.IconFactory;
import com.welrovan.john.IconList;
import com.welrovan.john.ItemList;
import com.welrovan.john.LauncherController;
import com.welrovan.john.DeviceProfile;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.drag.DragItem;
import iandroid.task.TaskRunner;

import java.util.Iterator;
import java.util.List;

/*
* 容纳一个页面所有App的容器
* */

@SuppressLint({"NewApi"})
public class PageGroup extends PageItem implements IconList {
    private ContainerListener iconContainer;
    private LauncherController presenter;
    private IconFactory iconManager;
    private IconDrawer iconDrawer;
    private DragItem jigglingContext;
    // Backing store for every slot. PageGroup implements IconList by forwarding to it and adding
    // redraws and container notification.
    IconList iconList;
    // Set by onIconsChanged and cleared by PreloadTask.detachOwner. While it is non-null, no
    // second preload starts.
    PreloadTask preloadTask;
    private int pageId = -1;
    private GroupState state;
    private PageLayout pageLayout;
    // Last touch-down position, with y measured below the top padding. LongPressRunnable passes it
    // to onIconDrag.
    int touchX;
    int touchY;
    PageEventListener eventListener;
    // Shared scratch point. refreshIcon, selectIndex, clearSelection, animateIconMove and
    // LongPressRunnable all overwrite it with cell positions.
    Point cellPoint = new Point();
    // -1 means nothing is selected.
    private int selectedIndex = -1;
    // On a 0 to 255 scale. With layer support it becomes the view alpha; otherwise it only
    // triggers a redraw.
    private int opacity = 255;
    // Kept as one instance, so clearSelection can remove the posted callback.
    private Runnable longPressRunnable = new LongPressRunnable(this);

    protected void setJigglingContext(DragItem context) {
        this.jigglingContext = context;
    }

    public PageGroup(Context context) {
        super(context);
        this.initState();
    }

    public PageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initState();
    }

    public PageGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initState();
    }

    private void initState() {
        // Every constructor starts in PageState, so getState is non-null from construction on.
        this.setState(new PageState(this));
    }

    @SuppressLint({"NewApi"})
    public void configure(DragItem jiggler, LauncherController presenter, IconDrawer drawer, IconList iconList) {
        super.setup(presenter.getConfig(), presenter.getRenderState());
        this.jigglingContext = jiggler;
        this.presenter = presenter;
        this.iconManager = presenter.getIconFactory();
        this.iconDrawer = drawer;
        // A null list falls back to a new ItemList.
        this.iconList = (iconList == null ? new ItemList() : iconList);
    }

    public void onSettle() {
        this.endAnimations(true);
    }

    public void endAnimations(boolean clear) {
        // Stops and waits for any preload, stops every icon and finishes each one when clear is
        // true. The list is emptied whether or not clear is true.
        this.cancelPreload(true);
        Iterator iterator = this.iconList.iterator();

        while(iterator.hasNext()) {
            AppIcon icon = (AppIcon)iterator.next();
            if (icon != null) {
                icon.stop();
                if (clear) {
                    icon.finish();
                }
            }
        }

        this.iconList.clear();
    }

    @SuppressLint({"NewApi"})
    public void setOpacity(int value) {
        if (value != this.opacity) {
            this.opacity = value;
            if (Application.hasLayerSupport) {
                this.setAlpha((float)this.opacity / 255.0F);
            } else {
                this.invalidate();
            }

        }
    }

    public int getOpacity() {
        return this.opacity;
    }

    @Override
    public int getCount() {
        return this.iconList.getCount();
    }

    public void setIcons(AppIcon[] icons) {
        // A running preload is stopped and awaited before the list is cleared. Null entries are
        // skipped, so the given icons end up packed in order, and empty folders are deleted from
        // the database instead of being added.
        this.stopPreload(true);
        this.iconList.clear();
        int length = icons.length;

        for(int i = 0; i < length; ++i) {
            AppIcon icon = icons[i];
            if (icon != null) {
                if (icon instanceof FolderIcon) {
                    FolderIcon folder = (FolderIcon)icon;
                    if (folder.isEmpty()) {
                        this.getPresenter().getDatabase().delete(folder);
                        continue;
                    }
                }

                this.iconList.addIcon(icon);
            }
        }

        this.invalidate();
    }

    public void stopPreload(boolean force) {
        // force decides only whether the stop flag is set; the wait happens either way.
        this.cancelPreload(force);
    }

    @Override
    @SuppressLint("WrongCall")
    protected void onDraw(Canvas canvas) {
        // All drawing goes through the current state, which receives the selected slot so it can
        // tint it.
        this.getState().draw(canvas, this.selectedIndex);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public AppIcon getSelectedApp() {
        // Returns null when nothing is selected.
        return this.selectedIndex < 0 ? null : this.iconList.getItem(this.selectedIndex);
    }

    @Override
    public AppIcon getItem(int index) {
        return this.iconList.getItem(index);
    }

    @Override
    public void trimTrailingNulls() {
        this.iconList.trimTrailingNulls();
    }

    /**
     * Redraws the cell of the slot at index.
     */
    public void refreshIcon(int index) {
        PageLayout layout = this.getPageLayout();
        // Slots at or past pageCount, which is rows times columns, have no cell on this page, so
        // nothing is invalidated for them.
        if (index < layout.pageCount()) {
            layout.positionOf(index, this.iconList.getCount(), this.cellPoint);
            this.invalidate(this.getLayoutCalculator().getCellRect(this.cellPoint.x, this.cellPoint.y));
        }

    }

    public int getTranslateTop() {
        return 0;
    }

    // Returns -1 on a miss or an unusable slot, -2 after selecting a slot whose high part is 0,
    // and otherwise the slot index. For example, a pos of (1 << 16) | 5 holding an available icon
    // returns 5. The pick mode is 1 while dragging and 0 otherwise.
    private int hitTest(int x, int y) {
        boolean dragging = this.getState().getType() == GroupState.DRAGGING;
        int pos = this.getPageLayout().pick(x, y, dragging ? 1 : 0);
        if (pos < 0) {
            return -1;
        } else {
            int index = PageLayout.lowIndex(pos);
            if (index >= 0 && index < this.iconList.getCount()) {
                AppIcon icon = this.iconList.getItem(index);
                // A null or unavailable icon counts as a miss.
                if (icon != null && !icon.unavailable) {
                    if (PageLayout.highIndex(pos) == 0) {
                        this.selectIndex(index);
                        return -2;
                    } else {
                        return index;
                    }
                } else {
                    return -1;
                }
            } else {
                return -1;
            }
        }
    }

    public void selectIndex(int index) {
        // Stores the selection and redraws only that cell.
        this.selectedIndex = index;
        this.getPageLayout().positionOf(index, this.iconList.getCount(), this.cellPoint);
        this.invalidate(this.getLayoutCalculator().getCellRect(this.cellPoint.x, this.cellPoint.y));
    }

    public void clearSelection() {
        if (this.selectedIndex >= 0) {
            // The cell is computed before the index is reset, because it needs the old index.
            this.getPageLayout().positionOf(this.selectedIndex, this.iconList.getCount(), this.cellPoint);
            this.selectedIndex = -1;
            this.invalidate(this.getLayoutCalculator().getCellRect(this.cellPoint.x, this.cellPoint.y));
        }

        // Any pending long press is removed, even when nothing was selected.
        this.removeCallbacks(this.longPressRunnable);
    }

    public void enterDragState() {
        // Only the NORMAL state can move to dragging; in any other state the call does nothing.
        if (this.getState().getType() == GroupState.NORMAL) {
            this.setState(new DragState(this));
        }

    }

    @SuppressLint({"NewApi"})
    public void updateDragState(boolean canceled) {
        // Ends a drag. A drag that is not canceled, on a page in view, goes to JiggleState; any
        // other goes to PageState. Outside DRAGGING the call does nothing.
        if (this.getState().getType() == GroupState.DRAGGING) {
            if (!canceled && this.isInView(0, false)) {
                this.setState(new JiggleState(this));
            } else {
                this.setState(new PageState(this));
            }
        }

    }

    // stopFlag sets stopRequested, which ends the background loop before the next icon. get() then
    // blocks the caller until the task finishes, and its failures are ignored.
    private void cancelPreload(boolean stopFlag) {
        PreloadTask task = this.preloadTask;
        if (task != null) {
            if (stopFlag) {
                task.stopRequested = true;
            }

            try {
                task.get();
            } catch (Throwable tx) {
                ;
            }

            // detachOwner clears preloadTask only if it still points at this task.
            task.detachOwner();
        }

    }

    @Override
    public boolean isDirty() {
        return this.iconList.isDirty();
    }

    @Override
    public void setDirty(boolean flag) {
        this.iconList.setDirty(flag);
    }

    public IconList getIconList() {
        // Returns the page itself, not the backing list, so callers' edits go through the redraw
        // and notify wrappers below.
        return this;
    }

    @Override
    public int indexOf(AppIcon target) {
        return this.iconList.indexOf(target);
    }

    public int getIndexNull() {
        return this.iconList.indexOf(null);
    }

    @Override
    public int addIcon(AppIcon app) {
        int index = this.iconList.addIcon(app);
        this.refreshIcon(index);
        this.notifyChanged();
        return index;
    }

    @Override
    public boolean insertIcon(int index, AppIcon app) {
        boolean inserted = this.iconList.insertIcon(index, app);
        if (inserted) {
            this.refreshIcon(index);
            this.notifyChanged();
        }

        return inserted;
    }

    @Override
    public boolean replaceIcon(int index, AppIcon icon) {
        // Redraws the whole view and notifies the container even when changed is false.
        boolean changed = this.iconList.replaceIcon(index, icon);
        this.invalidate();
        this.notifyChanged();
        return changed;
    }

    @Override
    public AppIcon removeIcon(int index) {
        AppIcon icon = this.iconList.removeIcon(index);
        if (icon != null) {
            // Only a slot that lay on the page needs a redraw, but any removal that returned an
            // icon notifies the container.
            if (index < this.getPageLayout().pageCount()) {
                this.invalidate();
            }

            this.notifyChanged();
        }

        return icon;
    }

    private void animateIconMove(int indexSrc, int indexDst, int countSrc, int countDst, long delay) {
        // Puts the icon from indexSrc into indexDst. It animates from its cell under countSrc to
        // its cell under countDst when the target is on the page. If both cells match, nothing is
        // written. The source slot is left as it is for the caller to overwrite.
        PageLayout layout = this.getPageLayout();
        // dst reuses cellPoint and src reuses the shared render-state cell. Neither keeps its
        // value after this call.
        Point dst = this.cellPoint;
        Point src = this.presenter.getRenderState().cell;
        layout.positionOf(indexDst, countDst, dst);
        layout.positionOf(indexSrc, countSrc, src);
        if (dst.x != src.x || dst.y != src.y) {
            AppIcon icon = this.iconList.getItem(indexSrc);
            // Slots at or past DeviceProfile.pageCount take the icon without an animation.
            if (indexDst < DeviceProfile.pageCount && icon != null) {
                DeviceProfile cfg = this.getLayoutCalculator();
                icon.animation = new TranslateAnimation(src.x, dst.x, src.y, dst.y);
                icon.animation.initialize(cfg.iconWidth, cfg.iconHeight, this.getWidth(), this.getHeight());
                // Filling before and after holds the icon at the start cell during the delay, and
                // at the end cell after the 200 ms.
                icon.animation.setFillAfter(true);
                icon.animation.setFillBefore(true);
                icon.animation.setStartOffset(delay);
                icon.animation.setDuration(200L);
                icon.animation.startNow();
            }

            this.replaceIcon(indexDst, icon);
        }
    }

    public void moveIcon(int indexDst, int indexSrc) {
        // Both counts are the current count, so only the range between the two indexes is touched.
        this.shiftIcons(indexDst, indexSrc, this.iconList.getCount(), this.iconList.getCount());
    }

    public void shiftIcons(int indexDst, int indexSrc, int countDst, int countSrc) {
        int i;
        if (indexDst != indexSrc || countDst != countSrc) {
            // Clamps indexSrc to the last slot, so a source past the end acts as the last slot.
            // For example, with indexDst 2 and indexSrc 5 on one page, slots 2, 3 and 4 take the
            // icons from 3, 4 and 5 with delays of 0, 40 and 80 ms, and slot 5 is then emptied.
            int clampedSrc = Math.min(indexSrc, this.iconList.getCount() - 1);

            // Pads with empty slots until indexDst exists. Each addIcon(null) also redraws and
            // notifies.
            while(indexDst >= this.iconList.getCount()) {
                this.addIcon(null);
            }

            int rangeStart = Math.min(indexDst, clampedSrc);
            int rangeEnd = Math.max(indexDst, clampedSrc);
            // When the count changes, icons outside the moved range are re-laid for the new count.
            // The stagger is 40 ms per step away from the range edge; with rangeStart 3, slots 0, 1,
            // 2 wait 80, 40 and 0 ms.
            if (countDst != countSrc) {
                for(i = 0; i < rangeStart; ++i) {
                    this.animateIconMove(i, i, countSrc, countDst, Math.abs(i - (rangeStart - 1)) * 40);
                }

                for(i = rangeEnd + 1; i < this.iconList.getCount(); ++i) {
                    this.animateIconMove(i, i, countSrc, countDst, Math.abs(i - (rangeEnd + 1)) * 40);
                }
            }

            // Each slot between indexDst and clampedSrc takes its neighbour's icon, so icons step
            // toward indexDst at 40 ms intervals. Moves that touch an off-page slot skip the
            // animation.
            if (clampedSrc > indexDst) {
                for(i = indexDst; i < clampedSrc; ++i) {
                    if (i >= this.getPageLayout().pageCount() - 1) {
                        this.replaceIcon(i, this.iconList.getItem(i + 1));
                    } else {
                        this.animateIconMove(i + 1, i, countSrc, countDst, Math.abs(i - indexDst) * 40);
                    }
                }
            } else {
                for(i = indexDst; i > clampedSrc; --i) {
                    if (i >= this.getPageLayout().pageCount()) {
                        this.replaceIcon(i, this.iconList.getItem(i - 1));
                    } else {
                        this.animateIconMove(i - 1, i, countSrc, countDst, Math.abs(i - indexDst) * 40);
                    }
                }
            }

            // The slot at clampedSrc is left empty once the shift is done.
            this.replaceIcon(clampedSrc, null);
            this.invalidate();
        }

    }

    @Override
    public boolean compact() {
        // Redraw and notification run only when compaction changed something.
        boolean changed = this.iconList.compact();
        if (changed) {
            this.invalidate();
            this.notifyChanged();
        }

        return changed;
    }

    @Override
    public void onPageShown() {
        this.getState().onShown();
    }

    @Override
    public void onPageHidden() {
        this.getState().onHidden();
    }

    @Override
    public void onBindIcons() {
        this.getState().onBind();
    }

    @Override
    public void clear() {
        // Redraw and notification happen only when there was something to clear, and they run
        // before the list is emptied.
        if (this.iconList.getCount() != 0) {
            this.notifyChanged();
            this.invalidate();
        }

        this.iconList.clear();
    }

    @Override
    public void trimTo(int size) {
        this.iconList.trimTo(size);
    }

    @Override
    public void padTo(int minSize) {
        this.iconList.padTo(minSize);
    }

    /**
     * Lets go of the page once it is taken off the screen: the preload stops, the icons give up
     * their bitmaps and the list is released.
     */
    @Override
    public void release() {
        // onUnbindIcons stops and awaits the preload before the icons are released, and only then
        // is the backing list released.
        this.onUnbindIcons();
        this.iconList.release();
    }

    @Override
    public void addAllIcons(List icons, boolean compact) {
        this.iconList.addAllIcons(icons, compact);
    }

    public LauncherController getPresenter() {
        return this.presenter;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Changes reported for ancestors are not forwarded; only this view's own visibility
        // reaches the state.
        if (changedView == this && this.getState() != null) {
            this.getState().onVisibilityChanged(visibility);
        }

    }

    protected void setState(GroupState state) {
        // The old state's onExit runs before the new state's onEnter, so work such as DragState
        // dropping its layers is done before the next state sets the layer type.
        if (this.state != null) {
            this.state.onExit();
        }

        this.state = state;
        if (state != null) {
            state.onEnter();
        }

        this.invalidate();
    }

    protected GroupState getState() {
        return this.state;
    }

    public PageLayout getPageLayout() {
        return this.pageLayout;
    }

    public void setPageLayout(PageLayout layout) {
        // Redraws only when a different layout object is set.
        if (this.pageLayout != layout) {
            this.pageLayout = layout;
            this.invalidate();
        }

    }

    public IconDrawer getIconDrawer() {
        return this.iconDrawer;
    }

    public IconFactory getIconManager() {
        return this.iconManager;
    }

    @Override
    public void onUnbindIcons() {
        // The preload is stopped and awaited before any icon gives up its resources, and folders
        // detach their children first.
        this.stopPreload(true);
        Iterator iterator = this.iconList.iterator();

        while(iterator.hasNext()) {
            AppIcon icon = (AppIcon)iterator.next();
            if (icon != null) {
                if (icon instanceof FolderIcon) {
                    ((FolderIcon)icon).detachChildren();
                }

                icon.release();
            }
        }

    }

    @Override
    public void onIconsChanged() {
        // Starts one preload when none is running and at least one non-null icon has no owner. The
        // nested loops skip null and owned icons, and return if the end comes first.
        if (this.preloadTask == null) {
            AppIcon icon;
            Iterator iterator = this.iconList.iterator();

            do {
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    icon = (AppIcon)iterator.next();
                } while(icon == null);
            } while(icon.getOwner() != null);

            // The task is stored before it is submitted, so the next call sees it and starts no
            // second one.
            this.preloadTask = new PreloadTask(this);
            TaskRunner.execute(this.preloadTask);
        }

    }

    @Override
    public void setIconContainer(ContainerListener container) {
        this.iconContainer = container;
    }

    private void notifyChanged() {
        if (this.iconContainer != null) {
            // The container is told which page changed by asking it for this page's index.
            this.iconContainer.invalidatePage(this.iconContainer.getPageIndex(this));
        }

    }

    @Override
    public void onPageChanged() {
        this.getState().onPageChanged();
    }

    @Override
    public void setPageId(int newPageId) {
        this.pageId = newPageId;
    }

    @Override
    public int getPageId() {
        return this.pageId;
    }

    public void setEventListener(PageEventListener listener) {
        this.eventListener = listener;
    }

    public DragItem getJigglingContext() {
        return this.jigglingContext;
    }

    @Override
    public Iterator iterator() {
        return this.iconList.iterator();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
            // A -2 hit arms the long press after the system timeout. Any other hit
            // index is reported as a long press at once, and the parent is stopped from
            // intercepting the gesture.
            case MotionEvent.ACTION_DOWN:
                if (!this.getState().isInteractive()) {
                    break;
                }

                this.touchX = (int)event.getX();
                // y is taken relative to the area below the top padding, matching the positions
                // from PageLayout.
                this.touchY = (int)event.getY() - this.getPaddingTop();
                int pos = this.hitTest(this.touchX, this.touchY);
                if (pos == -2) {
                    this.postDelayed(this.longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    return true;
                }

                if (pos >= 0) {
                    if (this.eventListener != null) {
                        this.eventListener.onIconLongPress(this.getItem(pos));
                    }

                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            // The selected icon is clicked, and clearSelection also cancels the pending
            // long press.
            case MotionEvent.ACTION_UP:
                AppIcon icon = this.getSelectedApp();
                if (icon != null) {
                    this.clearSelection();
                    if (this.eventListener != null) {
                        this.eventListener.onIconClick(icon);
                    }
                }
                break;
            // In edit mode the long-press drag starts at once; otherwise the
            // selection is dropped.
            case MotionEvent.ACTION_CANCEL:
                if (this.presenter.isEditing()) {
                    this.longPressRunnable.run();
                } else {
                    this.clearSelection();
                }
        }

        // Returns false for a down that hits nothing or arrives in a non-interactive state, and
        // for any up, cancel or other action. Those events are left unconsumed.
        return false;
    }
}

/*
 * Keeps one page of icons in an ArrayList whose indexes are the slot positions. Removing a slot
 * shifts the later icons down, while replacing one keeps them in place. Changes are reported to
 * the optional ContainerListener: the page, found through getPageIndex, is invalidated, and added
 * and removed callbacks go out for non-null icons. After release drops the list, only the dirty,
 * page-id and container accessors still work.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the ordered slots of one page, where null is an empty slot. Every real change sets dirty
 * and tells the container; only setDirty clears it.
 */
public class ItemList implements IconList {

    private ArrayList<AppIcon> items = new ArrayList();

    private boolean dirty = false;

    private ContainerListener iconContainer;

    private int pageId = -1;

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setDirty(boolean isDirty) {
        dirty = isDirty;
    }

    /**
     * Appends, even a null slot, and returns the new index. Adding a null leaves dirty and the
     * container untouched, so padTo adds empty slots without invalidating the page.
     */
    @Override
    public int addIcon(AppIcon item) {
        items.add(item);
        if (item != null) {
            dirty = true;
            notifyContainer();
            notifyAdded(item);
        }
        return items.size() - 1;
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }

    /**
     * The page is invalidated only if it had slots, even if they were all null. No removal
     * callbacks are sent for the cleared icons.
     */
    @Override
    public void clear() {
        if (!items.isEmpty()) {
            dirty = true;
            notifyContainer();
        }
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * A position out of range gives null, the same as an empty slot.
     */
    @Override
    public AppIcon getItem(int position) {
        return (position >= 0 && position < items.size()) ? items
                .get(position) : null;
    }

    /**
     * Removes only the nulls at the end; for example, [A, null, B, null, null] becomes [A, null,
     * B]. It neither sets dirty nor notifies.
     */
    @Override
    public void trimTrailingNulls() {
        while (!items.isEmpty() && items.get(items.size() - 1) == null) {
            items.remove(items.size() - 1);
        }
    }

    @Override
    public int indexOf(AppIcon item) {
        return items.indexOf(item);
    }

    /**
     * Returns false for a position at or past the end, without growing the list; a negative
     * position throws from ArrayList.set. Setting the same instance changes nothing. Otherwise the
     * old icon's removal is reported before the new icon's addition.
     */
    @Override
    public boolean replaceIcon(int position, AppIcon item) {
        if (position >= items.size()) {
            return false;
        }
        AppIcon oldItem = items.set(position, item);
        if (oldItem == item) {
            return false;
        } else {
            dirty = true;
            notifyContainer();
            notifyRemoved(oldItem);
            notifyAdded(item);
            return true;
        }
    }

    /**
     * Shifts the later slots up. A position out of range throws from ArrayList.add; otherwise the
     * result is true.
     */
    @Override
    public boolean insertIcon(int position, AppIcon item) {
        items.add(position, item);
        if (item != null) {
            dirty = true;
            notifyContainer();
            notifyAdded(item);
        }
        return true;
    }

    /**
     * Removing a null slot still sets dirty and invalidates the page, but sends no removal
     * callback.
     */
    @Override
    public AppIcon removeIcon(int position) {
        if (position >= 0 && position < items.size()) {
            AppIcon item = items.remove(position);
            dirty = true;
            notifyContainer();
            notifyRemoved(item);
            return item;
        }
        return null;
    }

    /**
     * After the trailing nulls go, every remaining null is removed, closing the gaps. A list whose
     * only nulls were trailing returns false without setting dirty; for example, [A, null]
     * silently becomes [A].
     */
    @Override
    public boolean compact() {
        // 删除所有为空的图标
        trimTrailingNulls();
        boolean hadNulls = false;
        while (items.remove(null)) {
            hadNulls = true;
        }
        if (hadNulls) {
            dirty = true;
            notifyContainer();
        }
        return hadNulls;
    }

    /**
     * Loops while minSize is at least the size, so the list ends with minSize + 1 slots. For
     * example, padTo(3) on 2 slots adds 2 nulls, reaching 4.
     */
    @Override
    public void padTo(int minSize) {
        while (minSize >= items.size()) {
            addIcon(null);
        }
    }

    /**
     * Copies in slot order. With includeNulls false the gaps are skipped, so indexes in target no
     * longer match positions.
     */
    @Override
    public void addAllIcons(List target, boolean includeNulls) {
        for (AppIcon item : (Iterable<AppIcon>) this) {
            if (item != null || includeNulls) {
                target.add(item);
            }
        }
    }

    @Override
    public void setIconContainer(ContainerListener iconContainer) {
        this.iconContainer = iconContainer;
    }

    /**
     * The page index is looked up on every change rather than stored.
     */
    private void notifyContainer() {
        if (iconContainer != null) {
            iconContainer.invalidatePage(iconContainer.getPageIndex(this));
        }
    }

    private void notifyRemoved(AppIcon item) {
        if (iconContainer != null && item != null) {
            iconContainer.onIconRemoved(item);
        }
    }

    private void notifyAdded(AppIcon item) {
        if (iconContainer != null && item != null) {
            iconContainer.onIconAdded(item);
        }
    }

    /**
     * Drops slots from the end through removeIcon, so each drop notifies, null slots included.
     */
    @Override
    public void trimTo(int size) {
        while (items.size() > size) {
            removeIcon(items.size() - 1);
        }
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    @Override
    public void release() {
        items = null;
    }

}

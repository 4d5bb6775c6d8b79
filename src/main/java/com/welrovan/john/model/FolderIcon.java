/*
 * Keeps a folder's icons on a list of pages, each IconList a run of slots that may hold null gaps,
 * addressed by the flat position p * capacity + s. addIcon pads, fills or inserts and pushes
 * overflow on to later pages. The pages report back through the ContainerListener calls, which
 * mark the folder changed and track whether one icon is left. refreshContents, setPage with flag 2
 * and finishLoading settle the pages by compacting and trimming them. The folder's own bitmap is a
 * preview that updatePreview bakes, or that is drawn live while animatePreview plays.
 */
package com.welrovan.john.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.animation.AnimationUtils;

import com.welrovan.john.BitmapUtils;
import com.welrovan.john.ContainerListener;
import com.welrovan.john.DeviceProfile;
import com.welrovan.john.IconFactory;
import com.welrovan.john.IconList;
import com.welrovan.john.ItemList;
import com.welrovan.john.LauncherController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A folder: its icons stand on pages (ItemList) of folderColumns * folderRows slots each. A
 * position counts the slots of all pages in order, so page p, slot s is p * capacity + s. Its
 * bitmap previews its first nine icons, small on the folder background.
 */
public class FolderIcon extends AppIcon implements ContainerListener {
    /**
     * Nine icons at most, three to a row, so the preview grid is 3 by 3.
     */
    private static final int PREVIEW_COUNT = 9;
    private static final int PREVIEW_COLUMNS = 3;
    /**
     * How long, in milliseconds, the new small icons take to grow in.
     */
    private static final float PREVIEW_DURATION = 200f;

    /**
     * Set when an addition or a removal leaves a single icon: closing the folder puts that icon in
     * its place.
     */
    public boolean singleItemPending;

    private final LauncherController controller;
    private final ArrayList<IconList> pages = new ArrayList<IconList>();
    /**
     * Ids grow by one with each page made and are not handed out again, even after trimPages drops
     * a page.
     */
    private int nextPageId;
    private int currentPage;
    /** From creation until its icons are all placed. */
    private boolean loading = true;
    /** Icons came or went since refreshContents. */
    private boolean changed;
    /** The folder style the preview was drawn in. */
    private int previewStyle = -1;
    /** While the preview plays animatePreview: the icons it shows, from which on they grow. */
    private AppIcon[] animatedItems;
    private int animatedFirst;
    private long animationStart;
    private final Paint previewPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public FolderIcon(LauncherController controller, long itemId, String title) {
        this.controller = controller;
        this.itemId = itemId;
        this.label = title;
    }

    public void setTitle(String title) {
        label = title;
        setDrawLabel(null);
        redraw();
    }

    /** The slots of one page. */
    private int getCapacity() {
        DeviceProfile config = controller.getConfig();
        // At least 1, so dividing a position by it never divides by zero when the profile has no
        // rows or columns.
        return Math.max(1, config.folderColumns * config.folderRows);
    }

    // The pages

    @Override
    public int getPageCount() {
        return pages.size();
    }

    /**
     * The page at index; null past the last one.
     */
    @Override
    public IconList getPage(int index) {
        // Negative indexes give null too.
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    @Override
    public int getPageIndex(IconList page) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) == page) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Iterator iterator() {
        return pages.iterator();
    }

    /**
     * Adds an empty page after the last one, with a new page id.
     */
    public IconList createPage() {
        // The id stays with the page when earlier pages are trimmed, unlike its index; indexOfPage
        // finds the index again.
        ItemList page = new ItemList();
        page.setPageId(nextPageId++);
        page.setIconContainer(this);
        pages.add(page);
        return page;
    }

    /**
     * The index of the page with this id, or -1.
     */
    public int indexOfPage(int pageId) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getPageId() == pageId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drops the pages that hold no icon; the folder may be left with none.
     */
    public void trimPages() {
        // Goes from the end down, so a removal does not shift the pages not yet checked.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (countIcons(pages.get(i)) == 0) {
                // The removed page is unhooked from the folder so that it no longer reports to it.
                pages.remove(i).setIconContainer(null);
            }
        }
        // Kept within the pages. With none left, min(current, -1) gives -1 and max brings it back
        // to 0.
        currentPage = Math.max(0, Math.min(currentPage, pages.size() - 1));
    }

    public int getCurrentPageIndex() {
        return currentPage;
    }

    /**
     * Moves the folder to a page. Flag 2 settles it as editing ends or as it closes: gaps close,
     * empty pages go and the preview is drawn again, at once or, with flag 1 (the folder is out of
     * view), when it is next drawn.
     */
    public void setPage(int page, int flags) {
        // With flag 1 as well, refresh only drops the bitmap, so the preview is drawn when
        // drawPreview next needs it.
        if ((flags & 2) != 0) {
            for (IconList list : pages) {
                list.compact();
            }
            trimPages();
            if ((flags & 1) != 0) {
                refresh();
            } else {
                updatePreview();
            }
        }
        // The same clamp as in trimPages, so a page index past either end lands on the first or
        // last page.
        currentPage = Math.max(0, Math.min(page, pages.size() - 1));
    }

    // The icons

    private static int countIcons(IconList page) {
        int count = 0;
        for (int i = 0; i < page.getCount(); i++) {
            // Null slots are gaps and not icons, so they are not counted.
            if (page.getItem(i) != null) {
                count++;
            }
        }
        return count;
    }

    private int countIcons() {
        int count = 0;
        for (IconList page : pages) {
            count += countIcons(page);
        }
        return count;
    }

    public boolean isEmpty() {
        return countIcons() == 0;
    }

    /**
     * The folder's only icon; null when it holds none or several.
     */
    public AppIcon getSingleItem() {
        AppIcon single = null;
        for (IconList page : pages) {
            for (int i = 0; i < page.getCount(); i++) {
                AppIcon icon = page.getItem(i);
                if (icon != null) {
                    // A second icon ends the search at once.
                    if (single != null) {
                        return null;
                    }
                    single = icon;
                }
            }
        }
        return single;
    }

    /**
     * Adds every icon of the folder to the list.
     */
    public void collectIcons(List icons) {
        for (IconList page : pages) {
            page.addAllIcons(icons, false);
        }
    }

    /**
     * The first icon that starts pkg/cls, or null.
     */
    public AppIcon findChild(String pkg, String cls) {
        for (IconList page : pages) {
            for (int i = 0; i < page.getCount(); i++) {
                AppIcon icon = page.getItem(i);
                if (icon != null && icon.matches(pkg, cls)) {
                    return icon;
                }
            }
        }
        return null;
    }

    /**
     * The folder's page left the screen: its icons drop their bitmaps.
     */
    public void detachChildren() {
        for (IconList page : pages) {
            for (int i = 0; i < page.getCount(); i++) {
                AppIcon icon = page.getItem(i);
                if (icon != null) {
                    // Only the bitmaps go; the icons stay in their slots, and prepare loads them
                    // again.
                    icon.release();
                }
            }
        }
    }

    /** The page that holds position, made with the pages before it when missing. */
    private IconList pageFor(int position) {
        // Example: with capacity 9, position 20 lies on page 2, so pages up to 2 are made when the
        // folder has fewer.
        int page = position / getCapacity();
        while (pages.size() <= page) {
            createPage();
        }
        return pages.get(page);
    }

    /**
     * Puts the icon at a position: into an empty slot, or before the icon there, the last icons
     * of a page that overflows moving on to the start of the next one.
     */
    public void addIcon(int position, AppIcon icon) {
        // Example: with capacity 9, position 13 means page 1, slot 4.
        int capacity = getCapacity();
        int pageIndex = position / capacity;
        int slot = position % capacity;
        IconList page = pageFor(position);
        // An empty slot inside the page is filled without moving any icon.
        if (slot < page.getCount() && page.getItem(slot) == null) {
            page.replaceIcon(slot, icon);
            return;
        }
        // Past the end of the page, nulls pad it up to the slot: slot 4 on a page of 2 adds two
        // gaps and then the icon.
        if (slot >= page.getCount()) {
            while (page.getCount() < slot) {
                page.addIcon(null);
            }
            page.addIcon(icon);
            return;
        }
        // An occupied slot makes room: the icon goes before it and the later icons move up by one.
        page.insertIcon(slot, icon);
        while (page.getCount() > capacity) {
            // A null at the end takes up the overflow first, so a page with a trailing gap absorbs
            // the insert without touching the next page.
            page.trimTrailingNulls();
            if (page.getCount() <= capacity) {
                break;
            }
            // Otherwise the last icon moves to slot 0 of the next page, made when missing, and the
            // loop goes on with that page, which may overflow in turn.
            AppIcon last = page.removeIcon(page.getCount() - 1);
            pageIndex++;
            page = pageIndex < pages.size() ? pages.get(pageIndex) : createPage();
            page.insertIcon(0, last);
        }
    }

    /**
     * Puts the icon at slot index of page pageIndex, as addIcon does.
     */
    public void addItem(int pageIndex, int index, AppIcon icon) {
        // Example: capacity 9, page 2, index 3 gives position 21.
        addIcon(pageIndex * getCapacity() + index, icon);
    }

    /**
     * Sets the slot at a position to the icon, or empties it with null, making the pages up to it
     * when missing.
     */
    public void setPageItem(int position, AppIcon icon) {
        IconList page = pageFor(position);
        int slot = position % getCapacity();
        page.padTo(slot);
        page.replaceIcon(slot, icon);
    }

    /**
     * Where a dropped icon goes: the first empty slot, counting the room at the end of each page.
     */
    public int getDropIndex() {
        int capacity = getCapacity();
        for (int p = 0; p < pages.size(); p++) {
            IconList page = pages.get(p);
            for (int slot = 0; slot < capacity; slot++) {
                // A slot past the page's count is free room, the same as a null gap.
                if (slot >= page.getCount() || page.getItem(slot) == null) {
                    // Example: capacity 9 with page 0 full and page 1 holding 3 icons and no gaps
                    // gives 9 + 3 = 12.
                    return p * capacity + slot;
                }
            }
        }
        // When every slot is full, the answer is the first slot of a page after the last, which
        // does not exist yet; addIcon makes it. With 2 full pages of 9 this is 18.
        return pages.size() * capacity;
    }

    /**
     * The first page, whose first icons the preview shows; null when there is none.
     */
    public IconList getContents() {
        return pages.isEmpty() ? null : pages.get(0);
    }

    // Changes reported by the pages

    @Override
    public void invalidatePage(int index) {
        changed = true;
    }

    @Override
    public void onIconAdded(AppIcon icon) {
        changed = true;
        // Assigned both ways, so an addition that leaves more than one icon clears the flag.
        singleItemPending = countIcons() == 1;
    }

    @Override
    public void onIconRemoved(AppIcon icon) {
        changed = true;
        // A removal only ever sets the flag; one that leaves none or several icons keeps it as it
        // was.
        if (countIcons() == 1) {
            singleItemPending = true;
        }
    }

    /**
     * Whether icons came or went since refreshContents.
     */
    public boolean needsRefresh() {
        return changed;
    }

    /**
     * Settles the folder after its icons changed: gaps close, empty pages go, the preview is
     * drawn again.
     */
    public void refreshContents() {
        for (IconList page : pages) {
            page.compact();
        }
        trimPages();
        // Cleared after settling, so needsRefresh reports only changes made after this.
        changed = false;
        updatePreview();
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Its icons are all placed: empty pages go and the preview is drawn when next needed.
     */
    public void finishLoading() {
        loading = false;
        trimPages();
        // The additions made while loading do not count as changes.
        changed = false;
        refresh();
    }

    /**
     * Its icons changed: the preview is drawn again when the folder is next drawn.
     */
    @Override
    public void refresh() {
        // The bitmap goes first, so the redraw inside super.refresh finds none and does not draw
        // the preview again now.
        setIcon(null);
        super.refresh();
    }

    /**
     * Drawn again; the preview too when the folder style changed since it was drawn.
     */
    @Override
    public void redraw() {
        super.redraw();
        // Only a preview that exists is drawn again here; without a bitmap nothing is drawn.
        if (getIcon() != null && previewStyle != controller.getFolderStyle()) {
            updatePreview();
        }
    }

    // The preview

    /**
     * Where the small icon at index (the last slot for any later one) lies within the folder
     * icon.
     */
    public static void getPreviewOffset(DeviceProfile profile, int index, Point out) {
        int i = Math.max(0, Math.min(index, PREVIEW_COUNT - 1));
        // The room left after the two margins and three icons is split into two gaps: iconWidth
        // 60, innerIconLeft 6 and innerIconWidth 14 give (60 - 12 - 42) / 2 = 3.
        int gapX = (profile.iconWidth - 2 * profile.innerIconLeft
                - PREVIEW_COLUMNS * profile.innerIconWidth) / (PREVIEW_COLUMNS - 1);
        int gapY = (profile.folderIconHeight - 2 * profile.innerIconTop
                - PREVIEW_COLUMNS * profile.innerIconHeight) / (PREVIEW_COLUMNS - 1);
        // Index 4 is column 1, row 1, so with those numbers x = 6 + 1 * (14 + 3) = 23.
        out.x = profile.innerIconLeft + (i % PREVIEW_COLUMNS) * (profile.innerIconWidth + gapX);
        out.y = profile.innerIconTop + (i / PREVIEW_COLUMNS) * (profile.innerIconHeight + gapY);
    }

    /**
     * The first nine icons of the folder, which its preview shows.
     */
    public AppIcon[] getPreviewItems() {
        ArrayList<AppIcon> items = new ArrayList<AppIcon>();
        for (IconList page : pages) {
            // The count is checked in the loop condition, so once nine are found each later page
            // is entered but adds nothing.
            for (int i = 0; i < page.getCount() && items.size() < PREVIEW_COUNT; i++) {
                AppIcon icon = page.getItem(i);
                if (icon != null) {
                    items.add(icon);
                }
            }
        }
        return items.toArray(new AppIcon[items.size()]);
    }

    /**
     * Draws the preview again into the folder's bitmap.
     */
    public void updatePreview() {
        DeviceProfile config = controller.getConfig();
        Bitmap preview = BitmapUtils.createBitmap(config.iconWidth, config.folderIconHeight,
                Bitmap.Config.ARGB_8888);
        // With PREVIEW_COUNT as first, no index reaches it, so every small icon is drawn at full
        // size.
        drawPreviewContent(new Canvas(preview), 0, 0, null, getPreviewItems(), PREVIEW_COUNT, 1f);
        // The style is recorded so that redraw can tell when the preview is out of date.
        previewStyle = controller.getFolderStyle();
        setIcon(preview);
    }

    /**
     * Plays the preview into showing these icons: the small icons from index first on grow into
     * their slots.
     */
    public void animatePreview(AppIcon[] items, int first) {
        animatedItems = items;
        animatedFirst = first;
        // The start time is read now; drawPreview measures progress from it.
        animationStart = AnimationUtils.currentAnimationTimeMillis();
        redraw();
    }

    /**
     * Ends the preview's animation at once.
     */
    public void resetState() {
        if (animatedItems != null) {
            animatedItems = null;
            redraw();
        }
    }

    @Override
    public boolean isAnimating() {
        return super.isAnimating() || animatedItems != null;
    }

    /**
     * Draws the preview with its top left at (x, y), as its animation has it while it plays.
     */
    public void drawPreview(Canvas canvas, int x, int y, Paint paint) {
        AppIcon[] items = animatedItems;
        if (items != null) {
            // Example: 50 ms after the start, t = 50 / 200 = 0.25, so the new icons are drawn at a
            // quarter of their size.
            float t = (AnimationUtils.currentAnimationTimeMillis() - animationStart)
                    / PREVIEW_DURATION;
            if (t < 1f) {
                // A negative t, from a clock reading before the start, is held at 0.
                drawPreviewContent(canvas, x, y, paint, items, animatedFirst, Math.max(t, 0f));
                return;
            }
            // Once the time is up the animation ends here, and the baked preview is drawn instead.
            animatedItems = null;
        }
        Bitmap bitmap = getIcon();
        if (bitmap == null) {
            // The bitmap was dropped by refresh or release, so prepare loads it again through the
            // factory before drawing.
            prepare(controller.getIconFactory());
            bitmap = getIcon();
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }

    /**
     * The folder background with the small icons on it; those from index first on are scaled by
     * t.
     */
    private void drawPreviewContent(Canvas canvas, int x, int y, Paint paint, AppIcon[] items,
            int first, float t) {
        DeviceProfile config = controller.getConfig();
        IconFactory factory = controller.getIconFactory();
        Paint p = paint != null ? paint : previewPaint;
        Rect rect = new Rect(x, y, x + config.iconWidth, y + config.folderIconHeight);
        // The background bitmap from the render state is stretched to the folder icon's size.
        canvas.drawBitmap(controller.getRenderState().getBitmap(), null, rect, p);
        Point offset = new Point();
        for (int i = 0; i < items.length && i < PREVIEW_COUNT; i++) {
            AppIcon icon = items[i];
            if (icon == null) {
                continue;
            }
            // Each small icon is loaded before use; one that still has no bitmap leaves its slot
            // empty but keeps its index.
            icon.prepare(factory);
            Bitmap bitmap = icon.getIcon();
            if (bitmap == null) {
                continue;
            }
            getPreviewOffset(config, i, offset);
            float scale = i >= first ? t : 1f;
            int w = Math.round(config.innerIconWidth * scale);
            int h = Math.round(config.innerIconHeight * scale);
            // The scaled icon stays centred in its slot: width 14 at t 0.5 gives 7, moved in by
            // (14 - 7) / 2 = 3.
            int left = x + offset.x + (config.innerIconWidth - w) / 2;
            int top = y + offset.y + (config.innerIconHeight - h) / 2;
            // The same rect, used first for the background, is set again for each small icon.
            rect.set(left, top, left + w, top + h);
            canvas.drawBitmap(bitmap, null, rect, p);
        }
    }

    /**
     * A folder is never removed with the remove mark; it goes when it is emptied.
     */
    @Override
    public boolean isRemovable() {
        return false;
    }
}

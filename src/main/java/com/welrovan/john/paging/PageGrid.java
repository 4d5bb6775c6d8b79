/*
 * Converts between folder slot indices and pixel positions on a fixed grid, and back again. The
 * pitch is cell size plus gap: horizontalGap across and folderGap down. positionOf places an icon.
 * findSlot sorts a point into a slot and its left, middle or right part for placing a drop. pick
 * hits an icon or its badge corner. Both hit tests return the inherited pack of slot and part, or
 * -1.
 */
package com.welrovan.john.paging;

import android.graphics.Point;

import com.welrovan.john.DeviceProfile;

/**
 * The layout of an open folder's page: DeviceProfile.folderColumns by folderRows cells of the
 * workspace's cell size. Positions are relative to the folder's grid area (the panel below its
 * header). As in GridPageLayout, rows() is the number of cells across and columns() the number
 * of lines.
 */
public class PageGrid extends PageLayout {

    private final DeviceProfile profile;

    public PageGrid(DeviceProfile profile) {
        this.profile = profile;
    }

    @Override
    public int rows() {
        return profile.folderColumns;
    }

    @Override
    public int columns() {
        return profile.folderRows;
    }

    /**
     * The top left of the icon in slot index; count is not used.
     */
    @Override
    public void positionOf(int index, int count, Point out) {
        int across = rows();
        // Example: cellWidth 100 and horizontalGap 20 put column 2 at 20 + 120 * 2 = 260.
        out.x = profile.horizontalGap + (profile.cellWidth + profile.horizontalGap) * (index % across);
        out.y = profile.folderGap + (profile.cellHeight + profile.folderGap) * (index / across);
    }

    /**
     * The slot under (x, y) and the part of it hit, packed; gaps between icons count as edges of
     * the nearer slot. Points below the last line or in a line's label area miss.
     */
    @Override
    public int findSlot(int x, int y) {
        int width = profile.cellWidth;
        int gap = profile.horizontalGap;
        // Slot boundaries run through the middle of each gap, so each gap is split between the two
        // slots beside it.
        int left = gap / 2;
        int column;
        int side;
        // A point left of the first half gap counts as the left part of column 0.
        if (x < left) {
            column = 0;
            side = 0;
        } else {
            // The column is clamped, so points right of the last column fall into it.
            column = Math.min((x - left) / (width + gap), rows() - 1);
            int offset = (x - left) % (width + gap);
            // Each side zone is half a gap plus a quarter of the cell. With width 100 and gap 20,
            // the pitch is 120 and the edge is 35: offset 30 gives side 0, offset 50 gives side 1,
            // and offset 85 or more gives side 2.
            int edge = gap / 2 + width / 4;
            side = offset < edge ? 0 : offset >= width + gap - edge ? 2 : 1;
        }

        int row = 0;
        int top = profile.folderGap;
        int pitch = profile.cellHeight + profile.folderGap;
        if (y >= top) {
            row = (y - top) / pitch;
            // An offset at or beyond iconHeight lies in the label or the gap below, so it misses.
            // So does any line past the last.
            if (row >= columns() || (y - top) % pitch >= profile.iconHeight)
                return -1;
        }
        return pack(row * rows() + column, side);
    }

    /**
     * The icon under (x, y) packed with the part hit: 0 the icon, 1 its badge corner. With mode 0
     * only the icon counts; otherwise the badge reaches out by extraMargin plus
     * highlightThickness. -1 on a miss.
     */
    @Override
    public int pick(int x, int y, int mode) {
        // Outside mode 0, the hit area grows left and up by the margin plus the highlight, so the
        // badge reaching past the icon's top left can be hit.
        int hexp = mode == 0 ? 0 : profile.extraMarginX + profile.highlightThickness;
        int vexp = mode == 0 ? 0 : profile.extraMarginY + profile.highlightThickness;
        int left = profile.horizontalGap - hexp;
        int top = profile.folderGap - vexp;
        if (x < left || y < top)
            return -1;

        int pitchX = profile.cellWidth + profile.horizontalGap;
        int pitchY = profile.cellHeight + profile.folderGap;
        // The offsets are measured from the grown area's corner, so the icon itself begins at
        // hexp, vexp within each pitch.
        int modX = (x - left) % pitchX;
        int modY = (y - top) % pitchY;
        int column = (x - left) / pitchX;
        int row = (y - top) / pitchY;
        if (column >= rows() || row >= columns())
            return -1;
        // Past the icon's right edge or its icon height (plus the growth), the point is in a gap
        // or label.
        if (modX >= profile.cellWidth + hexp || modY >= profile.iconHeight + vexp)
            return -1;

        int index = row * rows() + column;
        // The badge corner is highlightThickness plus the badge size, measured from the grown
        // corner. It is tested before the margin check, so it wins inside the margin.
        if (mode != 0 && modX < profile.highlightThickness + profile.badgeWidth
                && modY < profile.highlightThickness + profile.badgeHeight)
            return pack(index, 1);
        // The point is in the grown margin but outside the badge corner. With mode 0, hexp and
        // vexp are 0, so this never triggers.
        if (modX < hexp || modY < vexp)
            return -1;
        return pack(index, 0);
    }

    /**
     * A full folder page passes its last icon on to the next page while a drag makes room.
     */
    @Override
    public boolean hasOverflow() {
        return true;
    }
}

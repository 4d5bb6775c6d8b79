/*
 * Positions and hit tests for the dock's single row. Every position starts from firstLeft, which
 * centres the icons actually present. firstLeft uses the dock's measured width, or the screen
 * width before layout, so adding or removing an icon shifts all the others. findSlot tells where a
 * dragged icon would go, and pick tells which icon a touch hit.
 */
package com.welrovan.john;

import android.graphics.Point;

import com.welrovan.john.paging.PageLayout;

/**
 * The dock's one row of up to DeviceProfile.dockSize icons, centred across the dock: the
 * positions depend on how many icons the dock holds. Positions are relative to the dock view. As
 * in GridPageLayout, rows() is the number of cells across and columns() the number of lines.
 */
class DockLayout extends PageLayout
{
	private final DockBar dock;
	private final DeviceProfile profile;

	DockLayout(DockBar dock, DeviceProfile profile)
	{
		this.dock = dock;
		this.profile = profile;
	}

	@Override
	public int rows()
	{
		return DeviceProfile.dockSize;
	}

	@Override
	public int columns()
	{
		return 1;
	}

	/** Left of the first icon when count icons are shown. */
	private int firstLeft(int count)
	{
		// At least one cell is counted, so an empty dock still centres a slot for a first drop.
		int n = Math.max(count, 1);
		// Example: 3 icons of 180 px with 72 px gaps take 3*180 + 2*72 = 684 px, so on a 1080 px
		// dock the first left is 198.
		int width = n * profile.cellWidth + (n - 1) * profile.horizontalGap;
		int dockWidth = dock.getWidth() > 0 ? dock.getWidth() : profile.screenWidth;
		return (dockWidth - width) / 2;
	}

	@Override
	public void positionOf(int index, int count, Point out)
	{
		// Example: index 1 of 3 is at 198 + 252 = 450.
		out.x = firstLeft(count) + index * (profile.cellWidth + profile.horizontalGap);
		out.y = profile.dockIconTop;
	}

	/**
	 * The slot under x and the part of it hit (0 left edge, 1 middle, 2 right edge), packed; the
	 * dock has one row, so y does not count. Points past the last icon are the right edge of it.
	 */
	@Override
	public int findSlot(int x, int y)
	{
		int count = Math.max(dock.getCount(), 1);
		int width = profile.cellWidth;
		int gap = profile.horizontalGap;
		// Columns are measured from half a gap left of the first icon, so each column spans its
		// cell plus one gap.
		int left = firstLeft(count) - gap / 2;
		if (x < left)
			return pack(0, 0);

		int column = (x - left) / (width + gap);
		if (column >= count)
			return pack(count - 1, 2);
		int offset = (x - left) % (width + gap);
		// Each edge zone is half a gap plus a quarter cell wide. Example: left = 162, pitch 252
		// and edge = 36 + 45 = 81; x = 300 gives column 0 at offset 138, the middle, while x = 410
		// gives offset 248 ≥ 171, the right edge.
		int edge = gap / 2 + width / 4;
		int side = offset < edge ? 0 : offset >= width + gap - edge ? 2 : 1;
		return pack(column, side);
	}

	/**
	 * The icon under (x, y) packed with the part hit, 0 the icon and 1 its badge corner; as
	 * GridPageLayout.pick.
	 */
	@Override
	public int pick(int x, int y, int mode)
	{
		// Mode 0 hits the icon alone; any other mode widens the hit area by the badge margins.
		int hexp = mode == 0 ? 0 : profile.extraMarginX + profile.highlightThickness;
		int vexp = mode == 0 ? 0 : profile.extraMarginY + profile.highlightThickness;
		int left = firstLeft(dock.getCount()) - hexp;
		int top = profile.dockIconTop - vexp;
		// The bottom bound is the icon's bottom, so a touch on the label does not count.
		if (x < left || y < top || y >= profile.dockIconTop + profile.iconHeight)
			return -1;

		int pitch = profile.cellWidth + profile.horizontalGap;
		int modX = (x - left) % pitch;
		int modY = y - top;
		int column = (x - left) / pitch;
		if (column >= rows() || modX >= profile.cellWidth + hexp)
			return -1;

		// The badge corner is tested before the margins, because it lies partly in the top-left
		// margin.
		if (mode != 0 && modX < profile.highlightThickness + profile.badgeWidth
				&& modY < profile.highlightThickness + profile.badgeHeight)
			return pack(column, 1);
		// Outside the badge, a point in the left or top margin misses.
		if (modX < hexp || modY < vexp)
			return -1;
		return pack(column, 0);
	}

	/** A full dock takes no more icons. */
	@Override
	public boolean hasOverflow()
	{
		return false;
	}
}

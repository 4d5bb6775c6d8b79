/*
 * Derives every pixel size the launcher draws with from the display metrics, the grid's columns
 * and rows, and the measured frame height. The constructor stores the grid shape in static fields
 * that other classes read. update() then works top down: status bar, the icon size that fits both
 * axes, dock, gaps, grid, badge margins, folder preview and the open folder's panel. Every field
 * is a snapshot, so update() must run again after frameHeight or the orientation changes.
 * getCellRect reuses one Rect, so its result must be used before the next call.
 */
package com.welrovan.john;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * The geometry of the home screen in pixels, computed from the display metrics. All positions are
 * in the launcher frame's coordinates (the frame covers the whole screen, the status bar over its
 * top topInset pixels) unless a field says otherwise.
 *
 * From top to bottom the frame holds: the status bar (topInset), the page grid (gridHeight), the
 * page indicator (indicatorHeight) and the dock (dockHeight). A page's layout positions are
 * relative to its grid; the page views add pageOffsetY as top padding.
 */
public class DeviceProfile
{
	/** Rows of a workspace page. */
	public static int rows;
	/** Columns of a workspace page. */
	public static int columns;
	/** Icons in the dock. */
	public static int dockSize = 4;
	/** Icons a workspace page holds: rows * columns. */
	public static int pageCapacity;
	/** Slots of a workspace page: rows * columns. */
	public static int pageCount;
	/** Columns of the page grid (GridPageLayout): the same as columns. */
	public static int cellCountX;
	/** Rows of the page grid (GridPageLayout): the same as rows. */
	public static int cellCountY;
	/** The slot of the icon being dragged, -1 when none. */
	public static int index_dragged = -1;

	private static final float ICON_DP = 60f;
	private static final float LABEL_DP = 20f;
	private static final float INDICATOR_DP = 20f;
	private static final float DOCK_EXTRA_DP = 36f;
	private static final float MIN_GAP_X_DP = 8f;
	private static final float MIN_GAP_Y_DP = 4f;
	private static final float MAX_GAP_X_DP = 40f;
	private static final float HEADER_DP = 48f;

	private final Context context;
	private final Rect cellRect = new Rect();

	public float density;
	/** Display size in pixels, in the current orientation. */
	public int screenWidth;
	public int screenHeight;
	public boolean isPortrait;
	/** Height of the launcher frame; HeightUpdateListener keeps it, update() lays out within it. */
	public int frameHeight;
	/** Height of the status bar over the top of the frame. */
	public int topInset;

	/** Smallest width at least 720dp: the tablet layout is on by default. */
	public boolean isTablet;
	/** Smallest width at least 600dp: the tablet layout may be chosen. */
	public boolean supportsTabletLayout;
	/** The screen is taller than 16:10: the switch that stretches small icons is offered. */
	public boolean supportsStretch;
	/**
	 * The launcher shows the system wallpaper through its window instead of drawing its own copy:
	 * chosen when a screen-sized wallpaper bitmap would take more than an eighth of the heap.
	 */
	public boolean transparentBackground;

	/** Size of an icon bitmap. */
	public int iconWidth;
	public int iconHeight;
	/** A cell: the icon's column (cellWidth = iconWidth), the icon with its label under it. */
	public int cellWidth;
	public int cellHeight;
	/** From the top of a cell to the middle of its icon. */
	public int iconInset;
	/** Gaps between cells; also between the grid edges and the outer cells. */
	public int horizontalGap;
	public int verticalGap;
	/** The page grid: left and top within a page, and its height. */
	public int gridLeft;
	public int gridTop;
	public int gridHeight;
	/** Top of the page grid in the frame: the page views' top padding. */
	public int pageOffsetY;
	/** Height of the page indicator between the grid and the dock. */
	public int indicatorHeight;
	/** Height of the dock at the bottom of the frame. */
	public int dockHeight;
	/** Top of the dock icons within the dock. */
	public int dockIconTop;

	/** The delete badge at an icon's top left corner. */
	public int badgeWidth;
	public int badgeHeight;
	/** How far the badge hit area reaches out of the icon, besides highlightThickness. */
	public int extraMarginX;
	public int extraMarginY;
	/** Width of the highlight around a hovered icon. */
	public int highlightThickness;
	/** Where the icon sits inside the moving-icon view: room for the badge at its top left. */
	public int iconOffsetX;
	public int iconOffsetY;
	/** Height of a folder icon bitmap. */
	public int folderIconHeight;
	/** The first small icon of a folder's preview, within the folder icon, and its size. */
	public int innerIconLeft;
	public int innerIconTop;
	public int innerIconWidth;
	public int innerIconHeight;

	/** The open folder: its grid is folderColumns x folderRows cells. */
	public int folderColumns;
	public int folderRows;
	/** Vertical gap between the folder grid's cells (the horizontal one is horizontalGap). */
	public int folderGap;
	/** The open folder's panel in the frame: the title header on top, the grid below it. */
	public int panelLeft;
	public int panelTop;
	public int panelWidth;
	public int panelHeight;
	public int panelHeaderHeight;
	/** The open folder's grid area in the frame (the panel below its header). */
	public int contentLeft;
	public int contentTop;
	public int contentWidth;
	public int contentHeight;

	public DeviceProfile(Context context, int columns, int rows)
	{
		this.context = context;
		// These are static: the last profile built sets the grid shape for every reader.
		DeviceProfile.columns = columns;
		DeviceProfile.rows = rows;
		DeviceProfile.cellCountX = columns;
		DeviceProfile.cellCountY = rows;
		DeviceProfile.pageCapacity = rows * columns;
		DeviceProfile.pageCount = rows * columns;
		// frameHeight is still 0 here, so this first pass lays out over the whole screen height.
		update();
	}

	/**
	 * Recomputes every size from the current display metrics and frameHeight (the whole screen
	 * while the frame has not been measured).
	 */
	public void update()
	{
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// The test is strict, so a square screen counts as landscape.
		isPortrait = screenHeight > screenWidth;

		float widthDp = screenWidth / density;
		float heightDp = screenHeight / density;
		float smallestDp = Math.min(widthDp, heightDp);
		// Example: 1080x1920 px at density 3 is 360x640dp; the smallest side, 360dp, is below 600,
		// so neither tablet flag is set, and 640/360 ≈ 1.78 > 1.6 turns stretch on.
		isTablet = smallestDp >= 720f;
		supportsTabletLayout = smallestDp >= 600f;
		supportsStretch = Math.max(widthDp, heightDp) / smallestDp > 1.6f;
		// The code counts two bytes a pixel, and the long cast keeps the product from overflowing
		// int. For example, 1080 * 1920 * 2 = 4,147,200 bytes, so a heap under about 33 MB chooses
		// the transparent background.
		transparentBackground = (long)screenWidth * screenHeight * 2
				> Runtime.getRuntime().maxMemory() / 8;

		// Reads the platform's status bar dimension by name; when that resource is missing, 24dp
		// is used instead.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		topInset = id > 0 ? res.getDimensionPixelSize(id) : dpToPx(24);
		// Before the frame is measured, frameHeight is 0 and the screen height stands in.
		int height = frameHeight > 0 ? frameHeight : screenHeight;

		// The icon is 60dp unless the columns or the rows do not fit it.
		int labelHeight = dpToPx(LABEL_DP);
		indicatorHeight = dpToPx(INDICATOR_DP);
		// fitX is the width per column after a minimum gap on both sides of every column. fitY is
		// the height per icon once the status bar, indicator, dock extra, labels and minimum gaps
		// are taken out, divided by rows + 1 because the dock adds one more icon height.
		int fitX = (screenWidth - (columns + 1) * dpToPx(MIN_GAP_X_DP)) / columns;
		int fitY = (height - topInset - indicatorHeight - dpToPx(DOCK_EXTRA_DP)
				- rows * labelHeight - (rows + 1) * dpToPx(MIN_GAP_Y_DP)) / (rows + 1);
		// Example at density 3, 4 columns, 5 rows and 1920 px: fitX = (1080 - 5*24)/4 = 240 and
		// fitY = (1920 - 72 - 60 - 108 - 300 - 72)/6 = 218, so icon = min(180, 240, 218) = 180.
		// The floor of 1 keeps a tiny frame from giving a zero or negative size.
		int icon = Math.max(1, Math.min(dpToPx(ICON_DP), Math.min(fitX, fitY)));
		iconWidth = icon;
		iconHeight = icon;
		cellWidth = icon;
		cellHeight = icon + labelHeight;
		iconInset = icon / 2;
		folderIconHeight = icon;
		dockHeight = icon + dpToPx(DOCK_EXTRA_DP);
		// Centres the cell in the dock, then moves it down a quarter label. Example: dockHeight =
		// 288 and cellHeight = 240, so (288 - 240)/2 + 60/4 = 39.
		dockIconTop = (dockHeight - cellHeight) / 2 + labelHeight / 4;

		// Columns spread over the width; on wide screens the gap stops growing and the grid is
		// centred.
		horizontalGap = (screenWidth - columns * cellWidth) / (columns + 1);
		int maxGap = dpToPx(MAX_GAP_X_DP);
		if (horizontalGap > maxGap)
			horizontalGap = maxGap;
		gridLeft = (screenWidth - columns * cellWidth - (columns + 1) * horizontalGap) / 2;

		pageOffsetY = topInset;
		gridTop = 0;
		// Example: 1920 - 72 - 60 - 288 = 1500 px, so verticalGap = (1500 - 5*240)/6 = 50.
		gridHeight = height - topInset - indicatorHeight - dockHeight;
		// Floored at 0: when the cells overflow the grid they touch rather than getting a negative
		// gap.
		verticalGap = Math.max(0, (gridHeight - rows * cellHeight) / (rows + 1));

		badgeWidth = dpToPx(24);
		badgeHeight = badgeWidth;
		highlightThickness = dpToPx(2);
		// Half a gap at most, so the hit areas of neighbouring badges meet at the middle of the
		// gap and never overlap; example: min(24, 72/2) = 24.
		extraMarginX = Math.min(dpToPx(8), horizontalGap / 2);
		// Example: min(24, max(50, 60)/2) = 24 px.
		extraMarginY = Math.min(dpToPx(8), Math.max(verticalGap, labelHeight) / 2);
		iconOffsetX = extraMarginX + highlightThickness;
		iconOffsetY = extraMarginY + highlightThickness;

		// A folder icon previews its first icons in a 3 x 3 grid of small icons.
		innerIconLeft = Math.round(icon * 0.15f);
		innerIconTop = innerIconLeft;
		innerIconWidth = Math.round(icon * 0.2f);
		innerIconHeight = innerIconWidth;

		// Screens at least 600dp wide on their smallest side get a 4x4 folder grid, the others
		// 3x3.
		folderColumns = supportsTabletLayout ? 4 : 3;
		folderRows = folderColumns;
		folderGap = Math.min(verticalGap, horizontalGap);
		panelHeaderHeight = dpToPx(HEADER_DP);
		// Example with 3 columns: 3*180 + 4*72 = 828 px wide; folderGap = min(50, 72) = 50, so
		// 3*240 + 4*50 = 920 px high, and the panel is 920 + 144 = 1064.
		contentWidth = folderColumns * cellWidth + (folderColumns + 1) * horizontalGap;
		contentHeight = folderRows * cellHeight + (folderRows + 1) * folderGap;
		panelWidth = contentWidth;
		panelHeight = panelHeaderHeight + contentHeight;
		panelLeft = (screenWidth - panelWidth) / 2;
		// Centred over the grid and never above its top, so a panel taller than the grid starts at
		// pageOffsetY. Example: 72 + (1500 - 1064)/2 = 290, with panelLeft = (1080 - 828)/2 = 126.
		panelTop = pageOffsetY + Math.max(0, (gridHeight - panelHeight) / 2);
		contentLeft = panelLeft;
		contentTop = panelTop + panelHeaderHeight;
	}

	/** Five rows fit when the screen's long side is at least 600dp. */
	public boolean supportsFiveRows()
	{
		// Pixels over density: a 1920 px long side at density 3 is 640dp and passes.
		return Math.max(screenWidth, screenHeight) / density >= 600f;
	}

	/** Density-independent pixels to pixels, rounded. */
	public int dpToPx(float dp)
	{
		return Math.round(dp * density);
	}

	/**
	 * The area a page redraws for the cell whose icon is at (x, y) in layout coordinates: the
	 * cell, its badge and the label reaching into the gaps. The rect is reused by the next call.
	 */
	public Rect getCellRect(int x, int y)
	{
		// Reaches at least half a horizontal gap to each side. Example: max(24 + 6, 72/2) = 36.
		int outX = Math.max(extraMarginX + highlightThickness, horizontalGap / 2);
		int outY = extraMarginY + highlightThickness;
		// Example: an icon at (72, 50) with outX 36 and outY 30 gives (36, 20) to (288, 320).
		cellRect.set(x - outX, y - outY, x + cellWidth + outX, y + cellHeight + outY);
		return cellRect;
	}
}

/*
 * Plays the launcher's resume animation as an overlay: a page's icons shrink from enlarged sizes
 * around a center point, level by level outward by grid distance, while snapshots of the page
 * indicator and dock slide up from the bottom. setupCenter must run first to fix the layout and
 * center; startAnimation then snapshots the bars, orders the icons by level and sets each level's
 * delay, length and starting scale. Each onDraw advances the levels from the elapsed time and
 * requests frames until the duration passes, then the end action runs once; reset hides the view
 * and drops its data.
 */
package com.welrovan.john;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageLayout;

public class AnimationOnResume extends View {
	private static final int state_NONE = 0;
	private static final int state_ANIMATING = 1;
	private static final int state_COMPLETED = 2;

	/**
	 * Level i starts max(0, 60 - 30i) ms after level i-1, giving delays 0, 60, 90, 90, 90 for
	 * levels 0 to 4.
	 */
	private static final int delayBetweenIncreaseDuration = 60;
	private static final int delayBetweenMinDuration = 0;
	/**
	 * Lengths start at 400 ms and each level adds a step 80 ms smaller: 400, 800, 1120, 1360,
	 * 1520.
	 */
	private static final int animationMinDuration = 400;
	private static final int increaseDurationStep = 80;

	/**
	 * Cut from the outermost level's end, so with maxLevel 4 the run ends at 90 + 1520 - 500 =
	 * 1110 ms.
	 */
	private static final long centerScaleDuration = 500;

	/**
	 * Bars wait 300 ms, then slide for the rest of the duration.
	 */
	private static final long duration_wb = 300;

	private long duration;
	private long startTime;
	private int state = state_NONE;
	private Interpolator interpolator;

	/* Snapshots of the dock and the page indicator */
	private Bitmap topBitmap;
	private Bitmap bottomBitmap;
	private int barHeight;

	private int centerX, centerY;
	private int maxLevel;
	/**
	 * Each level has its LayoutSlot: the start delay, the phase (0 waiting, 1 animating, 2 done),
	 * the length, the progress (alpha) and the starting scale. Levels 0 to 4 cover every
	 * supported grid.
	 */
	private LayoutSlot[] levelStates;
	private AppIcon[] items;
	private int[] itemLevels;
	private int[] itemPositions;

	/** Callback called at the end of the animation */
	private Runnable endAction;

	private Paint paint;
	private Point point = new Point();
	private IconFactory iconFactory;
	private DeviceProfile deviceProfile;
	private PageLayout pageLayout;
	private IconDrawer iconDrawer;

	private boolean animateIcons;

	public AnimationOnResume(Context context) {
		super(context);
		initState();
	}

	public AnimationOnResume(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
	}

	public AnimationOnResume(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initState();
	}

	private void initState() {
		paint = new Paint();

		// Initialize the level state
		levelStates = new LayoutSlot[5];
		// Five slots since distanceFromCenter tops out at 4, e.g. position 16 on 4 rows by 5
		// columns gives |1-0| + |1-4| = 4.
		for (int i = 0; i <= 4; ++i)
			levelStates[i] = new LayoutSlot();
	}

	public void setupCenter(LauncherController controller, IconDrawer iconDrawer,
			PageLayout pageLayout) {
		this.iconDrawer = iconDrawer;
		this.pageLayout = pageLayout;
		this.deviceProfile = controller.getConfig();
		this.iconFactory = controller.getIconFactory();

		int rows = pageLayout.rows();
		if (rows == 4) {
			// Center of animation between cells 5 and 6
			pageLayout.positionOf(5, 0, point);
			int cellRight = point.x + deviceProfile.cellWidth;
			int iconCenterY = point.y + deviceProfile.pageOffsetY + deviceProfile.iconInset;

			pageLayout.positionOf(6, 0, point);
			// Midpoint between cell 6's x and cell 5's right edge.
			centerX = (point.x + cellRight) / 2;
			centerY = iconCenterY;
		} else if (rows == 5) {
			// Center of animation on cell 7
			pageLayout.positionOf(7, 0, point);
			centerX = point.x + deviceProfile.cellWidth / 2;
			centerY = point.y;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (state == state_NONE)
			return;
		// A negative startTime marks a fresh start, so the clock begins at the first drawn frame.
		if (startTime < 0)
			startTime = AnimationUtils.currentAnimationTimeMillis();

		long now = AnimationUtils.currentAnimationTimeMillis();
		long time = now - startTime;

		// Compute alphas and scales for items
		for (int i = 0; i <= maxLevel; ++i) {
			LayoutSlot lt = levelStates[i];
			if (lt.phase == 0 && time >= lt.startDelay)
				lt.phase = 1;

			if (lt.phase == 1) {
				// Clamped to 1, then eased; level 1 at 460 ms gives (460 - 60) / 800 = 0.5.
				float t = (float) Math.min(time - lt.startDelay, lt.length)
						/ lt.length;
				lt.alpha = interpolator.getInterpolation(t);
			}
		}

		// Draw all the visible icons
		drawItems(canvas);

		// Draw the background
		if (time >= duration_wb) {
			long barDuration = duration - duration_wb;
			float t = (float) Math.min(time - duration_wb, barDuration)
					/ barDuration;
			float value = interpolator.getInterpolation(t);
			// At value 1 the indicator's top sits at getHeight() - barHeight with the dock below
			// it, ending at the view's bottom.
			int y = getHeight() - (int) (value * barHeight);

			canvas.drawBitmap(bottomBitmap, 0, y, null);
			canvas.drawBitmap(topBitmap, 0, y + bottomBitmap.getHeight(), null);
		}

		// Mark the levels whose animation is over
		for (int i = 0; i <= maxLevel; ++i) {
			LayoutSlot lt = levelStates[i];
			// Checked after drawing, so a level's final frame still goes through the phase 1 path,
			// at alpha 1 and scale 1.
			if (lt.phase == 1 && time >= lt.startDelay + lt.length)
				lt.phase = 2;
		}

		// Animation completed
		if (time >= duration)
			completeAnimation(false);
		else if (state == state_ANIMATING)
			invalidate();
	}

	/**
	 * Clearing endAction limits the callback to one run per start; instantly runs it now,
	 * otherwise it is posted to the view's queue.
	 */
	private void completeAnimation(boolean instantly) {
		state = state_COMPLETED;

		if (endAction != null) {
			if (instantly)
				endAction.run();
			else
				post(endAction);

			endAction = null;
		}
	}

	/** Called for finishing the animation which was recently started */
	public void finishAnimation(boolean instantly) {
		completeAnimation(instantly);
	}

	/**
	 * Draw the visible icons
	 */
	private void drawItems(Canvas canvas) {
		int lastLevel = -1;
		int scaleState = -1;
		LayoutSlot lt = null;
		// With animateIcons the paint is null, so no alpha fade is applied.
		Paint paint = animateIcons ? null : this.paint;

		// Items are sorted by level, so one save and scale is done per run of equal levels. Empty
		// cells leave null slots at the end.
		for (int i = 0; i < items.length && items[i] != null; ++i) {
			int l = itemLevels[i];
			if (l != lastLevel) {
				if (scaleState >= 0) {
					canvas.restoreToCount(scaleState);
					scaleState = -1;
				}

				lt = levelStates[l];
				if (lt.phase == 1) {
					// Falls from the level's start scale to 1 as alpha rises: level 2 (start 5) at
					// alpha 0.5 gives 1 + 0.5 * 4 = 3.
					float scale = 1 + (1 - lt.alpha) * (lt.scale - 1f);

					scaleState = canvas.save(Canvas.MATRIX_SAVE_FLAG);
					canvas.scale(scale, scale, centerX, centerY);
				}

				lastLevel = l;
			}

			AppIcon icon = items[i];
			icon.prepare(iconFactory);

			pageLayout.positionOf(itemPositions[i], 0, point);
			point.y += deviceProfile.pageOffsetY;

			// Phase 0 levels are not drawn; phase 2 levels draw unscaled and without the fade
			// paint.
			switch (lt.phase) {
			case 1: {
				if (!animateIcons) {
					// Fades in over the first fifth of progress: alpha 0.1 gives 0.5, or 127.
					float iconAlpha = lt.alpha < 0.2f ? lt.alpha / 0.2f : 1.0f;
					if (iconAlpha == 1.0f)
						paint.setAlpha(0xFF);
					else
						paint.setAlpha((int) (255.0f * iconAlpha));
				}

				iconDrawer.draw(icon, canvas, point, paint, true);
				break;
			}
			case 2: {
				iconDrawer.draw(icon, canvas, point, null, true);
				break;
			}
			}
		}

		if (scaleState >= 0)
			canvas.restoreToCount(scaleState);
	}

	private int distanceFromCenter(int position) {
		int x, y, w;
		final int rows = pageLayout.rows();
		final int columns = pageLayout.columns();

		x = position / rows;
		y = position % rows;

		// With 4 rows, rows 1 and 2 both count as the middle, so positions 5 and 6 are level 0 and
		// position 0 is level 2.
		if (rows == 4 && (columns == 4 || columns == 5)) {
			w = y < 2 ? Math.abs(1 - y) + Math.abs(1 - x) : Math.abs(2 - y)
					+ Math.abs(1 - x);
		} else if (rows == 5 && columns == 4) {
			w = Math.abs(2 - y) + Math.abs(1 - x);
		} else
			w = 0;

		return w;
	}

	/**
	 * Start the animation, if any was applicable
	 */
	public void startAnimation(PageGroup target, DockBar dock,
			PageIndicator pageIndicator, boolean setupActiveGroup,
			Runnable endAction) {
		// Check if is necessary to animate
		if (pageLayout == null
				|| (!(pageLayout.rows() == 4 && pageLayout.columns() == 4)
						&& !(pageLayout.rows() == 4 && pageLayout.columns() == 5) && !(pageLayout
						.rows() == 5 && pageLayout.columns() == 4))) {
			// Unsupported grids, or a missing setupCenter, skip the animation: the end action runs
			// at once and the view hides.
			if (endAction != null)
				endAction.run();

			setVisibility(GONE);
			return;
		}

		this.animateIcons = setupActiveGroup;
		this.endAction = endAction;

		topBitmap = BitmapUtils.createBitmap(dock.getWidth(), dock.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(topBitmap);
		dock.draw(canvas);

		bottomBitmap = BitmapUtils.createBitmap(pageIndicator.getWidth(),
				pageIndicator.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bottomBitmap);
		pageIndicator.draw(canvas);

		barHeight = dock.getHeight() + pageIndicator.getHeight();

		// Set the interpolator for animation
		state = state_ANIMATING;
		interpolator = new DecelerateInterpolator(4.0f);

		// Turn on the view
		setVisibility(VISIBLE);
		invalidate();

		// Set thread priority very high
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

		// Build the icons list
		maxLevel = 0;
		items = new AppIcon[target.getCount()];
		itemLevels = new int[items.length];
		itemPositions = new int[items.length];

		int filled = 0;

		// Insertion sort by level: a new item goes after entries of equal or lower level, so ties
		// keep page order; on 4x4, position 0 (level 2) then 5 (level 0) gives [5, 0].
		for (int i = 0; i < items.length; ++i) {
			AppIcon item = target.getItem(i);
			// Empty cells are skipped, leaving null slots at the end that drawItems stops at.
			if (item == null)
				continue;

			item.prepare(iconFactory);

			int level = distanceFromCenter(i);

			int z = 0;
			for (; z < filled; ++z) {
				if (level < itemLevels[z])
					break;
			}

			++filled;

			for (int j = filled - 1; j > z; --j) {
				items[j] = items[j - 1];
				itemLevels[j] = itemLevels[j - 1];
				itemPositions[j] = itemPositions[j - 1];
			}

			items[z] = item;
			itemLevels[z] = level;
			itemPositions[z] = i;
			maxLevel = Math.max(maxLevel, level);
		}

		int start = 0;
		for (int i = 0; i <= maxLevel; ++i) {
			levelStates[i].startDelay = start;
			levelStates[i].phase = 0;
			// Inner levels start larger: 7 at level 0 down to 3 at level 4.
			levelStates[i].scale = 7f - 1f * i;
			start += Math.max(delayBetweenMinDuration,
					delayBetweenIncreaseDuration - i * 30);
		}

		start = animationMinDuration;
		long d = animationMinDuration;
		for (int i = 0; i <= maxLevel; ++i) {
			levelStates[i].length = start;
			start += d;
			d = Math.max(0, d - increaseDurationStep);
		}

		duration = levelStates[maxLevel].startDelay + levelStates[maxLevel].length
				- centerScaleDuration;
		startTime = -1;
	}

	/**
	 * Reset the animation.
	 */
	public void reset() {
		// Undoes the urgent display priority set by startAnimation.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);

		state = state_NONE;
		items = null;
		itemLevels = null;
		topBitmap = null;
		bottomBitmap = null;
		endAction = null;
		topBitmap = null;
		bottomBitmap = null;
		setVisibility(GONE);
	}

	public boolean isRunning() {
		// Stays true after completion until reset.
		return state != state_NONE;
	}
}

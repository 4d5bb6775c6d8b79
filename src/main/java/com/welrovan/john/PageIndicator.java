/*
 * Keeps a page count and a current page, redraws only when either changes, and draws the dots in
 * density-scaled units.
 */
package com.welrovan.john;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view; the dot of the page shown is brighter.
 */
public class PageIndicator extends View
{
	/**
	 * Alpha, out of 255, of the dots of pages not shown.
	 */
	private static final int DOT_ALPHA = 90;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pageCount;
	private int currentPage;

	public PageIndicator(Context context)
	{
		super(context);
		paint.setColor(0xffffffff);
	}

	public PageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(0xffffffff);
	}

	public void setPageCount(int count)
	{
		if (count != pageCount)
		{
			pageCount = count;
			invalidate();
		}
	}

	public int getPageCount()
	{
		return pageCount;
	}

	/** The page shown, from 0. */
	public void setCurrentPage(int page)
	{
		if (page != currentPage)
		{
			currentPage = page;
			invalidate();
		}
	}

	public int getCurrentPage()
	{
		return currentPage;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (pageCount <= 0)
			return;

		float density = getResources().getDisplayMetrics().density;
		float radius = 3 * density;
		float step = 13 * density;
		// Centres the row, since n dots span n-1 steps; e.g. 3 dots at density 2 step 26 px and
		// span 52, so in a 300 px view the first dot is at 124.
		float x = (getWidth() - (pageCount - 1) * step) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < pageCount; i++)
		{
			// A current page outside 0 to pageCount-1 leaves every dot dim.
			paint.setAlpha(i == currentPage ? 255 : DOT_ALPHA);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}

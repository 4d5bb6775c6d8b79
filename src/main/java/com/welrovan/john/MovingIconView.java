/*
 * Draws one held icon in an overlay view. Position, translation, scale and flags are plain fields
 * whose setters each call invalidate, so an animator can drive them one at a time. onDraw builds
 * the transform from them, then draws either the page-style icon with its label through IconDrawer
 * or the bare bitmap, plus the delete badge. init must come before an icon is set, because onDraw
 * reads the controller and profile.
 */
package com.welrovan.john;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.welrovan.john.drag.JiggleDrawer;
import com.welrovan.john.model.AppIcon;

/**
 * The moving-icon layer: a view over the whole launcher frame that draws the dragged icon above
 * everything else. MovingIconController places the icon's frame by its top left corner
 * (iconLeft, iconTop), moves and scales it about that corner (translation, scale) and says what
 * it shows. The frame holds the delete badge at its corner and the icon at iconOffsetX/Y in it.
 */
public class MovingIconView extends View {
	private LauncherController controller;
	private IconDrawer drawer;
	private DeviceProfile profile;

	private AppIcon icon;
	private boolean darken;
	private boolean showText;
	private boolean showXButton;

	private int iconLeft;
	private int iconTop;
	private float translationX;
	private float translationY;
	private float scaleX = 1f;
	private float scaleY = 1f;

	/**
	 * Bitmap filtering keeps the icon smooth when it is stretched to the icon size or scaled by
	 * scaleX and scaleY.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	public MovingIconView(Context context) {
		super(context);
	}

	/**
	 * Gives the view what it draws with: the controller's geometry, its pressed-icon filter and
	 * its edit-mode progress, and the drawer pages draw their icons with.
	 */
	public void init(LauncherController controller, IconDrawer drawer) {
		this.controller = controller;
		this.drawer = drawer;
		this.profile = controller.getConfig();
	}

	/** The icon to show; null shows nothing. */
	public void setApplicationIcon(AppIcon icon) {
		this.icon = icon;
		invalidate();
	}

	/** Draws the icon darkened, the way a pressed icon looks. */
	public void setDarken(boolean darken) {
		this.darken = darken;
		invalidate();
	}

	/** Shows the icon as pages do, with its label; without, the bare icon bitmap. */
	public void setShowText(boolean showText) {
		this.showText = showText;
		invalidate();
	}

	/** Shows the delete badge of a removable icon. */
	public void setShowXButton(boolean showXButton) {
		this.showXButton = showXButton;
		invalidate();
	}

	public int getIconLeft() {
		return iconLeft;
	}

	public void setIconLeft(int left) {
		iconLeft = left;
		invalidate();
	}

	public int getIconTop() {
		return iconTop;
	}

	public void setIconTop(int top) {
		iconTop = top;
		invalidate();
	}

	public float getIconTranslationX() {
		return translationX;
	}

	public void setIconTranslationX(float x) {
		translationX = x;
		invalidate();
	}

	public float getIconTranslationY() {
		return translationY;
	}

	public void setIconTranslationY(float y) {
		translationY = y;
		invalidate();
	}

	public void setIconScaleX(float scale) {
		scaleX = scale;
		invalidate();
	}

	public void setIconScaleY(float scale) {
		scaleY = scale;
		invalidate();
	}

	/**
	 * The held icon's look changed (a new bitmap, label or badge count): it is drawn again.
	 */
	public void clear() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (icon == null) {
			return;
		}
		ItemInfo renderState = controller.getRenderState();
		// The filter is set on every draw, so turning darken off also clears a filter left from an
		// earlier frame.
		paint.setColorFilter(darken ? renderState.getColorFilter() : null);

		canvas.save();
		// Translate comes before scale, so the frame's corner stays at iconLeft plus translationX
		// and the icon offsets scale with it; e.g. with scale 2 an offset of 10 lands 20 px from
		// the corner.
		canvas.translate(iconLeft + translationX, iconTop + translationY);
		canvas.scale(scaleX, scaleY);
		int x = profile.iconOffsetX;
		int y = profile.iconOffsetY;
		if (showText) {
			drawer.drawIcon(icon, canvas, x, y, paint);
		} else {
			Bitmap bitmap = icon.getIcon();
			// An icon with no bitmap yet draws only the badge, if it has one.
			if (bitmap != null) {
				src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
				// Stretched to the profile's icon size, whatever the bitmap's own size.
				dst.set(x, y, x + profile.iconWidth, y + profile.iconHeight);
				canvas.drawBitmap(bitmap, src, dst, paint);
			}
		}
		// The badge needs both the flag and a removable icon, and it shares the canvas transform,
		// so it moves and scales with the icon.
		if (showXButton && icon.isRemovable()) {
			JiggleDrawer.draw(controller.getEditController(), canvas, x, y, 1f, null);
		}
		canvas.restore();
	}
}

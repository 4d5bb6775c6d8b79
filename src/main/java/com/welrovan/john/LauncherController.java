/*
 * Runs the launcher's home screen: it turns the current wallpaper into a page-sized bitmap or
 * drawable and derives a dominant color from it. That color picks the folder style and tints the
 * dock and panel backgrounds. It also switches the pages and dock in and out of edit mode, places
 * the held (moving) icon, walks every icon with a filter, and launches apps with per-position
 * transition animations. Screen 0 is the dock and screens 1..N are workspace pages, which is why
 * getPageCount reports one more than the workspace. initHelpers must run before any editing,
 * placement or launch, and dockBitmapCache is cleared whenever the wallpaper changes.
 */
package com.welrovan.john;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.welrovan.john.appmanager.ResourceAppItem;
import com.welrovan.john.drag.DragItem;
import com.welrovan.john.drag.DropCallback;
import com.welrovan.john.drag.MovingIconController;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.GridPageLayout;
import com.welrovan.john.paging.PageGrid;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageItem;
import com.welrovan.john.wallpaper.BitmapWallpaperDrawable;
import com.welrovan.john.wallpaper.DefaultWallpaperDrawable;

import iandroid.display.DisplayCompat;
import iandroid.graphics.GraphicUtils;
import iandroid.statusbar.IStatusBarService;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * As a ContainerListener it presents the dock and the workspace pages together as one list of
 * screens, so filters and iterators can walk them with a single index.
 */
public class LauncherController implements ContainerListener
{
    /**
     * Both this field and launcherActivity point at the same activity object passed to the
     * constructor, seen through two types.
     */
    LauncherCallbacks workspace;
    LauncherActivity launcherActivity;
    /**
     * Holds the application context; receivers and the status-bar binding go through it, so
     * unregistering must use this same context.
     */
    Context context;
    private WallpaperManager wallpaperManager;
    private Bitmap wallpaperBitmap;
    private Drawable wallpaperDrawable;
    /**
     * Set by checkWallpaperChange once a live wallpaper is reported; while non-null,
     * updateWallpaper takes the live-wallpaper branch and builds no bitmap.
     */
    ComponentName wallpaperComponent;
    IconCache database;
    
    private IconLoader iconLoader;
    private IconFactory iconFactory;
    /**
     * Supplies the reusable screenSize, displaySize, tempRect and tempPaint objects that the
     * drawing methods write into instead of allocating, and also serves as the thumbnail cache.
     */
    private ItemInfo renderState;
    FolderStore folderStore;
    PreferenceStore settings;
    DeviceProfile config;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the controller; drop
     * animations are posted through it.
     */
    private Handler handler = new Handler();
    
    private IconDrawer primaryOverlay;
    private IconDrawer secondaryOverlay;
    
    private DragItem editController;
    private GridPageLayout cellLayout;
    private PageGrid pageGrid;

    /**
     * Soft reference to the panel bitmap from renderDockBackground, so the system can reclaim it
     * under memory pressure; it is rebuilt on the next call when cleared or when the panel size
     * changes.
     */
    private SoftReference blurredBitmapRef;
    /**
     * Only 0 and 1 are set by this code; 1 selects the black folder title drawable.
     */
    int folderStyle = 0;
    /**
     * Average wallpaper color, taken from the bitmap or from the live wallpaper's thumbnail; it
     * tints the dock and drives the automatic theme.
     */
    private int dominantColor;
    /**
     * Result of getDockBackground, reused until a wallpaper change or clearWallpaperCache sets it
     * back to null.
     */
    private Bitmap dockBitmapCache;
    private boolean editing = false;

    /**
     * Set just before startActivity in launchApp, read through wasLaunched and wasSpecialLaunch,
     * and reset only by clearLaunchFlags.
     */
    private boolean appLaunched = false;
    private boolean specialLaunch = false;
    
    
    /**
     * The order matters: settings is built first because config reads the grid size from it, and
     * config, iconLoader and database must exist before iconFactory is built. Field initializers
     * such as prefsListener run before this body, so the listener registered last is already
     * built.
     */
    public LauncherController(Context context, LauncherActivity activity)
    {
        this.context = context.getApplicationContext();

        settings =  new PreferenceStore(context);
        config = new DeviceProfile(context, settings.getGridColumns(),
                settings.getGridRows());
        workspace = activity;
        launcherActivity = activity;
        wallpaperManager = WallpaperManager.getInstance(context);
        database = IconCache.getInstance(context);
        iconLoader = new IconLoader(context);
        iconFactory = new IconFactory(context, config, iconLoader, database);
        renderState = new ItemInfo(context, this);
        folderStore = new FolderStore(context);
        primaryOverlay = new IconDrawer(this);
        // Only the primary overlay is told about a scaled wallpaper; the secondary one keeps its
        // default.
        if (Application.scaledWallpaper)
        {
            primaryOverlay.setScaledWallpaper(true);
        }
        secondaryOverlay = new IconDrawer(this);
        settings.registerListener(prefsListener);
    }
    
    
    // Getters

    public PreferenceStore getSettings()
    {
        return settings;
    }

    public IconCache getDatabase()
    {
        return database;
    }

    public IconFactory getIconFactory()
        {
        return iconFactory;
        }



    /**
     * Rebuilds the wallpaper that sits behind the pages. A live wallpaper gets a placeholder
     * drawable and a color from its thumbnail. A static one is drawn into a page-wide bitmap with
     * a centered, aspect-correct crop. The finally block always clears the dock cache, recomputes
     * the color, reapplies the theme and sets the background, even when the drawing throws.
     */
    @SuppressLint("NewApi")
    public void updateWallpaper()
    {
    try {
        // The default display is read here so that both size helpers measure the same screen.
        final Display display = launcherActivity.getWindowManager().getDefaultDisplay();
        // screenSize is filled with the real display size and displaySize with the size from
        // DisplayCompat.getSize. The scale uses screenSize.y, while the bitmap height uses
        // displaySize.y.
        Point screenSize = renderState.screenSize;
        Point displaySize = renderState.displaySize;
        DisplayCompat.getSize(display, displaySize);
        DisplayCompat.getRealSize(display, screenSize);

        // a live wallpaper is set
        if (wallpaperComponent != null)
        {
            // A live wallpaper draws itself, so no bitmap is kept; the dominant color comes from
            // the thumbnail instead.
            wallpaperBitmap = null;
            wallpaperDrawable = new DefaultWallpaperDrawable();
            if (wallpaperComponent != null)
            {
                loadWallpaperColor();
            }
        }
        else
        {
                // The old background is removed before the new bitmap is built, so the stale one
                // is not shown in between.
                wallpaperDrawable = null;
                workspace.setBackground(null);

            wallpaperBitmap = null;
         {
            // The bitmap is made exactly one page wide, not wallpaper wide.
            int targetWidth = workspace.getPageWidth();
            Drawable drawable = BitmapUtils.getWallpaper(context);

            drawable.setDither(true);
            
            int wallpaperHeight = screenSize.y;
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();

            int x = drawableWidth;
            // The crop keeps the page's aspect ratio. Example: a 1440x1280 drawable, a 720-wide
            // page and a 1280-tall screen give y = round(1440*1280/720) = 2560, which is more than
            // 1280, so y becomes 1280 and x = round(1280*720/1280) = 720.
            int y = Math.round(x * ((float)wallpaperHeight / targetWidth));
            if (y > drawableHeight)
            {
                y = drawableHeight;
                x = Math.round(y * ((float)targetWidth / wallpaperHeight));
            }

            // RGB_565 has no alpha channel, which is enough for an opaque wallpaper and halves the
            // memory of ARGB_8888.
            Bitmap temp = BitmapUtils.createBitmap(targetWidth, displaySize.y,
                    Bitmap.Config.RGB_565);

            int offsetX = 0;
            int offsetY = 0;

            // Centers the crop. In the example above, offsetX = (1440-720)/2 = 360 and offsetY
            // stays 0.
            if (x < drawableWidth) offsetX = (drawableWidth - x) / 2;
            if (y < drawableHeight) offsetY = (drawableHeight - y) / 2;

            // With the example, scaleX = 720/720 = 1 and scaleY = 1280/1280 = 1, so the drawable
            // is not stretched.
            float scaleX = (float)targetWidth / x;
            float scaleY = (float)wallpaperHeight / y;

            // Bounds start at the negative offsets, so the centered crop lands at the bitmap's
            // origin. The example gives (-360, 0, 1080, 1280), and the middle 720 columns fill the
            // page.
            drawable.setBounds(0 - offsetX, 0 - offsetY,
                    Math.round(scaleX * (drawableWidth - offsetX)), Math.round(scaleY * (drawableHeight - offsetY)));
            drawable.draw(new Canvas(temp));

            wallpaperBitmap = temp;
        }
            // Static wallpapers reach the background through this wrapper; getWallpaperBitmap
            // still exposes the raw bitmap for the dock and panel code.
            wallpaperDrawable = new BitmapWallpaperDrawable(wallpaperBitmap);
        }

    }
    finally {
        // Any change of wallpaper makes the cached dock image stale, so it is dropped and the dock
        // is asked to redraw.
        dockBitmapCache = null;
        workspace.getDock().invalidate();

        // The color is recomputed only when a bitmap exists; the live branch has already set it in
        // loadWallpaperColor.
        if (wallpaperBitmap != null)
        {
            dominantColor = GraphicUtils.getAverageColor(wallpaperBitmap, true, 0);
        }
        // The theme is applied before the background is set, so setFolderStyle's redraws use the
        // new dominant color.
        applyThemeFromPrefs();
        workspace.setBackground(wallpaperDrawable);
    }
}
    
    /**
     * Averages the current live wallpaper's thumbnail and passes the average through adjustColor.
     * When no thumbnail bitmap can be made, a fixed fallback color is used instead.
     */
    private void loadWallpaperColor()
    {
        Bitmap wallpaperThumb = BitmapUtils.drawableToBitmap(WallpaperManager.getInstance(
                    context).getWallpaperInfo().loadThumbnail(context.getPackageManager()));
        if (wallpaperThumb != null)
        {
            dominantColor = GraphicUtils.adjustColor(GraphicUtils.getAverageColor(
                    wallpaperThumb, true, 0));
        }
        else
        {
            dominantColor = 0xc0c0c0c0;
        }
    }

    /**
     * Color.RGBToHSV gives the brightness V as max(r,g,b)/255. V at or above 0.81 (a largest
     * channel of 207 or more) picks style 1. For example white gives 1.0 and style 1, while a
     * largest channel of 200 gives about 0.78 and style 0.
     */
    private void applyLuminanceTheme(int dominantColor)
    {
        float[] hsv = new float[3];
        Color.RGBToHSV(Color.red(dominantColor), Color.green(dominantColor),
                Color.blue(dominantColor), hsv);
        setFolderStyle(hsv[2] >= 0.81 ? 1 : 0);
    }

    /**
     * Builds the rounded panel background at config.panelWidth x panelHeight. The cached bitmap is
     * returned itself, not a copy, so every caller shares it and the next call draws over it. With
     * no wallpaper bitmap and no transparency it is a solid tint; otherwise it is the wallpaper
     * region behind the panel, shrunk, run through applyEffect and masked to the rounded shape.
     */
    public Bitmap renderDockBackground(Rect wallpaperEdges)
    {
        Bitmap cachedBitmap = blurredBitmapRef == null ? null
                : (Bitmap)blurredBitmapRef.get();
        // A bitmap of the wrong size, for example after a rotation, is recycled and replaced, and
        // the new one is wrapped in a fresh soft reference.
        if (cachedBitmap == null || cachedBitmap.getWidth() != config.panelWidth ||
                cachedBitmap.getHeight() != config.panelHeight)
        {
            if (cachedBitmap != null)
            {
                cachedBitmap.recycle();
            }
            cachedBitmap = BitmapUtils.createBitmap(config.panelWidth,
                    config.panelHeight, Bitmap.Config.ARGB_8888);
            blurredBitmapRef = new SoftReference(cachedBitmap);
        }
        // The corner radii scale with the panel. A panel 608 px wide gives rx = 0.118421055 * 608
        // = 72 px.
        float rx = 0.118421055f * config.panelWidth;
        float ry = 0.118421055f * config.panelHeight;
        if (wallpaperBitmap == null && !config.transparentBackground)
        {
            Canvas c = util.graphics.pool.CanvasPool.obtain(cachedBitmap);
            Paint p = util.graphics.pool.PaintPool.obtain(Paint.ANTI_ALIAS_FLAG);

            // Keeps the dominant color's RGB and forces the alpha to 0xf0; for example 0xff336699
            // becomes 0xf0336699.
            p.setColor(0xf0000000 | dominantColor & 0xffffff);
            RectF r = util.graphics.pool.RectFPool.obtain(0.0f, 0.0f, cachedBitmap.getWidth(),
                    cachedBitmap.getHeight());
            c.drawRoundRect(r, rx, ry, p);
            // A second, translucent pass with the same shape tints the base color; the blurred
            // branch ends with the same tint.
            p.setColor(0x50b6c1b6);
            c.drawRoundRect(r, rx, ry, p);
            // Pooled objects go back to their pools once drawing is done; they must not be used
            // after this point.
            util.graphics.pool.RectFPool.recycle(r);
            util.graphics.pool.PaintPool.recycle(p);
            util.graphics.pool.CanvasPool.recycle(c);
        }
        else
        {
            Paint paint = util.graphics.pool.PaintPool.obtain(Paint.FILTER_BITMAP_FLAG);
            Rect src = util.graphics.pool.RectPool.obtain();
            Rect dest = util.graphics.pool.RectPool.obtain();

            // With a scaled wallpaper, panel coordinates are mapped onto the bitmap by a factor of
            // 0.8 and shifted by the wallpaper's visible edges. For example panelLeft 40 adds 32
            // px to wallpaperEdges.left.
            if (Application.scaledWallpaper && wallpaperBitmap != null && wallpaperEdges != null)
            {
                src.left = wallpaperEdges.left + (int)(config.panelLeft * 0.8f);
                src.top = wallpaperEdges.top
                        + (int)((launcherActivity.getTopInset() + config.panelTop) * 0.8f);
                src.right = src.left + (int)(config.panelWidth * 0.8f);
                src.bottom = src.top + (int)(config.panelHeight * 0.8f);
            }
            else
            {
                // Without scaling, the panel's screen position plus the top inset indexes the
                // wallpaper directly.
                src.left = config.panelLeft;
                src.top = launcherActivity.getTopInset() + config.panelTop;
                src.right = src.left + config.panelWidth;
                src.bottom = src.top + config.panelHeight;
            }

            // The source is shrunk to a fifth before the effect is applied, for example 600x400 to
            // 120x80, so the effect works on far fewer pixels; the later upscale softens it
            // further.
            Bitmap blurredWallpaper = BitmapUtils.createBitmap(
                    (int)(0.2f * src.width()), (int)(0.2f * src.height()),
                    Bitmap.Config.RGB_565);

            Canvas tempCanvas = util.graphics.pool.CanvasPool.obtain(blurredWallpaper);
            dest.set(0, 0, blurredWallpaper.getWidth(),
                    blurredWallpaper.getHeight());
            // A bitmap is copied by region. A drawable is drawn through DrawableUtils only when it
            // reports a positive intrinsic size; otherwise the small bitmap is left undrawn.
            if (wallpaperBitmap != null)
            {
                {
                    tempCanvas.drawBitmap(wallpaperBitmap, src, dest, null);
                }
            }
            else
            {
                if (wallpaperDrawable.getIntrinsicWidth() > 0 &&
                    wallpaperDrawable.getIntrinsicHeight() > 0)
                {
                util.drawable.DrawableUtils.drawRegion(wallpaperDrawable, src, tempCanvas, dest);
                }
            }
            // Runs the bitmap effect in place on the shrunk copy.
            BitmapUtils.applyEffect(blurredWallpaper, null, 0xff, 6);

            // The pooled canvas is pointed at the cached bitmap, so it now serves as the mask
            // target.
            tempCanvas.setBitmap(cachedBitmap);

            Paint p = util.graphics.pool.PaintPool.obtain(Paint.ANTI_ALIAS_FLAG);

            // An opaque black rounded rectangle fills the mask area; only its alpha matters for
            // the next step.
            p.setColor(0xff000000);
            RectF r = util.graphics.pool.RectFPool.obtain(0.0f, 0.0f, cachedBitmap.getWidth(),
                    cachedBitmap.getHeight());
            tempCanvas.drawRoundRect(r, rx, ry, p);

            // SRC_IN keeps the blurred pixels only where the mask is opaque, which gives the
            // rounded corners. FILTER_BITMAP_FLAG and dither smooth the fivefold upscale.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            paint.setDither(true);
            dest.set(0, 0, cachedBitmap.getWidth(),
                    cachedBitmap.getHeight());

            // A null source rectangle means the whole small bitmap is stretched over dest.
            tempCanvas.drawBitmap(blurredWallpaper, null, dest, paint);
            // The small bitmap is freed at once; only cachedBitmap outlives this call.
            blurredWallpaper.recycle();
            util.graphics.pool.PaintPool.recycle(paint);
            p.setColor(0x50b6c1b6);
            tempCanvas.drawRoundRect(r, rx, ry, p);
            util.graphics.pool.PaintPool.recycle(p);
            util.graphics.pool.RectFPool.recycle(r);
            util.graphics.pool.RectPool.recycle(dest);
            util.graphics.pool.RectPool.recycle(src);
        }
        return cachedBitmap;
    }

    /**
     * checkWallpaperChange runs first so that wallpaperComponent is current. A rebuild happens
     * only when the drawable was dropped, either by that check or by useDefaultBackground.
     */
    public void resumeWallpaper()
    {
        checkWallpaperChange();
        if (wallpaperDrawable == null)
        {
            updateWallpaper();
        }
    }

    /**
     * Black is used only for a static wallpaper with an opaque window; otherwise the background is
     * removed. Clearing both wallpaper fields makes the next resumeWallpaper rebuild.
     */
    public void useDefaultBackground()
    {
        final Drawable defaultBackground = wallpaperComponent != null || 
                config.transparentBackground ? null :
                    new ColorDrawable(0xff000000);
        workspace.setBackground(defaultBackground);
        wallpaperBitmap = null;
        wallpaperDrawable = null;
    }

    public DeviceProfile getConfig()
    {
        return config;
    }

    public Bitmap getWallpaperBitmap()
    {
        return wallpaperBitmap;
    }

    public Drawable getWallpaperDrawable()
    {
        return wallpaperDrawable;
    }

    /**
     * Unlike clearWallpaperCache, this also asks the dock to redraw.
     */
    private void clearDockCache()
    {
        dockBitmapCache = null;
        workspace.getDock().invalidate();
    }
    
    /**
     * No live wallpaper (info is null) leaves everything as it is. The first live wallpaper seen
     * is recorded and its drawable dropped, so resumeWallpaper rebuilds it. A different live
     * component clears the dock cache and reloads the color from the new thumbnail.
     */
    public void checkWallpaperChange()
    {
        WallpaperInfo info = wallpaperManager.getWallpaperInfo();
        if (info == null)
        {
            //do nothing
        }
        else if(wallpaperComponent == null)
        {
            wallpaperComponent = info.getComponent();
            wallpaperDrawable = null;
            workspace.setBackground(null);
            clearDockCache();
        }
        else if(!wallpaperComponent.equals(info.getComponent()))
        {
            clearDockCache();
            loadWallpaperColor();
        }
    }

    /**
     * hideSoftInputFromWindow needs the window token of a view that is attached; flags 0 request a
     * plain hide.
     */
    public void hideKeyboard(View view)
    {
        InputMethodManager imm = 
                (InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * showSoftInput with flags 0 asks for the keyboard for the given view, which normally has to
     * hold focus to receive it.
     */
    public void showKeyboard(View view)
    {
        InputMethodManager imm = 
                (InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Pages are compared by identity. The next page also counts when getScrollX() %
     * getPageWidth() > 0, e.g. 7 % 2 = 1.
     */
    public boolean isPageVisible(PageItem item)
    {
        final int pageIndex = workspace.getCurrentPage();
        PageGroup otherPage = workspace.getPageAt(pageIndex);
        //is it the current page?
        if(otherPage == null || otherPage != item)
        {
            //is it the page after the current one?
            if(workspace.getScrollX() % workspace.getPageWidth() > 0)
            {
                otherPage = workspace.getPageAt(pageIndex + 1);
                return otherPage != null && otherPage == item;
            }
            return false;
        }
        return true;
    }

    /**
     * Both receivers are registered on the application context; the status bar uses its own custom
     * action string.
     */
    public void registerReceivers()
    {
        IntentFilter filter;
        filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        context.registerReceiver(wallpaperReceiver, filter);
        filter = new IntentFilter("iandroid.intent.action.STATUS_BAR_LAUNCHED");
        context.registerReceiver(statusBarReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * each call is guarded by itself and a failure of the first does not skip the second.
     */
    public void unregisterReceivers()
    {
        try
        {
            context.unregisterReceiver(wallpaperReceiver);
        }
        //wallpaper receiver might not have been registered
        catch(Exception ex) {}
        // The status-bar receiver is unregistered through the same guard.
        try
        {
            context.unregisterReceiver(statusBarReceiver);
        }
        catch(Exception ex) {}
    }

    /**
     * Needs initHelpers first, since editController is used at the end. Adds a page as a drop
     * target; finishEditMode removes it again when it stays empty through compactPages. The dock's
     * folders are always prepared as active; folders on pages follow isPageShown.
     */
    public void beginEditing()
    {
        editing = true;

        // The extra empty page gives drags a place to drop into beyond the last filled page.
        workspace.addPage();

        DockBar dock = workspace.getDock();
        // The dock enters drag state first, and its folders are prepared as active no matter which
        // page is shown.
        dock.enterDragState();
        for(int pos2 = 0; pos2 < dock.getCount(); pos2++)
        {
            AppIcon icon = dock.getItem(pos2);
            if(icon != null && icon instanceof FolderIcon)
                prepareIcon((FolderIcon)icon, true);
        }
        final int screenCount = workspace.getPageCount();
        // Pages are 1-based up to getPageCount inclusive; index 0 is the dock, which is handled
        // above.
        for(int pos = 1;pos <= screenCount;pos++)
        {
            PageGroup ws = workspace.getPageAt(pos);
            if(ws != null)
            {
                ws.enterDragState();
                // Folders on pages not currently shown are prepared as inactive.
                boolean pageActive = workspace.isPageShown(pos);

                for(int pos2 = 0; pos2 < ws.getCount(); pos2++)
                {
                    AppIcon icon = ws.getItem(pos2);
                    if(icon != null && icon instanceof FolderIcon)
                        prepareIcon((FolderIcon)icon, pageActive);
                }
            }

        }
        workspace.refreshViews();
        // In launcher state 5 the folder manager's pages also get edit-mode treatment: a refresh,
        // a visible page indicator and animation turned on.
        if(workspace.getLauncherState() == 5)
        {
            final PageManager folderManager = workspace.getFolderManager();
            folderManager.refreshPages();
            folderManager.getPageIndicator().setVisibility(View.VISIBLE);
            workspace.refreshFolder();
            workspace.setAnimated(true);
        }
        // The edit animation is started from the animation clock, so its timing matches other
        // running animations.
        editController.startAnimation(AnimationUtils.currentAnimationTimeMillis());
    }
    
    public void exitEditMode()
    {
        finishEditMode(false);
    }

    /**
     * compactPages runs first and leaves scrolling off, so setScrollable(true) must follow it. A
     * held icon is placed at once, without animation, before any page is rearranged. The delete
     * flag is passed to every updateDragState and to setPagesInteractive.
     */
    public void finishEditMode(boolean delete)
    {
        editing = false;

        compactPages();
        workspace.setScrollable(true);
        workspace.setFullscreen(true);
        if(workspace.getMovingIconController().isActive()) addIconToWorkspace(false, null);
        if(workspace.getLauncherState() == 5)
        {
            final PageManager folderManager = workspace.getFolderManager();
            folderManager.setPagesInteractive(delete);
            folderManager.arrangeIcons();
            folderManager.refresh();
            // With a single folder page, the indicator is hidden again.
            if(folderManager.getPageCount() == 1)
            {
                folderManager.getPageIndicator().setVisibility(View.GONE);
            }
            folderManager.updateLayout();
            setIconState(folderManager.getModel(), workspace.isFolderPageActive());
            workspace.refreshFolder();
            workspace.setAnimated(false);
        }
        else
        {
            getCurrentPage().compact();
            workspace.refreshViews();
        }
        {
            final DockBar dock = workspace.getDock();
            dock.updateDragState(delete);
            for(int pos2 = 0; pos2 < dock.getCount(); pos2++)
            {
                AppIcon icon = dock.getItem(pos2);
                if(icon != null && icon instanceof FolderIcon)
                    setIconState((FolderIcon)icon, true);
            }
        }
        // The page count is read on every pass, so pages removed above are not visited.
        for(int pos = 1;pos <= workspace.getPageCount();pos++)
        {
            PageGroup ws = workspace.getPageAt(pos);
            if(ws != null)
            {
                ws.updateDragState(delete);
                boolean pageActive = workspace.isPageShown(pos);

                for(int pos2 = 0; pos2 < ws.getCount(); pos2++)
                {
                    AppIcon icon = ws.getItem(pos2);
                    if(icon != null && icon instanceof FolderIcon)
                        setIconState((FolderIcon)icon, pageActive);
                }
            }
        }
        // The dock is compacted after its drag state is updated and its folder states are reset.
        workspace.getDock().compact();

        workspace.onEditingFinished();
    }
    
    /**
     * The first argument is 0. Bit 2 is always set and bit 1 only when active is false.
     */
    private void setIconState(FolderIcon icon, boolean active)
    {
        icon.setPage(0, 
        (active ? 0 : 1) | 
        2);
    }

    /**
     * Unlike setIconState, this keeps the folder's current page index and sets only the low flag
     * bit, after resetting the icon's state.
     */
    private void prepareIcon(FolderIcon icon, boolean active)
    {
        icon.resetState();
        icon.setPage(icon.getCurrentPageIndex(), 
        active ? 0 : 1);
    }

    public boolean isEditing()
    {
        return editing;
    }

    /**
     * A negative current page index yields null instead of a lookup.
     */
    private PageGroup getCurrentPage()
    {
        final int currentPage = workspace.getCurrentPage();
        return currentPage < 0 ? null : workspace.getPageAt(currentPage);
    }

 
    /**
     * Places the held icon on the current page. It uses the first empty slot, or appends an empty
     * slot while the page holds fewer than DeviceProfile.pageCapacity items. The drop goes through
     * AddToGridCallback, either posted as an animation or delivered at once. When a folder is
     * open, there is no current page or no slot is free, the icon goes to the first page with room
     * and done runs here.
     */
    private void addIconToCurrentPage(final boolean animate, Runnable done)
    {
        final MovingIconController controller = workspace.getMovingIconController();

        if(!workspace.isFolderOpen())
        {
            final PageGroup page = getCurrentPage();
            if(page == null)
            {
                return;
            }
    
            // A negative result is treated as "no empty slot".
            int index = page.getIndexNull();
            if(index < 0 && page.getCount() < DeviceProfile.pageCapacity)
            {
                index = page.getCount();
                page.addIcon(null);
            }
    
            if(index >= 0)
            {
                // done is handed to the callback, so on this path it runs after the drop instead
                // of here.
                final DropCallback callback = new AddToGridCallback(this, page, done);
                if(animate)
                {
                    Point cellPos = new Point();
                    cellLayout.positionOf(index, 0, cellPos);
                    // Layout positions lie below the page's top padding.
                    cellPos.y += config.pageOffsetY;
                    // Posted rather than run, so the drop animation starts after the current call
                    // returns.
                    handler.post(new DropRunnable(this, controller, cellPos, callback));
                }
                else
                {
                    // takePendingItem hands the held icon to the callback and clears it from the
                    // controller.
                    callback.onDrop(controller.takePendingItem());
                }
                return;
            }
        }
        // not item inserted or folder open; restoreIcon comes here with nothing held
        AppIcon held = controller.takePendingItem();
        if(held != null)
        {
            // Nothing is done when no icon is held, but done still runs below.
            addIconToFirstFreePage(held);
        }
        
        if (done != null)
        {
            done.run();
        }
    }

    /**
     * Same flow as addIconToCurrentPage, but for the open folder. Capacity comes from pageGrid,
     * and the target cell is shifted by the panel's left edge and by its top plus header height,
     * since the folder panel is not at the page origin. When the folder is full or has no slot,
     * the folder manager places the icon itself with index -1.
     */
    private void addIconToFolderPage(final boolean animate, Runnable done)
    {
        final MovingIconController controller = workspace.getMovingIconController();
        final PageManager folderManager = workspace.getFolderManager();

        if(!folderManager.isFull())
        {
            final PageGroup page = folderManager.getCurrentPageView();

            int index = page.getIndexNull();
            if(index < 0 && page.getCount() < pageGrid.pageCount())
            {
                index = page.getCount();
                page.addIcon(null);
            }

            if(index >= 0)
            {
                final DropCallback callback = new PlaceItemCallback(this, page, done);
                if(animate)
                {
                    Point cellPos = util.graphics.pool.PointPool.obtain();
                    pageGrid.positionOf(index, 0, cellPos);
                    cellPos.x += config.panelLeft;
                    cellPos.y += config.panelHeaderHeight + config.panelTop;
                    handler.post(new DropAfterRunnable(this, controller, cellPos, callback));
                }
                else
                {
                    callback.onDrop(controller.takePendingItem());
                }
                return;
            }
        }
        // not item inserted or folder open
        folderManager.dropIcon(-1, controller.takePendingItem());
        if (done != null)
        {
            done.run();
        }
    }

    /**
     * Whether the folder manager holds a model decides which placement path runs.
     */
    public void addIconToWorkspace(final boolean animate, Runnable done)
    {
        if(workspace.getFolderManager().hasModel())
        {
            addIconToFolderPage(animate, done);
        }
        else
        {
            addIconToCurrentPage(animate, done);
        }
    }

    /**
     * Tries the current page first, then the other pages in order. Example with current 2 and 4
     * pages: i=0 checks page 2, i=1 checks page 1, i=2 is skipped because page 2 was already
     * tried, then pages 3 and 4. The icon is appended, so its slot is getCount()-1. When every
     * page is full, a new last page is added and the icon is saved at slot 0 of it.
     */
    public void addIconToFirstFreePage(AppIcon icon)
    {
        int capacity = cellLayout.pageCount();
        int current = workspace.getCurrentPage();
        int last = workspace.getPageCount();
        boolean foundPlace = false;
        PageGroup otherPage;

        for(int i = 0; i <= last; i++)
        {
            if(i != current)
            {
                otherPage = workspace.getPageAt(i == 0 ? current : i);
                if(otherPage != null && otherPage.getCount() < capacity)
                {
                    otherPage.addIcon(icon);
                    database.savePosition(icon,
                            IconCache.toSlot(i == 0 ? current : i, otherPage.getCount() - 1));
                    foundPlace = true;
                    break;
                }
            }
        }

        if(!foundPlace)
        {
            final PageGroup grid = workspace.addPage();
            grid.addIcon(icon);
            workspace.refreshViews();
            database.savePosition(icon,
                    IconCache.toSlot(workspace.getPageCount(), 0));
        }
    }

    public GridPageLayout getCellLayout()
    {
        return cellLayout;
    }

    public PageGrid getPageGrid()
    {
        return pageGrid;
    }
    
    /**
     * Picks enter and exit animations before starting the icon's intent. With transitions enabled
     * and an opaque window, a page icon looks up resources named by grid size and position, for
     * example transition_app_enter_4x5_7 for position 7 on a 4x5 grid. A dock icon uses the dock
     * count and its position. getIdentifier returns 0 for a missing name, and the generic pair is
     * then used. Without transitions, the launcher stays in place under app_enter.
     */
    public void launchApp(AppIcon icon)
    {
        if (workspace.canLaunch())
        {
            Activity activity = workspace.getActivity();
            int enter = 0;
            int exit = 0;
            if(!config.transparentBackground && getSettings().isTransitionAnimationEnabled())
            {
                PageGroup page = workspace.getPageAt(workspace.getCurrentPage());
                int position = page == null ? -1 : page.indexOf(icon);
                String dimens;
                if(position >= 0)
                {
                    dimens = cellLayout.columns() + "x" + cellLayout.rows();
                    Resources res = activity.getResources();
                    enter = res.getIdentifier(
                            "transition_app_enter_" + dimens + "_" + position, "anim",
                                activity.getPackageName());
                    exit = res.getIdentifier(
                            "transition_scale_out_" + dimens + "_" + position, "anim",
                            activity.getPackageName());
                    if (enter == 0 || exit == 0)
                    {
                        exit = R.anim.launcher_scale_out;
                    enter = R.anim.app_enter;
                }
                } else {
                    DockBar dock = workspace.getDock();
                    position = dock.indexOf(icon);
                    if (position >= 0)
                    {
                	Resources res = activity.getResources();
                        int count = dock.getCount();
                	enter = res.getIdentifier(
                            "transition_dockbar_app_enter_" + count + "_" + position, "anim",
                                activity.getPackageName());
                    exit = res.getIdentifier(
                            "transition_dockbar_scale_out_" + count + "_" + position, "anim",
                            activity.getPackageName());
                    if (enter == 0 || exit == 0)
                    {
                                exit = R.anim.launcher_scale_out;
                            enter = R.anim.app_enter;
                            }
                            }
                            else
                            {
                            exit = R.anim.launcher_scale_out;
                        enter = R.anim.app_enter;
                        }
                        }
            }
            else
            {
                exit = R.anim.stay;
                enter = R.anim.app_enter;
                        }
            // A positive launch flag value tells the status-bar service which package was started.
            if(icon.getLaunchFlags() > 0) {
                notifyStatusBarIntent(icon.getPackageName());
            }
            try {
                // Ad provider 2 requests an interstitial before the app starts.
                if (launcherActivity.getAdProvider() == 2)
                    showInterstitialAd();

                // Both flags are set before startActivity, so they stay set even when the launch
                // throws.
                appLaunched = true;
                specialLaunch = icon.specialIndex == 2;
                //launch activity or shortcut
                activity.startActivity(icon.intent);
                // overridePendingTransition has to follow startActivity to apply to that launch.
                activity.overridePendingTransition(enter, exit);
            } catch (ActivityNotFoundException ex) {
            Toast.makeText(workspace.getActivity(), R.string.message_cannot_run, Toast.LENGTH_SHORT).show();
            }
            catch (SecurityException ex)
            {
                // A SecurityException from a privileged-call shortcut shows a message; any other
                // SecurityException is rethrown wrapped in a RuntimeException.
                if ("android.intent.action.CALL_PRIVILEGED".equals(icon.intent.getAction()))
                {
                    Toast.makeText(workspace.getActivity(), R.string.message_shortcut_manufacturer_only, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    throw new RuntimeException(ex);
                }
                }
            }
        }
        
    /**
     * Does nothing while the status-bar service is not bound; a RemoteException is only printed.
     */
    public void notifyStatusBarIntent(String pkg) {
        if (statusBarService != null) {
            try
            {
                statusBarService.notifyAppLaunched(pkg);
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new interstitial is built on every call; AdListener receives both the controller and the
     * ad, and the request marks the emulator as a test device.
     */
    private void showInterstitialAd() {
        final InterstitialAd adView = new InterstitialAd(launcherActivity, "YOUR_AD_UNIT_ID");
        adView.setAdListener(new AdListener(this, adView));
        adView.loadAd(new AdRequest().addTestDevice(AdRequest.TEST_EMULATOR).addTestDevice(
        "YOUR_TEST_DEVICE_ID"));
    }
    
    /**
     * Runs the filter over every icon: the held icon first, then the dock (screen 0), then pages
     * 1..getPageCount(), and folder contents when includeFolders is set. Removed icons are
     * recycled and their slots nulled. Replacements recycle the old icon and count as changed.
     * Traversal stops at the first icon the filter accepts with true, and the value left in
     * result.result is returned.
     */
    public Object forEachIcon(boolean includeFolders, ItemFilter filter)
    {
        FilterResult result = new FilterResult();
        final MovingIconController controller = workspace.getMovingIconController();
        AppIcon icon = controller.getPendingItem();
        // The held icon is checked first. A removal takes and recycles it; a change or update only
        // makes the controller release it.
        if (icon != null)
        {
            boolean checked = filter.accept(icon, result.reset());
            
            if(result.removed)
            {
                controller.takePendingItem().recycle();
            }
            else if(result.changed || result.updated)
            {
                controller.release();
            }
            if (checked)
            {
                // Accepting the held icon returns Boolean true directly, not result.result.
                return true;
            }
        }
        PageManager folderManager = workspace.getFolderManager();
        boolean found = false;
        // This class's getPageCount is the workspace count plus one, so screens run over the dock
        // (0) and every workspace page.
        for(int screen = 0; screen < getPageCount(); screen++)
        {
            PageGroup page = screen == 0 ? workspace.getDock() :
                workspace.getPageAt(screen);
            // Background preparation is stopped before icons are replaced or recycled under it.
            page.stopPreload(false);
            for(int row = 0; row < page.getCount(); row++)
            {
                AppIcon item = page.getItem(row);
                
                if(item != null)
                {
                    if(includeFolders && item instanceof FolderIcon)
                    {
                        FolderIcon sub = (FolderIcon)item;
                        // are we inside the currently opened editing folder?
                        boolean opened = folderManager.hasModel() && folderManager.getModel() == sub;
                        ContainerListener container =
                            opened ? folderManager : sub;
                        boolean found2 = false;
                        
                        //loop through sub page
                        for(int screen2 = 0; screen2 < container.getPageCount(); screen2++)
                        {
                            IconList page2 = container.getPage(screen2);
                            for(int row2 = 0; row2 < page2.getCount(); row2++)
                            {
                                AppIcon item2 = page2.getItem(row2);
                                
                                if(item2 != null)
                                {
                                    // One FilterResult is reused and reset before each icon, so
                                    // flags never carry over from a previous icon.
                                    found = filter.accept(item2, result.reset());
                                    
                                    if(result.removed)
                                    {
                                        page2.replaceIcon(row2, null);
                                        item2.recycle();
                                    }
                                    else if(result.replacement != null)
                                    {
                                        item2.recycle();
                                        item2 = result.replacement;
                                        page2.replaceIcon(row2, item2);
                                        result.changed = true;
                                    }
                                    // A changed icon invalidates the whole folder page. A plain
                                    // update refreshes only its cell in the open folder and sets
                                    // found2, so the folder's preview is rebuilt below.
                                    if(result.changed || result.updated)
                                    {
                                        item2.refresh();
                                        item2.redraw();
                                        if(result.changed)
                                        {
                                            sub.invalidatePage(screen2);
                                        }
                                        else
                                        {
                                            if(opened)
                                            {
                                                PageGroup page3 = folderManager.getPageView(screen2);
                                                if(page3 != null) page3.refreshIcon(row2);
                                            }
                                            found2 = true;
                                        }
                                    }
                                    if (found)
                                    {
                                        break;
                                    }
                                }
                            }
                            // Removed icons leave null slots, and compact closes them, also on the
                            // page where traversal stops.
                            page2.compact();
                            if (found)
                            {
                                break;
                            }
                        }
                        // A folder left with no pages is nulled out on its page and deleted from
                        // the database; otherwise it is refreshed when it needs it, or only its
                        // preview is rebuilt after updates.
                        sub.trimPages();
                        if(sub.getPageCount() == 0)
                        {
                            page.replaceIcon(row, null);
                            database.delete(sub);
                        }
                        else if(sub.needsRefresh())
                        {
                            sub.refreshContents();
                            sub.redraw();
                            page.refreshIcon(row);
                        }
                        else if(found2)
                        {
                            sub.updatePreview();
                            sub.redraw();
                            page.refreshIcon(row);
                        }
                    }
                    else
                    {
                        found = filter.accept(item, result.reset());
                        if(result.removed)
                        {
                            page.replaceIcon(row, null);
                            item.recycle();
                        }
                        else if(result.replacement != null)
                        {
                            item.recycle();
                            item = result.replacement;
                            page.replaceIcon(row, item);
                            result.changed = true;
                        }
                        if(result.changed || result.updated)
                        {
                            // Folders rebuild their contents; plain icons only refresh themselves.
                            if(item instanceof FolderIcon)
                            {
                                ((FolderIcon)item).refreshContents();
                            }
                            else
                            {
                                item.refresh();
                            }
                            item.redraw();
                            if(result.changed)
                            {
                                page.refreshIcon(row);
                            }
                            else
                            {
                                page.refreshIcon(row);
                            }
                        }
                        if (found)
                        {
                            break;
                        }
                    }
                    if (found)
                    {
                        break;
                    }
                }
            }
            // Each screen is compacted before the loop can break, so no nulls from removals are
            // left behind.
            page.compact();
            if (found)
            {
                break;
            }
        }
        return result.result;
    }
    
    /**
     * ItemIterator walks the screens through this container.
     */
    @Override
    public Iterator iterator()
    {
        return new ItemIterator(this);
    }



    /**
     * Order -1 appends. The icon fills the slot when it is empty, or is inserted and pushes later
     * icons on, as long as order is within the page capacity or the layout allows overflow.
     * Otherwise it moves to the end of the next screen, which is created if needed. Example:
     * capacity 20, order 25 and no overflow send the icon to screen+1 at its end.
     */
    public IconList addIconAt(int screen, int order, AppIcon icon)
    {
        // Missing screens are added first, so getPage never sees an index beyond the last page.
        ensurePageCount(screen);
        IconList page = getPage(screen);

        final int size = cellLayout.pageCount();
        if(order < 0) order = page.getCount();
        if(order < size || cellLayout.hasOverflow())
        {
            page.padTo(order);
            if(page.getItem(order) == null) page.replaceIcon(order, icon);
            else page.insertIcon(order, icon);
            return page;
        }

	return addIconAt(screen + 1, -1, icon);
    }

    @Override
    public int getPageCount()
    {
        // The extra one counts the dock as screen 0.
        return workspace.getPageCount() + 1;
    }

    @Override
    public IconList getPage(int screen)
    {
        return screen == 0 ? workspace.getDock() : workspace.getPageAt(screen);
    }


    /**
     * Ends only because addPage raises getPageCount() by one each time.
     */
    public void ensurePageCount(int screen)
    {
        while (screen >= getPageCount()) {
            workspace.addPage();
        }
    }


    /**
     * Drops empty pages 1..getPageCount() from the workspace, then holds the pages still
     * (setScrollable(false); finishEditMode lets them scroll again). Every page after
     * the first empty one is marked dirty because its position has changed.
     */
    public void compactPages()
    {
        boolean dropping = false;
        for(int screen = 1;screen <= workspace.getPageCount();screen++)
        {
            PageGroup page = workspace.getPageAt(screen);
            if(page != null)
            {
                if(page.getCount() > 0)
                {
                    if(dropping)
                    {
                        page.setDirty(true);
                    }
                }
                else
                {
                    // An empty page is settled and taken out, so the same index is checked again.
                    page.onSettle();
                    workspace.removePage(screen);
                    screen--;
                    dropping = true;
                }
            }
        }
        workspace.setScrollable(false);
    }
    


    /**
     * Workspace pages come first, then the dock when asked for. includeFolders replaces each
     * folder with the icons it collects; without it the folder icon itself is added.
     */
    public Vector getAllIcons(boolean includeDock, boolean includeFolders)
    {
        Vector icons = new Vector();
        
        for(int i = 1; i <= workspace.getPageCount(); i++)
        {
            PageGroup page = workspace.getPageAt(i);
            final int count = page.getCount();
            
            for (int pos = 0; pos < count; pos++)
            {
                AppIcon icon = page.getItem(pos);
                if (icon == null) continue;
                if (icon instanceof FolderIcon)
                {
                        if (includeFolders)
                        {
                    ((FolderIcon)icon).collectIcons(icons);
                }
                else 
                {
                    icons.add(icon);
                }
                }
                else
                {
                    icons.add(icon);
                }
            }
        }

        if(includeDock) 
        {
            DockBar dock = workspace.getDock();
            if (includeFolders)
            {
                for (int pos = 0; pos < dock.getCount(); pos++)
                {
                    AppIcon icon = dock.getItem(pos);
                    if (icon == null) continue;
                    if (icon instanceof FolderIcon)
                    {
                ((FolderIcon)icon).collectIcons(icons);
                    }
                    else {
                        icons.add(icon);
                    }
                }
            }
            else {
        // Without folder expansion, the dock adds its own icons through addAllIcons.
        dock.addAllIcons(icons, false);
            }
        }

        return icons;
        }
        
        

    /**
     * A null item is ignored. Otherwise placement is animated, and the runnable receives the item
     * once it lands.
     */
    public void restoreIcon(AppIcon item)
    {
        if(item != null)
        {
            addIconToWorkspace(true, new AddToGridCallbackRunnable(this, item));
        }
    }

    /**
     * Copies the bounds region of the wallpaper into a new dock-sized bitmap, runs the effect with
     * strength 240 and a 32 dp radius, then fades the top edge over dockbar_top_gradient_length.
     */
    private Bitmap renderDockFromBitmap(Bitmap wallpaper, Rect bounds)
    {
        int fadeLength = (int)context.getResources().getDimension(
                R.dimen.dockbar_top_gradient_length);
        int radius = config.dpToPx(32);
        Bitmap dockBackground = BitmapUtils.createBitmap(bounds.width(), bounds.height(),
                Bitmap.Config.ARGB_8888);
        BitmapUtils.applyEffectRegion(wallpaper, bounds, dockBackground, 0, 0, 240, radius);
        GraphicUtils.fadeEdgeTop(dockBackground, fadeLength, 224, 240);
        return dockBackground;
    }

    /**
     * Draws the drawable shifted so that the bounds region lands at the bitmap's origin. Example:
     * bounds (0, 1180, 720, 1280), a 720x1280 drawable and a 720x100 bitmap give setBounds(0,
     * -1180, 720, 100), which is the full 1280 height with its bottom 100 rows showing. The effect
     * and fade then match renderDockFromBitmap.
     */
    private Bitmap renderDockFromDrawable(Drawable drawable, Rect bounds)
    {
        int fadeLength = (int)context.getResources().getDimension(
                R.dimen.dockbar_top_gradient_length);
        int radius = config.dpToPx(32);
        Bitmap dockBackground = BitmapUtils.createBitmap(bounds.width(), bounds.height(),
                Bitmap.Config.ARGB_8888);
        // shift the drawable so that the given region lands on the bitmap
        drawable.setBounds(-bounds.left, -bounds.top,
                dockBackground.getWidth() + drawable.getIntrinsicWidth() - bounds.right,
                dockBackground.getHeight() + drawable.getIntrinsicHeight() - bounds.bottom);
        drawable.draw(new Canvas(dockBackground));
        BitmapUtils.applyEffect(dockBackground, null, 240, radius);
        GraphicUtils.fadeEdgeTop(dockBackground, fadeLength, 224, 240);
        return dockBackground;
    }

    /**
     * Returns the cached dock image or builds one. A wallpaper bitmap uses its bottom dockHeight
     * strip. A transparent window uses the bottom strip of the drawable, or a blank bitmap when
     * that strip is empty. Otherwise the dock is filled with the dominant color at alpha 240 and
     * its top faded. The dock drawable is stretched over the result every time, and the result is
     * cached.
     */
    public Bitmap getDockBackground()
    {
        Bitmap dockBackground = dockBitmapCache;
        if (dockBackground == null)
        {
            Canvas dockCanvas;
            if (wallpaperBitmap != null)
            {
                Rect bounds = renderState.tempRect;
                bounds.set(0,
                        wallpaperBitmap.getHeight() - config.dockHeight,
                        wallpaperBitmap.getWidth(),
                        wallpaperBitmap.getHeight());
                dockBackground = renderDockFromBitmap(wallpaperBitmap,
                        bounds);
                dockCanvas = new Canvas(dockBackground);
            }
            else
            {
                if (config.transparentBackground)
                {
                final Drawable d = wallpaperDrawable;
                int width = d.getIntrinsicWidth();
                int height = d.getIntrinsicHeight();
                Rect bounds = renderState.tempRect;
                bounds.set(0,
                        height - config.dockHeight, width, height);
                
                final boolean empty = bounds.width() <= 0 || bounds.height() <= 0;
                dockBackground = !empty ?
                        renderDockFromDrawable(d, bounds) :
                        BitmapUtils.createBitmap(config.screenWidth, config.dockHeight,
                                Bitmap.Config.ARGB_8888);
                    
                    dockCanvas = new Canvas(dockBackground);
                }
                    else
                {
                dockBackground = BitmapUtils.createBitmap(config.screenWidth,
                        config.dockHeight, Bitmap.Config.ARGB_8888);
        // The shared temporary paint is reset first, so settings left by earlier users do not leak
        // into the fill.
        Paint paint = renderState.tempPaint;
        paint.reset();
        paint.setColor(dominantColor);
        paint.setAlpha(240);
                dockCanvas = new Canvas(dockBackground);
        dockCanvas.drawPaint(paint);
        GraphicUtils.fadeEdgeTop(dockBackground,
        (int)context.getResources().getDimension(
                R.dimen.dockbar_top_gradient_length),
                0xe0,
                0xf0);
                }
                }
            // The dock artwork is drawn over every kind of base before caching.
            Drawable original = workspace.getActivity().getResources()
                    .getDrawable(R.drawable.dock);
                original.setBounds(0, 0, dockBackground.getWidth(),
                        dockBackground.getHeight());

                original.draw(dockCanvas);
                dockBitmapCache = dockBackground;
                }
        
        return dockBackground;
    }

    public IconLoader getIconLoader()
    {
        return iconLoader;
    }
    
    public ItemInfo getRenderState()
    {
        return renderState;
    }
    
    public IconDrawer getPrimaryOverlay()
    {
        return primaryOverlay;
    }
    
    public IconDrawer getSecondaryOverlay()
    {
        return secondaryOverlay;
    }
    
    public DragItem getEditController()
    {
        return editController;
    }
    
    /**
     * These three objects are used by editing, placement, launch transitions and addIconAt, so
     * this must run before any of those.
     */
    public void initHelpers()
    {
        editController = new DragItem(config, renderState, primaryOverlay);
        cellLayout = new GridPageLayout(config);
        pageGrid = new PageGrid(config);
    }

    @Override
    public void invalidatePage(int screen)
    {
        // A screen with no page is ignored.
        PageGroup page = workspace.getPageAt(screen);
        if(page != null) page.invalidate();
    }

    /**
     * Only drops the cached dock image; the dock is not asked to redraw, unlike clearDockCache.
     */
    public void clearWallpaperCache()
    {
        dockBitmapCache = null;
    }
    
    /**
     * Builds a fixed list of built-in app entries, each with an icon drawable, a label and an
     * integer id. The ids are not in list order.
     */
    public List getDefaultAppList()
    {
        final Context context = workspace.getActivity();
        final Vector oemApps = new Vector();
                oemApps.add(new ResourceAppItem(context, R.drawable.app__dialer, context.getString(R.string.dialer),
                        Integer.valueOf(1)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__text, context.getString(R.string.messages),
                        Integer.valueOf(2)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__browser, context.getString(R.string.browser),
                        Integer.valueOf(4)));
            oemApps.add(new ResourceAppItem(context, R.drawable.calendar_sample, context.getString(R.string.calendar),
                        Integer.valueOf(3)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__contacts, context.getString(R.string.contacts),
                        Integer.valueOf(5)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__gallery, context.getString(R.string.gallery),
                        Integer.valueOf(9)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__weather, context.getString(R.string.weather),
                    Integer.valueOf(15)));
            oemApps.add(new ResourceAppItem(context, R.drawable.clock_sample, context.getString(R.string.clock),
                        Integer.valueOf(10)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__mail, context.getString(R.string.mail),
                        Integer.valueOf(16)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__music, context.getString(R.string.music_player),
                        Integer.valueOf(11)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__camera, context.getString(R.string.camera),
                        Integer.valueOf(12)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__videos, context.getString(R.string.video_player),
                        Integer.valueOf(13)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__notes, context.getString(R.string.notes),
                        Integer.valueOf(18)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__reminders, context.getString(R.string.reminders),
                        Integer.valueOf(19)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__gamecenter, context.getString(R.string.gamecenter),
                        Integer.valueOf(22)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__newsstand, context.getString(R.string.newsstand),
                        Integer.valueOf(23)));
            oemApps.add(new ResourceAppItem(context, R.drawable.app__stock, context.getString(R.string.stock),
                        Integer.valueOf(14)));

        return oemApps;
    }
    
    /**
     * Keycode 0 returns 0 without walking. Otherwise the filter's result is read as an Integer,
     * and null also gives 0.
     */
    private int getIconIndexAt(int keycode)
    {
        if (keycode == 0) return 0;

        Object icon = forEachIcon(true, new HiddenItemFilter(this, keycode));
        return icon == null ? 0 : ((Integer) icon).intValue(); 
    }

    /**
     * Walks every icon, folders included, with a fresh count map, so the counts are rebuilt from
     * scratch each time.
     */
    private void updateBadgeCounts()
    {
        SparseIntArray typeCounts = new SparseIntArray();

        forEachIcon(true, new TypeChangeFilter(this, typeCounts));
    }



    /**
     * Nothing happens when the icon already holds this role. Otherwise the role is cleared from
     * both stores, assigned to this icon unless the store already maps the icon to it, and the
     * badges are recounted.
     */
    public void setSpecialIndex(AppIcon icon, int index)
    {
        
        if (icon.specialIndex == index) return;
        
        database.clearSpecial(index);
        folderStore.setSpecialApp(index, null, null);
        if (folderStore.getSpecialIndex(icon) != index)
        {
            folderStore.setSpecialApp(index, icon.getPackageName(), icon.getClassName());
            database.setSpecial(icon.getPackageName(), icon.getClassName(), index);
        }
        updateBadgeCounts();
    }

    public FolderStore getFolderStore()
    {
        return folderStore;
    }

    public void removeIcon(AppIcon icon)
    {
        // Role 0 means none, so only icons holding a role cause store updates and a badge recount.
        int index = icon.specialIndex;
        if(index != 0)
        {
            folderStore.setSpecialApp(index, null, null);
            database.clearSpecial(index);

            updateBadgeCounts();
        }
    }

    public Handler getHandler()
    {
        return handler;
    }

    /**
     * The home screen's model: whether its pages exist and whether the loader still runs.
     */
    public LauncherActivity getModel()
    {
        return launcherActivity;
    }

    public ItemInfo getThumbnailCache()
    {
        return renderState;
    }

    /**
     * Stops the background icon preparation of every page.
     */
    public void stopLoading()
    {
        for(int i = 1; i <= workspace.getPageCount(); i++)
        {
            PageGroup page = workspace.getPageAt(i);
            if(page != null) page.stopPreload(true);
        }
        workspace.getDock().stopPreload(true);
    }

    /**
     * An icon is held: a drag or a drop has not been placed yet.
     */
    public boolean hasPendingAction()
    {
        return workspace.getMovingIconController().hasItem();
    }

    /**
     * Places the held icon at once, or with its drop animation.
     */
    public void finishPendingAction(boolean instantly)
    {
        // instantly is inverted into the animate flag.
        addIconToWorkspace(!instantly, null);
    }

    /**
     * The open folder takes the title field's text as its name.
     */
    public void commitFolderTitle(TextView title)
    {
        FolderIcon folder = workspace.getFolderManager().getModel();
        if(folder != null)
        {
            renameFolder(folder, title.getText().toString());
        }
    }

    /**
     * The messages role's count is read by the launcher itself, so broadcasts leave it alone.
     */
    public boolean isBadgeLocked(AppIcon icon)
    {
        return icon.specialIndex == 2;
    }

    /**
     * The grid changed: every icon is placed again in page order at the new page size, the
     * positions are saved and the home screen is built anew.
     */
    public void rebuildLayout()
    {
        // A fresh store is built so the new grid size is read; capacity is columns times rows.
        settings = new PreferenceStore(context);
        int capacity = settings.getGridColumns() * settings.getGridRows();
        Vector icons = new Vector();
        for(int i = 1; i <= workspace.getPageCount(); i++)
        {
            PageGroup page = workspace.getPageAt(i);
            for(int pos = 0; pos < page.getCount(); pos++)
            {
                if(page.getItem(pos) != null) icons.add(page.getItem(pos));
            }
        }
        database.beginTransaction();
        try
        {
            for(int i = 0; i < icons.size(); i++)
            {
                // Icons are packed in page order. With capacity 20, i=19 goes to page 1 slot 19,
                // i=20 to page 2 slot 0, and i=45 to page 3 slot 5. The dock is not collected, so
                // its positions stay.
                database.savePosition((AppIcon)icons.get(i),
                        IconCache.toSlot(1 + i / capacity, i % capacity));
            }
            // Within the transaction either every position is saved or none are.
            database.setTransactionSuccessful();
        }
        finally
        {
            database.endTransaction();
        }
        // The activity is recreated so the home screen is built again from the saved positions.
        launcherActivity.recreate();
    }


    /**
     * Only workspace pages 1..getPageCount() are reported. The dock and unknown lists give -1.
     */
    @Override
    public int getPageIndex(IconList page)
    {
        for(int i = 1; i <= workspace.getPageCount(); i++) {
            if(workspace.getPageAt(i) == page) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True only once a live wallpaper has been recorded.
     */
    public boolean hasWallpaper()
    {
        return wallpaperComponent != null;
    }

    /**
     * The name is trimmed, and null or empty puts the old title back in the UI. The same title
     * changes nothing. Only a different non-empty name is set and saved, and only then is true
     * returned.
     */
    public boolean renameFolder(FolderIcon folder, String name)
    {
        boolean refresh = false;
        if (name != null) name = name.trim();
        if(TextUtils.isEmpty(name))
        {
            workspace.restoreFolderName(folder.getTitle());
        }
        else if(!folder.getTitle().equals(name))
        {
            refresh = true;
            folder.setTitle(name);
            database.renameFolder(folder, name);
        }
        return refresh;
    }

    /**
     * A no-op when the style is unchanged. Otherwise the overlays and icons on pages
     * 0..getPageCount() are redrawn.
     */
    public void setFolderStyle(int style)
    {
        if (folderStyle != style)
        {
            folderStyle = style;
            
            primaryOverlay.setStyle(style);
            secondaryOverlay.setStyle(style);

            // Pages 0..getPageCount() are walked, and every icon is redrawn in the new style.
            for(int i = 0; i <= workspace.getPageCount(); i++)
            {
                PageGroup current = workspace.getPageAt(i);
                if (current != null) {
                    current.invalidate();
                    for (int pos = 0; pos < current.getCount(); pos++)
                    {
                        AppIcon icon = current.getItem(pos);
                        if (icon != null)
                        {
                            icon.redraw();
                        }
                    }
                }
            }

            // Cached renders in the old style are dropped.
            renderState.clear();

            workspace.applyFolderStyle(style);
        }
    }

    public int getFolderStyle()
    {
        return folderStyle;
    }

    /**
     * Style 1 gives the black title; any other style gives the default one.
     */
    public int getFolderTitleIcon()
    {
        int id = R.drawable.folder_title;
        switch (folderStyle) {
                case 1:
                    id = R.drawable.folder_title_black;
                break;
        }
        return id;
    }

    public boolean wasLaunched()
    {
        return appLaunched;
    }
    
    public boolean wasSpecialLaunch()
    {
        return specialLaunch;
    }
    
    /**
     * Resets both flags together, so the next wasLaunched reflects only later launches.
     */
    public void clearLaunchFlags()
    {
        appLaunched = false;
        specialLaunch = false;
    }
    
    // Listeners

    @Override
    public void onIconRemoved(AppIcon icon)
    {
        // Not used
    }

    @Override
    public void onIconAdded(AppIcon icon)
    {
        // Not used
    }
    
    /**
     * Roles 1 and 2 are protected, and so is any package the folder store lists as special.
     */
    public boolean isProtectedIcon(AppIcon icon)
    {
        return icon.specialIndex == 1 || 
        icon.specialIndex == 2 ||
        folderStore.isSpecialApp(icon.getPackageName());
    }
    
    // Receivers

    private final BroadcastReceiver wallpaperReceiver = new ResetReceiver(this);

    // Preferences

    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new PrefChangeListener(this);
    
    public void onPause()
    {
        // Not used
    }
    
    /**
     * Delegates to the workspace; the controller's own bitmaps are not freed here.
     */
    public void releaseResources()
    {
        workspace.releaseResources();
    }
    


    /**
     * In auto mode a live wallpaper always gets style 0 and a static one is judged by brightness.
     * white and black force styles 0 and 1, and any other mode leaves the style unchanged.
     */
    final void applyThemeFromPrefs()
    {
        String themeMode = settings.getThemeMode();
        if(themeMode.equals("auto"))
        {
            
            if(wallpaperComponent != null)
            {
                setFolderStyle(0);
            }
            else
            {
                applyLuminanceTheme(dominantColor);
            }
        }
        else if(themeMode.equals("white"))
        {
            setFolderStyle(0);
        }
        else if(themeMode.equals("black"))
        {
            setFolderStyle(1);
        }
    }
    

    /**
     * When the real screen width or height already matches the wallpaper's desired minimum, the
     * wallpaper is rebuilt now. Otherwise the screen size is only suggested to WallpaperManager
     * and no rebuild happens here.
     */
    public void updateWallpaperSize()
    {
        Point size = renderState.screenSize;
        DisplayCompat.getRealSize(launcherActivity.getWindowManager().getDefaultDisplay(), size);
        WallpaperManager wpm = WallpaperManager.getInstance(context);
        int desiredWidth = wpm.getDesiredMinimumWidth();
        int desiredHeight = wpm.getDesiredMinimumHeight();
        if((size.x == desiredWidth) || (size.y == desiredHeight)) 
        {
            updateWallpaper();
        }
        else
        {
            wpm.suggestDesiredDimensions(size.x, size.y);
        }
    }

    //Status bar
    IStatusBarService statusBarService;

    /**
     * Token returned by registerClient and handed back to unregisterClient.
     */
    private int statusBarToken = 0;
    /**
     * Value returned by registerFlags and handed back to unregisterFlags; reset to 0 after a
     * successful unregister.
     */
    private int statusBarFlags = 0;

    /**
     * Does nothing while unbound; a RemoteException leaves the previous token in place.
     */
    public void registerStatusBarClient()
    {
        if(statusBarService != null)
        {
            try {
                statusBarToken = statusBarService.registerClient(context.getPackageName(), workspace.getActivity().getClass().getName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true at once when a service is already held. Otherwise any earlier binding is
     * released, and unbindService throws when none exists, which is caught. The status-bar service
     * is then resolved and bound by its explicit component. Without BIND_AUTO_CREATE the binding
     * does not start the service itself; the return value only says whether the bind request was
     * accepted.
     */
    public boolean connectStatusBar()
    {
        if (statusBarService != null) return true;
        try {
        context.unbindService(statusBarConnection);
        }
        catch (Exception ex)
        {
            //not bound
        }
        Intent intent = new Intent("iandroid.intent.service.STATUS_BAR");
        // A service is bound by its component: without the status-bar app there is nothing to bind.
        ResolveInfo service = context.getPackageManager().resolveService(intent, 0);
        // No installed service handles the action, so there is nothing to bind.
        if (service == null) return false;
        intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        return context.bindService(intent, statusBarConnection, 0);
    }

    public boolean isStatusBarConnected()
    {
        return statusBarService != null;
    }

    public void registerStatusBarFlags()
    {
        if (statusBarService != null)
        {
            try {
                statusBarFlags = statusBarService.registerFlags(context.getPackageName(), workspace.getActivity().getClass().getName(), true);
            } catch (android.os.RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Unregisters the client token, unbinds and clears the service, so connectStatusBar will bind
     * again next time.
     */
    public void unregisterStatusBarClient()
    {
        if(statusBarService != null)
        {
            try {
                statusBarService.unregisterClient(statusBarToken);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                context.unbindService(statusBarConnection);
            }
            catch(Exception ex) {}
            statusBarService = null;
        }
    }

    /**
     * The stored flags are cleared only when unregisterFlags succeeds.
     */
    public void unregisterStatusBarFlags()
    {
                if(statusBarService != null)
        {
            try {
                          statusBarService.unregisterFlags(statusBarFlags);
                statusBarFlags = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
                }
        }

    /**
     * Built in a field initializer, before the constructor body runs, and used by both bindService
     * and unbindService.
     */
    private ServiceConnection statusBarConnection = new LauncherServiceConnection(this);
    /**
     * Registered by registerReceivers for the status bar's custom action and released by
     * unregisterReceivers.
     */
    private BroadcastReceiver statusBarReceiver = new ModeChangeReceiver(this);

}

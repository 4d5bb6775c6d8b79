/*
 * Produces launcher icon bitmaps, scaled to the profile's iconWidth by iconHeight. ensureIcon
 * sends folders and app items to cached bitmaps and sends other icons to applyIcon. applyIcon
 * tries, in order, the icon cache, a built-in icon by type, a drawable bundled in this app named
 * after the package and class, and finally the activity's own icon from the package manager. The
 * calendar icon is drawn fresh with today's weekday and day of month. iconDensity is fixed in the
 * constructor and picks the density used to load activity icons.
 */
package com.welrovan.john;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.AppItem;
import com.welrovan.john.model.FolderIcon;

import iandroid.common.ValuePair;
import iandroid.locale.LocaleUtils;

import util.graphics.pool.CanvasPool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class IconFactory {

    private Context appContext;

    private DeviceProfile settings;

    /**
     * Supplies the weekday and date typefaces for the calendar icon.
     */
    private IconLoader typefaces;

    private IconCache iconCache;

    private IconResolver iconResolver;

    private Paint paint;

    /**
     * Density in dpi at which activity icon drawables are loaded. It is computed once, so later
     * changes to the profile's icon size don't change it.
     */
    private int iconDensity;

    public IconFactory(Context context, DeviceProfile settings,
            IconLoader iconLoader, IconCache iconCache) {
        // Keeps the application context rather than the caller's, so holding the factory doesn't
        // keep an activity alive.
        this.appContext = context.getApplicationContext();
        this.settings = settings;
        this.typefaces = iconLoader;
        this.iconCache = iconCache;
        this.iconResolver = new IconResolver(context);
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Must run after the fields above are set, because computeTargetDensity reads settings and
        // appContext.
        this.iconDensity = computeTargetDensity();
    }

    /**
     * 读取自定义图标
     */
    public Bitmap loadIcon(String packageName, String className) {
        Resources resources = appContext.getResources();
        String appPackage = appContext.getPackageName();
        // Looks up a drawable in this app's own resources. Its name is app_ followed by the
        // package with dots turned into underscores, lowercased; for example, com.example.mail
        // gives app_com_example_mail.
        String resName = "app_" + toResourceName(packageName);
        int resId = resources.getIdentifier(resName, "drawable", appPackage);
        if (resId == 0) {
            // When no package-wide drawable exists, a class-specific one is tried. For example,
            // package com.example.mail with class com.example.mail.Inbox tries
            // app_com_example_mail__3_inbox.
            if (className != null) {
                resName += "__" + packageDiffSuffix(packageName, className);
                resId = resources.getIdentifier(resName, "drawable",
                        appPackage);
                if (resId == 0) {
                    return null;
                }
            } else {
                // 类名为空，返回null
                return null;
            }
        }

        // Reached only when one of the two names resolved. The loaded bitmap is scaled to icon
        // size and is not recycled.
        return scaleBitmap(BitmapUtils.loadResource(appContext, resId), false);
    }

    /**
     * Builds the class-specific part of a drawable name. It starts with the index of the first dot
     * segment where the class and package differ, followed by every class segment from there on,
     * lowercased and joined by underscores.
     */
    private static String packageDiffSuffix(String packageName, String className) {
        String[] packageSegments = packageName.split("\\.");
        String[] classSegments = className.split("\\.");

        // 先从前面对比相同字符串，然后将类名的首个不同字符作为结尾

        int suffixStart = -1;
        for (int i = 0; i < packageSegments.length && i < classSegments.length; i++) {
            if (!packageSegments[i].equals(classSegments[i])) {
                suffixStart = i;
                break;
            }
        }

        String result;
        // Worked cases for package a.b.c: class a.x.Main differs at segment 1 and gives 1_x_main;
        // class a.b.c.D extends the package and gives 3_d; class a.b is shorter and gives 01;
        // identical segments give 0.
        if (suffixStart != -1) {
            result = joinTail(classSegments, suffixStart);
        } else if (packageSegments.length < classSegments.length) {
            result = joinTail(classSegments, packageSegments.length);
        } else if (packageSegments.length > classSegments.length) {
            result = "0" + (packageSegments.length - classSegments.length);
        } else {
            result = "0";
        }

        return result;
    }

    /**
     * Begins with the index itself, then appends an underscore and the segment lowercased with US
     * rules for each remaining part.
     */
    private static String joinTail(String[] parts, int startIndex) {
        StringBuilder buf = new StringBuilder();
        buf.append(startIndex);
        for (int j = startIndex; j < parts.length; j++) {
            buf.append('_').append(parts[j].toLowerCase(Locale.US));
        }
        return buf.toString();
    }

    /**
     * Resource names can't contain dots, so dots become underscores. Lowercasing uses US rules so
     * the name doesn't change with the device locale.
     */
    private static String toResourceName(String packageName) {
        // 换成小写字符串
        return packageName.replaceAll("\\.", "_").toLowerCase(Locale.US);
    }

    /**
     * Loads any drawable of this app scaled to icon size; the built-in icons go through here.
     */
    public Bitmap loadDrawableById(int drawableId) {
        return scaleBitmap(BitmapUtils.loadResource(appContext, drawableId),
                false);
    }

    /**
     * With needRecycle set, the source is recycled only when scaling made a new bitmap. Recycling
     * a source that came back unchanged would destroy the result.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, boolean needRecycle) {
        Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, settings.iconWidth, settings.iconHeight,
                true);

        if (needRecycle && scaledBitmap != bitmap) {
            bitmap.recycle();
        }
        
        return scaledBitmap;
    }

    /**
     * Fits the bitmap to icon size through IconResolver rather than BitmapUtils, passing
     * needRecycle on.
     */
    public Bitmap scaleBitmapSmooth(Bitmap sourceBitmap,
            boolean needRecycle) {
        return iconResolver.fitToSize(sourceBitmap, settings.iconWidth,
                settings.iconHeight, needRecycle);
    }

    /**
     * 获取应用的bitmap图片
     */
    @SuppressLint("NewApi")
    public Bitmap loadActivityIcon(ComponentName componentName,
            PackageManager pm) {
        Drawable drawable;
        Bitmap loadedBitmap = null;

        String packageName = componentName.getPackageName();

        // From API 15, the icon resource is read at iconDensity through getDrawableForDensity.
        // Older versions take the package manager's activity icon directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                // 先从Activity的info中获取图片，没有时到应用信息中取
                ActivityInfo activityInfo = pm.getActivityInfo(componentName, 0);
                // An activity icon id of 0 means the activity declares none, so the application's
                // icon id is used.
                int iconId = activityInfo.icon != 0 ? activityInfo.icon
                        : pm.getApplicationInfo(packageName, 0).icon;

                try {
                    Resources res = pm.getResourcesForActivity(componentName);
                    drawable = res.getDrawableForDensity(iconId, iconDensity);
                } catch (Throwable t) {
                    // 读取失败时退回到系统提供的图标
                    try {
                        drawable = pm.getActivityIcon(componentName);
                    } catch (Throwable t2) {
                        return loadedBitmap;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A component the package manager doesn't know gives null.
                return loadedBitmap;
            }
        } else {
            try {
                drawable = pm.getActivityIcon(componentName);
            } catch (Throwable t) {
                return loadedBitmap;
            }
        }

        if (drawable != null) {
            Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
            // Two passes: the smooth fit leaves the rasterized bitmap alone, then scaleBitmap
            // recycles the fitted bitmap only if it made a new one. The method returns null when
            // every lookup failed.
            bitmap = scaleBitmapSmooth(bitmap, false);
            bitmap = scaleBitmap(bitmap, true);
            loadedBitmap = bitmap;
        }

        return loadedBitmap;
    }

    /**
     * Resolves the bitmap for a plain app icon and sets it on the item. If no source gives a
     * bitmap, the item's icon is left unchanged.
     */
    private void applyIcon(AppIcon item, boolean useCache) {

        PackageManager pm = appContext.getPackageManager();
        String packageName = item.getPackageName();
        String className = item.getClassName();
        Bitmap bitmap = null;

        if (useCache) {
            ValuePair result = new ValuePair();
            if (iconCache.lookup(packageName, className, result)) {
                // 找到缓存

                bitmap = (Bitmap) result.first;
                // A cached entry carries a version. A negative version on either side turns off
                // the version comparison.
                int version = (Integer) result.second;

                // For example, cached version 2 with item version 3 discards the cache, while
                // cached version 2 with item version -1 keeps it. A cached version of -1 skips the
                // checks below and is used as is.
                if (version >= 0 && item.version >= 0
                        && version != item.version) {
                    // 缓存图标不可用，需要重新从包里读取
                    bitmap = null;
                } else if (version >= 0) {
                    // Even a current cache entry loses to a built-in icon, then to a bundled icon,
                    // checked in that order.
                    Bitmap customIcon = loadBuiltinIcon(item.builtinType);

                    if (customIcon == null) {
                        customIcon = loadIcon(packageName, className);
                    }

                    if (customIcon == null) {
                        // 没有自定义图标时，大小正确的缓存图标仍可使用
                        if (bitmap.getWidth() != settings.iconWidth
                                || bitmap.getHeight() != settings.iconHeight) {
                            // 图标大小不对，不可用，丢弃，后面重新从包中读取
                            bitmap = null;
                        }
                    } else {
                        // 自定义图标时清除图标缓存
                        iconCache.put(packageName, className, null);
                        bitmap = customIcon;
                        bitmap = scaleBitmap(bitmap, false);
                    }
                }
            }
        }

        if (bitmap == null) {
            // 没有缓存时先读取内置图标、自定义图标，再读取包中图标
            bitmap = loadBuiltinIcon(item.builtinType);

            if (bitmap == null) {
                // The bundled-icon lookup uses the intent's component, while the cache key uses
                // the item's package and class names.
                ComponentName componentName = item.intent.getComponent();
                bitmap = loadIcon(componentName.getPackageName(),
                        componentName.getClassName());

                if (bitmap == null) {
                    bitmap = loadActivityIcon(componentName, pm);
                    // Only an icon from the package manager is written to the cache, keyed by the
                    // item's version, and only when that version is not negative. Built-in and
                    // bundled icons are not written here.
                    if (item.version >= 0) {
                        iconCache.putWithVersion(packageName, className, bitmap,
                                item.version);
                    }
                }
            }
        } else {
            // A bitmap taken from the cache path is brought to icon size before use.
            bitmap = scaleBitmap(bitmap, false);
        }

        // Items marked unavailable are shown in grayscale, whatever the source of the bitmap.
        if (item.unavailable) {
            bitmap = BitmapUtils.toGrayscale(bitmap);
        }

        if (bitmap != null) {
            item.setIcon(bitmap);
        }
    }

    /**
     * Does nothing when the item already has an icon. Folders reuse their cached preview only if
     * its height equals folderIconHeight and otherwise rebuild it. App items take their bitmap
     * from the cache by item id. Any other icon goes through applyIcon with the cache enabled.
     */
    public void ensureIcon(AppIcon item) {
        if (item.getIcon() == null) {
            if (item instanceof FolderIcon) {
                FolderIcon folderItem = (FolderIcon) item;
                Bitmap iconBitmap = iconCache
                        .getFolderIcon(folderItem.itemId);
                if (iconBitmap == null
                        || iconBitmap.getHeight() != settings.folderIconHeight) {
                    folderItem.updatePreview();
                } else {
                    folderItem.setIcon(iconBitmap);
                }
            } else if (item instanceof AppItem) {
                AppItem appItem = (AppItem) item;

                item.setIcon(iconCache.getItemIcon(appItem.itemId));
            } else {
                applyIcon(item, true);
            }
        }
    }

    /**
     * Maps an item's built-in type to a drawable of this app, scaled to icon size. Type 3 draws
     * the calendar for today. Any unlisted type, such as 0, 20 or 21, returns null so the caller
     * falls back to other sources.
     */
    public Bitmap loadBuiltinIcon(int which) {
        Bitmap bitmap = null;
        switch (which) {
        case 1:
            bitmap = loadDrawableById(R.drawable.app__dialer);
            break;
        case 2:
            bitmap = loadDrawableById(R.drawable.app__text);
            break;
        case 3:
            bitmap = createCalendarIcon(typefaces);
            break;
        case 4:
            bitmap = loadDrawableById(R.drawable.app__browser);
            break;
        case 5:
            bitmap = loadDrawableById(R.drawable.app__contacts);
            break;
        case 6:
            bitmap = loadDrawableById(R.drawable.icon2);
            break;
        case 7:
            bitmap = loadDrawableById(R.drawable.app__search);
            break;
        case 8:
            bitmap = loadDrawableById(R.drawable.app__settings);
            break;
        case 9:
            bitmap = loadDrawableById(R.drawable.app__gallery);
            break;
        case 10:
            bitmap = loadDrawableById(R.drawable.app__clock);
            break;
        case 11:
            bitmap = loadDrawableById(R.drawable.app__music);
            break;
        case 12:
            bitmap = loadDrawableById(R.drawable.app__camera);
            break;
        case 13:
            bitmap = loadDrawableById(R.drawable.app__videos);
            break;
        case 14:
            bitmap = loadDrawableById(R.drawable.app__stock);
            break;
        case 15:
            bitmap = loadDrawableById(R.drawable.app__weather);
            break;
        case 16:
            bitmap = loadDrawableById(R.drawable.app__mail);
            break;
        case 17:
            bitmap = loadDrawableById(R.drawable.app__calculator);
            break;
        case 18:
            bitmap = loadDrawableById(R.drawable.app__notes);
            break;
        case 19:
            bitmap = loadDrawableById(R.drawable.app__reminders);
            break;
        case 22:
            bitmap = loadDrawableById(R.drawable.app__gamecenter);
            break;
        case 23:
            bitmap = loadDrawableById(R.drawable.app__newsstand);
            break;
        }
        return bitmap;
    }

    /**
     * Draws a new bitmap on each call. The calendar background is stretched to icon size, the
     * weekday name in the default locale is drawn in white at 9dp, and the day of month in black
     * at 38dp. The canvas comes from CanvasPool and goes back to it before the bitmap is returned.
     */
    public Bitmap createCalendarIcon(IconLoader iconLoader) {
        Bitmap result = BitmapUtils.createBitmap(settings.iconWidth,
                settings.iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = CanvasPool.obtain(result);

        Drawable drawable = appContext.getResources()
                .getDrawable(R.drawable.app__calendar);
        drawable.setBounds(0, 0, result.getWidth(), result.getHeight());
        drawable.draw(canvas);

        Calendar calendar = new GregorianCalendar();
        String dayOfWeekName = new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar
                        .getTime());

        // 第一行是星期
        Paint paint = new Paint();
        // For a locale that LocaleUtils reports as unsupported, the weekday falls back to the
        // default typeface. The date digits always use the loader's typeface.
        if (LocaleUtils.supportsCustomTypeface(Locale.getDefault())) {
            paint.setTypeface(iconLoader.getWeekdayTypeface());
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        paint.setAntiAlias(true);
        paint.setTextSize(settings.dpToPx(9.0F));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setSubpixelText(true);
        paint.setColor(Color.WHITE);

        int x = settings.iconWidth / 2;
        // Both lines are centred on x, half the icon width; each y value is a text baseline
        // converted from dp.
        canvas.drawText(dayOfWeekName, x, settings.dpToPx(11.0F), paint);

        // 第二行是日期
        paint.reset();
        paint.setTypeface(iconLoader.getDateTypeface());
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(settings.dpToPx(38.0F));
        paint.setSubpixelText(true);
        paint.setColor(Color.BLACK);
        canvas.drawText(Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)), x,
                settings.dpToPx(50.0F), paint);

        CanvasPool.recycle(canvas);

        return result;
    }

    /**
     * Picks the density at which icon drawables are loaded. It multiplies 1.5 times the screen dpi
     * by the larger of the icon width and height divided by 48, rounds up, then rounds down to a
     * density bucket. For example, a 320 dpi screen with 96-pixel icons gives 1.5 × 320 × 2 = 960,
     * which becomes 640 on API 18 and later.
     */
    @SuppressLint("InlinedApi")
    public int computeTargetDensity() {
        float widthScale = settings.iconWidth / (float) 48;
        float heightScale = settings.iconHeight / (float) 48;
        int metricsDensity = appContext.getResources().getDisplayMetrics().densityDpi;

        int density = Math.max((int) Math.ceil(1.5f * metricsDensity * widthScale),
                (int) Math.ceil(1.5f * metricsDensity * heightScale));

        // The KITKAT test comes after the JELLY_BEAN one, so on API 19 and later only values from
        // 400 to 479 map to 400. Any value below 160 maps to 120.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && density >= 640) {
            density = 640;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && density >= 480) {
            density = 480;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && density >= 400) {
            density = 400;
        } else if (density >= 320) {
            density = 320;
        } else if (density >= 240) {
            density = 240;
        } else if (density >= 160) {
            density = 160;
        } else {
            density = 120;
        }

        return density;
    }
}

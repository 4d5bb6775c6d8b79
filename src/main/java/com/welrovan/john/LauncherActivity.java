/*
 * Builds the home screen's views in code and ties them to the LauncherController, which owns the
 * icons, the database and the drawing helpers. Workspace pages live in a PageScrollView whose
 * content 0 is a blank page, so page numbers start at 1. The dock counts as screen 0 when
 * positions are saved. The state field governs launching, Back and Home handling and the folder
 * transitions, while a non-null appLoader marks a load in progress. Every receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.welrovan.john;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.vending.licensing.LicenseChecker;
import com.welrovan.john.appmanager.AppListAdapter;
import com.welrovan.john.drag.DragController;
import com.welrovan.john.drag.DropTarget;
import com.welrovan.john.drag.EdgeDragController;
import com.welrovan.john.drag.MovingIconController;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;
import com.welrovan.john.paging.PageScrollView;

import java.util.Vector;

/**
 * The home screen: the pages of icons, the dock, the open folder and the moving-icon layer. It
 * starts the loader, answers LauncherController through LauncherCallbacks and registers the
 * receivers that keep the icons up to date.
 */
public class LauncherActivity extends Activity implements LauncherCallbacks
{
	/** The launcher's state: 0 idle, 2 resume animation, 3 and 4 folder opening and closing, 5 folder open. */
	int state = 0;
	/** The licence answer: 0 none yet, 1 allowed, 2 refused. */
	int cachedCount = 0;
	/**
	 * True between onResume and onPause; onNewIntent resets the screen only when this is set.
	 */
	boolean resumed = false;
	/**
	 * When set, the next onResume replays the resume handling and clears this flag.
	 */
	boolean initReceived = false;
	/** The activity is stopped: what is off screen may be freed. */
	boolean stopped = false;
	long lastEventTime = 0;
	/**
	 * The width of one page, taken from DeviceProfile.screenWidth; scroll offsets are divided by
	 * it to find the page shown.
	 */
	int pageWidth;

	LauncherController core;
	IconCache cache;
	DeviceProfile profile;
	Handler handler = new Handler();
	AppLoader appLoader;
	LayoutRefresher layoutRefresher;
	MovingIconController dropHandler;
	PageManager folderController;
	AnimationOpenFolder animationOpenFolder;

	LauncherFrame launcherFrame;
	FrameLayout springboardContainer;
	PageScrollView scrollContainer;
	PageIndicator pageIndicator;
	DockBar dockBar;
	View logoPanel;
	AnimationOnResume animationOnResume;
	FolderContainer folderContainer;
	View folderSlotContainer;
	LinearLayout folderTitleArea;
	EditText folderTitle;
	View clearSearchButton;
	PageIndicator folderPageIndicator;

	PackageChangeReceiver packageReceiver;
	ExternalAppsReceiver externalAppsReceiver;
	/**
	 * A single instance, so updatePages can cancel a pending run before posting it again.
	 */
	final Runnable timeoutRunnable = new RefreshTask(this);

	private DragController dragController;
	private EdgeDragController folderDragController;
	private PageGroup openFolderPage;
	/**
	 * The folder's cell on openFolderPage, or -1 while no folder is open.
	 */
	private int openFolderIndex = -1;
	/**
	 * Set through setDropping; while it is true no app launches, and onEditingFinished clears it.
	 */
	private boolean dropping = false;
	/**
	 * Tasks waiting for the status bar, run first in, first out by onStatusBarReady.
	 */
	private final Vector readyTasks = new Vector();
	private LicenseChecker licenseChecker;
	private final WorkspaceEventListener eventListener = new WorkspaceEventListener(this);
	private final BadgeReceiver badgeReceiver = new BadgeReceiver(this);
	private final NotificationReceiver notificationReceiver = new NotificationReceiver(this);
	private final ShortcutCreatedReceiver shortcutReceiver = new ShortcutCreatedReceiver(this);
	private final ResumeReceiver resumeReceiver = new ResumeReceiver(this);
	private final InitReceiver initReceiver = new InitReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((Application) getApplication()).setLauncherActivity(this);
		// The controller comes first: the cache, the profile and registerPage in buildViews all
		// come from it.
		core = new LauncherController(this, this);
		cache = core.getDatabase();
		profile = core.getConfig();
		pageWidth = profile.screenWidth;
		core.initHelpers();
		buildViews();
		// setFolderStyle applies only a change, so the style the start begins with is applied here.
		applyFolderStyle(core.getFolderStyle());
		setContentView(launcherFrame);

		dropHandler = new MovingIconController(this, core.getPrimaryOverlay(), core, this);
		// Needs folderPageIndicator and folderContainer, so it must follow buildViews;
		// createFolderScroll adds the folder's scroll view to the panel.
		folderController = new PageManager(createFolderScroll(), folderPageIndicator, core, this);
		dragController = new DragController(this, core, profile, handler);
		folderDragController = new EdgeDragController(this, core, profile, handler);
		layoutRefresher = new LayoutRefresher(this);
		// The resume animation is given the same overlay and cell layout the pages use.
		animationOnResume.setupCenter(core, core.getPrimaryOverlay(), core.getCellLayout());
		launcherFrame.getViewTreeObserver().addOnGlobalLayoutListener(new HeightUpdateListener(this));

		packageReceiver = new PackageChangeReceiver(this);
		externalAppsReceiver = new ExternalAppsReceiver(this);
		// Each of these five receivers is unregistered by name in onDestroy, so a receiver added
		// here needs a matching removal there.
		registerReceiver(badgeReceiver, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
		registerReceiver(notificationReceiver, new IntentFilter("iandroid.intent.action.NOTIFICATION_COUNT"));
		registerReceiver(shortcutReceiver, new IntentFilter("com.android.launcher.action.INSTALL_SHORTCUT"));
		registerReceiver(resumeReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
		registerReceiver(initReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		core.registerReceivers();
		core.updateWallpaperSize();

		licenseChecker = new LicenseChecker(this);
		// The licence check answers through PageStateListener while the rest of the start goes on.
		licenseChecker.checkAccess(new PageStateListener(this));

		appLoader = new AppLoader(this, true);
		appLoader.firstScreenPages = 1;
		// Loading starts last, after every view, controller and receiver above is in place.
		appLoader.start();
	}

	private PageScrollView createFolderScroll()
	{
		PageScrollView folderScroll = new PageScrollView(this);
		// The folder's pages fill the panel's content area, placed under its title row of height
		// panelHeaderHeight.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(profile.contentWidth,
				profile.contentHeight);
		params.topMargin = profile.panelHeaderHeight;
		folderContainer.addView(folderScroll, params);
		return folderScroll;
	}

	/**
	 * The views are made here rather than inflated: the springboard (pages, indicator and dock),
	 * the folder panel, the resume animation, the moving-icon layer and the splash over them.
	 */
	private void buildViews()
	{
		launcherFrame = new LauncherFrame(this);
		launcherFrame.setFocusableInTouchMode(true);
		launcherFrame.setOnTouchListener(new OutsideTouchListener(this));

		springboardContainer = new FrameLayout(this);
		scrollContainer = new PageScrollView(this);
		scrollContainer.setVisibility(View.INVISIBLE);
		scrollContainer.setEventListener(new WorkspaceRefreshListener(this));
		scrollContainer.setOnScrollChangeListener(new IndicatorScrollListener(this));
		// Content 0 is a blank page, so real pages sit at 1 and up: getPageAt refuses 0 and
		// getPageCount subtracts it.
		PageGroup blank = new PageGroup(this);
		registerPage(blank);
		scrollContainer.addContent(blank);
		// The pages take the grid height plus the offset that every added page uses as top
		// padding.
		springboardContainer.addView(scrollContainer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, profile.pageOffsetY + profile.gridHeight));
		pageIndicator = new PageIndicator(this);
		FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, profile.dpToPx(20), Gravity.BOTTOM);
		// The indicator sits just above the dock, which is anchored to the bottom with dockHeight.
		indicatorParams.bottomMargin = profile.dockHeight;
		springboardContainer.addView(pageIndicator, indicatorParams);
		dockBar = new DockBar(this);
		// The dock goes through registerPage like any page, so it shares the event listener and
		// reports to the controller.
		registerPage(dockBar);
		springboardContainer.addView(dockBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, profile.dockHeight, Gravity.BOTTOM));
		launcherFrame.addView(springboardContainer);

		folderContainer = new FolderContainer(this);
		folderContainer.setVisibility(View.GONE);
		folderSlotContainer = new View(this);
		folderSlotContainer.setVisibility(View.GONE);
		// Views are added in drawing order: later ones lie on top, and the logo added last covers
		// everything below it.
		launcherFrame.addView(folderSlotContainer);
		folderTitleArea = new LinearLayout(this);
		folderTitleArea.setVisibility(View.GONE);
		folderTitle = new EditText(this);
		folderTitle.setSingleLine(true);
		folderTitle.setInputType(InputType.TYPE_CLASS_TEXT);
		folderTitle.setOnKeyListener(new EnterKeyListener(this));
		folderTitle.setOnFocusChangeListener(new SearchFocusListener(this));
		folderTitle.addTextChangedListener(new SearchTextWatcher(this));
		// Width 0 with weight 1 lets the title take the row's space beside the clear button.
		folderTitleArea.addView(folderTitle, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView clear = new TextView(this);
		clear.setText("\u00d7");
		clear.setOnClickListener(new ClearSearchClickListener(this));
		clearSearchButton = clear;
		folderTitleArea.addView(clear);
		folderContainer.addView(folderTitleArea, new FrameLayout.LayoutParams(profile.panelWidth,
				profile.panelHeaderHeight));
		// The container is the panel itself, so its background is the panel's.
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(profile.panelWidth,
				profile.panelHeight);
		panelParams.leftMargin = profile.panelLeft;
		panelParams.topMargin = profile.panelTop;
		launcherFrame.addView(folderContainer, panelParams);
		folderPageIndicator = new PageIndicator(this);
		folderPageIndicator.setVisibility(View.GONE);
		FrameLayout.LayoutParams folderIndicatorParams = new FrameLayout.LayoutParams(
				profile.panelWidth, profile.dpToPx(20));
		folderIndicatorParams.leftMargin = profile.panelLeft;
		// The folder's indicator lies right under the panel.
		folderIndicatorParams.topMargin = profile.panelTop + profile.panelHeight;
		launcherFrame.addView(folderPageIndicator, folderIndicatorParams);
		animationOpenFolder = new AnimationOpenFolder(this);

		animationOnResume = new AnimationOnResume(this);
		animationOnResume.setVisibility(View.GONE);
		launcherFrame.addView(animationOnResume);

		MovingIconView movingIcon = new MovingIconView(this);
		movingIcon.setId(R.id.panelMoving);
		movingIcon.setVisibility(View.GONE);
		launcherFrame.addView(movingIcon);

		ImageView logo = new ImageView(this);
		logo.setScaleType(ImageView.ScaleType.CENTER);
		logo.setBackgroundColor(0xff000000);
		logoPanel = logo;
		launcherFrame.addView(logoPanel);
		// showLogo reads cache, which onCreate sets before buildViews runs.
		showLogo();
	}

	/**
	 * Gives a page the controller's drawing helpers, the cell layout and the event listener, and
	 * reports its changes to the controller.
	 */
	void registerPage(PageGroup group)
	{
		group.configure(core.getEditController(), core, core.getPrimaryOverlay(), null);
		group.setPageLayout(core.getCellLayout());
		group.setEventListener(eventListener);
		group.setIconContainer(core);
	}

	/** Called by AppLoader once the pages exist. */
	void onWorkspaceReady()
	{
		pageIndicator.setPageCount(getPageCount());
		// The indicator counts from 0, so 0 marks the first page.
		pageIndicator.setCurrentPage(0);
	}

	/** The loader's pages, built invisible, are shown once the scroll view stands on the first one. */
	void showWorkspace()
	{
		// From 1 to getPageCount inclusive: the blank content 0 stays as it is.
		for (int i = 1; i <= getPageCount(); i++)
		{
			getPageAt(i).setVisibility(View.VISIBLE);
		}
		springboardContainer.setVisibility(View.VISIBLE);
		refreshViews();
	}

	/**
	 * The end of loading: the pages are idle, and what the receivers queued while the loader ran
	 * is replayed.
	 */
	void finishStartup()
	{
		packageReceiver.processPendingEvents();
		externalAppsReceiver.processPendingEvents();
		state = 0;
		springboardContainer.setVisibility(View.VISIBLE);
	}

	/** Runs the task at once when the status bar is connected, else once its connection is made or lost. */
	void runWhenReady(Runnable task)
	{
		if (core.isStatusBarConnected())
		{
			task.run();
		}
		else
		{
			readyTasks.add(task);
		}
	}

	/** The status-bar connection was made or failed: the waiting tasks run. */
	void onStatusBarReady()
	{
		// Runs tasks in the order queued, and a task queued while the loop runs is also run before
		// it ends.
		while (!readyTasks.isEmpty())
		{
			((Runnable) readyTasks.remove(0)).run();
		}
	}

	boolean needsStateReset()
	{
		return state == 5 || core.isEditing();
	}

	/**
	 * The end of a load during which a reset was asked: the home screen returns to its idle state,
	 * then loading finishes.
	 */
	void scheduleStateReset(boolean animate)
	{
		// finishStartup runs right after the reset is started; with a folder open, that is before
		// closeOverlay's done would run.
		scheduleStateReset(animate, null);
		finishStartup();
	}

	/**
	 * Returns the home screen to its idle state: an open folder closes, edit mode ends.
	 */
	void scheduleStateReset(boolean animate, Runnable done)
	{
		if (state == 5)
		{
			// With a folder open, closing it is the whole reset: edit mode is not touched here,
			// and done goes to closeOverlay.
			closeOverlay(animate, done);
			return;
		}
		if (core.isEditing())
		{
			core.exitEditMode();
		}
		// Without a folder the reset is immediate, and done runs before returning.
		state = 0;
		springboardContainer.setVisibility(View.VISIBLE);
		if (done != null)
		{
			done.run();
		}
	}

	// The icons

	/**
	 * Makes the icon of a launchable activity; replacing marks an icon made while the launcher
	 * runs, whose bitmap is loaded at once.
	 */
	AppIcon createAppItem(ResolveInfo info, PackageManager pm, boolean replacing)
	{
		String pkg = info.activityInfo.applicationInfo.packageName;
		String cls = info.activityInfo.name;
		FolderStore store = core.getFolderStore();
		// The store's type picks the kind of item made for this component.
		int type = store.getType(pkg, cls);
		AppIcon icon = store.createItem(type, pkg, cls, cache);
		icon.setComponent(pkg, cls);
		icon.label = info.loadLabel(pm).toString();
		icon.system = (info.activityInfo.applicationInfo.flags & 1) != 0;
		// A pin needs the system flag first, so a non-system app is never pinned whatever the
		// store holds.
		icon.pinned = icon.system && store.isPinned(type, pkg, cls);
		icon.isNew = true;
		restoreSpecialIndex(icon);
		// Without replacing, the bitmap is not loaded here.
		if (replacing)
		{
			icon.prepare(core.getIconFactory());
		}
		return icon;
	}

	/** Gives an icon the role saved for its component. */
	void restoreSpecialIndex(AppIcon icon)
	{
		int index = core.getFolderStore().getSpecialIndex(icon);
		// Only a positive saved index is applied; 0 or less leaves the icon's own specialIndex.
		if (index > 0)
		{
			icon.specialIndex = index;
		}
	}

	/**
	 * The role dialog: choosing a default role gives it to the icon, taking it from the icon
	 * that had it.
	 */
	void showTypeDialog(AppIcon icon)
	{
		AppListAdapter adapter = new AppListAdapter(this, core.getIconLoader(), core.getDefaultAppList());
		// The click listener is given the adapter and the icon the dialog is for.
		new AlertDialog.Builder(this).setTitle(icon.getTitle())
				.setAdapter(adapter, new ItemTypeClickListener(this, adapter, icon)).show();
	}

	/** The messages role shows the number of unread messages. */
	void refreshUnreadSms()
	{
		int unread = 0;
		try
		{
			// Counts the inbox rows whose read column is 0, with the value passed as a selection
			// argument.
			Cursor c = getContentResolver().query(Uri.parse("content://sms/inbox"), null,
					"read = ?", new String[] { "0" }, null);
			if (c != null)
			{
				unread = c.getCount();
				c.close();
			}
		}
		catch (Exception ex)
		{
			// no message store
		}
		// Any failure of the query leaves the count at 0, which is still passed to the icons
		// through ItemMatchFilter.
		core.forEachIcon(true, new ItemMatchFilter(this, 2, unread));
	}

	// Pages

	@Override
	public DockBar getDock()
	{
		return dockBar;
	}

	@Override
	public PageGroup getPageAt(int index)
	{
		// With 3 pages the content count is 4: indexes 1 to 3 return pages, while 0 (the blank
		// page) and 4 return null.
		if (index <= 0 || index >= scrollContainer.getContentCount())
		{
			return null;
		}
		return (PageGroup) scrollContainer.getContentAt(index);
	}

	@Override
	public int getPageCount()
	{
		// Minus the blank content 0.
		return scrollContainer.getContentCount() - 1;
	}

	@Override
	public int getCurrentPage()
	{
		// Rounds to the nearest page: with pageWidth 1080, scrollX 1600 gives 1.48, page 1, and
		// 1700 gives 1.57, page 2. A scroll of 0 would round to the blank page, so it is raised to
		// 1; a pageWidth of 0 gives 1 too.
		return pageWidth == 0 ? 1 : Math.max(1, Math.round((float) scrollContainer.getScrollX() / pageWidth));
	}

	@Override
	public PageGroup getCurrentPageView()
	{
		return getPageAt(getCurrentPage());
	}

	@Override
	public int indexOfPage(PageGroup group)
	{
		// Compares by identity; the dock is outside this range, so it yields -1.
		for (int i = 1; i <= getPageCount(); i++)
		{
			if (getPageAt(i) == group)
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public void removePage(int index)
	{
		PageGroup group = getPageAt(index);
		if (group != null)
		{
			// Read before removing, as removal shifts later pages down by one.
			int current = getCurrentPage();
			scrollContainer.removeContentAt(index);
			// A page before the one shown is gone: the scroll steps back, so the one shown stays.
			if (index < current)
			{
				scrollContainer.scrollTo((current - 1) * pageWidth, 0);
			}
			// Released only after it has left the scroll view.
			group.release();
		}
		// The indicator is updated even when the index named no page.
		pageIndicator.setPageCount(getPageCount());
	}

	@Override
	public PageGroup addPage()
	{
		PageGroup group = new PageGroup(this);
		registerPage(group);
		// New pages get the top offset as padding; the blank content 0 gets none.
		group.setPadding(0, profile.pageOffsetY, 0, 0);
		scrollContainer.addContent(group);
		pageIndicator.setPageCount(getPageCount());
		return group;
	}

	/** After apps came back: the indicator follows, and what still does not resolve goes later. */
	void updatePages()
	{
		pageIndicator.setPageCount(getPageCount());
		// Removing before posting restarts the 3-second delay, so calls in quick succession lead
		// to one RefreshTask, 3000 ms after the last call.
		handler.removeCallbacks(timeoutRunnable);
		handler.postDelayed(timeoutRunnable, 3000);
	}

	@Override
	public void refreshViews()
	{
		for (int i = 1; i <= getPageCount(); i++)
		{
			getPageAt(i).invalidate();
		}
		dockBar.invalidate();
		pageIndicator.setPageCount(getPageCount());
		pageIndicator.setCurrentPage(getCurrentPage() - 1);
	}

	/** Plays the resume animation on the page shown, or shows the pages at once. */
	void relayout(boolean animate)
	{
		// Re-read on each call, so a changed profile width is picked up here.
		pageWidth = profile.screenWidth;
		if (animate && Application.supportsAnimator)
		{
			// State 2 blocks launching, as canLaunch needs 0 or 5; the pages are hidden and their
			// scrolling locked, and PageLoadRunnable is posted to run after this call returns.
			state = 2;
			springboardContainer.setVisibility(View.INVISIBLE);
			scrollContainer.lock();
			handler.post(new PageLoadRunnable(this));
		}
		else
		{
			springboardContainer.setVisibility(View.VISIBLE);
			state = 0;
		}
	}

	/** Shows the splash with the launcher's logo until the pages are shown. */
	void showLogo()
	{
		if (logoPanel instanceof ImageView)
		{
			Bitmap logo = cache.getLogo();
			((ImageView) logoPanel).setImageBitmap(logo);
		}
	}

	@Override
	public int getPageWidth()
	{
		return pageWidth;
	}

	@Override
	public int getScrollX()
	{
		return scrollContainer.getScrollX();
	}

	@Override
	public int getDockTop()
	{
		// The dock is anchored to the frame's bottom: a 1920-pixel frame with dockHeight 200 puts
		// its top at 1720.
		return launcherFrame.getHeight() - profile.dockHeight;
	}

	@Override
	public boolean isPageShown(int index)
	{
		// The index counts from 1, like getCurrentPage.
		return index == getCurrentPage();
	}

	// Folders

	@Override
	public PageManager getFolderManager()
	{
		return folderController;
	}

	@Override
	public int getLauncherState()
	{
		return state;
	}

	@Override
	public boolean isFolderOpen()
	{
		// True from setModel to releaseModel, so also while opening and closing, whereas
		// isFolderPageActive needs state 5.
		return folderController.hasModel();
	}

	@Override
	public boolean isFolderPageActive()
	{
		return state == 5;
	}

	/**
	 * Opens a folder over the blurred wallpaper, from the cell it sits in.
	 */
	@Override
	public void openFolder(FolderIcon folder, DragInfo info, Runnable done)
	{
		PageGroup group = findPageOf(folder);
		// A folder on neither the dock nor a page opens nothing: state stays as it was and done
		// never runs.
		if (group == null)
		{
			return;
		}
		// State 3 holds while the folder opens.
		state = 3;
		openFolderPage = group;
		// Page and cell are kept so that closeOverlay can hand them to PageTransitionCallback.
		openFolderIndex = group.indexOf(folder);
		folderController.setModel(group, folder);
		// A drag out of the grid closes the folder only once it has been in this folder's grid.
		folderDragController.resetHover();
		// The pages are hidden under the open folder, so a tap beside it reaches
		// OutsideTouchListener; PageTransitionCallback shows them again.
		springboardContainer.setVisibility(View.INVISIBLE);
		folderTitle.setText(folder.getTitle());
		Rect rect = new Rect();
		// positionOf writes into the shared tempPoint, so it is read straight away, before other
		// drawing can overwrite it.
		group.getPageLayout().positionOf(openFolderIndex, 0, core.getRenderState().tempPoint);
		rect.left = core.getRenderState().tempPoint.x;
		// The page's top is added, as positionOf gives the cell's place within its page.
		rect.top = group.getTop() + core.getRenderState().tempPoint.y;
		// Without DragInfo the rectangle is one cell of the profile's size.
		rect.right = rect.left + (info == null ? profile.cellWidth : info.width);
		rect.bottom = rect.top + (info == null ? profile.cellHeight : info.height);
		// The callback is called directly with the current wallpaper bitmap, so the opening starts
		// within this call.
		new FolderOpenCallback(this, group, folder, done).onBitmapLoaded(
				core.getWallpaperBitmap(), rect, true);
	}

	private PageGroup findPageOf(AppIcon icon)
	{
		// The dock is searched first, then pages 1 upward; the first holder found wins.
		if (dockBar.indexOf(icon) >= 0)
		{
			return dockBar;
		}
		for (int i = 1; i <= getPageCount(); i++)
		{
			if (getPageAt(i).indexOf(icon) >= 0)
			{
				return getPageAt(i);
			}
		}
		return null;
	}

	/** Closes the open folder; done runs once it is closed. */
	public void closeOverlay(boolean animate, Runnable done)
	{
		// With no folder open, done runs at once and nothing else changes.
		if (!folderController.hasModel())
		{
			if (done != null)
			{
				done.run();
			}
			return;
		}
		state = 4;
		folderTitle.clearFocus();
		// Focus and keyboard are dropped from the title before the folder goes.
		core.hideKeyboard(folderTitle);
		FolderIcon folder = folderController.releaseModel();
		// The callback takes the page and cell first; they are cleared afterwards, so the next
		// openFolder starts fresh.
		new PageTransitionCallback(this, folder, animate, openFolderPage, openFolderIndex, done)
				.onBitmapLoaded(core.getWallpaperBitmap(), null, animate);
		openFolderPage = null;
		openFolderIndex = -1;
	}

	@Override
	public void restoreFolderName(String title)
	{
		folderTitle.setText(title);
	}

	@Override
	public void refreshFolder()
	{
		if (folderController.hasModel())
		{
			folderController.refreshPages();
		}
	}

	void setFolderBitmap(Drawable region)
	{
		folderSlotContainer.setBackgroundDrawable(region);
	}

	void setFolderBitmap(Bitmap bitmap)
	{
		// A null bitmap clears the background.
		folderSlotContainer.setBackgroundDrawable(bitmap == null ? null
				: new BitmapDrawable(getResources(), bitmap));
	}

	/** Shows the open folder's first page. */
	void scrollToStart(boolean animate)
	{
		folderController.scrollView.scrollTo(0, 0);
	}

	// Dragging

	@Override
	public MovingIconController getMovingIconController()
	{
		return dropHandler;
	}

	/** The drop target that follows the held icon: the open folder's or the pages'. */
	DropTarget getActiveTouchHandler()
	{
		// A drop target exists only while an icon is held.
		if (!dropHandler.hasItem())
		{
			return null;
		}
		// With a folder open the edge controller follows the icon; otherwise the pages' controller
		// does.
		return folderController.hasModel() ? (DropTarget) folderDragController : dragController;
	}

	public void setDropping(boolean dropping)
	{
		this.dropping = dropping;
	}

	@Override
	public void setFullscreen(boolean fullscreen)
	{
		if (fullscreen)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Whether the pages follow the finger. finishEditMode passes true once compactPages, taking
	 * pages out, has passed false: the pages scroll again after edit mode.
	 */
	@Override
	public void setScrollable(boolean scrollable)
	{
		if (scrollable)
		{
			scrollContainer.unlock();
		}
		else
		{
			scrollContainer.lock();
		}
	}

	@Override
	public void setAnimated(boolean animated)
	{
		// The folder's jiggling pages are drawn through a hardware layer while editing.
		folderContainer.setLayerType(animated ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
	}

	/**
	 * Edit mode has ended: the cells of every page that changed, the dock's and those of the
	 * folders on them are written to the database.
	 */
	@Override
	public void onEditingFinished()
	{
		dropping = false;
		// Every position is written in one transaction; setTransactionSuccessful is reached only
		// if no save threw, and endTransaction always runs.
		cache.beginTransaction();
		try
		{
			// Screen 0 is the dock and 1 to getPageCount are the pages; this is the screen passed
			// to IconCache.pack.
			for (int screen = 0; screen <= getPageCount(); screen++)
			{
				PageGroup group = screen == 0 ? dockBar : getPageAt(screen);
				for (int cell = 0; cell < group.getCount(); cell++)
				{
					AppIcon icon = group.getItem(cell);
					// Folders are saved whether or not their page is dirty, since each folder page
					// keeps its own dirty flag.
					if (icon instanceof FolderIcon)
					{
						saveFolder((FolderIcon) icon);
					}
					// Empty slots are skipped; a clean page writes nothing, yet its flag is still
					// cleared below.
					if (icon != null && group.isDirty())
					{
						cache.savePosition(icon, IconCache.pack(screen, cell));
					}
				}
				group.setDirty(false);
			}
			cache.setTransactionSuccessful();
		}
		finally
		{
			cache.endTransaction();
		}
		refreshViews();
	}

	private void saveFolder(FolderIcon folder)
	{
		for (int p = 0; p < folder.getPageCount(); p++)
		{
			IconList list = folder.getPage(p);
			if (list.isDirty())
			{
				for (int cell = 0; cell < list.getCount(); cell++)
				{
					if (list.getItem(cell) != null)
					{
						// A folder's icon is saved against the folder's itemId, packed by folder
						// page and cell.
						cache.savePosition(list.getItem(cell), folder.itemId, IconCache.pack(p, cell));
					}
				}
				list.setDirty(false);
			}
		}
	}

	// The rest of LauncherCallbacks

	@Override
	public Activity getActivity()
	{
		return this;
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	@Override
	public boolean canLaunch()
	{
		// Launching needs the idle or open-folder state, a finished load, no drop under way and no
		// icon held.
		return (state == 0 || state == 5) && appLoader == null && !dropping && !dropHandler.hasItem();
	}

	@Override
	public boolean isLoading()
	{
		return appLoader != null;
	}

	/** Whether the pages have been built. */
	public boolean hasModel()
	{
		// Built means the load is over and at least one page exists beyond the blank one.
		return appLoader == null && getPageCount() > 0;
	}

	@Override
	public boolean isEditing()
	{
		return core.isEditing();
	}

	@Override
	public void applyFolderStyle(int style)
	{
		// The title text is light on the dark style 1 and dark otherwise; the title area's
		// background comes from the controller.
		folderTitle.setTextColor(style == 1 ? 0xffffffff : 0xff000000);
		folderTitleArea.setBackgroundResource(core.getFolderTitleIcon());
	}

	@Override
	public void setBackground(Drawable background)
	{
		getWindow().setBackgroundDrawable(background);
	}

	@Override
	public void scrollForward(float velocity, int mode, Runnable done)
	{
		scrollContainer.scrollForward(velocity, mode, done);
	}

	@Override
	public void scrollBackward(float velocity, int mode, Runnable done)
	{
		scrollContainer.scrollBackward(velocity, mode, done);
	}

	@Override
	public void releaseResources()
	{
		layoutRefresher.refresh();
	}

	public LauncherController getController()
	{
		return core;
	}

	/** What the licence answer left: 2 (refused) makes each launch ask for an interstitial ad. */
	int getAdProvider()
	{
		return cachedCount;
	}

	int getStatusBarHeight()
	{
		int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The height is looked up by name among the platform's dimensions; the result is 0 when
		// the platform defines none.
		return id == 0 ? 0 : getResources().getDimensionPixelSize(id);
	}

	/** The top of the launcher frame on the screen. */
	int getTopInset()
	{
		int[] location = new int[2];
		// These are screen coordinates, so this is the frame's offset from the top of the display,
		// e.g. under a status bar.
		launcherFrame.getLocationOnScreen(location);
		return location[1];
	}

	// The activity's life

	@Override
	protected void onStart()
	{
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed = true;
		// Pages are enabled again on every resume.
		for (int i = 1; i <= getPageCount(); i++)
		{
			getPageAt(i).setEnabled(true);
		}
		core.resumeWallpaper();
		// The resume work runs only after a launch or a flagged event; the flags are cleared
		// before the resume receiver is replayed with this activity's intent.
		if (core.wasLaunched() || initReceived)
		{
			if (core.wasSpecialLaunch())
			{
				// A special launch is followed by a fresh count of unread messages.
				refreshUnreadSms();
			}
			core.clearLaunchFlags();
			initReceived = false;
			resumeReceiver.onReceive(this, getIntent());
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		resumed = false;
		core.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		stopped = true;
	}

	/**
	 * A rotation: once the frame has its new shape, the same page is shown again at the new page
	 * width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		profile.isPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
		// The page is read now, before the new width changes what getCurrentPage computes, and the
		// posted task shows it again.
		handler.post(new ScrollToPageTask(this, getCurrentPage()));
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The Home key while the launcher is shown
		if (resumed)
		{
			scheduleStateReset(true, null);
		}
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so Back never leaves the launcher; it only resets to the idle
		// state.
		scheduleStateReset(true, null);
	}

	@Override
	protected void onDestroy()
	{
		// A running load is cancelled before the receivers and the controller it uses are taken
		// down.
		if (appLoader != null)
		{
			appLoader.cancel();
		}
		licenseChecker.onDestroy();
		unregisterReceiver(badgeReceiver);
		unregisterReceiver(notificationReceiver);
		unregisterReceiver(shortcutReceiver);
		unregisterReceiver(resumeReceiver);
		unregisterReceiver(initReceiver);
		packageReceiver.unregister();
		externalAppsReceiver.unregister();
		core.unregisterReceivers();
		core.unregisterStatusBarFlags();
		core.unregisterStatusBarClient();
		((Application) getApplication()).setLauncherActivity(null);
		super.onDestroy();
	}
}

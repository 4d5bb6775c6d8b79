/*
 * Gathers what callers need from the home screen into one interface: state queries (loading,
 * editing, folder open, launcher state), page access by index from 1 plus the dock, adding and
 * removing pages, opening and refreshing folders, display switches, and page turns that take a
 * Runnable.
 */
package com.welrovan.john;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welrovan.john.drag.MovingIconController;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;

/**
 * What LauncherController and the drag classes ask of the home screen; LauncherActivity answers.
 * Pages are numbered from 1 to getPageCount(); the dock stands apart from them.
 */
public interface LauncherCallbacks
{
	Activity getActivity();

	Context getContext();

	/** Whether an icon may be started now. */
	boolean canLaunch();

	boolean isLoading();

	/** Whether the pages are being edited. */
	boolean isEditing();

	/** The number of pages. */
	int getPageCount();

	/** The page at an index from 1; null past the last one. */
	PageGroup getPageAt(int index);

	/** The index from 1 of the page shown. */
	int getCurrentPage();

	PageGroup getCurrentPageView();

	int indexOfPage(PageGroup page);

	/** Takes the page at this index out of the pages; a later page that is shown stays shown. */
	void removePage(int index);

	/** Adds an empty page after the last one and returns it. */
	PageGroup addPage();

	/**
	 * The dock is not among the numbered pages; LauncherFrame.takeOut searches it before pages 1
	 * to getPageCount().
	 */
	DockBar getDock();

	/** The width of one page, in pixels. */
	int getPageWidth();

	/** The horizontal scroll offset of the pages, in pixels. */
	int getScrollX();

	/** The top of the dock: a drag below it aims at the dock. */
	int getDockTop();

	/** Whether the page at this index is shown, so its folders play their animation. */
	boolean isPageShown(int index);

	/**
	 * Drives the moving-icon layer that draws a dragged icon above the pages.
	 */
	MovingIconController getMovingIconController();

	/**
	 * The open folder's pages, which the folder manager numbers from 0, unlike the home pages
	 * here.
	 */
	PageManager getFolderManager();

	/** The launcher's state: 5 while a folder is open. */
	int getLauncherState();

	boolean isFolderOpen();

	boolean isFolderPageActive();

	/** Opens a folder, from the cell that the drag info names when it is given. */
	void openFolder(FolderIcon folder, DragInfo info, Runnable done);

	void restoreFolderName(String title);

	void refreshFolder();

	void refreshViews();

	void setAnimated(boolean animated);

	void setScrollable(boolean scrollable);

	void setFullscreen(boolean fullscreen);

	void onEditingFinished();

	/** Applies the folder style to what the home screen draws. */
	void applyFolderStyle(int style);

	void setBackground(Drawable background);

	/** Turns the pages forward by one, at this fling velocity and scroll mode. */
	void scrollForward(float velocity, int mode, Runnable done);

	/** Turns the pages back by one, at this fling velocity and scroll mode. */
	void scrollBackward(float velocity, int mode, Runnable done);

	void releaseResources();
}

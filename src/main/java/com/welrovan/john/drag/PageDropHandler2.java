/*
 * Ends NewPageTask's drop by putting the icon into the gap it reserved at index and compacting the
 * page.
 */
package com.welrovan.john.drag;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;

class PageDropHandler2 implements DropCallback {

  final NewPageTask owner;
  private final PageGroup pageView;
  private final int index;

  PageDropHandler2(NewPageTask task, PageGroup page, int index) {
    this.owner = task;
    this.pageView = page;
    this.index = index;
  }

  @Override
  public boolean onDrop(AppIcon icon) {
    // The slot exists because NewPageTask reserved it with getIndexNull or addIcon before the drop
    // animation, so there is no append case.
    pageView.replaceIcon(index, icon);
    pageView.compact();
    // The result is false only while getLauncherState() returns 4.
    return owner.launcher.getLauncherState() != 4;
  }
}

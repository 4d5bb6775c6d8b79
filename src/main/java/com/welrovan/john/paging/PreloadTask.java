/*
 * Prepares a PageGroup's icons on a background thread through AsyncTask. The constructor passes
 * pendingIcons to the owner's list through addAllIcons, and doInBackground prepares each icon it
 * then holds with the owner's IconFactory, until the end or until stopRequested is set. The owner
 * is held weakly, so a collected page makes the task do nothing. When the task finishes, or when
 * cancelPreload waits on it, detachOwner clears the owner's preloadTask if it still points here.
 */
package com.welrovan.john.paging;

import android.os.AsyncTask;

import com.welrovan.john.model.AppIcon;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

public class PreloadTask extends AsyncTask {
    private WeakReference ownerRef;
    private List pendingIcons;
    public boolean stopRequested;

    public PreloadTask(PageGroup owner) {
        this.pendingIcons = new Vector();
        this.stopRequested = false;
        this.ownerRef = new WeakReference(owner);
        owner.iconList.addAllIcons(this.pendingIcons, false);
    }

    @Override
    protected Object doInBackground(Object... params) {
        PageGroup owner = (PageGroup)this.ownerRef.get();
        if (owner != null) {
            // The count is read once, so icons added to pendingIcons after this point are not
            // prepared.
            int count = this.pendingIcons.size();

            // stopRequested set by cancelPreload stops the loop between icons.
            for(int i = 0; i < count && !this.stopRequested; ++i) {
                ((AppIcon)this.pendingIcons.get(i)).prepare(owner.getIconManager());
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        this.detachOwner();
    }

    /**
     * Clears the owner's reference only when it still names this task, so a newer task stays
     * registered.
     */
    public synchronized void detachOwner() {
        PageGroup owner = (PageGroup)this.ownerRef.get();
        if (owner != null && owner.preloadTask == this) {
            owner.preloadTask = null;
        }

    }
}

package com.welrovan.john;

import iandroid.func.Action3;

class ItemRestoreCallback implements Action3 {
    final AppLoader loader;
    private final FolderStore store;

    ItemRestoreCallback(AppLoader l, FolderStore fs) {
        this.loader= l;
        this.store = fs;
    }

    @Override
    public void invoke(Object pkg, Object className, Object folderId) {
        onItemRestored((String) pkg, (String) className, (String) folderId);
    }

    /**
     * Only a positive parsed role number gives the component its role in the store. Zero or negative
     * numbers are ignored.
     */
    public void onItemRestored(String pkg, String className, String foldId) {
        int i= FolderStore.parseFolderId(foldId);
        if (i> 0) {
            this.store.setSpecialApp(i, pkg, className);
        }
    }
}

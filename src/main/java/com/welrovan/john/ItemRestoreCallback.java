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
     * Only a positive parsed folder id adds the component to the store. Zero or negative ids are
     * ignored.
     */
    public void onItemRestored(String pkg, String className, String foldId) {
        int i= FolderStore.parseFolderId(foldId);
        if (i> 0) {
            this.store.addToFolder(i, pkg, className);
        }
    }
}

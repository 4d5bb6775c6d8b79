package com.welrovan.john;

import iandroid.func.Action3;

class ItemRestoreCallback implements Action3 {
    final AppLoader loader;
    private final FolderStore store;

    ItemRestoreCallback(AppLoader loader, FolderStore store) {
        this.loader= loader;
        this.store = store;
    }

    @Override
    public void invoke(Object pkg, Object className, Object role) {
        onRoleRestored((String) pkg, (String) className, (String) role);
    }

    /**
     * Only a positive parsed role number gives the component its role in the store. Zero or negative
     * numbers are ignored.
     */
    public void onRoleRestored(String pkg, String className, String role) {
        int index= FolderStore.parseRole(role);
        if (index> 0) {
            this.store.setSpecialApp(index, pkg, className);
        }
    }
}

/*
 * Starts the intent stored as the tag of the tapped row, with request code 0, so the result comes
 * back to the shortcut management activity's onActivityResult.
 */
package com.welrovan.john;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welrovan.john.appmanager.ResolvedAppItem;

class ShortcutItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityShortcutManagement activity;

    ShortcutItemClickListener(ActivityShortcutManagement activityShortcutManagement) {
        this.activity = activityShortcutManagement;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.activity.startActivityForResult(
                (Intent) ((ResolvedAppItem) this.activity.adapter.getItem(position)).getTag(),
                0
        );
    }
}

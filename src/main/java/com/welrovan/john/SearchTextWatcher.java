/*
 * Shows the clear button while the folder title field has text and hides it when the field is
 * empty. Only onTextChanged does any work.
 */
package com.welrovan.john;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final LauncherActivity activity;

    SearchTextWatcher(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    /**
     * No work is needed here, because the button state is already set.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads folderTitle rather than s. INVISIBLE keeps layout space.
        this.activity.clearSearchButton.setVisibility(this.activity.folderTitle.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }
}

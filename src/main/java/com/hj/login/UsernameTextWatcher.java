/*
 * Shows the username clear button only while the field has text; afterTextChanged is the only
 * callback that does anything. It reacts to every change, so prefilling in onCreate and the clear
 * button's setText also update the button.
 */
package com.hj.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class UsernameTextWatcher implements TextWatcher {
    private final LoginActivity activity;

    UsernameTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void afterTextChanged(Editable s) {
        if (s.length() == 0) {
            this.activity.clearUsernameButton.setVisibility(View.GONE);
        } else {
            this.activity.clearUsernameButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    final public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    final public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

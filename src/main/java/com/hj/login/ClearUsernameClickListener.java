/*
 * Click handler that empties the username field; UsernameTextWatcher then sees the empty text and
 * hides the clear button.
 */
package com.hj.login;

import android.view.View;

final class ClearUsernameClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    ClearUsernameClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View v) {
        this.activity.usernameInput.setText("");
    }
}

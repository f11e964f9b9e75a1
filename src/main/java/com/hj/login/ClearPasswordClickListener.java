/*
 * Click handler that empties the password field; PasswordTextWatcher then sees the empty text and
 * hides the clear button.
 */
package com.hj.login;

import android.view.View;

final class ClearPasswordClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    ClearPasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View v) {
        this.activity.passwordInput.setText("");
    }
}

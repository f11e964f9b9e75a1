/*
 * Releasing Enter in the password field clicks the login button, which runs the same validation
 * and login as a tap. Returning false lets the key event continue to the field.
 */
package com.hj.login;

import android.view.KeyEvent;
import android.view.View;

final class PasswordKeyListener implements View.OnKeyListener {
    private final LoginActivity activity;

    PasswordKeyListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
            activity.loginButton.performClick();
        }
        return false;
    }
}

/*
 * Back-button handler attached in LoginActivity.onCreate; it closes the login screen and reports
 * the current loginState to the caller.
 */
package com.hj.login;

import android.view.View;

final class LoginCancelClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    LoginCancelClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View v) {
        this.activity.finishWithResult();
    }
}

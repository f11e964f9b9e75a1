/*
 * Click handler that closes the login screen through LoginActivity.finishWithResult, which returns
 * the current loginState to the caller.
 */
package com.hj.login;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    BackClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View v) {
        this.activity.finishWithResult();
    }
}

/*
 * Button handler that closes the registration screen, keeping any result the web client set
 * earlier.
 */
package com.hj.login;

import android.view.View;

final class RegisterBackClickListener implements View.OnClickListener {
    private final RegisterActivity activity;

    RegisterBackClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View v) {
        this.activity.finish();
    }
}

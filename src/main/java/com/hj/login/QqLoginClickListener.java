/*
 * Starts QQ authorization. It hides the soft keyboard, creates a new Tencent instance and stores
 * it on the activity so that onActivityResult can forward results to it, then logs in with scope
 * "all" and lets QqAuthListener handle the outcome.
 */
package com.hj.login;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tencent.tauth.Tencent;

final class QqLoginClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    QqLoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.activity.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.activity);
        this.activity.tencent.login(this.activity, "all", new QqAuthListener(this.activity));
    }
}

/*
 * Opens RegisterActivity with request code 1 when a network is available and shows a toast
 * otherwise; LoginActivity.onActivityResult later fills the username field from the result that
 * screen returns.
 */
package com.hj.login;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.hj.login.utils.AppUtils;

final class RegisterClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    RegisterClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View v) {
        if (!AppUtils.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, "没有连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this.activity, RegisterActivity.class);
        this.activity.startActivityForResult(intent, 1);
    }
}

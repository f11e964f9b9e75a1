/*
 * Validates the typed credentials and, if they pass, starts LoginTask and records the username in
 * the login history. Both values are trimmed and stored on the activity first, so LoginTask can
 * later save exactly what was sent.
 */
package com.hj.login;

import android.view.View;
import android.widget.Toast;

import com.hj.login.utils.AppUtils;
import com.hj.login.utils.UserPreferences;

final class LoginClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View v) {
        // Without a network only a toast is shown, and no validation or history update happens.
        if (!AppUtils.isNetworkAvailable(this.activity)) {
            Toast.makeText(this.activity, "没有连接网络", Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isProperForm = false;
        this.activity.username = this.activity.usernameInput.getText().toString().trim();
        this.activity.password = this.activity.passwordInput.getText().toString().trim();
        // The checks run in order and only the first failing one sets errorMessage: empty
        // username, empty password, then a length above 60 for either value. Example: a
        // 61-character username with an empty password reports the empty password.
        if (this.activity.username == null || "".equals(this.activity.username.trim())) {
            this.activity.errorMessage = this.activity.getString(R.string.username_can_not_be_empty);
        } else if (this.activity.password == null || "".equals(this.activity.password.trim())) {
            this.activity.errorMessage = this.activity.getString(R.string.password_can_not_be_empty);
        } else if (this.activity.username.length() > 60 || this.activity.username.length() <= 0) {
            this.activity.errorMessage = this.activity.getString(R.string.username_out_of_length);
        } else if (this.activity.password.length() > 60 || this.activity.password.length() <= 0) {
            this.activity.errorMessage = this.activity.getString(R.string.password_out_of_length);
        } else {
            isProperForm = true;
        }

        if (!isProperForm) {
            Toast.makeText(this.activity, this.activity.errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            LoginTask loginTask = new LoginTask(this.activity);
            loginTask.execute(new String[]{this.activity.username, this.activity.password});
            // History is saved as soon as the task starts, before the server answers, so usernames
            // that the server rejects are also recorded.
            UserPreferences.saveHistory(this.activity.savedHistory, this.activity.username, this.activity);
        }
    }
}

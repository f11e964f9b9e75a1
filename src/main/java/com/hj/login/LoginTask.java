/*
 * Runs LoginActivity.authenticate off the main thread and turns its string result into UI
 * feedback, showing the progress dialog before the call and dismissing it afterwards. Params must
 * be a String array holding the username and then the password.
 */
package com.hj.login;

import android.os.AsyncTask;
import android.widget.Toast;

import com.hj.login.utils.UserPreferences;

public final class LoginTask extends AsyncTask {
    private final LoginActivity activity;

    public LoginTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final protected Object doInBackground(Object[] params) {
        String[] myparams = (String[]) params;
        return LoginActivity.authenticate(myparams[0], myparams[1]);
    }

    @Override
    final protected void onPostExecute(Object result) {
        String r = (String) result;
        this.activity.progressDialog.dismiss();
        // "0" means rejected credentials and "-1" a failed request. Any other string is the uid,
        // which is saved together with the password and the remember-password choice before the
        // screen closes with loginState 1.
        if (String.valueOf(0).equals(r)) {
            Toast.makeText(this.activity, "用户名和密码不匹配", Toast.LENGTH_SHORT).show();
        } else if (String.valueOf(-1).equals(r)) {
            Toast.makeText(this.activity, "网络连接失败", Toast.LENGTH_SHORT).show();
        } else {
            UserPreferences.saveLoginInfo(this.activity.username, r, this.activity.password, this.activity.rememberPasswordBox.isChecked(), this.activity);
            Toast.makeText(this.activity, "登录成功", Toast.LENGTH_SHORT).show();
            this.activity.finishWithResult();
        }
    }

    @Override
    final protected void onPreExecute() {
        this.activity.progressDialog.show();
    }
}

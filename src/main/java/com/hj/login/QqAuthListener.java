/*
 * Receives the Tencent SDK login outcome. Cancel and error only show a toast, while completion
 * stores the token data and starts ThirdPartyLoginTask with platform "qq", the full response JSON
 * and the openid.
 */
package com.hj.login;

import android.widget.Toast;

import com.hj.login.utils.UserPreferences;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

final class QqAuthListener implements IUiListener {
    private final LoginActivity activity;

    QqAuthListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onCancel() {
        Toast.makeText(this.activity, "qq授权失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    final public void onComplete(JSONObject values) {
        String openId = "";
        String expiresIn = "";
        String accessToken = "";
        // A missing key leaves that value and every later one as an empty string, and the login
        // task still runs; if openid is absent, the task runs with an empty openid.
        try {
            openId = values.getString("openid");
            expiresIn = values.getString("expires_in");
            accessToken = values.getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserPreferences.saveAuthInfo(openId, expiresIn, accessToken, this.activity);

        new ThirdPartyLoginTask(this.activity).execute(new String[]{"qq", values.toString(), openId});
    }

    @Override
    final public void onError(UiError e) {
        Toast.makeText(this.activity, "qq授权失败" + e.toString(), Toast.LENGTH_SHORT).show();
    }
}

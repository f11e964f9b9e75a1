/*
 * Receives the Weibo SSO outcome. Cancel, dialog error and exception each show a toast, while
 * completion hides the keyboard, stores the token data and starts ThirdPartyLoginTask with
 * platform "sina", every bundle entry as JSON, and the uid.
 */
package com.hj.login;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.hj.login.utils.UserPreferences;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

final class SinaAuthListener implements WeiboAuthListener {
    private final LoginActivity activity;

    SinaAuthListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onCancel() {
        Toast.makeText(this.activity, "取消", Toast.LENGTH_SHORT).show();
    }

    @Override
    final public void onComplete(Bundle values) {
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String uid = values.getString("uid");
        // No openid exists here, so the first argument is empty; the access token is passed second
        // and the expiry third.
        UserPreferences.saveAuthInfo("", values.getString("access_token"), values.getString("expires_in"), this.activity);

        // Each bundle entry is copied into a JSON object by key and string value.
        // ThirdPartyLoginTask passes this text to BindActivity if the account is not yet bound,
        // and an entry whose put fails is skipped.
        Set<String> keys = values.keySet();
        JSONObject obj = new JSONObject();
        for (String key : keys) {
            try {
                obj.put(key, values.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new ThirdPartyLoginTask(this.activity).execute(new String[]{"sina", obj.toString(), uid});
    }

    @Override
    final public void onError(WeiboDialogError e) {
        Toast.makeText(this.activity, "error", Toast.LENGTH_SHORT).show();
    }

    @Override
    final public void onWeiboException(WeiboException e) {
        Toast.makeText(this.activity, "exception", Toast.LENGTH_SHORT).show();
    }
}

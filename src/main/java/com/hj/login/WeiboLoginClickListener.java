/*
 * Starts Weibo SSO authorization. It hides the keyboard, blanks the host, username and password
 * columns of the WebView's saved-password table if that database exists, then creates the Weibo
 * instance and SsoHandler on the activity and authorizes with SinaAuthListener.
 */
package com.hj.login;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

final class WeiboLoginClickListener implements View.OnClickListener {
    private final LoginActivity activity;

    WeiboLoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    final public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // clear credentials stored by the WebView before the SSO authorization
        if (this.activity.getDatabasePath("webview.db").exists()) {
            SQLiteDatabase db = this.activity.openOrCreateDatabase("webview.db", Context.MODE_PRIVATE, null);
            db.execSQL("update password set host='',username='' ,password=''");
            db.close();
        }
        this.activity.weibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.langsite.example");
        // Stored on the activity so that LoginActivity.onActivityResult can forward SSO results to
        // it; each click replaces the handler from any earlier attempt.
        this.activity.ssoHandler = new SsoHandler(this.activity, this.activity.weibo);
        this.activity.ssoHandler.authorize(new SinaAuthListener(this.activity));
    }
}

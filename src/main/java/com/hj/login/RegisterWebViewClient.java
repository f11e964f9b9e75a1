/*
 * Steers the registration WebView. Site pages load in place, URLs without "langsite" open in an
 * external browser, and success pages return the new username and close the screen. The progress
 * bar is shown while a page loads and hidden when it finishes, and a failure to load the
 * registration page shows a toast and closes the screen.
 */
package com.hj.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

final class RegisterWebViewClient extends WebViewClient {
    private final RegisterActivity activity;

    RegisterWebViewClient(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    final public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL itself; only URLs that contain
        // "langsite" and are not the back page return false.
        boolean result = true;
        if (url.equals("http://pass.langsite.example/signup/mobile/Success.aspx?back")) {
            this.activity.finish();
        } else if (!url.contains("langsite")) {
            // foreign links open in the external browser
            Uri uri = Uri.parse(url);
            Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
            this.activity.startActivity(webIntent);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    final public void onPageFinished(WebView view, String url) {
        this.activity.progressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }

    @Override
    final public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.activity.progressBar.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
        // On a success page other than the back page, the username is taken from the query and set
        // as result 1. Example: the query "username=abc&x=1" yields "abc", still URL-encoded until
        // LoginActivity decodes it. With no username parameter, the extra carries whatever
        // registeredUserName already holds, which is null at first.
        if (url.contains("http://pass.langsite.example/signup/mobile/Success.aspx?")
                && !url.equals("http://pass.langsite.example/signup/mobile/Success.aspx?back")) {
            String[] params = url.replace("http://pass.langsite.example/signup/mobile/Success.aspx?", "").split("&");
            for (String temp : params) {
                if (temp.contains("username=")) {
                    this.activity.registeredUserName = temp.replace("username=", "");
                    break;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("userName", this.activity.registeredUserName);
            this.activity.setResult(1, intent);
        }
    }

    @Override
    final public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Load errors for any other failing URL are ignored.
        if ("http://pass.langsite.example/signup/mobile/register.aspx?source=android_jp_xbry4".equals(failingUrl)) {
            Toast.makeText(this.activity, "加载失败", Toast.LENGTH_SHORT).show();
            this.activity.finish();
        }
    }
}

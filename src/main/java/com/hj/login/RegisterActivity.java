/*
 * Registration screen that loads the sign-up page in a WebView with JavaScript enabled and hands
 * navigation to RegisterWebViewClient. That client writes registeredUserName, toggles progressBar
 * and sets the result that LoginActivity reads under request code 1, which is why those fields are
 * package-private. Back, by key or by button, only finishes the screen, so any result the client
 * already set is kept.
 */
package com.hj.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.hj.login.utils.AppUtils;

public class RegisterActivity extends Activity {

	String registeredUserName = null;
	ProgressBar progressBar;
	private WebView webView;
	private String reserved = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and finishes the activity; other keys get the default handling.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private WebViewClient webViewClient = new RegisterWebViewClient(this);
	/**
	 * RegisterWebViewClient.onReceivedError compares against the same URL text, so both must
	 * change together for load failures to close the screen.
	 */
	private String RegisterUrl = "http://pass.langsite.example/signup/mobile/register.aspx?source=android_jp_xbry4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);

		webView = (WebView) findViewById(R.id.working_view);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		progressBar = (ProgressBar) findViewById(R.id.progress_view);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setPluginsEnabled(true);
		settings.setNeedInitialFocus(false);

		findViewById(R.id.title);

		Button registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setBackgroundDrawable(AppUtils.getBackgroundDrawable(this));
		registerBtn.setOnClickListener(new RegisterBackClickListener(this));

		webView.setWebViewClient(webViewClient);
		webView.loadUrl(RegisterUrl);

	}
}

/*
 * Robolectric tests that drive the login, social sign-in binding and web registration screens
 * against a local stub server. setUp starts the server and a fresh Library for each test.
 * openLogin opens LoginActivity from the menu by building it from the intent the app started, and
 * returnResult feeds a finished screen's result back. Background work is awaited with
 * Robo.waitFor, and outcomes are read from toasts, activity results and the "DownloadSettings"
 * preferences. tearDown puts back the static flags the tests change.
 */
package com.hj.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.hj.login.sns.BindActivity;
import com.hj.nej4.Library;
import com.hj.nej4.Robo;
import com.hj.nej4.ServicesTest;
import com.hj.nej4.utils.AppConfig;
import com.hj.nej4.utils.CryptoUtil;
import com.weibo.sdk.android.sso.SsoHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stub.StubServer;

/** Jobs 15-17: login, QQ / Weibo login with binding, registration on the web. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private Library library;

	@Before
	public void setUp() {
		Robo.startServer();
		library = Robo.startLibrary();
	}

	@After
	public void tearDown() {
		// Statics outlive a single test in the same JVM; qqAndWeiboLogin sets signInUid to a fresh
		// value, so it is put back here for later tests.
		AppConfig.dataLoaded = false;
		SsoHandler.signInUid = "weibo-1";
	}

	private LoginActivity openLogin() {
		ServicesTest.menu(library, 3);
		// The recorded start is consumed here. The same intent builds the screen, so it gets
		// whatever extras the app put in.
		Intent intent = shadowOf(library).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** A login screen whose QQ or Weibo button was tapped (with the name field focused). */
	private LoginActivity signIn(int button) {
		LoginActivity login = openLogin();
		shadowOf(login).setCurrentFocus(login.usernameInput);
		login.findViewById(button).performClick();
		return login;
	}

	private static void key(View view, int code) {
		// Down and up are both sent, so a listener that acts on either event sees a full key
		// press.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void returnResult(Activity from, Activity to, Intent started) {
		// The screen must already be finishing; its result code and intent are then delivered to
		// the starting screen, as onActivityResult would deliver them.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private String stored(String key) {
		// Null when the key is absent, which lets tests prove that nothing was stored.
		return library.getSharedPreferences("DownloadSettings", 0).getString(key, null);
	}

	private static void assertLoggedIn(LoginActivity login) {
		// Login finishes asynchronously. The "result" extra defaults to 0 here, so a missing extra
		// fails the check against 1.
		Robo.waitFor(login::isFinishing);
		assertEquals(1, shadowOf(login).getResultIntent().getIntExtra("result", 0));
	}

	@Test
	public void logInFromTheMenu() {
		// Reports are cleared so that the later wait can only match a report from this login.
		StubServer.reports.clear();
		LoginActivity login = openLogin();
		login.usernameInput.setText("alice");
		login.passwordInput.setText("secret1");
		login.rememberPasswordBox.setChecked(true);
		// Enter in the password field submits the form, with remember-password ticked.
		key(login.passwordInput, KeyEvent.KEYCODE_ENTER);
		assertLoggedIn(login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("alice", stored("user_name"));
		assertEquals("1001", stored("user_id"));
		// The password is stored encrypted; it is decrypted with AppConfig.emailDomain as the key.
		assertEquals("secret1", CryptoUtil.decrypt(stored("password"), AppConfig.emailDomain));

		ShadowToast.reset();
		// Delivering the result to Library shows the success toast again and changes menu item 3's
		// title.
		returnResult(login, library, new Intent(library, LoginActivity.class));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("注销", library.optionsMenu.findItem(3).getTitle().toString());
		// The server receives a report carrying the logged-in name, but only some time later.
		Robo.waitFor(() -> StubServer.reports.stream().anyMatch(r -> "alice".equals(r.get("user"))));

		// after a logout the login screen shows the remembered account and offers the name
		ServicesTest.menu(library, 3);
		LoginActivity again = openLogin();
		assertEquals("alice", again.usernameInput.getText().toString());
		assertEquals("secret1", again.passwordInput.getText().toString());
		assertEquals("alice", again.usernameInput.getAdapter().getItem(0));
	}

	@Test
	public void loginFormRules() throws Exception {
		LoginActivity login = openLogin();
		// Each row holds a name, a password and the expected toast. 61 characters is one past the
		// limit, and a password of a single space counts as empty.
		String[][] cases = { { "", "x", "用户名不能为空" }, { "bob", " ", "密码不能为空" },
				{ "b".repeat(61), "x", "用户名不能超过60个字符" }, { "bob", "p".repeat(61), "密码不能超过60个字符" },
				{ "bob", "wrong", "用户名和密码不匹配" } };
		for (String[] c : cases) {
			login.usernameInput.setText(c[0]);
			login.passwordInput.setText(c[1]);
			login.loginButton.performClick();
			// waitFor is used because the mismatch case needs a server round trip; since every row
			// expects a different message, a stale toast cannot satisfy the next row.
			Robo.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}
		// the account server is down: the login and the QQ login say so
		ServicesTest.withoutServer(() -> {
			// The fields still hold the last row's values, so only the dead server explains the
			// failure toast.
			login.loginButton.performClick();
			Robo.waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
			shadowOf(login).setCurrentFocus(login.usernameInput);
			login.findViewById(R.id.qq_login_button).performClick();
			Robo.waitFor(() -> "出错，稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		});
		// With no active network, the check fails before any request is made, so the toast is
		// asserted at once without waiting.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login.loginButton.performClick();
		assertEquals("没有连接网络", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No attempt above stored a user name.
		assertNull(stored("user_name"));
	}

	@Test
	public void loginFieldHelpers() {
		LoginActivity login = openLogin();
		login.usernameInput.setText("bob");
		// The clear button is shown only while its field has text, and is gone again once the
		// field is emptied.
		assertEquals(View.VISIBLE, login.clearUsernameButton.getVisibility());
		login.clearUsernameButton.performClick();
		assertEquals("", login.usernameInput.getText().toString());
		assertEquals(View.GONE, login.clearUsernameButton.getVisibility());
		login.passwordInput.setText("pw");
		login.clearPasswordButton.performClick();
		assertEquals("", login.passwordInput.getText().toString());
		assertEquals(View.GONE, login.clearPasswordButton.getVisibility());

		login.usernameInput.requestFocus();
		// Enter in the name field moves focus to the password field.
		key(login.usernameInput, KeyEvent.KEYCODE_ENTER);
		assertTrue(login.passwordInput.hasFocus());

		TextView forgot = login.findViewById(R.id.forgot_password_view);
		Spanned text = (Spanned) forgot.getText();
		// The forgot-password text has exactly one clickable span, and clicking it starts an
		// activity for the retrieval address.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(forgot);
		assertEquals("http://pass.langsite.example/uc/getpwd", shadowOf(login).getNextStartedActivity().getDataString());
	}

	@Test
	public void qqAndWeiboLogin() {
		assertLoggedIn(signIn(R.id.qq_login_button)); // qq-open-1 is bound to bob
		assertEquals("bob", stored("user_name"));

		// A nanoTime-based uid has never been bound, so the sign-in must go through the bind
		// screen.
		SsoHandler.signInUid = "weibo-" + System.nanoTime(); // not bound yet
		LoginActivity login = signIn(R.id.weibo_login_button);
		// The bind screen starts only after a server answer, so the test waits for it.
		Robo.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		Intent bindIntent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals("sina", bindIntent.getStringExtra("plat"));
		BindActivity bind = Robolectric.buildActivity(BindActivity.class, bindIntent).setup().get();
		// The form fields are reached by child position: 1 is the name, 2 the password and 3 the
		// submit button. Reordering the bind layout breaks these indices.
		ViewGroup form = (ViewGroup) ((ViewGroup) bind.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) form.getChildAt(1)).setText("alice");
		((TextView) form.getChildAt(2)).setText("nope");
		form.getChildAt(3).performClick();
		// A wrong password keeps the bind screen open and only shows the server's message.
		Robo.waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) form.getChildAt(2)).setText("secret1");
		form.getChildAt(3).performClick();
		Robo.waitFor(bind::isFinishing);
		returnResult(bind, login, bindIntent);
		assertLoggedIn(login);
		assertEquals("alice", stored("user_name"));
		assertEquals("1001", stored("user_id"));

		// The stored account is wiped so the next assertion proves that the sign-in alone brings
		// it back.
		library.getSharedPreferences("DownloadSettings", 0).edit().clear().commit();
		// The same uid is now bound, so it logs in with no bind screen.
		assertLoggedIn(signIn(R.id.weibo_login_button)); // now bound
		assertEquals("alice", stored("user_name"));
	}

	@Test
	public void registerOnTheWeb() throws Exception {
		LoginActivity back = openLogin();
		// Robo.touch taps through the window at the button's on-screen centre, so the button's
		// real hit area is exercised.
		Robo.touch(back.findViewById(R.id.back_button)); // "返回" closes the screen, opens nothing
		assertTrue(back.isFinishing());
		assertNull(shadowOf(back).getNextStartedActivityForResult());

		LoginActivity login = openLogin();
		Robo.touch(login.findViewById(R.id.register_btn)); // "注册"
		Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
		WebView page = register.findViewById(R.id.working_view);
		String address = shadowOf(page).getLastLoadedUrl();
		assertEquals("http://pass.langsite.example/signup/mobile/register.aspx?source=android_jp_xbry4", address);

		// the user sends the page's form; the server answers with the success address
		String name = "小林" + System.nanoTime() % 100000;
		HttpURLConnection post = (HttpURLConnection) new URL(address).openConnection();
		// Redirects are not followed, so the success address can be read from the Location header.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("username=" + URLEncoder.encode(name, "UTF-8") + "&password=pw9").getBytes());
		}
		String success = post.getHeaderField("Location");
		WebViewClient client = shadowOf(page).getWebViewClient();
		// false means the WebView itself loads the success address. After onPageStarted on it, the
		// page's back link is intercepted and the result carries the new name into the login
		// field.
		assertFalse(client.shouldOverrideUrlLoading(page, success));
		client.onPageStarted(page, success, null);
		// the success page's link back to the login
		assertTrue(client.shouldOverrideUrlLoading(page, "http://pass.langsite.example/signup/mobile/Success.aspx?back"));
		returnResult(register, login, started);
		assertEquals(name, login.usernameInput.getText().toString());

		login.passwordInput.setText("pw9");
		login.loginButton.performClick();
		assertLoggedIn(login);
		assertEquals(name, stored("user_name"));
		// The login succeeded, yet no password was kept.
		assertNull(stored("password")); // not remembered
	}

	@Test
	public void registerPageLinksErrorsAndBack() {
		// Built with no intent, straight from Robolectric.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		WebView page = register.findViewById(R.id.working_view);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Outside links are handed to another activity rather than loaded in the page, and the
		// screen stays open.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://www.example.com/help"));
		assertEquals("http://www.example.com/help", shadowOf(register).getNextStartedActivity().getDataString());
		assertFalse(register.isFinishing());
		// A load error shows a toast and closes the screen.
		client.onReceivedError(page, -2, "unreachable", shadowOf(page).getLastLoadedUrl());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());

		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The page's own register button and the back key also close the screen.
		register.findViewById(R.id.register_btn).performClick();
		assertTrue(register.isFinishing());
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(register.isFinishing());
	}
}

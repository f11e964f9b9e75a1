/*
 * Login screen that collects a username and password and authenticates them on a background task
 * against a remote JSON endpoint, or hands off to QQ or Weibo authorization instead. The listener
 * and task classes in this package read and write the activity's package-private fields (inputs,
 * progress dialog, username, password, tencent, ssoHandler), so they share its state directly. The
 * static loginState holds the outcome of the last attempt, and finishWithResult returns it to the
 * caller. onActivityResult routes results by request code: 1 from registration, 2 through the
 * Tencent SDK, 3 from account binding, and anything else to the Weibo SSO handler.
 */
package com.hj.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hj.login.utils.AppUtils;
import com.hj.login.utils.HttpUtils;
import com.hj.login.utils.PasswordEncoder;
import com.hj.login.utils.URLSpan;
import com.hj.login.utils.UserPreferences;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.sso.SsoHandler;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * Fields without private are used directly by the listener and task classes in this package.
	 */
	AutoCompleteTextView usernameInput;
	EditText passwordInput;
	Button loginButton;
	CheckBox rememberPasswordBox;

	Button clearUsernameButton;
	Button clearPasswordButton;
	private Button backButton;

	private ImageButton qqLoginButton;
	private ImageButton weiboLoginButton;

	ProgressDialog progressDialog;
	private TextView forgotPasswordView;

	/**
	 * LoginClickListener sets username and password to the trimmed values just before a login, and
	 * LoginTask reads them again to save the login info on success.
	 */
	String username;
	String password;
	/**
	 * Holds the raw comma-separated list of past usernames read in onCreate; it is passed to
	 * UserPreferences.saveHistory on each login attempt.
	 */
	String savedHistory = null;

	private String[] historyAccounts = null;
	/**
	 * Set by LoginClickListener to the validation message that it then shows in a toast.
	 */
	String errorMessage;
	/**
	 * Created by the third-party login click listeners and null until the matching button is
	 * pressed; onActivityResult checks for null before using them.
	 */
	Weibo weibo;
	SsoHandler ssoHandler;
	Tencent tencent;

	/**
	 * Static so the tasks can set it without going through an instance: 1 means logged in, 0 means
	 * credentials rejected, and -1 means a failed request or no attempt. It persists across
	 * activity instances until finishWithResult resets it.
	 */
	public static int loginState = -1;
	private boolean isFirstStart = true;
	/**
	 * Runs the delayed keyboard task; onDestroy cancels it so a pending task does not fire after
	 * the activity is gone.
	 */
	private Timer timer;

	/**
	 * Blocking network call, run from LoginTask.doInBackground. It returns the uid string on
	 * success, "0" when Success is not 1, and "-1" on any exception (network, JSON parse or a
	 * missing field), setting loginState to 1, 0 or -1 to match.
	 */
	public static String authenticate(String username, String password) {
		String result = "";
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("loginname", username);
			// Only the password goes through PasswordEncoder; the username is sent as typed.
			params.put("password", PasswordEncoder.encode(password));
			String res = HttpUtils.request(
					"http://pass.langsite.example/signup/api/login.aspx", params);
			JSONObject json = new JSONObject(res);
			// Example: {"Success":1,"Result":{"uid":"123"}} returns "123", and {"Success":0}
			// returns "0".
			if (json.getInt("Success") == 1) {
				JSONObject subJson = json.getJSONObject("Result");
				result = subJson.getString("uid");
				loginState = 1;
			} else {
				result = String.valueOf(0);
				loginState = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = String.valueOf(-1);
			loginState = -1;
		}
		return result;
	}

	/**
	 * These listeners are built during field initialization, so they already exist when onCreate
	 * attaches them; the back button uses LoginCancelClickListener.
	 */
	OnClickListener backClickListener = new LoginCancelClickListener(this);
	OnClickListener loginClickListener = new LoginClickListener(this);
	OnClickListener registerClickListener = new RegisterClickListener(this);

	// 返回结果
	public void finishWithResult() {
		// The result code is always 1 and the outcome travels in the "result" extra, so callers
		// must read the extra rather than the result code.
		Intent intent = new Intent();
		intent.putExtra("result", loginState);
		setResult(1, intent);
		finish();
		// Reset after finish so the next login screen starts at -1; the Intent already holds the
		// value, so the caller still receives the outcome.
		loginState = -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 is handled here only when a Tencent instance exists and its onActivityResult
		// does not consume the result; a returned image Uri is then passed to setAvatar, and any
		// exception is dropped.
		if (requestCode == 2 && tencent != null && !tencent.onActivityResult(requestCode, resultCode, data)) {
			if (data != null && requestCode == 2) {
				try {
					Uri uri = data.getData();
					Bundle params = new Bundle();
					params.putString("picture", uri.toString());
					tencent.setAvatar(LoginActivity.this, params);
				} catch (Exception e) {
				}
			}
		} else if (resultCode == 1 && requestCode == 1) {
			// Request 1 with result 1 comes from RegisterActivity, whose username arrives
			// URL-encoded from the success page query. The name is decoded and the password
			// cleared for the new account.
			String s = data.getStringExtra("userName");
			usernameInput.setText(URLDecoder.decode(s));
			passwordInput.setText("");
		} else if (resultCode == 1 && requestCode == 3) {
			// Request 3 with result 1 comes from BindActivity after a third-party account is
			// bound. The login is saved without a password or the remember flag, and the screen
			// closes with state 1.
			UserPreferences.saveLoginInfo(data.getStringExtra("uname"),
					data.getStringExtra("uid"), "",
					false, this);
			loginState = 1;
			finishWithResult();
		} else if (ssoHandler != null) {
			// Any other result goes to the Weibo SSO handler once one has been created.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		usernameInput = (AutoCompleteTextView) findViewById(R.id.username_input);
		// A threshold of 1 shows the history dropdown after the first typed character.
		usernameInput.setThreshold(1);
		passwordInput = (EditText) findViewById(R.id.password_input);
		backButton = (Button) findViewById(R.id.back_button);
		loginButton = (Button) findViewById(R.id.login_button);
		clearPasswordButton = (Button) findViewById(R.id.clear_password_button);
		clearUsernameButton = (Button) findViewById(R.id.clear_username_button);
		rememberPasswordBox = (CheckBox) findViewById(R.id.remember_password_checkbox);

		progressDialog = new ProgressDialog(LoginActivity.this);
		progressDialog.setMessage("正在登录，请稍候");
		progressDialog.setIndeterminate(true);

		forgotPasswordView = (TextView) findViewById(R.id.forgot_password_view);
		SpannableString msp = new SpannableString("忘记密码了？");
		msp.setSpan(
				new URLSpan("http://pass.langsite.example/uc/getpwd", this), 0,
				msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		forgotPasswordView.setText(msp);
		forgotPasswordView.setMovementMethod(LinkMovementMethod.getInstance());
		qqLoginButton = (ImageButton) findViewById(R.id.qq_login_button);
		weiboLoginButton = (ImageButton) findViewById(R.id.weibo_login_button);

		backButton.setOnClickListener(backClickListener);
		loginButton.setOnClickListener(loginClickListener);
		usernameInput.setOnKeyListener(new UsernameKeyListener(this));
		passwordInput.setOnKeyListener(new PasswordKeyListener(this));

		clearPasswordButton.setOnClickListener(new ClearPasswordClickListener(this));

		clearUsernameButton.setOnClickListener(new ClearUsernameClickListener(this));

		// The watchers are attached before the saved values are set below, so each clear button
		// starts visible only if its prefilled field has text.
		usernameInput.addTextChangedListener(new UsernameTextWatcher(this));
		passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
		qqLoginButton.setOnClickListener(new QqLoginClickListener(this));
		weiboLoginButton.setOnClickListener(new WeiboLoginClickListener(this));
		// Prefill from saved preferences and move the cursor to the end of the username.
		usernameInput.setText(UserPreferences.getUserName(this));
		usernameInput.setSelection(usernameInput.length());
		passwordInput.setText(UserPreferences.getPassword(this));
		rememberPasswordBox.setChecked(UserPreferences.isRememberPassword(this));
		usernameInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		timer = new Timer();

		// show the soft keyboard shortly after the layout is ready
		timer.schedule(new ShowInputTask(this, imm), 500);

		// Example: a history of "a" gives ["a"], and "a,b" gives ["a","b"]. A null or empty
		// history leaves the field without a dropdown.
		savedHistory = UserPreferences.getHistory(this);
		if (savedHistory != null && !"".equals(savedHistory)) {
			if (savedHistory.indexOf(",") == -1) {
				historyAccounts = new String[1];
				historyAccounts[0] = savedHistory;
			} else {
				historyAccounts = savedHistory.split(",");
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line,
					historyAccounts);
			usernameInput.setThreshold(1);
			usernameInput.setAdapter(adapter);
		}

		Button registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setBackgroundDrawable(AppUtils.getBackgroundDrawable(this));
		registerBtn.setOnClickListener(registerClickListener);

	}

	@Override
	protected void onDestroy() {
		// Dismiss the dialog so none stays attached to the closing window, and cancel the timer so
		// the keyboard task cannot run afterwards.
		progressDialog.dismiss();
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the current loginState through finishWithResult, and the event is still
		// passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The dialog is dismissed whenever the activity leaves the foreground, for example when an
		// SDK authorization screen opens.
		progressDialog.dismiss();
		super.onPause();
	}
}

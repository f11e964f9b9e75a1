/*
 * Binds a third-party sign-in to an existing account from a form built in code. A click checks
 * that both fields are filled, then BindTask posts the user name, the hashed password and the
 * platform id off the main thread. On success the screen returns result code 1 with the server's
 * "uname" and "uid" and closes. Otherwise it toasts the server message, or a network failure when
 * no answer could be read.
 */
package com.hj.login.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hj.login.utils.HttpUtils;
import com.hj.login.utils.PasswordEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Binds a third-party sign-in (extras "plat", "json") to an existing account and returns
 * result 1 with "uname" and "uid".
 */
public class BindActivity extends Activity implements View.OnClickListener {

	private EditText nameInput;
	private EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Converts 16 dp to pixels, so a density of 2.0 gives 32 px of padding on each side.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		TextView title = new TextView(this);
		title.setText("绑定已有账号");
		title.setTextSize(20);
		nameInput = new EditText(this);
		nameInput.setHint("用户名");
		nameInput.setSingleLine();
		passwordInput = new EditText(this);
		passwordInput.setHint("密码");
		// The password variation masks the typed text and only takes effect when combined with the
		// text class.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button bindButton = new Button(this);
		bindButton.setText("绑定");
		bindButton.setOnClickListener(this);
		layout.addView(title);
		layout.addView(nameInput);
		layout.addView(passwordInput);
		layout.addView(bindButton);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// Both values are trimmed, so input made only of spaces counts as empty, and spaces around
		// the password are dropped before it is hashed.
		String name = nameInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		if (name.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// AsyncTask runs doInBackground on a worker thread because Android forbids network access
		// on the main thread; onPostExecute then runs back on the main thread.
		new BindTask().execute(name, password);
	}

	/** Posts the binding; the answer JSON, or null when the request failed. */
	private final class BindTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... account) {
			try {
				// The extras are read inside the try, so a missing or malformed "json" extra ends
				// in null, just as a failed request does.
				String plat = getIntent().getStringExtra("plat");
				JSONObject auth = new JSONObject(getIntent().getStringExtra("json"));
				Map<String, String> params = new HashMap<String, String>();
				params.put("action", "bind");
				params.put("plat", plat);
				// For "qq" the id sits under "openid" and for every other platform under "uid";
				// getString throws when that key is absent.
				params.put("uid", auth.getString("qq".equals(plat) ? "openid" : "uid"));
				params.put("loginname", account[0]);
				// Only the lowercase hex MD5 of the password from PasswordEncoder is sent, never
				// the typed text.
				params.put("password", PasswordEncoder.encode(account[1]));
				return new JSONObject(HttpUtils.request("http://yz.app.langsite.example/outapp/handle/mobile.ashx", params));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject answer) {
			// Null covers every failure in doInBackground, including an answer that is not JSON,
			// and all of them show the same network message.
			if (answer == null) {
				Toast.makeText(BindActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			} else if (answer.optInt("ret", -1) == 0) {
				JSONObject data = answer.optJSONObject("data");
				Intent intent = new Intent();
				intent.putExtra("uname", data.optString("uname"));
				intent.putExtra("uid", data.optString("uid"));
				// Result code 1 tells the caller to read the "uname" and "uid" extras.
				setResult(1, intent);
				finish();
			} else {
				// Shows the server's "msg", or an empty toast when the answer has none.
				Toast.makeText(BindActivity.this, answer.optString("msg"), Toast.LENGTH_SHORT).show();
			}
		}
	}
}

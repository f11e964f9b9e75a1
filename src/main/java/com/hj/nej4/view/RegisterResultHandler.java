/*
 * Drives a multi-step registration screen held in a ViewFlipper. It passes button presses to
 * RegisterLogicProvider and reacts to the provider's begin, fail and success callbacks. Captcha
 * requests swap a spinner for the image. Register and verify calls show a progress dialog that the
 * back key cannot close, and either outcome dismisses it. The email typed at submit is kept for
 * the later verify call, and a successful email registration may pick a webmail address that the
 * open-mail button then launches.
 */
package com.hj.nej4.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.core.RegisterLogicProvider;
import com.core.listener.OnRegisterResultListener;
import com.hj.nej4.Library;
import com.hj.nej4.R;
import com.hj.nej4.utils.Logger;

public final class RegisterResultHandler implements OnRegisterResultListener, View.OnClickListener {
	
	/**
	 * The children used here are 1 for the captcha and form, 2 for verification and 3 for the end
	 * result; currentStep reports which one is shown.
	 */
	public ViewFlipper flipper;
	Resources resources;
	Library library;
	ImageView captchaView;
	ProgressBar captchaProgress;
	ProgressDialog progressDialog;
	RelativeLayout resultLayout;
	LinearLayout hintLayout;
	String account;
	private String email;

	RegisterLogicProvider logicProvider;
	private View panel;

	/**
	 * Takes its pages from the register panel and hands itself to the provider as its listener.
	 */
	public RegisterResultHandler(Library library, View panel) {
		this.library = library;
		this.panel = panel;
		resources = library.getResources();
		flipper = (ViewFlipper) panel.findViewById(R.id.register_flipper);
		captchaView = (ImageView) panel.findViewById(R.id.captcha_image);
		captchaProgress = (ProgressBar) panel.findViewById(R.id.captcha_progress);
		resultLayout = (RelativeLayout) panel.findViewById(R.id.result_layout);
		hintLayout = (LinearLayout) panel.findViewById(R.id.mail_hint);
		logicProvider = new RegisterLogicProvider(library, this);
		int[] buttons = { R.id.register_next, R.id.captcha_refresh, R.id.register_submit,
				R.id.verify_button, R.id.to_verify, R.id.open_mail };
		// All six buttons share this listener, and onClick dispatches on the view id.
		for (int id : buttons)
			panel.findViewById(id).setOnClickListener(this);
	}

	private String textOf(int id) {
		// Input is trimmed, so surrounding spaces never reach the provider.
		return ((EditText) panel.findViewById(id)).getText().toString().trim();
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		if (id == R.id.register_next) {
			flipper.setDisplayedChild(1);
			logicProvider.getVerificationCode();
		} else if (id == R.id.captcha_refresh) {
			logicProvider.getVerificationCode();
		} else if (id == R.id.register_submit) {
			// email is stored here because both the verify call and the domain match in
			// registerSuccess read it later.
			email = textOf(R.id.register_email);
			logicProvider.register(email, textOf(R.id.register_password), textOf(R.id.captcha_input));
		} else if (id == R.id.to_verify) {
			flipper.setDisplayedChild(2);
		} else if (id == R.id.verify_button) {
			logicProvider.verify(email);
		} else if (mailUrl != null) {
			library.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mailUrl)));
		}
	}

	public final int currentStep() {
		return flipper.getDisplayedChild();
	}
	
	@Override
	public final void getVericationCodeBegin() {
		captchaProgress.setVisibility(View.VISIBLE);
		captchaView.setVisibility(View.GONE);		
	}
	
	@Override
	public final void getVericationCodeFail(String msg) {
		captchaProgress.setVisibility(View.GONE);
		captchaView.setVisibility(View.VISIBLE);				
		Toast.makeText(library, msg, 1000).show();
	}
	
	@Override
	public final void getVericationCodeSuccess(Bitmap bmp) {
		captchaProgress.setVisibility(View.GONE);
		captchaView.setVisibility(View.VISIBLE);

		captchaView.setImageBitmap(bmp);
	}
	
	@Override
	public final void registerBegin() {
		progressDialog = new ProgressDialog(library);
		progressDialog.setMessage(resources.getString(R.string.request_registeration));
		progressDialog.show();		
		// A new dialog is created on each call, so progressDialog always refers to the latest one,
		// which the fail and success callbacks dismiss.
		progressDialog.setOnKeyListener(new RegisterBackKeyBlocker(this));
	}
	
	@Override
	public final void registerFail(String msg) {				
		progressDialog.dismiss();
		Toast.makeText(library, msg, 1000).show();
	}
	
	private String mailUrl;
	
	@Override
	public final void registerSuccess(String ac) {
		account = ac;
		progressDialog.dismiss();
		// isShown is true only if the result layout and all its ancestors are visible, so this
		// branch depends on which flipper child is currently displayed.
		if (resultLayout.isShown()) {
			flipper.setDisplayedChild(2);		
		} else {
			Logger.postLog("tag", logicProvider.getAction());
			// Only email registrations get a mail hint. The email is matched by substring against
			// a fixed list of domain markers, and the first match sets mailUrl and reveals the
			// hint.
			if (logicProvider.getAction().equals("register_by_email")) {
				if (email.indexOf("@qq.") != -1) {
					mailUrl = "http://mail.qq.com";
					showHint();
				} else if (email.indexOf("@126.") != -1) {
					mailUrl = "http://mail.126.com";
					showHint();
				} else if (email.indexOf("@163.") != -1) {
					mailUrl = "http://mail.163.com";
					showHint();
				} else if (email.indexOf("@gmail.") != -1) {
					mailUrl = "http://mail.google.com";
					showHint();
				} else if (email.indexOf("@sina.") != -1) {
					mailUrl = "http://mail.sina.com.cn";
					showHint();
				} else if (email.indexOf("@yahoo.") != -1) {
					mailUrl = "http://mail.cn.yahoo.com";
					showHint();
				} else if (email.indexOf("@hotmail.") != -1 || email.indexOf("@live.") != -1) {
					mailUrl = "http://mail.live.com";
					showHint();
				}
			}
			
			// With no match, mailUrl keeps any earlier value and the hint stays hidden, but the
			// flipper still moves to child 3.
			flipper.setDisplayedChild(3);
		}
	}
	
	private void showHint() {
		hintLayout.setVisibility(View.VISIBLE);		
	}

	@Override
	public final void verificationBegin() {
		progressDialog = new ProgressDialog(library);
		progressDialog.setMessage(resources.getString(R.string.verify_email));
		progressDialog.show();
		progressDialog.setOnKeyListener(new VerifyBackKeyBlocker(this));
	}
	
	@Override
	public final void verificationFail(String msg) {
		progressDialog.dismiss();
		Toast.makeText(library, msg, 1000).show();
	}
	
	@Override
	public final void verificationSuccess(String msg) {
		progressDialog.dismiss();
		flipper.setDisplayedChild(3);		
	}
}

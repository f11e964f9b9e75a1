// Plain stand-in for the registration service SDK, written for this project's callers only.
package com.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.core.listener.OnRegisterResultListener;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/** Registration kept in memory: a 4-digit captcha, registered accounts, verification mails. */
public class RegisterLogicProvider {

	private final OnRegisterResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<String> registered = new HashSet<String>();
	private String captcha;
	private String action = "";

	public RegisterLogicProvider(Context context, OnRegisterResultListener listener) {
		this.listener = listener;
	}

	/** Makes a new captcha and answers with its picture. */
	public void getVerificationCode() {
		listener.getVericationCodeBegin();
		captcha = String.valueOf(1000 + new Random().nextInt(9000));
		final Bitmap picture = Bitmap.createBitmap(80, 32, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(0xFFEEEEEE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(24);
		canvas.drawText(captcha, 10, 25, paint);
		handler.post(() -> listener.getVericationCodeSuccess(picture));
	}

	/** Registers email (or a phone number) when every field is set and code is the captcha. */
	public void register(final String email, final String password, final String code) {
		listener.registerBegin();
		handler.post(() -> {
			if (isEmpty(email) || isEmpty(password) || isEmpty(code)) {
				listener.registerFail("请填写完整的注册信息");
			} else if (!code.equals(captcha)) {
				listener.registerFail("验证码错误");
			} else {
				registered.add(email);
				action = email.indexOf('@') != -1 ? "register_by_email" : "register_by_phone";
				listener.registerSuccess(email);
			}
		});
	}

	/** Sends the verification mail of a registered email. */
	public void verify(final String email) {
		listener.verificationBegin();
		handler.post(() -> {
			if (registered.contains(email))
				listener.verificationSuccess("验证邮件已发送");
			else
				listener.verificationFail("该邮箱尚未注册");
		});
	}

	public String getAction() {
		return action;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}

// Plain stand-in for the registration service SDK, written for this project's callers only.
package com.core.listener;

import android.graphics.Bitmap;

public interface OnRegisterResultListener {

	void getVericationCodeBegin();

	void getVericationCodeFail(String msg);

	void getVericationCodeSuccess(Bitmap bmp);

	void registerBegin();

	void registerFail(String msg);

	void registerSuccess(String account);

	void verificationBegin();

	void verificationFail(String msg);

	void verificationSuccess(String msg);
}

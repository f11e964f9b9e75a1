// Plain stand-in for the Tencent QQ sign-in SDK, written for this project's callers only.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject values);

	void onError(UiError e);

	void onCancel();
}

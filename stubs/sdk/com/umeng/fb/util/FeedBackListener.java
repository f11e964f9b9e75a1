// Plain stand-in for the Umeng feedback SDK, written for this project's callers only.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {

	void onResetFB(Activity activity, Map contactMap, Map replyMap);

	void onSubmitFB(Activity activity);
}

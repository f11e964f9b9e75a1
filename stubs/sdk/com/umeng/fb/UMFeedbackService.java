// Plain stand-in for the Umeng feedback SDK, written for this project's callers only.
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.EditText;

import com.umeng.fb.util.FeedBackListener;

import java.util.Map;

/** Feedback form: a dialog whose submit asks the listener for the contact, then logs both. */
public final class UMFeedbackService {

	private static final String TAG = "UMFeedbackService";
	private static FeedBackListener listener;
	private static Map contactMap;
	private static NotificationType replyNotification;
	private static boolean goBackButtonHidden;

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		replyNotification = type;
	}

	public static void setGoBackButtonVisible() {
		goBackButtonHidden = true;
	}

	public static void setFeedBackListener(FeedBackListener l) {
		listener = l;
	}

	public static void setContactMap(Map map) {
		contactMap = map;
	}

	public static Map getContactMap() {
		return contactMap;
	}

	public static void openUmengFeedbackSDK(final Activity activity) {
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("意见反馈").setView(input)
				.setPositiveButton("提交", (dialog, which) -> {
					if (listener != null)
						listener.onSubmitFB(activity);
					Log.i(TAG, "feedback \"" + input.getText() + "\" contact " + contactMap + " (reply notification "
							+ replyNotification + ", back button hidden " + goBackButtonHidden + ")");
				}).show();
	}
}

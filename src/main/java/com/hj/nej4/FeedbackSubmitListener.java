/*
 * Fills in the contact entry that the feedback SDK attaches when the user submits feedback.
 * onSubmitFB builds a one-entry map keyed by the feedback_email string and passes it to
 * UMFeedbackService; reset requests do nothing.
 */
package com.hj.nej4;

import android.app.Activity;

import com.hj.login.utils.UserInfo;
import com.hj.nej4.utils.AppConfig;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 反馈提交信息
 */
final class FeedbackSubmitListener implements FeedBackListener {

	/** 创建FeedbackSubmitListener对象 */
	FeedbackSubmitListener(Library library) {
		this.library = library;
	}

	/** library */
	final Library library;

	/**
	 * @FeedBackListener#onResetFB 
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public final void onResetFB(Activity activity, Map contactMap, Map replyMap) {

	}

	/**
	 * @FeedBackListener#onSubmitFB
	 */
	@Override
	public final void onSubmitFB(Activity activity) {
		
		Map<String, String> contact = new HashMap<String, String>();

		String aliasName = library.getResources().getString(R.string.feedback_alias_name);
		// Start from the alias, so a user who is not logged in still sends a non-empty value; once
		// AppConfig.dataLoaded is set, the stored user name replaces it.
		String value = aliasName;
		if (AppConfig.dataLoaded) {
			value = UserInfo.getUserName(library);
		}
		contact.put(library.getResources().getString(R.string.feedback_email), value);
		UMFeedbackService.setContactMap(contact);
	}

}

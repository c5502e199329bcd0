package com.feedback;

import android.content.Context;

/** Stand-in for the feedback service, which can't be had here: each call prints its name. */
public class UMFeedbackService {

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		System.out.println("UMFeedbackService enableNewReplyNotification " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		System.out.println("UMFeedbackService openUmengFeedbackSDK");
	}
}

package com.feedback;

/** Stand-in for the feedback service's notification kinds (see UMFeedbackService). */
public enum NotificationType {
	NotificationBar
}

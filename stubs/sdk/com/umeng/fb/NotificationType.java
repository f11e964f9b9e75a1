// Plain stand-in for the Umeng feedback SDK, written for this project's callers only.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}

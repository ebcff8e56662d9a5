package com.umeng.analytics;

/** Stand-in for the analytics service's settings: does nothing. */
public class AnalyticsConfig {
	public static void enableEncrypt(boolean enable) {
	}
}

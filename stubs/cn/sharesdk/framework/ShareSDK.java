/*
 * initSDK does nothing, and getPlatform returns a new recording Platform on every call.
 */
package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for the social sharing service: hands out platforms that only record what they share. */
public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}

/*
 * Only NAME exists here; the real class is a Platform subclass.
 */
package cn.sharesdk.wechat.friends;

/** Stand-in for the sharing service's platform of this name. */
public class Wechat {
	public static final String NAME = "Wechat";
}

/*
 * Only NAME exists here; the real class is a Platform subclass.
 */
package cn.sharesdk.sina.weibo;

/** Stand-in for the sharing service's platform of this name. */
public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}

/*
 * Only NAME exists here; the real class is a Platform subclass.
 */
package cn.sharesdk.wechat.moments;

/** Stand-in for the sharing service's platform of this name. */
public class WechatMoments {
	public static final String NAME = "WechatMoments";
}

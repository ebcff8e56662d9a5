/*
 * Only NAME exists here; the real class is a Platform subclass.
 */
package cn.sharesdk.wechat.favorite;

/** Stand-in for the sharing service's platform of this name. */
public class WechatFavorite {
	public static final String NAME = "WechatFavorite";
}

/*
 * Only NAME exists here; the real class is a Platform subclass.
 */
package cn.sharesdk.tencent.qq;

/** Stand-in for the sharing service's platform of this name. */
public class QQ {
	public static final String NAME = "QQ";
}

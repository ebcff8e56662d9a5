/*
 * Only NAME exists here; the real class is a Platform subclass.
 */
package cn.sharesdk.tencent.qzone;

/** Stand-in for the sharing service's platform of this name. */
public class QZone {
	public static final String NAME = "QZone";
}

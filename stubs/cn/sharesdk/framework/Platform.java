package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for a sharing platform: share() keeps the last share (lastName, lastParams, for tests)
 * and reports it complete on the main thread.
 */
public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	public static String lastName;
	public static ShareParams lastParams;

	private String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * Records the share and always reports onComplete on the main looper. The real platform sends
	 * the share and can report onError or onCancel.
	 */
	public void share(ShareParams sp) {
		lastName = name;
		lastParams = sp;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			}
		});
	}

	public static class ShareParams {
		public String text, title, titleUrl, site, siteUrl, url, imagePath;
		public int shareType;

		public void setText(String s) {
			text = s;
		}

		public void setTitle(String s) {
			title = s;
		}

		public void setTitleUrl(String s) {
			titleUrl = s;
		}

		public void setSite(String s) {
			site = s;
		}

		public void setSiteUrl(String s) {
			siteUrl = s;
		}

		public void setUrl(String s) {
			url = s;
		}

		public void setImagePath(String s) {
			imagePath = s;
		}

		public void setShareType(int t) {
			shareType = t;
		}
	}
}

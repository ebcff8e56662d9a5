/*
 * Drives the publishing, Discover square and letter-detail screens under Robolectric against
 * StubServer, placing letters directly through ReqApi and then clicking through the screens. Every
 * request reports to the shared listener keep, which stores the body in reply. answer() waits for
 * that body, parses it and clears it, so each request must be followed by exactly one answer()
 * before the next one is sent. The tests confirm dialogs with sure(), pick share targets with
 * share(), and check the started intents, toasts and the share params that Platform recorded last.
 */
package com.welratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.DiscoverDetailActivity;
import com.welratix.activitys.FaBuActivity;
import com.welratix.adapters.PicPreForNetAdapter;
import com.welratix.bean.DcItemMsg;
import com.welratix.fragments.DiscoverFragment;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.HttpMultipartPost;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;
import com.welratix.views.PrePicDialogForNet;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import welratix.server.StubServer;

/** Jobs 22-24: publishing, the Discover square and a letter's details. */
public class SquareTest extends AppTest {

	/**
	 * ME is the logged-in user in every test. OTHER writes letters that are not ME's, and the
	 * detail test expects the delete button to be hidden for those.
	 */
	static final String ME = "13800000001", OTHER = "13900000002";
	/**
	 * Holds the last raw JSON body handed to keep. Null means no answer is pending.
	 */
	String reply;
	/**
	 * One callback serves every ReqApi call here. It ignores flag and keeps only the body, so a
	 * second request sent before answer() overwrites the first reply.
	 */
	ResponseListener keep = new ResponseListener() {
		public void response(String json, String flag) {
			reply = json;
		}
	};

	/**
	 * Waits until reply is set, turns it into a flat string map and sets reply back to null.
	 * Without that reset, the next answer() would return the stale body at once instead of waiting
	 * for a new one.
	 */
	Map<String, String> answer() {
		waitFor(new Condition() {
			public boolean holds() {
				return reply != null;
			}
		});
		Map<String, String> m = JsonUtil.jsonToMap(reply);
		reply = null;
		return m;
	}

	/** A submitted letter as the editor sends it, with one photo uploaded when host is given. */
	String order(Activity host, String mobNum, String content) throws Exception {
		// The next-to-last flag before keep is "1" only when a photo upload follows, and publish()
		// passes the same choice to showOrder.
		ReqApi.submitContent(null, null, mobNum, "", null, null, "题", null, null, content, "1", null, "1", null,
				host == null ? "0" : "1", keep, 5000, 5000);
		// This submitId names the letter for the upload, for showOrder and for the extras the
		// tests hand to the screens.
		String id = answer().get("submitId");
		if (host != null) {
			// A real 4x4 JPEG is written to the host's cache dir, so the multipart post has an
			// actual file to send.
			File f = new File(host.getCacheDir(), "p.jpg");
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(f));
			ArrayList<String> pics = new ArrayList<String>();
			pics.add(f.getPath());
			// onOver sets reply whether ok is true or false, so the answer() below only waits for
			// the upload to end and never checks that it succeeded.
			new HttpMultipartPost(host, pics, id, new HttpMultipartPost.OnUploadOverListener() {
				public void onOver(boolean ok) {
					reply = "{}";
				}

				public void onSuccessOfOne(String path, String url) {
				}
			}).execute();
			answer();
		}
		return id;
	}

	String publish(Activity host, String mobNum, String content) throws Exception {
		// Places the letter first, then calls showOrder on it. Rows on the square appear only for
		// letters that went through both steps.
		String id = order(host, mobNum, content);
		ReqApi.showOrder(id, host == null ? "0" : "1", keep, 5000, 5000);
		answer();
		return id;
	}

	void sure() {
		// Presses the confirm button of the most recently shown dialog. If no dialog has been
		// shown, getLatestDialog gives null and this throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
	}

	/** Picks a platform in the share popup last shown. */
	void share(int pos) {
		((AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_gridview))
				.performItemClick(null, pos, pos);
	}

	/** The Discover tab of Home, once it shows count rows. */
	DiscoverFragment rows(final HomeFragmentActivity h, final int count) {
		waitFor(new Condition() {
			public boolean holds() {
				// Matches only an exact size, so an overshooting list never satisfies it. These
				// tests use 5 for the first page and 6 after one load-more, because the square
				// pages by five.
				return h.discoverFragment.msgs != null && h.discoverFragment.msgs.size() == count;
			}
		});
		return h.discoverFragment;
	}

	/** Pulls the list down, waiting for the new first page. */
	void refresh(final DiscoverFragment d) {
		// The old list reference is kept so the wait can spot its replacement by identity. This
		// works only because the fragment assigns a new list per loaded page instead of changing
		// the old one in place.
		final List<DcItemMsg> old = d.msgs;
		d.onRefresh();
		waitFor(new Condition() {
			public boolean holds() {
				return d.msgs != old;
			}
		});
	}

	Intent started(Class<?> cls) {
		// Takes the next started intent and fails unless it targets cls. The intent is returned so
		// its extras can be read.
		Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void publishingOpensDiscoverOnce() throws Exception {
		login(ME, "secret1");
		ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		// Creates a letter with one photo that is not yet published. FaBuActivity then gets the
		// same extras the editor sends.
		String id = order(home.get(), ME, "见字如面");
		Intent in = new Intent();
		in.putExtra("submitId", id);
		in.putExtra("content", "见字如面");
		in.putExtra("hasPics", true);
		FaBuActivity fa = start(FaBuActivity.class, in);
		final WebView wv = (WebView) fa.findViewById(R.id.fabu_guanggao_web);
		waitFor(new Condition() {
			public boolean holds() {
				return shadowOf(wv).getLastLoadedUrl() != null;
			}
		});
		// With hasPics true, the ad page URL carries hasPics/1. Picking the text-only radio button
		// reloads it with hasPics/2.
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/getH5Url/hasPics/1/orderNum/" + id));
		fa.findViewById(R.id.share_wenzi_Rb).performClick();
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/hasPics/2/orderNum/" + id));
		// Switching back to text-with-picture before sharing makes the share URL carry hasPics/1
		// again, as the next assert checks.
		fa.findViewById(R.id.share_tuwen_Rb).performClick();
		fa.findViewById(R.id.share_content_Ib).performClick();
		// Item 1 of the share grid. The recorded ShareParams hold the share page in url, and the
		// completion posted to the main looper leads to the success toast.
		share(1);
		assertTrue(Platform.lastParams.url.endsWith("/getShareH5Url/hasPics/1/orderNum/" + id));
		assertEquals("分享成功！", nextToast());
		// The first publish succeeds and starts Home with type 1. Delivering that intent through
		// newIntent selects the Discover tab, which then shows the new letter with its one small
		// picture.
		fa.findViewById(R.id.fabu_btn).performClick();
		sure();
		assertEquals("发布成功！", nextToast());
		Intent next = started(HomeFragmentActivity.class);
		assertEquals(1, next.getIntExtra("type", 0));
		home.newIntent(next);
		DiscoverFragment d = rows(home.get(), 1);
		assertTrue(((RadioButton) home.get().findViewById(R.id.discover_btn)).isChecked());
		assertEquals(1, d.msgs.get(0).getSmallUrls().size());
		// Publishing the same submitId again is refused with the already-on-the-square toast.
		fa.findViewById(R.id.fabu_btn).performClick();
		sure();
		assertEquals("发布失败，该信件已发布到广场！", nextToast());
	}

	@Test
	public void squareLoadsPagesLikesAndReuses() throws Exception {
		login(ME, "secret1");
		ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		// Five text letters are published first and the photo letter last. The photo letter is
		// therefore newest and becomes row 0 of the first page of five, while load-more brings the
		// sixth.
		for (int i = 0; i < 5; i++) {
			publish(null, OTHER, "信" + i);
		}
		String id = publish(home.get(), OTHER, "有图的信");
		// The server is stopped before the Discover tab opens, so the first load fails and the
		// failure layout appears. The finally block restarts the server even when the wait fails,
		// so later steps and tests still reach it.
		StubServer.stop();
		final HomeFragmentActivity h = home.get();
		h.findViewById(R.id.discover_btn).performClick();
		try {
			waitFor(new Condition() {
				public boolean holds() {
					View failed = h.findViewById(R.id.loading_failed_layout);
					return failed != null && failed.getVisibility() == View.VISIBLE;
				}
			});
		} finally {
			StubServer.start();
		}
		h.findViewById(R.id.reloading_btn).performClick();
		DiscoverFragment d = rows(h, 5);
		d.onLoadMore();
		rows(h, 6);
		// Builds a detached view for row 0, the photo letter. Tapping its picture grid opens
		// PrePicDialogForNet.
		View row = d.diAdapter.getView(0, null, d.mListView);
		((AdapterView<?>) row.findViewById(R.id.discover_item_pic_gv)).performItemClick(null, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PrePicDialogForNet);
		// A like sets the count to 1 and makes the like area unclickable, so the same row cannot
		// be liked twice.
		row.findViewById(R.id.discover_item_dianzan_rl).performClick();
		assertEquals("1", ((TextView) row.findViewById(R.id.discover_item_zan_tv)).getText().toString());
		assertFalse(row.findViewById(R.id.discover_item_dianzan_rl).isClickable());
		// Use-this opens Home with useThis set, and delivering that intent puts the letter's text
		// into the editor.
		row.findViewById(R.id.discover_item_userthis_btn).performClick();
		sure();
		Intent use = started(HomeFragmentActivity.class);
		assertTrue(use.getBooleanExtra("useThis", false));
		home.newIntent(use);
		assertEquals("有图的信", ((TextView) home.get().findViewById(R.id.content_write_et)).getText().toString().trim());
		// List position 2 is checked against msgs.get(1), so list positions here run one ahead of
		// msgs indexes.
		d.mListView.performItemClick(null, 2, 2);
		Intent detail = started(DiscoverDetailActivity.class);
		assertEquals(d.msgs.get(1).getSubmitId(), detail.getStringExtra("submit_id"));
		// A refresh leaves only the first page of five, newest first. The server now reports the
		// earlier like as isZan 1.
		refresh(d);
		assertEquals(5, d.msgs.size());
		assertEquals(id, d.msgs.get(0).getSubmitId());
		assertEquals(1, d.msgs.get(0).getIsZan());
	}

	@Test // 没有大图地址时，网络图片预览没有页
	public void netPicturePreviewWithoutUrlsHasNoPage() {
		login(ME, "secret1");
		HomeFragmentActivity h = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		ViewPager vp = new ViewPager(h);
		((ViewGroup) h.findViewById(android.R.id.content)).addView(vp);
		// Null is passed where the adapter's URL list goes. Idling the main looper lets the pager
		// populate, and zero children means it made no page.
		vp.setAdapter(new PicPreForNetAdapter(h, "1", null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, vp.getChildCount());
	}

	@Test
	public void refreshWhileLoadingMoreShowsTheFirstPageOnce() throws Exception {
		login(ME, "secret1");
		for (int i = 0; i < 6; i++) {
			publish(null, OTHER, "信" + i);
		}
		HomeFragmentActivity h = Robolectric.setupActivity(HomeFragmentActivity.class);
		h.findViewById(R.id.discover_btn).performClick();
		final DiscoverFragment d = rows(h, 5);
		// first is the five-item page, and the later wait notices its replacement by identity.
		final List<DcItemMsg> first = d.msgs;
		// 加载更多时服务器收下请求迟迟不答，其间下拉刷新
		StubServer.stop();
		// A socket bound to port 80 of the API host takes the load-more request in place of
		// StubServer and never answers it, so that request stays in flight.
		ServerSocket slow = new ServerSocket(80, 1, InetAddress.getByName("api.mailservice.example"));
		d.onLoadMore();
		// accept() returns once load-more has connected. Closing the listener keeps the accepted
		// connection open, and restarting StubServer lets the refresh reach a server that answers.
		Socket pending = slow.accept();
		slow.close();
		StubServer.start();
		d.onRefresh();
		// Gives the refresh a second to finish while load-more is still waiting.
		final long until = System.currentTimeMillis() + 1000;
		waitFor(new Condition() {
			public boolean holds() {
				return System.currentTimeMillis() > until;
			}
		});
		// Closing the held connection makes load-more fail only now, after the refresh. The list
		// must still be one visible page of five, and a later load-more must still add the sixth.
		pending.close();
		waitFor(new Condition() {
			public boolean holds() {
				return d.msgs != first;
			}
		});
		assertEquals(5, d.msgs.size());
		assertEquals(View.VISIBLE, d.mListView.getVisibility());
		d.onLoadMore();
		rows(h, 6);
	}

	@Test
	public void detailsLikeReuseReportShareAndDelete() throws Exception {
		login(ME, "secret1");
		publish(null, ME, "我的信");
		String other = publish(null, OTHER, "别人的信");
		HomeFragmentActivity h = Robolectric.setupActivity(HomeFragmentActivity.class);
		h.findViewById(R.id.discover_btn).performClick();
		DiscoverFragment d = rows(h, 2);
		// List position 1 is msgs.get(0), OTHER's newer letter, so delete is hidden. The like made
		// here also updates the list's item.
		d.mListView.performItemClick(null, 1, 1);
		Activity dd = start(started(DiscoverDetailActivity.class));
		assertEquals(View.INVISIBLE, dd.findViewById(R.id.discover_detail_delete_btn).getVisibility());
		dd.findViewById(R.id.discover_detail_dianzan_rl).performClick();
		assertEquals("1", ((TextView) dd.findViewById(R.id.discover_detail_zan_tv)).getText().toString());
		assertEquals(1, d.msgs.get(0).getZanCount());
		dd.findViewById(R.id.discover_detail_userthis_btn).performClick();
		sure();
		assertEquals("别人的信", started(HomeFragmentActivity.class).getStringExtra("content"));
		// Report opens the report screen, and item 2 there is the reason the stub server records.
		// Reports are stored as "submitId reporter reason".
		dd.findViewById(R.id.discover_detail_jubao_ib).performClick();
		Activity jb = start(nextStarted());
		((AdapterView<?>) jb.findViewById(R.id.jubao_listview)).performItemClick(null, 2, 2);
		jb.findViewById(R.id.jubao_commit_btn).performClick();
		sure();
		assertEquals("举报成功，感谢您的支持！", nextToast());
		assertEquals(other + " " + ME + " 色情低俗", StubServer.reports.get(0));

		// Position 2 is ME's own letter, and its ad web view loads exactly the item's h5Url.
		d.mListView.performItemClick(null, 2, 2);
		Activity my = start(started(DiscoverDetailActivity.class));
		final WebView wv = (WebView) my.findViewById(R.id.guanggao_web);
		waitFor(new Condition() {
			public boolean holds() {
				return shadowOf(wv).getLastLoadedUrl() != null;
			}
		});
		assertEquals(d.msgs.get(1).getH5Url(), shadowOf(wv).getLastLoadedUrl());
		// Sharing from the detail screen fills titleUrl with the h5Url, with getH5Url replaced by
		// getShareH5Url. FaBuActivity's share filled url instead.
		my.findViewById(R.id.shared_btn).performClick();
		share(3);
		assertEquals(d.msgs.get(1).getH5Url().replace("getH5Url", "getShareH5Url"), Platform.lastParams.titleUrl);
		assertEquals("分享成功！", nextToast());
		// Delete removes the item from d.msgs at once, without a refresh, and finishes the detail
		// screen. The refresh afterwards confirms the server kept only OTHER's letter.
		my.findViewById(R.id.discover_detail_delete_btn).performClick();
		sure();
		assertEquals("删除成功!", nextToast());
		assertEquals(1, d.msgs.size());
		assertTrue(my.isFinishing());
		refresh(d);
		assertEquals(1, d.msgs.size());
		assertEquals(other, d.msgs.get(0).getSubmitId());
	}

	@Test // 页面还没有地址时点分享：不崩溃，也不弹分享
	public void shareWithoutAPageAddressIsIgnored() {
		login(ME, "secret1");
		// The detail screen gets only a phone number and the publish screen only a submitId, so
		// neither has loaded a page address.
		start(DiscoverDetailActivity.class, new Intent().putExtra("phoneNumber", ME)).findViewById(R.id.shared_btn).performClick();
		start(FaBuActivity.class, new Intent().putExtra("submitId", "1")).findViewById(R.id.share_content_Ib).performClick();
		assertNull(shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void squareJsonParsing() {
		// order_no, not id, becomes submitId, and series becomes type. zan_count arrives as a
		// string but is read as the int 4.
		DcItemMsg m = JsonUtil.json2DcItemMsgs("{\"list\":[{\"id\":\"3\",\"order_no\":\"100001\",\"content\":\"c\",\"show_user\":\"13800000001\","
				+ "\"series\":2,\"zan_count\":\"4\",\"isZan\":1,\"small_pic\":[\"http://h/a.jpg\",\"http://h/b.jpg\"],\"big_pic\":[]}]}").get(0);
		assertEquals("100001", m.getSubmitId());
		assertEquals(2, m.getType());
		assertEquals(4, m.getZanCount());
		assertEquals(1, m.getIsZan());
		assertEquals("http://h/b.jpg", m.getSmallUrls().get(1));
		assertEquals(0, m.getBigUrls().size());
		// Every value is flattened to a string: the number 0 becomes "0", and a nested array keeps
		// its JSON text.
		Map<String, String> map = JsonUtil.jsonToMap("{\"rsCode\":0,\"list\":[\"a\",1]}");
		assertEquals("0", map.get("rsCode"));
		assertEquals("[\"a\",1]", map.get("list"));
		// Text that is not JSON gives an empty map rather than an exception.
		assertTrue(JsonUtil.jsonToMap("服务器异常").isEmpty());
	}
}

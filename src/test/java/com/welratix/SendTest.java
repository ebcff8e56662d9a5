/*
 * Robolectric tests of the composer, HomeFragmentActivity: adding a camera photo through the crop
 * screen, previewing and deleting it, and sending a letter. addPhoto() drives the camera and crop
 * results by hand. send() either expects a refusal toast or goes through the send dialog to
 * PayOffHandActivity and returns the stored Mail. The home and photo fields link these helpers to
 * the test that set them.
 */
package com.welratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.PayOffHandActivity;
import com.welratix.activitys.SettingActivity;
import com.welratix.bean.Mail;
import com.welratix.bean.Pic;
import com.welratix.db.DBUtil;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.utils.MyApp;
import com.welratix.views.DialogForSend;
import com.welratix.views.HorizontalListView;
import com.welratix.views.PreviewPictureDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-15: photos, sending and the draft in the composer. */
public class SendTest extends AppTest {
	/**
	 * Set by each test before the helpers use it.
	 */
	HomeFragmentActivity home;
	/**
	 * Path named in the last camera intent, which the crop later overwrites in place.
	 */
	String photo;

	/**
	 * Waits until the photo strip has exactly n children.
	 */
	void strip(final int n) {
		waitFor(new Condition() {
			public boolean holds() {
				return ((ViewGroup) home.findViewById(R.id.picture_list)).getChildCount() == n;
			}
		});
	}

	/** The camera writes a 60x40 JPEG, the crop screen saves it, and it joins the strip. */
	void addPhoto() throws Exception {
		menu(home, R.id.btn_composer_picture);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.picture_to_camera_btn).performClick();
		IntentForResult cam = shadowOf(home).getNextStartedActivityForResult();
		// The camera intent names its output file in EXTRA_OUTPUT. The test writes a 60x40 JPEG
		// there and answers RESULT_OK with no data, since the image is already in the file.
		photo = ((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo));
		shadowOf(home).receiveResult(cam.intent, Activity.RESULT_OK, null);
		// Accepting the photo makes the composer start the crop screen for a result.
		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		Activity c = start(crop.intent);
		// Rotates, saves, and then confirms the dialog that saving shows.
		c.findViewById(R.id.crop_rote_left_btn).performClick();
		c.findViewById(R.id.crop_save_btn).performClick();
		nextDialog(null).findViewById(R.id.dialog_sure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// Decoding bounds only: the crop saved a square image over the same path, so width equals
		// height even though the camera file was 60x40.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo, o);
		assertTrue(o.outWidth > 0 && o.outWidth == o.outHeight);
		// Returning the crop result is what adds the photo to the strip.
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);
		strip(1);
	}

	@Test
	public void cameraPhotoIsCroppedSquarePreviewedAndDeletedByLongPress() throws Exception {
		login("13800000031", "secret1");
		home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		addPhoto();
		HorizontalListView lv = (HorizontalListView) home.findViewById(R.id.picture_list);
		// Tapping the photo opens a PreviewPictureDialog.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof PreviewPictureDialog);
		File dir = new File(photo).getParentFile();
		// The file count before deleting shows that the delete button also removes the file from
		// disk.
		int files = dir.list().length;
		// The long press is called on the listener directly, and it reveals the item's delete
		// button.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		final View del = lv.getChildAt(0).findViewById(R.id.picture_list_item_deletebtn);
		waitFor(new Condition() {
			public boolean holds() {
				return del.getVisibility() == View.VISIBLE;
			}
		});
		del.performClick();
		strip(0);
		assertEquals(files - 1, dir.list().length);
	}

	/**
	 * With a toast given, the send is refused before any dialog and null is returned. Otherwise
	 * the DialogForSend must show a single-page package with one photo at 7.00. Confirming then
	 * opens PayOffHandActivity for a mail now at status 2, whose one Pic has an upload url
	 * containing the mail's submitId.
	 */
	Mail send(String toast) {
		menu(home, R.id.btn_composer_send);
		if (toast != null) {
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			return null;
		}
		waitFor(new Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() instanceof DialogForSend && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("套餐种类：单页套餐", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		assertEquals("照片*1张", ((TextView) d.findViewById(R.id.mail_picture_count_tv)).getText().toString());
		assertEquals("7.00", ((TextView) d.findViewById(R.id.mail_total_price_tv)).getText().toString());
		// Clears earlier starts so nextStarted returns the pay screen and not a screen opened
		// before.
		shadowOf(app).clearNextStartedActivities();
		d.findViewById(R.id.dialog_sure).performClick();
		Intent pay = nextStarted();
		assertEquals(PayOffHandActivity.class.getName(), pay.getComponent().getClassName());
		Mail m = DBUtil.searchMailById(pay.getLongExtra("currentMailId", -1));
		assertEquals(2, m.getMail_status());
		List<Pic> pics = DBUtil.searchPicByMailId(m.getId());
		assertEquals(1, pics.size());
		assertTrue(pics.get(0).getUrl().contains("/upload/" + m.getSubmit_id() + "_1"));
		return m;
	}

	@Test // 预览换成更多的照片后，能翻到新加的一张
	public void previewRefreshedWithMorePhotosShowsTheNewOne() throws Exception {
		login("13800000033", "secret1");
		home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		File a = File.createTempFile("pic", ".jpg"), b = File.createTempFile("pic", ".jpg");
		a.deleteOnExit();
		b.deleteOnExit();
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", a);
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", b);
		// The dialog starts with one path, and idling the main looper lets its queued main-thread
		// work finish before the list is refreshed.
		PreviewPictureDialog pre = new PreviewPictureDialog(home, Arrays.asList(a.getPath()), 0);
		shadowOf(Looper.getMainLooper()).idle();
		// After the adapter gets two paths, jumping to item 1 without animation must give the
		// pager two pages.
		pre.adapter.reFreshView(Arrays.asList(a.getPath(), b.getPath()));
		pre.previewVp.setCurrentItem(1, false);
		assertEquals(2, pre.previewVp.getChildCount());
	}

	@Test
	public void draftIsSavedThenSentWithItsPhotoAndSentAgain() throws Exception {
		login("13800000032", "secret1");
		home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
		// An empty title is refused first, then empty content, each with its own toast.
		send("请填写抬头！");
		((EditText) home.findViewById(R.id.title_wtite_et)).setText("致老友");
		send("请填写书信内容！");
		((EditText) home.findViewById(R.id.content_write_et)).setText("见字如面，近来可好？");
		// Leaving for settings stores the typed text as a draft with status 1.
		home.findViewById(R.id.setting_btn).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		List<Mail> drafts = DBUtil.searchMailsByMobNum("13800000032");
		assertEquals(1, drafts.get(0).getMail_status());
		assertEquals("见字如面，近来可好？", drafts.get(0).getContent());
		addPhoto();
		waitFor(new Condition() {
			public boolean holds() {
				// The send is made only once MyApp.currentPaperSeq is above 0.
				return MyApp.currentPaperSeq > 0;
			}
		});
		// the draft is promoted in place; a sent (status 2) mail is replaced by a new row
		Mail sent = send(null);
		assertEquals(drafts.get(0).getId(), sent.getId());
		// The second send replaces the status-2 mail: it gets a new id, the old row is gone, and
		// the number still has one mail.
		Mail again = send(null);
		assertNotEquals(sent.getId(), again.getId());
		assertNull(DBUtil.searchMailById(sent.getId()));
		assertEquals(1, DBUtil.searchMailsByMobNum("13800000032").size());
	}
}

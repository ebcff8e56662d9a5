/*
 * Robolectric tests of choosing letter paper. PaperGridActivity lists the papers from StubServer,
 * and PaperDetailActivity downloads one and puts it to use. MyApp.loadPaperFromLocal keeps
 * MyApp.currentPaper, MyApp.currentPaperSeq and the "currentPaperSeq" preference in step, and
 * falls back to paper 1 when the asked-for paper is missing.
 */
package com.welratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.evvovo.welratix.R;
import com.welratix.activitys.PaperDetailActivity;
import com.welratix.activitys.PaperGridActivity;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.utils.MyApp;
import com.welratix.utils.SDCardUtil;

import java.io.File;

import org.junit.Test;

import welratix.server.StubServer;

/** Job 12: the letter paper. */
public class PaperTest extends AppTest {

	@Test
	public void downloadedPaperBecomesTheWindowBackground() {
		// The composer must exist so the chosen paper can be checked as its window background.
		HomeFragmentActivity h = HomeWriteTest.startHome(this);
		menu(h, R.id.btn_composer_paper_choose);
		PaperGridActivity g = (PaperGridActivity) start(nextStarted());
		final GridView grid = (GridView) g.findViewById(R.id.paper_gridview);
		waitFor(new Condition() {
			public boolean holds() {
				return grid.getAdapter() != null;
			}
		});
		assertEquals(3, grid.getAdapter().getCount());
		// Picks position 1 of the three papers, and the seq stored at the end is 2.
		grid.performItemClick(null, 1, 1);
		Intent i = nextStarted();
		PaperDetailActivity d = (PaperDetailActivity) start(i);
		assertEquals("暖黄信纸", text(d, R.id.paper_detail_title_tv));
		d.findViewById(R.id.paper_download_btn).performClick();
		final View use = d.findViewById(R.id.paper_use_btn);
		waitFor(new Condition() {
			public boolean holds() {
				return use.getVisibility() == View.VISIBLE;
			}
		});
		// The download is over once the use button shows, and by then the bar reads 100.
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.paper_loading_pb)).getProgress());
		use.performClick();
		assertEquals(2, app.getSharedPreferences("shared", 0).getInt("currentPaperSeq", 0));
		// paper_2.jpg is missing, so paper_2.png is read
		assertEquals(2, MyApp.currentPaperSeq);
		// assertSame checks that the composer's background is the very bitmap held in
		// MyApp.currentPaper.
		assertSame(MyApp.currentPaper, ((BitmapDrawable) h.findViewById(R.id.write_root_view).getBackground()).getBitmap());
		// Handing the detail screen's result back to the grid makes the grid finish as well.
		shadowOf(g).receiveResult(i, 0, shadowOf(d).getResultIntent());
		assertTrue(g.isFinishing());
	}

	@Test
	public void failedListReloads() {
		// With the server stopped the grid must show its failure layout, and after a restart the
		// reload button must fill the grid.
		StubServer.stop();
		try {
			PaperGridActivity g = start(PaperGridActivity.class, null);
			final View failed = g.findViewById(R.id.loading_failed_layout);
			waitFor(new Condition() {
				public boolean holds() {
					return failed.getVisibility() == View.VISIBLE;
				}
			});
			StubServer.start();
			g.findViewById(R.id.reloading_btn).performClick();
			final GridView grid = (GridView) g.findViewById(R.id.paper_gridview);
			waitFor(new Condition() {
				public boolean holds() {
					return grid.getAdapter() != null;
				}
			});
		} finally {
			// Restarted in finally as well, so a failed assertion does not leave the server down
			// for later tests.
			StubServer.start();
		}
	}

	@Test
	public void missingPaperFallsBackToPaperOne() {
		HomeWriteTest.ready(this);
		// Seq 3 is stored but its paper is missing, so loading it falls back to 1 in both the
		// field and the preference.
		app.getSharedPreferences("shared", 0).edit().putInt("currentPaperSeq", 3).commit();
		MyApp.loadPaperFromLocal(3);
		assertEquals(1, MyApp.currentPaperSeq);
		assertEquals(1, app.getSharedPreferences("shared", 0).getInt("currentPaperSeq", 0));
		assertTrue(MyApp.currentPaper != null);
		// a template refresh empties the folder, paper_1.jpg too
		new File(SDCardUtil.getAppCacheDir() + "paper_1.jpg").delete();
		// Even with paper_1.jpg deleted the seq stays 1. The bitmap is not checked in this case.
		MyApp.loadPaperFromLocal(3);
		assertEquals(1, MyApp.currentPaperSeq);
	}
}

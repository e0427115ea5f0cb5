/*
 * Robolectric tests of MainActivity's home screen against the stub site. They cover the feed rows
 * and the slider, opening articles, section feeds, menu buttons, sponsor banners with PNG and GIF
 * images, and closing when the site cannot be reached. Rows are read through the list adapter,
 * with position 0 being the slider. A reload is detected by the adapter being replaced. Background
 * timers and threads are found through Thread.getAllStackTraces.
 */
package com.obveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import it.ToCal.Banner.TCBanner;
import it.ToCal.Libs.AdvancedImageView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The home screen, through MainActivity started against the stub site
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends SiteTestBase {
	/**
	 * The feed address. A section's feed adds ?sezione= and the section number.
	 */
	static final String FEED = "/Mobile/Android/tcgetfeed.php";

	// Each row after the slider: "[header]" or the story's title
	private List<String> rows() {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		// Starting at 1 skips the slider, so rows().get(k) is adapter position k + 1, the position
		// that click takes.
		for (int i = 1; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView header = row.findViewById(R.id.customHeader);
			rows.add(header.getVisibility() == View.VISIBLE ? "[" + header.getText() + "]"
					: ((TextView) row.findViewById(R.id.customTitle)).getText().toString());
		}
		return rows;
	}

	private void reloadWith(Runnable action) {
		ListAdapter before = list.getAdapter();
		action.run();
		// The wait succeeds only if the action installs a new adapter. Updating the old adapter in
		// place would time out here.
		waitFor("feed reload", () -> list.getAdapter() != before);
	}

	@Test
	public void homeShowsSliderThenFeedRowsWithSectionHeaders() {
		startHome();
		List<String> rows = rows();
		// The home feed gives 16 rows, three of them section headers (at 6, 10 and 13).
		assertEquals(16, rows.size());
		assertEquals("Promozione in Serie C: è festa al Comunale", rows.get(0));
		assertEquals("[Il Blog]", rows.get(6));
		assertEquals("[Serie D]", rows.get(10));
		assertEquals("[Giovanili]", rows.get(13));
		assertEquals("Torneo dei Pulcini: grande partecipazione", rows.get(15));

		View slider = list.getAdapter().getView(0, null, list);
		int[] pages = { R.id.imageSliderView1, R.id.imageSliderView2, R.id.imageSliderView3, R.id.imageSliderView4, R.id.imageSliderView5 };
		for (int i = 0; i < pages.length; i++) {
			// The five slider pages carry the first five story titles, in feed order, as content
			// descriptions.
			assertEquals(rows.get(i), slider.findViewById(pages[i]).getContentDescription());
		}
		// Row thumbnails come from the site (preloaded), not the placeholder
		ImageView thumb = list.getAdapter().getView(1, null, list).findViewById(R.id.customThumb);
		// This compares bitmap identity, not pixels.
		assertFalse(MainActivity._no_image == ((BitmapDrawable) thumb.getDrawable()).getBitmap());
	}

	@Test
	public void storyRowAndSliderPageOpenTheArticle() {
		startHome();
		// Adapter position 2 is rows().get(1), the second story: a K2 article whose date is passed
		// on exactly as the feed gives it.
		click(2);
		Intent detail = nextStarted();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals("Biglietti per la finale: prezzi e orari", detail.getStringExtra("Titolo"));
		assertEquals(base() + "images/art22.png", detail.getStringExtra("Image"));
		assertEquals("2024-05-11 12:00:00", detail.getStringExtra("DataPub"));
		assertEquals(22, detail.getIntExtra("ArticleId", 0));
		assertEquals("K", detail.getStringExtra("ArticleType"));

		// A tap on the slider opens the story of the page shown (the first, before it pages on)
		View slide = list.getAdapter().getView(0, null, list).findViewById(R.id.tocalSlide);
		long now = SystemClock.uptimeMillis();
		slide.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A DOWN and an UP at the same point 50 ms apart make a tap.
		slide.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		detail = nextStarted();
		assertEquals(21, detail.getIntExtra("ArticleId", 0));
		assertEquals("J", detail.getStringExtra("ArticleType"));
	}

	// The slider pages on with one timer however often it starts, and leaving the home ends it
	@Test
	public void sliderTimerIsOneAndEndsWithTheHome() {
		startHome();
		TocalSlideShow slide = list.getAdapter().getView(0, null, list).findViewById(R.id.tocalSlide);
		// The second start replaces the first timer, whose thread then ends. The replacement
		// timer's thread ends only when the home is destroyed.
		Thread first = timerStartedBy(slide::StartSlideAnimation);
		Thread second = timerStartedBy(slide::StartSlideAnimation);
		waitFor("the first timer to end", () -> !first.isAlive());
		homeController.pause().stop().destroy();
		waitFor("the slider's timer to end", () -> !second.isAlive());
	}

	private static Thread timerStartedBy(Runnable start) {
		// Threads that exist after start() but not before are the ones it created.
		// java.util.TimerThread is the JDK class behind a Timer, and get() fails the test if no
		// such thread appeared.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		start.run();
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		return started.stream().filter(t -> t.getClass().getName().equals("java.util.TimerThread")).findFirst().get();
	}

	// A slider page's title band and text go where Initialize puts them
	@Test
	public void sliderPageTitleGoesWhereInitializePutsIt() {
		TocalImageView page = new TocalImageView(RuntimeEnvironment.getApplication(), null);
		page.Initialize("Titolo", 14, 320, 200, 40, 120);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
		page.draw(canvas);
		// With these Initialize arguments, the first rectangle drawn starts at y 120 and the title
		// text starts at x 50.
		assertEquals(120, shadowOf(canvas).getDrawnRect(0).top, 0);
		assertEquals(50, shadowOf(canvas).getDrawnTextEvent(0).x, 0);
	}

	@Test
	public void sectionHeaderLoadsItsFeedRefreshKeepsItHomeReturns() {
		startHome();
		int sectionLoads = site.hits(FEED + "?sezione=2");
		// Adapter position 11 is rows().get(10), the [Serie D] header. Clicking a header loads
		// that section's feed.
		reloadWith(() -> click(11)); // [Serie D], the second header
		assertEquals(2, MainActivity.sezioneCorrente);
		assertEquals(sectionLoads + 1, site.hits(FEED + "?sezione=2"));
		// A section feed lists only its own stories, with no headers and no slider titles among
		// the rows.
		assertEquals(List.of("Serie D: i risultati della giornata", "Serie D: la rivale perde in casa"), rows());

		reloadWith(() -> home.findViewById(R.id.btnHomeRefresh).performClick());
		// Refresh reloads the current section (2), not the home feed.
		assertEquals(sectionLoads + 2, site.hits(FEED + "?sezione=2"));
		assertEquals(2, rows().size());

		reloadWith(() -> home.findViewById(R.id.btnMenuHome).performClick());
		// The Home button resets the section to 0 and brings back the full 16 rows.
		assertEquals(0, MainActivity.sezioneCorrente);
		assertEquals(16, rows().size());
	}

	@Test
	public void menuButtonsOpenTheirPages() {
		startHome();
		// Pairs of a menu button and the ArticleId it sends. The two negative ids are generated
		// pages and the positive ones are articles, all opened as type J.
		int[][] pages = { { R.id.btnMenuCampionato, -171 }, { R.id.btnMenuClassifica, -172 },
				{ R.id.btnMenuClub, 8 }, { R.id.btnMenuSettoreGiovanile, 12 } };
		for (int[] page : pages) {
			home.findViewById(page[0]).performClick();
			Intent detail = nextStarted();
			assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
			assertEquals(page[1], detail.getIntExtra("ArticleId", 0));
			assertEquals("J", detail.getStringExtra("ArticleType"));
		}
		home.findViewById(R.id.btnMenuMedia).performClick();
		assertEquals(MediaActivity.class.getName(), nextStarted().getComponent().getClassName());
		home.findViewById(R.id.btnImpostazioni).performClick();
		assertEquals(ArticoliSetUp.class.getName(), nextStarted().getComponent().getClassName());
		home.findViewById(R.id.btnMenuExit).performClick();
		assertTrue(home.isFinishing());
	}

	private static int closedPort() throws IOException {
		// Port 0 makes the system choose a free port. Once the socket closes, nothing listens
		// there, so connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@Test
	public void bannersRotatePngAndGifAndOpenTheSponsor() throws IOException {
		startHome();
		TCBanner banner = MainActivity.tcBanner;
		assertTrue(banner.IsActive);
		List<AdvancedImageView> images = banner.getGlobalData().aivBannerVerticalList;
		assertEquals(3, images.size());
		// a second banner started beside it leaves it its own rotation
		TCBanner other = new TCBanner(home);
		// The second banner reads the same banner feed and is started while the home banner's
		// first rotation is still pending.
		other.IsActive = other.InitTCBanner(base() + "Mobile/Android/tcgetbanner.php");
		other.StartBanner();
		// the rotation shows its first banner 2 s after it starts
		waitFor("first banner", () -> banner.getChildAt(0) == images.get(0));
		other.StopBanner();
		// The wait lasts until the second banner's image is loaded and the third (a GIF) is
		// decoded into its 3 frames.
		waitFor("banner images", () -> images.get(1).getImageBitmap() != null && images.get(2).getBitmapArray().size() == 3);

		banner.mBannerUpdateResults.run();
		banner.mBannerUpdateResults.run();
		// Each run advances the rotation by one, so two runs move it from 0 to 2, the GIF banner.
		assertEquals(2, banner.getCurrentBanner());
		AdvancedImageView gif = (AdvancedImageView) banner.getChildAt(0);
		assertTrue(gif.IsGif);
		// The GIF is shown as an AnimationDrawable background with one frame per decoded bitmap.
		assertEquals(3, ((AnimationDrawable) gif.getBackground()).getNumberOfFrames());

		long now = SystemClock.uptimeMillis();
		// A DOWN event alone is enough to open the sponsor page of the banner shown.
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Intent sponsor = nextStarted();
		assertEquals(ViewBannerActivity.class.getName(), sponsor.getComponent().getClassName());
		assertEquals(base() + "sponsor.php?id=3", sponsor.getStringExtra("url"));
		ViewBannerActivity page = Robolectric.buildActivity(ViewBannerActivity.class, sponsor).setup().get();
		assertEquals(base() + "sponsor.php?id=3", shadowOf((WebView) page.findViewById(R.id.webBanner)).getLastLoadedUrl());
		page.findViewById(R.id.btnBannerBackPushView).performClick();
		assertTrue(page.isFinishing());

		// with a size set, each banner keeps its own image as the rotation goes on
		List<AdvancedImageView> sized = banner.getGlobalData().aivBannerList;
		List<Bitmap> before = sized.stream().map(AdvancedImageView::getImageBitmap).toList();
		banner.setBannerSize(320, 50);
		banner.mBannerUpdateResults.run();
		banner.mBannerUpdateResults.run();
		// After setBannerSize, the sized image views keep the same bitmap objects across two
		// rotation steps.
		assertEquals(before, sized.stream().map(AdvancedImageView::getImageBitmap).toList());

		// an image whose server cannot be reached is left out, and the app goes on
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		new AdvancedImageView(home).initWithImageUrl("http://127.0.0.1:" + closedPort() + "/images/banner3.gif");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a GIF is fetched in the background, not on the thread that asks for it (the UI thread)
		int gifLoads = site.hits("/images/banner3.gif");
		// This executor drops every task. If the GIF were fetched on the calling thread, the hit
		// count would still rise.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		new AdvancedImageView(home).initWithImageUrl(base() + "images/banner3.gif");
		new Banners(base() + "images/banner3.gif", base() + "sponsor.php?id=3");
		assertEquals(gifLoads, site.hits("/images/banner3.gif"));
	}

	@Test
	public void noConnectionClosesTheApp() throws Exception {
		// With the base pointing at a closed port, the feed download fails as soon as the home
		// starts.
		MainActivity.URL_BASE = "http://127.0.0.1:" + closedPort() + "/";
		home = Robolectric.setupActivity(MainActivity.class);
		waitFor("the closing message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// the feed's thread now waits to be killed with the process: end the wait, the test process lives on
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				// A thread is matched when any frame of its stack belongs to tcParser.
				if (frame.getClassName().equals(tcParser.class.getName())) thread.interrupt();
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connessione assente o non sufficiente (tcParser)", shadowOf(dialog).getMessage().toString());
		// The banner never became active, and the message names the tcParser feed download.
		assertFalse(MainActivity.tcBanner.IsActive);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog finishes the home activity.
		waitFor("the app to close", () -> home.isFinishing());
	}
}

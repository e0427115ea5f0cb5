/*
 * Robolectric tests of Detail, the article screen, opened with the intent the home screen starts,
 * with the home paused behind it. Each test opens a story row or a menu page and waits for the
 * WebView to get its page. It then checks the generated HTML, text zoom, refresh, back, share,
 * in-page links and video, the Facebook comments screen, or the ads and banners. The stub site's
 * per-path hit counts show when a page or image was really downloaded again.
 */
package com.obveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import it.ToCal.Banner.TCBanner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

// The article screen: Detail opened from the home screen as the app opens it
@RunWith(RobolectricTestRunner.class)
public class ArticleTest extends SiteTestBase {
	/**
	 * These fields are replaced by every openDetail call, so they always refer to the most recent
	 * Detail.
	 */
	ActivityController<Detail> detailController;
	Detail detail;
	WebView web;

	// Opens Detail with the intent the home screen started, the home paused behind it
	private void openDetail(Intent intent) {
		homeController.pause();
		detailController = Robolectric.buildActivity(Detail.class, intent).setup();
		detail = detailController.get();
		web = detail.findViewById(R.id.webViewArticle);
		// Article pages arrive through loadData and the live table through loadUrl, so either one
		// counts as loaded.
		waitFor("article page", () -> shadowOf(web).getLastLoadData() != null || shadowOf(web).getLastLoadedUrl() != null);
	}

	private void openStory(int row) {
		startHome();
		click(row);
		// The row is an adapter position, with 0 being the slider, so 1 is the first story
		// (article 21, type J) and 2 is the second (article 22, type K).
		openDetail(nextStarted());
	}

	private void openMenuPage(int button) {
		if (detailController != null) detailController.pause(); // the page before is left first
		startHome();
		home.findViewById(button).performClick();
		openDetail(nextStarted());
	}

	private String page() {
		// This applies only to pages loaded with loadData. On a URL-loaded page, getLastLoadData
		// may be null.
		return shadowOf(web).getLastLoadData().data;
	}

	@Test
	public void joomlaArticleShowsTitleItalianDateAndBody() {
		openStory(1);
		String page = page();
		// The Joomla layout has no XML prolog, while the K2 layout checked below starts with one.
		// Accented letters and typographic quotes are written as HTML entities.
		assertFalse(page.startsWith("<?xml"));
		assertTrue(page.contains("<img class=\"imgFirstImage\" src=\"" + base() + "images/art21.png\">"));
		assertTrue(page.contains("<div class=\"Titolo\">Promozione in Serie C: &egrave; festa al Comunale</div>"));
		assertTrue(page.contains("<div class=\"DataPub\">12/05/2024 18:30:00</div>"));
		assertTrue(page.contains("Un&rsquo;altra vittoria: &ldquo;&egrave; fatta&rdquo;, 3 punti &ndash;"));
		assertTrue(page.contains("font-size:28px; color:#00386b"));
		assertTrue(page.contains("font-size:20px; color:#CC0000"));
	}

	@Test
	public void k2ArticleUsesItsOwnLayout() {
		openStory(2);
		String page = page();
		assertTrue(page.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-15\" ?>"));
		assertTrue(page.contains("<div class=\"Titolo\">Biglietti per la finale: prezzi e orari</div><div class=\"DataPub\">11/05/2024 12:00:00</div>"));
		assertTrue(page.contains("<div class=\"contenuto\"><div class=\"FirstImage\"><img class=\"imgFirstImage\" src=\"" + base() + "images/art22.png\"></div>"));
		assertTrue(page.contains("Biglietti a 10 &euro; in curva"));
	}

	@Test
	public void menuPagesTakeTheirOwnBranches() {
		openMenuPage(R.id.btnMenuCampionato);
		assertTrue(page().contains("<td>1</td><td>Obveno Calcio</td><td>68</td>"));
		// The championship page shows the date exactly as the feed gives it (yyyy-MM-dd) and has
		// no Facebook comments block.
		assertTrue(page().contains("<div class=\"DataPub\">2024-05-12 20:00:00</div>"));
		assertFalse(page().contains("fb-comments\""));

		openMenuPage(R.id.btnMenuClub);
		assertTrue(page().contains("<div class=\"Titolo\">Il Club</div>"));
		assertTrue(page().contains("src=\"" + base() + "images/art8.png\""));

		openMenuPage(R.id.btnMenuClassifica);
		assertEquals(base() + "Mobile/Android/Classifica-Livescore.php?articoloid=-172", shadowOf(web).getLastLoadedUrl());
		// the text size and Refresh work on the live table too
		detail.findViewById(R.id.btnAumentaTesto).performClick();
		// One step up from the starting size gives 150, which is LARGER on WebSettings.TextSize's
		// 50/75/100/150/200 scale.
		assertEquals(150, web.getSettings().getTextZoom());
		detail.findViewById(R.id.btnRefreshArticle).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void textSizeClampsRefreshReloadsBackReturns() {
		openStory(1);
		// Four steps down from 100 would pass the bottom of the scale, so the zoom stays at 50.
		// Six steps up stop at 200. The single step down then lands on 150, which shows the level
		// never went past either end.
		for (int i = 0; i < 4; i++) detail.findViewById(R.id.btnDiminuisciTesto).performClick();
		assertEquals(50, web.getSettings().getTextZoom()); // SMALLEST, level 1
		for (int i = 0; i < 6; i++) detail.findViewById(R.id.btnAumentaTesto).performClick();
		assertEquals(200, web.getSettings().getTextZoom()); // LARGEST, level 5
		detail.findViewById(R.id.btnDiminuisciTesto).performClick();
		assertEquals(150, web.getSettings().getTextZoom());

		String article = "/Mobile/Android/tcgetart.php?articoloid=21";
		int loads = site.hits(article);
		ShadowWebView.LoadData before = shadowOf(web).getLastLoadData();
		detail.findViewById(R.id.btnRefreshArticle).performClick();
		// The reload is detected by a new LoadData object, and the hit count confirms the article
		// was downloaded again.
		waitFor("reloaded page", () -> shadowOf(web).getLastLoadData() != before);
		assertEquals(loads + 1, site.hits(article));

		detail.findViewById(R.id.btnArtBack).performClick();
		assertTrue(detail.isFinishing());
		assertEquals(0, shadowOf(detail).getResultCode());
		// The default of -1 would show up if the ReturnCode extra were missing. The extra is read
		// as a double.
		assertEquals(0d, shadowOf(detail).getResultIntent().getDoubleExtra("ReturnCode", -1), 0);
	}

	@Test
	public void shareOffersTitleBodyAndTheDownloadedImage() {
		openStory(1);
		int downloads = site.hits("/images/art21.png");
		detail.findViewById(R.id.btnShareArticle).performClick();
		// the image is downloaded off the main thread: the chooser comes once it is there
		assertNull(shadowOf(detail).peekNextStartedActivity());
		waitFor("the chooser", () -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The shared text carries the plain characters, not the entities used in the page HTML.
		assertTrue(text.startsWith("Promozione in Serie C: è festa al Comunale"));
		assertTrue(text.contains("Un’altra vittoria: “è fatta”"));
		// The stream extra points at a local file written from a fresh download of the article's
		// first image.
		File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(downloads + 1, site.hits("/images/art21.png"));
		assertTrue(image.length() > 0);
	}

	@Test
	public void aLinkOpensInPlaceWithoutTheBridgeAndItsVideoLeavesFullScreen() {
		openStory(1);
		assertTrue(shadowOf(web).getJavascriptInterface("JSInterface") != null);
		String link = base() + "articolo.php?id=22";
		// A return value of true means the app loads the link itself in the same WebView, and the
		// JavaScript bridge is removed for the new page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(web).getJavascriptInterface("JSInterface"));

		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		View content = (View) web.getParent(), video = new View(detail);
		boolean[] hidden = { false };
		// Showing a full-screen video hides the WebView's parent. Hiding it restores the parent,
		// detaches the video view and calls the callback that was passed in.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		assertEquals(View.GONE, content.getVisibility());
		chrome.onHideCustomView();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertNull(video.getParent());
		assertTrue(hidden[0]);
	}

	@Test
	public void facebookCommentsShowTheArticlesThread() {
		openStory(1);
		detail.findViewById(R.id.buttonFacebookComment).performClick();
		Intent comments = shadowOf(detail).getNextStartedActivity();
		assertEquals(FacebookComment.class.getName(), comments.getComponent().getClassName());
		String html = comments.getStringExtra("CommentiFB");
		// The comments markup points at the article's public address, built from the site base and
		// its id.
		assertTrue(html.contains("data-href=\"" + base() + "articolo.php?id=21\""));
		FacebookComment page = Robolectric.buildActivity(FacebookComment.class, comments).setup().get();
		// FacebookComment loads the extra unchanged.
		assertEquals(html, shadowOf((WebView) page.findViewById(R.id.fbCommentContainer)).getLastLoadData().data);
		page.findViewById(R.id.btnBack_FacebookComment).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void adsAndTheHomeBannersShowOnTheArticle() {
		openStory(1);
		LinearLayout ads = detail.findViewById(R.id.AdMobBannerDetail);
		waitFor("ad banner", () -> ads.getVisibility() == View.VISIBLE);
		assertTrue(ads.getChildAt(0) instanceof AdView);

		TCBanner banner = detail.findViewById(R.id.imageBannerOneDetail);
		assertTrue(banner.IsActive);
		// 2 s after it starts, the article's banner shows the first of the home's banners
		waitFor("first banner", () -> banner.getChildAt(0) == MainActivity.tcBanner.getGlobalData().aivBannerVerticalList.get(0));
		assertNotSame(MainActivity.tcBanner, banner);
	}
}

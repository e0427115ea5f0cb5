/*
 * Robolectric tests of the photo galleries reached from the home's Media button: the gallery list
 * built from the stub site's feed, opening a gallery, the wait dialog closing when the list is
 * left early, and a gallery's photo pager. The pager downloads only the photo of the page shown
 * and keeps downloaded files in the cache dir, under the names listed in
 * MainActivity.cfnElencoNomi. Site hit counts tell a download apart from a cache read.
 */
package com.obveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// The galleries: the home's Media button, the gallery list, a gallery's photos and their cache
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends SiteTestBase {
	/**
	 * Photo paths are this prefix plus the photo number and .png.
	 */
	static final String PHOTO = "/images/foto_1_";

	// The home's Media button opens the gallery list
	private MediaActivity openMedia() {
		startHome();
		home.findViewById(R.id.btnMenuMedia).performClick();
		MediaActivity media = Robolectric.buildActivity(MediaActivity.class, nextStarted()).setup().get();
		ListView galleries = media.findViewById(R.id.listViewFotoMedia);
		waitFor("gallery list", () -> galleries.getAdapter() != null);
		return media;
	}

	private static Intent openFirstGallery(MediaActivity media) {
		ListView galleries = media.findViewById(R.id.listViewFotoMedia);
		// This clicks position 0 and returns the intent that the click started.
		galleries.performItemClick(galleries.getAdapter().getView(0, null, galleries), 0, 0);
		return shadowOf(media).getNextStartedActivity();
	}

	// The photo of the page, once it is the site's picture (64 px wide) and not the placeholder shape
	private static boolean showsPhoto(LinearLayout photos, int page) {
		// The site's photos are 64 px wide, so the width tells them apart from the placeholder
		// that a page shows before and after its photo.
		return photos.getChildCount() > page && ((ImageView) photos.getChildAt(page)).getDrawable() instanceof BitmapDrawable photo
				&& photo.getBitmap().getWidth() == 64;
	}

	@Test
	public void mediaButtonListsTheGalleriesAndOpensOne() {
		MediaActivity media = openMedia();
		ListView galleries = media.findViewById(R.id.listViewFotoMedia);
		assertEquals(3, galleries.getAdapter().getCount());
		// Long titles are cut to 30 characters plus "...": "Festa promozione in Serie C: l" is 30
		// characters. The shorter title at position 1 is shown whole.
		assertEquals("Festa promozione in Serie C: l...", title(galleries, 0));
		assertEquals("Allenamento a porte aperte", title(galleries, 1));

		Intent gallery = openFirstGallery(media);
		assertEquals(DetailFotoMediaActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals("Festa promozione in Serie C: le foto della giornata", gallery.getStringExtra("Titolo"));
		// The gallery's link is the address of its photo list, handed on to
		// DetailFotoMediaActivity.
		assertEquals(base() + "Mobile/Android/tcgetfoto.php?galleriaid=1", gallery.getStringExtra("Link"));
		assertEquals("2024-05-12 21:00:00", gallery.getStringExtra("DataPub"));
		media.findViewById(R.id.btnBackMedia).performClick();
		assertTrue(media.isFinishing());
	}

	// Leaving the gallery list while it loads closes its wait dialog with the screen
	@Test
	public void leavingTheGalleryListWhileItLoadsClosesItsDialog() {
		startHome();
		home.findViewById(R.id.btnMenuMedia).performClick();
		// Only create() runs, so the gallery list is still loading and its dialog is open when the
		// activity is destroyed.
		ActivityController<MediaActivity> media = Robolectric.buildActivity(MediaActivity.class, nextStarted()).create();
		Dialog wait = ShadowDialog.getLatestDialog();
		media.destroy();
		assertFalse(wait.isShowing());
	}

	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.globalgallery_title_view)).getText().toString();
	}

	@Test
	public void galleryPhotosLoadPageByPageThenFromTheCache() {
		// The cache list is emptied, so the first visit must download its photo.
		MainActivity.cfnElencoNomi.clear();
		Intent gallery = openFirstGallery(openMedia());
		int first = site.hits(PHOTO + "1.png"), second = site.hits(PHOTO + "2.png");

		DetailFotoMediaActivity photosPage = Robolectric.buildActivity(DetailFotoMediaActivity.class, gallery).setup().get();
		LinearLayout photos = photosPage.findViewById(R.id.llFotoMediaContainer);
		waitFor("first photo", () -> showsPhoto(photos, 0));
		// There are three pages, but only the first photo has been downloaded; the second's hit
		// count is unchanged.
		assertEquals(3, photos.getChildCount());
		assertEquals(first + 1, site.hits(PHOTO + "1.png"));
		assertEquals(second, site.hits(PHOTO + "2.png"));

		// Swipe to the second page: its photo loads, the first goes back to the placeholder
		MediaSliderCached slider = photosPage.findViewById(R.id.horizontalScrollViewFotoMedia);
		slider.scrollTo(photos.getChildAt(1).getLeft(), 0);
		long now = SystemClock.uptimeMillis();
		slider.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// After the scroll, a DOWN and an UP let the slider handle the end of a swipe on the
		// second page.
		slider.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		waitFor("second photo", () -> showsPhoto(photos, 1));
		assertEquals(second + 1, site.hits(PHOTO + "2.png"));
		// Moving off a page puts its placeholder back in place of the photo.
		assertTrue(!showsPhoto(photos, 0));
		photosPage.findViewById(R.id.btnBackFotoMedia).performClick();
		assertTrue(photosPage.isFinishing());

		// A second visit reads the photo from the cache dir, not the site
		ActivityController<DetailFotoMediaActivity> again = Robolectric.buildActivity(DetailFotoMediaActivity.class, gallery).setup();
		LinearLayout photosAgain = again.get().findViewById(R.id.llFotoMediaContainer);
		waitFor("cached photo", () -> showsPhoto(photosAgain, 0));
		// The hit count is unchanged, so the second visit read the photo from its cache file.
		assertEquals(first + 1, site.hits(PHOTO + "1.png"));
		assertTrue(new File(again.get().getCacheDir(), MainActivity.cfnElencoNomi.get(0).fileName).isFile());

		// Refresh builds the page again, its first photo still from the cache
		DetailFotoMediaActivity shown = again.get();
		shown.findViewById(R.id.btnRefreshFotoMedia).performClick();
		// Refresh recreates the activity, so the controller returns a new instance.
		waitFor("page built again", () -> again.get() != shown);
		LinearLayout refreshed = again.get().findViewById(R.id.llFotoMediaContainer);
		waitFor("refreshed page", () -> showsPhoto(refreshed, 0));
		// Even the rebuilt page takes its first photo from the cache, without a new hit on the
		// site.
		assertEquals(first + 1, site.hits(PHOTO + "1.png"));
	}
}

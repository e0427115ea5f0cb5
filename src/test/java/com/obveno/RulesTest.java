/*
 * Checks, under Robolectric and against the local news site that the base class starts and points
 * MainActivity.URL_BASE at, the rules the screens rely on. The covered rules are where the home
 * feed puts its section header rows, how RSSFeed picks image URLs, how the article parser reads
 * next and previous links, how SpecialChars rewrites text and dates, and how GifDecoder splits a
 * banner into frames. Several tests change static fields of MainActivity and set them back
 * afterwards, so later tests see the defaults.
 */
package com.obveno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import it.ToCal.Gif.GifDecoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The rules the screens rest on: header rows, feed fallbacks, article parsing, special characters, GIF decoding
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends SiteTestBase {

	/**
	 * Collects the positions of the rows flagged as section headers, in feed order; a feed with no
	 * such rows gives an empty list.
	 */
	private static List<Integer> headerRows(List<RSSFeed> feed) {
		List<Integer> rows = new ArrayList<>();
		for (int i = 0; i < feed.size(); i++) {
			if (feed.get(i).IsHeaderSection) rows.add(i);
		}
		return rows;
	}

	@Test
	public void tcParserPutsHeaderRowsAfterEachSectionOfTheHomeFeedOnly() {
		// The section index must be set before parsing, because the test expects only a home-feed
		// parse to add header rows and fill MainActivity.headerSection.
		MainActivity.sezioneCorrente = 0;
		List<RSSFeed> feed = new tcParser(base() + "Mobile/Android/tcgetfeed.php").parse();
		tcParser h = MainActivity.headerSection;
		int j = h.MaxItemJoomla, b = h.MaxItemBlog, a1 = h.MaxItemAltri1, a2 = h.MaxItemAltri2;
		// The feed holds every story of the four sections plus three header rows. For example, 5 +
		// 4 + 3 + 2 stories give 17 rows, so the site data must have no stories in any later
		// section.
		assertEquals(j + b + a1 + a2 + 3, feed.size());
		// Each header row follows one section's stories and shifts later positions by one. With
		// j=5, b=4 and a1=3, the rows fall at 5, 10 and 14, and no header follows the last
		// section.
		assertEquals(List.of(j, j + b + 1, j + b + a1 + 2), headerRows(feed));
		assertEquals("Il Blog", h.ItemBlogTitolo);
		// Altri1 is the second section after the home, so its link asks for sezione=2.
		assertEquals(base() + "Mobile/Android/tcgetfeed.php?sezione=2", h.ItemAltri1Link);

		// a section's feed has no header rows and leaves the home's sections as they are
		MainActivity.sezioneCorrente = 1;
		// With sezioneCorrente at 1, this parse reads a single section's feed, so it yields only
		// that section's stories.
		List<RSSFeed> section = new tcParser(h.ItemBlogLink).parse();
		assertEquals(b, section.size());
		assertTrue(headerRows(section).isEmpty());
		// Parsing a section must leave the home's header data in place; the Joomla count still
		// matches the first parse.
		assertEquals(j, MainActivity.headerSection.MaxItemJoomla);
		// Restores the home section so later tests start from the home feed.
		MainActivity.sezioneCorrente = 0;
	}

	@Test
	public void rssFeedFallsBackToTheMainImage() {
		// With preloading off, the test expects no download: getImageThumb falls back to the
		// _no_image placeholder checked below.
		MainActivity.PrecaricaImage = false;
		// A fresh 1×1 bitmap gives assertSame an object that nothing else could have returned.
		MainActivity._no_image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		try {
			// The thumb and slider arguments are empty strings, so both URLs fall back to the main
			// image URL.
			RSSFeed plain = new RSSFeed("T", "l", "d", "c", "p", "g", "f", "http://site/a.png", "", "", "J", 1, "0", 0, 0, 0, 0, "-", "0", null);
			assertEquals("http://site/a.png", plain.getImage_thumb_src());
			assertEquals("http://site/a.png", plain.getImage_slider_src());
			assertSame(MainActivity._no_image, plain.getImageThumb());

			RSSFeed own = new RSSFeed("T", "l", "d", "c", "p", "g", "f", "http://site/a.png", "http://site/t.png", "http://site/s.png", "K", 2, "0", 0, 0, 0, 0, "-", "0", null);
			assertEquals("http://site/t.png", own.getImage_thumb_src());
			assertEquals("http://site/s.png", own.getImage_slider_src());

			MainActivity.lOffLine = true;
			RSSFeed offline = new RSSFeed("T", "l", "d", "c", "p", "g", "f", "http://localhost/a.png", "", "", "J", 3, "0", 0, 0, 0, 0, "-", "0", null);
			assertEquals("http://10.0.2.2/a.png", offline.getImage_thumb_src());

			// "HeaderSection" as the last argument marks a header row, which carries no image.
			RSSFeed header = new RSSFeed("HeaderSection", null, null, null, "p", null, null, null, null, null, null, 0, null, 0, 0, 0, 0, null, null, "HeaderSection");
			assertTrue(header.IsHeaderSection);
			assertNull(header.getImage_src());
		} finally {
			// Resets both statics even when an assertion fails, since other tests read them.
			MainActivity.lOffLine = false;
			MainActivity.PrecaricaImage = true;
		}
	}

	@Test
	public void articleParserReadsDashAsNoNextOrPreviousArticle() {
		// Article 21 is the first of its section, so the site sends "-" as its previous id, and
		// the parser is expected to read that as 0.
		XMLArticle first = new ArticleParser(base() + "Mobile/Android/tcgetart.php?articoloid=21").parse().get(0);
		assertEquals(0, first.getPrev_article());
		assertEquals(22, first.getNext_article());
		assertTrue(first.getArticolo().startsWith("<p>Un’altra vittoria"));
		// Article 33 is the last of its section, so its next id comes back as 0.
		XMLArticle last = new ArticleParser(base() + "Mobile/Android/tcgetart.php?articoloid=33").parse().get(0);
		assertEquals(32, last.getPrev_article());
		assertEquals(0, last.getNext_article());
		// a page the site does not have gives no list
		assertNull(new ArticleParser(base() + "Mobile/Android/tcgetart.php?articoloid=999").parse());
	}

	@Test
	public void specialCharsBecomeEntitiesOrPlainLettersAndDatesItalian() {
		// Typographic quotes, dashes, the euro sign, the apostrophe and capital È become named
		// HTML entities, while plain text is left unchanged.
		assertEquals("&ldquo;&Egrave; fatta&rdquo; &ndash; 10 &euro; all&rsquo;ingresso",
				SpecialChars.SpecialCharToHtml("“È fatta” – 10 € all’ingresso"));
		// For list items the same characters become plain ASCII: È turns into E', curly quotes
		// into ", and the dash into -.
		assertEquals("\"E' fatta\" - citta' e' qui", SpecialChars.SpecialCharToItem("“È fatta” – citta' e' qui"));
		// Lower-case accented letters are kept as they are; only the characters above are
		// rewritten.
		assertEquals("perché è così", SpecialChars.SpecialCharToItem("perché è così"));
		// An ISO date-time becomes day/month/year, with the time kept unchanged.
		assertEquals("12/05/2024 18:30:00", SpecialChars.American2Italy("2024-05-12 18:30:00"));
	}

	@Test
	public void gifDecoderGivesEachFrameAndDelay() throws IOException {
		GifDecoder decoder = new GifDecoder();
		// The path is relative to the working directory; it is the same file the local site serves
		// for its banner images.
		try (InputStream gif = new FileInputStream("stubs/site/banner.gif")) {
			decoder.read(gif);
		}
		assertEquals(3, decoder.getFrameCount());
		// Each frame keeps its own delay, read in frame order.
		assertEquals(List.of(100, 200, 300), List.of(decoder.getDelay(0), decoder.getDelay(1), decoder.getDelay(2)));
		int[] colours = new int[3];
		for (int i = 0; i < 3; i++) {
			Bitmap frame = decoder.getFrame(i);
			assertEquals(32, frame.getWidth());
			assertEquals(8, frame.getHeight());
			colours[i] = frame.getPixel(0, 0);
		}
		// Neighbouring frames differ at the corner pixel, which shows that each frame is decoded
		// and not one frame repeated.
		assertNotEquals(colours[0], colours[1]);
		assertNotEquals(colours[1], colours[2]);
		// going back starts the frames again from the first
		assertEquals(colours[1], decoder.getFrame(1).getPixel(0, 0));
	}
}

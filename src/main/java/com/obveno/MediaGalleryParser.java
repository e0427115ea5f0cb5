/*
 * Downloads the XML document at the URL given to the constructor and turns each of its items into
 * a gallery entry (parse) or a photo entry (parseFoto). Both methods run parseItems, which
 * pull-parses the stream into title, link and date triples in document order, and then wrap each
 * triple. The fields hold the item being read, so one instance should not run two parses at the
 * same time. Every call downloads the document again, and nothing is cached.
 */
package com.obveno;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

// Legge l'elenco delle gallerie (e, con parseFoto, l'elenco delle foto di una galleria)
public class MediaGalleryParser {
	private String urlString = null;
	private String tagName;
	private String title;
	private String link;
	private String pubDate;

	public MediaGalleryParser(String urlString) {
		this.urlString = urlString;
	}

	public List<XMLMediaGallery> parse() {
		List<XMLMediaGallery> galleryList = new ArrayList<XMLMediaGallery>();
		// item[0], item[1] and item[2] are title, link and date, in the order parseItems stores
		// them.
		for (String[] item : parseItems()) {
			galleryList.add(new XMLMediaGallery(item[0], item[1], item[2]));
		}
		return galleryList;
	}

	public List<XMLFotoMedia> parseFoto() {
		List<XMLFotoMedia> fotoList = new ArrayList<XMLFotoMedia>();
		for (String[] item : parseItems()) {
			fotoList.add(new XMLFotoMedia(item[0], item[1], item[2]));
		}
		return fotoList;
	}

	// Titolo, link e data di ogni item del documento
	private List<String[]> parseItems() {
		List<String[]> itemList = new ArrayList<String[]>();
		boolean done = false;

		// Any exception from the download or the parser is printed and swallowed, so a failure
		// returns the items gathered so far, or an empty list, and never throws.
		try (InputStream in = ArticleParser.downloadUrl(urlString)) {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(in, null);
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				tagName = parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// Each new item clears the three values, so a tag missing from one item
						// reads as "" and not as the previous item's value.
						if (tagName.equals(ArticleParser.ITEM)) {
							title = "";
							link = "";
							pubDate = "";
						} else if (tagName.equals(ArticleParser.TITLE)) {
							// nextText leaves the parser on the closing tag, which next() then
							// steps over.
							title = parser.nextText();
						} else if (tagName.equals(ArticleParser.LINK)) {
							link = parser.nextText();
						} else if (tagName.equals(ArticleParser.PUBLISHEDDATE)) {
							pubDate = parser.nextText();
						}
						break;

					case XmlPullParser.END_TAG:
						// The channel's closing tag ends the loop, even if the document goes on
						// after it.
						if (tagName.equals(ArticleParser.CHANNEL)) {
							done = true;
						} else if (tagName.equals(ArticleParser.ITEM)) {
							itemList.add(new String[] { title, link, pubDate });
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemList;
	}
}

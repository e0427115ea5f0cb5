package com.obveno;

// Una galleria fotografica dell'elenco media: titolo, indirizzo dell'elenco foto, data
public class XMLMediaGallery extends RSSFeed {

	public XMLMediaGallery(String title, String link, String pubDate) {
		setTitle(title);
		setLink(link);
		setPubDate(pubDate);
	}
}

package com.obveno;

// Una foto di una galleria: didascalia, indirizzo dell'immagine, data
public class XMLFotoMedia extends XMLMediaGallery {

	public XMLFotoMedia(String title, String link, String pubDate) {
		super(title, link, pubDate);
	}
}

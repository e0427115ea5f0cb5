package com.obveno;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Pull-parses an RSS-style feed into XMLArticle objects. Fields of the current item live in
 * instance fields between its start and end tags, so one instance must not run parse() on two
 * threads at once.
 */
public class ArticleParser {
	private String urlString = null;
	private XmlPullParserFactory factory;
	private XmlPullParser parser;
	private InputStream urlStream;
	private List<XMLArticle> rssFeedList;
	private XMLArticle rssFeed;
	private String tagName;

	private String title;
	private String link;
	private String description;
	private String category;
	private String guid;
	private String pubDate;
	private String feedburner;
	private String image_src;
	private String image_thumb_src;
	private String article_type;
	private int article_id;
	private String section;
	private int next_article;
	private int prev_article;
	private String Articolo;
    public static final String ITEM = "item";
	public static final String CHANNEL = "channel";
	public static final String TITLE = "title";
	public static final String LINK = "link";
	public static final String DESCRIPTION = "description";
	public static final String CATEGORY = "category";
	public static final String PUBLISHEDDATE = "pubDate";
	public static final String GUID = "guid";
	public static final String FEEDBURNERORIGLINK = "feedburner:origLink";
	public static final String IMAGE_SRC = "image_src";
	public static final String IMAGE_THUMB_SRC = "image_thumb_src";
	public static final String ARTICLE_TYPE = "article_type";
	public static final String ARTICLE_ID = "article_id";
	public static final String SECTION = "section";
	public static final String NEXT_ART = "next_article";
	public static final String PREV_ART = "prev_article";
	public static final String ARTICLE = "articolo";

	public ArticleParser(String urlString) {
		this.urlString = urlString;
	}

	/**
	 * Opens a plain GET with no timeouts and returns the response body stream. The caller owns the
	 * stream and must close it.
	 */
	public static InputStream downloadUrl(String urlString) throws IOException {
	    URL url = new URL(urlString);
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    conn.setRequestMethod("GET");
	    // Starts the query
	    conn.setDoInput(true);
	    conn.connect();
	    InputStream stream = conn.getInputStream();
	    return stream;
	}
	
    /**
     * Any exception is printed and swallowed. The items built before the failure are returned. If
     * the failure comes before the list is created, the result is whatever rssFeedList already
     * held: null on a first call.
     */
    public List<XMLArticle> parse() {
    	boolean done = false;

    	try {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			urlStream = downloadUrl(urlString);
			// A null encoding lets the parser take the charset from the XML declaration or the
			// stream itself.
			parser.setInput(urlStream, null);
			int eventType = parser.getEventType();
			rssFeed = new XMLArticle();
			rssFeedList = new ArrayList<XMLArticle>();

    		while (eventType != XmlPullParser.END_DOCUMENT && !done) {
    			// getName() is null for text events. It is only dereferenced in the START_TAG and
    			// END_TAG branches.
    			tagName = parser.getName();
    			switch (eventType) {
    				case XmlPullParser.START_TAG:
    					if (tagName.equals(ITEM)) {
    						rssFeed = new XMLArticle();
    						// Resetting at every item start keeps values from leaking into the
    						// next item. A tag missing from an item ends up as "" or 0.
    						title = link = description = category = pubDate = guid = feedburner = "";
    						image_src = image_thumb_src = article_type = section = Articolo = "";
    						article_id = next_article = prev_article = 0;
    					}
    					if (tagName.equals(TITLE)) {
    						// nextText() moves the parser onto the matching end tag, so field end
    						// tags never reach the END_TAG branch. A channel-level title read here
    						// is overwritten at the first item start.
    						title = parser.nextText().toString();
    					}
    					if (tagName.equals(LINK)) {
    						link = parser.nextText().toString();
    					}
    					if (tagName.equals(DESCRIPTION)) {
    						description = parser.nextText().toString();
    					}
    					if (tagName.equals(CATEGORY)) {
    						category = parser.nextText().toString();
    					}
    					if (tagName.equals(PUBLISHEDDATE)) {
    						pubDate = parser.nextText().toString();
    					}
    					if (tagName.equals(GUID)) {
    						guid = parser.nextText().toString();
    					}
    					if (tagName.equals(FEEDBURNERORIGLINK)) {
    						feedburner = parser.nextText().toString();
    					}
    					if (tagName.equals(IMAGE_SRC)) {
    						image_src = parser.nextText().toString();
    					}
    					if (tagName.equals(IMAGE_THUMB_SRC)) {
    						image_thumb_src = parser.nextText().toString();
    					}
    					if (tagName.equals(ARTICLE_TYPE)) {
    						article_type = parser.nextText().toString();
    					}
    					if (tagName.equals(ARTICLE_ID)) {
    						// A non-numeric id throws NumberFormatException, which ends the whole
    						// parse.
    						article_id = Integer.parseInt(parser.nextText().toString());
    					}
    					if (tagName.equals(SECTION)) {
    						section = parser.nextText().toString();
    					}
    					if (tagName.equals(NEXT_ART)) {
    						String cNum = parser.nextText().toString();
    						
    						// "-" marks a missing neighbour and is stored as 0. For example, "-"
    						// gives 0 and "42" gives 42.
    						if (cNum.equalsIgnoreCase("-")) {
    							next_article = 0;
    						} else {
    							next_article = Integer.parseInt(cNum);
    						}
    					}
    					if (tagName.equals(PREV_ART)) {
    						String cNum = parser.nextText().toString();
    						if (cNum.equalsIgnoreCase("-")) {
    							prev_article = 0;
    						} else {
    							prev_article = Integer.parseInt(cNum);
    						}
    					}
    					if (tagName.equals(ARTICLE)) {
    						Articolo = parser.nextText().toString();
    					}
    					break;

    				case XmlPullParser.END_TAG:
    					// Closing the channel stops the loop, so anything after it in the document
    					// is ignored.
    					if (tagName.equals(CHANNEL)) {
    						done = true;
    					} else if (tagName.equals(ITEM)) {
    						// The article is created only when its item closes, so an item cut off
    						// mid-stream is dropped.
    						rssFeed = new XMLArticle(title, link, description, category, pubDate, 
    												 guid, feedburner, image_src, image_thumb_src, article_type, 
    												 article_id, section, next_article, prev_article, Articolo);
    						rssFeedList.add(rssFeed);
    		    		}
    					break;
    			}
    			eventType = parser.next();
    		}
    		// The stream is closed only when parsing finishes without an exception.
    		urlStream.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return rssFeedList;
    }
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------

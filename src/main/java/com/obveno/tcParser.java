/*
 * Downloads an XML feed over HTTP and turns it into a list of RSSFeed entries, one per item
 * element, with extra "HeaderSection" marker entries placed between groups of items. parse() gets
 * its stream from the static downloadUrl(), walks the pull-parser events and builds each entry
 * from fields that are filled while the item's child tags are read. Header settings found in the
 * stream (group sizes, titles, links) are copied into MainActivity.headerSection when
 * MainActivity.sezioneCorrente is 0. Any failure returns null, and the generic error path also
 * shuts the app down.
 */
package com.obveno;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class tcParser 
{ 
	/**
	 * Holds the connection most recently opened by downloadUrl; because it is static, every
	 * instance shares it, and parse() disconnects whatever it points to when parsing ends.
	 */
	public static HttpURLConnection conn = null;
	
	/**
	 * Set once by the constructor and read only by parse().
	 */
	private String urlString = null; 
    private XmlPullParserFactory factory; 
    private XmlPullParser parser; 
    private RSSFeed rssFeed; 
    private RSSFeed rssHeaderSection;
    private List<RSSFeed> rssFeedList; 
   
    /**
     * Name of the element at the current parser event; it is null for text and document events,
     * which is why the switch tests the event type before tagName is used.
     */
    private String tagName;    
    private String title; 
    private String link; 
    private String description; 
    private String category; 
    private String pubDate; 
    private String guid;  
    private String feedburner; 
    private String image_src; 
    private String image_thumb_src; 
    private String image_slider_src; 
    private String article_type; 
    private  InputStream urlStream;
    /**
     * Reset to 0 at each item start, so an item with no article_id tag keeps 0.
     */
    private int article_id; 
    private String section; 
    /**
     * The four paging values are never reset per item, so each item carries the last values seen
     * anywhere earlier in the stream.
     */
    private int nTotalePagine; 
    private int nPaginaCorrente; 
    private int nStartArticolo; 
    private int nEndArticolo; 
    /**
     * Reset to "-" at each item start, so an item without its own tag gets "-".
     */
    private String cCategoriaCorrente;
    
    int tagCount;
    /**
     * Group sizes read from tags anywhere in the stream and never reset; parse() uses their
     * running sums to decide where header markers go.
     */
    int MaxItemTotali;
    int MaxItemJoomla;
    int MaxItemBlog;
    int MaxItemAltri1;
    int MaxItemAltri2;
    int MaxItemAltri3;
    int MaxItemAltri4;
    int MaxItemAltri5;
    int MaxItemAltri6;
    int MaxItemAltri7;
    /**
     * Titles and links read from the stream and copied unchanged into MainActivity.headerSection.
     */
    String ItemBlogTitolo;
    String ItemAltri1Titolo;
    String ItemAltri2Titolo;
    String ItemAltri3Titolo;
    String ItemAltri4Titolo;
    String ItemAltri5Titolo;
    String ItemAltri6Titolo;
    String ItemAltri7Titolo;
    String ItemBlogLink;
    String ItemAltri1Link;
    String ItemAltri2Link;
    String ItemAltri3Link;
    String ItemAltri4Link;
    String ItemAltri5Link;
    String ItemAltri6Link;
    String ItemAltri7Link;
 
    // names of the XML tags 
    public static final String CHANNEL = "channel"; 
    public static final String TITLE = "title"; 
    public static final String LINK = "link"; 
    public static final String DESCRIPTION = "description"; 
    public static final String CATEGORY = "category"; 
    public static final String PUBLISHEDDATE = "pubDate"; 
    public static final String GUID = "guid"; 
    public static final String FEEDBURNERORIGLINK = "feedburner:origLink"; 
    public static final String ITEM = "item"; 
    public static final String IMAGE_SRC = "image_src"; 
    public static final String IMAGE_THUMB_SRC = "image_thumb_src"; 
    public static final String IMAGE_SLIDER_SRC = "image_slider_src"; 
    public static final String ARTICLE_TYPE = "article_type"; 
    public static final String ARTICLE_ID = "article_id"; 
    public static final String SECTION = "section"; 
    public static final String TOTALE_PAGINE = "totale_pagine"; 
    public static final String PAGINA_CORRENTE = "pagina_corrente";
    public static final String ARTICOLO_INIZIALE = "articolo_iniziale";
    public static final String ARTICOLO_FINALE = "articolo_finale";
    public static final String CATEGORIA_CORRENTE = "categoria_corrente";
 
    /**
     * Only stores the address; no network access happens until parse() is called.
     */
    public tcParser(String url) 
    { 
        this.urlString = url; 
    }
    
    /**
     * Opens a GET connection, stores it in the shared conn field and returns its body stream,
     * which the caller must read before conn is disconnected.
     */
    public static InputStream downloadUrl(String urlString) throws IOException 
    {
    	URL url = new URL(urlString);
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.setConnectTimeout(MainActivity.Download_TimeOut);		//imposto il time out
        conn.setReadTimeout(MainActivity.Download_TimeOut);			//imposto il time out

        conn.connect();
        // For an HTTP status of 400 or above, getInputStream throws an IOException instead of
        // returning a stream.
        InputStream stream = conn.getInputStream();
    	return stream;
	}
    
    /**
     * Returns the entries in stream order, or null after any exception; the list is rebuilt on
     * each call, and the fields that hold group sizes and paging values keep their values from
     * earlier calls unless the stream sets them again.
     */
    public List<RSSFeed> parse() 
    { 
    	try
    	{
    		tagCount = 0; 
    		
    		factory = XmlPullParserFactory.newInstance(); 
    		parser = factory.newPullParser(); 
          
    		// auto-detect the encoding from the stream 
    		if (MainActivity.DebugSpeed) Utility.PrintTimeMsg("downloadUrl Start: ");
    		urlStream = downloadUrl(urlString);
    		if (MainActivity.DebugSpeed) Utility.PrintTimeMsg("downloadUrl End: ");
    		
    		parser.setInput(this.urlStream, null); 
            // The first event is START_DOCUMENT, which matches no case and only moves the loop on
            // to the next event.
            int eventType = parser.getEventType(); 
            
            boolean done = false; 
            rssFeedList = new ArrayList<RSSFeed>(); 
            if (MainActivity.DebugSpeed) Utility.PrintTimeMsg("tcParser Start: ");
            while (!done)
            { 
                tagName = parser.getName(); 
                switch (eventType) 
                { 
                	case XmlPullParser.END_DOCUMENT: 
                		done = true;
                		break; 

                	case XmlPullParser.START_TAG: 
                		// An item start clears every per-item field, so values from the previous
                		// item never leak into the next one.
                		if (tagName.equals(ITEM))
                		{ 
                			//..creo un nuovo elemento
                			cCategoriaCorrente = "-";
                			title = ""; 
                			link = ""; 
                			description = ""; 
                			category = ""; 
                			pubDate = ""; 
                			guid = ""; 
                			feedburner = ""; 
                			image_src = ""; 
                			image_thumb_src = ""; 
                			image_slider_src = ""; 
                			// Items without an article_type tag default to "J".
                			article_type = "J"; 
                			article_id = 0; 
                			section = ""; 
                		} 

                		// nextText reads the element's text and leaves the parser on its END_TAG;
                		// the later next() steps past it, so the END_TAG case never sees these
                		// leaf tags.
                		if (tagName.equals("title")) 
                			title = parser.nextText().toString(); 
                		else if(tagName.equals("link")) 
                		    link = parser.nextText().toString(); 
                    	else if(tagName.equals("description")) 
                    		description = parser.nextText().toString(); 
                    	else if(tagName.equals("category")) 
                    		category = parser.nextText().toString(); 
                    	else if(tagName.equals(PUBLISHEDDATE)) 
                    		pubDate = parser.nextText().toString(); 
                    	else if(tagName.equals(GUID)) 
                    		guid = parser.nextText().toString(); 
                    	else if(tagName.equals(FEEDBURNERORIGLINK)) 
                    		feedburner = parser.nextText().toString(); 
                    	else if(tagName.equals(IMAGE_SRC)) 
                    		image_src = parser.nextText().toString(); 
                    	else if (tagName.equals(IMAGE_THUMB_SRC)) 
                    		image_thumb_src = parser.nextText().toString(); 
                    	else if (tagName.equals(IMAGE_SLIDER_SRC)) 
                    		image_slider_src = parser.nextText().toString(); 
                    	else if (tagName.equals(ARTICLE_TYPE)) 
                    		article_type = parser.nextText().toString(); 
                    	else if (tagName.equals(ARTICLE_ID)) 
                    		article_id = Integer.parseInt(parser.nextText().toString()); 
                    	else if (tagName.equals(SECTION)) 
                    		section = parser.nextText().toString(); 
                    	else if (tagName.equals(TOTALE_PAGINE)) 
						{
                    		// Text that is not a whole number makes parseInt throw
                    		// NumberFormatException, which reaches the generic catch and closes
                    		// the app; the same holds for each parseInt in this chain.
                    		nTotalePagine = Integer.parseInt(parser.nextText().toString());
						} 
                    	else if (tagName.equals(PAGINA_CORRENTE)) 
						{
                    		nPaginaCorrente = Integer.parseInt(parser.nextText().toString());
						}
                    	else if (tagName.equals(ARTICOLO_INIZIALE)) 
                    		nStartArticolo = Integer.parseInt(parser.nextText().toString()); 
                    	else if (tagName.equals(ARTICOLO_FINALE)) 
                    		nEndArticolo = Integer.parseInt(parser.nextText().toString());
                    	else if (tagName.equals(CATEGORIA_CORRENTE)) 
                    		cCategoriaCorrente = parser.nextText().toString(); 
                    	else if (tagName.equals("MaxItemTotali")) 
                    		 MaxItemTotali = Integer.parseInt(parser.nextText().toString()); 
                    	else if (tagName.equals("MaxItemJoomla")) 
                    	    MaxItemJoomla = Integer.parseInt(parser.nextText().toString());
                    	else if (tagName.equals("MaxItemBlog")) 
                    	    MaxItemBlog = Integer.parseInt(parser.nextText().toString());
                    	else if (tagName.equals("MaxItemAltri1")) 
                    	    MaxItemAltri1 = Integer.parseInt(parser.nextText().toString());
                    	else if (tagName.equals("MaxItemAltri2")) 
                    	    MaxItemAltri2 = Integer.parseInt(parser.nextText().toString());
                    	else if (tagName.equals("MaxItemAltri3")) 
                    	    MaxItemAltri3 = Integer.parseInt(parser.nextText().toString());
                    	else if (tagName.equals("MaxItemAltri4")) 
                    	    MaxItemAltri4 = Integer.parseInt(parser.nextText().toString());
                    	else if (tagName.equals("MaxItemAltri5")) 
                    	    MaxItemAltri5 = Integer.parseInt(parser.nextText().toString());
                    	else if (tagName.equals("MaxItemAltri6")) 
                    	    MaxItemAltri6 = Integer.parseInt(parser.nextText().toString());
                    	else if (tagName.equals("MaxItemAltri7")) 
                    	    MaxItemAltri7 = Integer.parseInt(parser.nextText().toString());
                    	else if (tagName.equals("ItemBlogTitolo")) 
                    		ItemBlogTitolo = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri1Titolo")) 
                    		ItemAltri1Titolo = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri2Titolo")) 
                    		ItemAltri2Titolo = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri3Titolo")) 
                    		ItemAltri3Titolo = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri4Titolo")) 
                    		ItemAltri4Titolo = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri5Titolo")) 
                    		ItemAltri5Titolo = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri6Titolo")) 
                    		ItemAltri6Titolo = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri7Titolo")) 
                    		ItemAltri7Titolo = parser.nextText().toString();
                    	else if (tagName.equals("ItemBlogLink")) 
                    		ItemBlogLink = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri1Link")) 
                    		ItemAltri1Link = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri2Link")) 
                    		ItemAltri2Link = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri3Link")) 
                    		ItemAltri3Link = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri4Link")) 
                    		ItemAltri4Link = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri5Link")) 
                    		ItemAltri5Link = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri6Link")) 
                    		ItemAltri6Link = parser.nextText().toString();
                    	else if (tagName.equals("ItemAltri7Link")) 
                    		ItemAltri7Link = parser.nextText().toString();

                    	// Start tags not named here are ignored, but parsing continues into their
                    	// children.
                    	break; 
                    case XmlPullParser.END_TAG:
                    	// Ending at the channel close tag stops the loop before END_DOCUMENT, so
                    	// anything after the channel is not read.
                    	if(tagName.equals("channel")) 
                    		done = true;
                    	else if(tagName.equals(ITEM)) 
                    	{
                    		// Header settings are published and markers added only while
                    		// MainActivity.sezioneCorrente is 0; in any other section, items are
                    		// added without markers.
                    		if ((MainActivity.sezioneCorrente == 0))
                    		{
	                    		MainActivity.headerSection.MaxItemJoomla = MaxItemJoomla;
	                    		MainActivity.headerSection.MaxItemBlog = MaxItemBlog;
	                    		MainActivity.headerSection.MaxItemAltri1 = MaxItemAltri1;
	                    		MainActivity.headerSection.MaxItemAltri2 = MaxItemAltri2;
	                    		MainActivity.headerSection.MaxItemAltri3 = MaxItemAltri3;
	                    		MainActivity.headerSection.MaxItemAltri4 = MaxItemAltri4;
	                    		MainActivity.headerSection.MaxItemAltri5 = MaxItemAltri5;
	                    		MainActivity.headerSection.MaxItemAltri6 = MaxItemAltri6;
	                    		MainActivity.headerSection.MaxItemAltri7 = MaxItemAltri7;
	                    		MainActivity.headerSection.ItemBlogTitolo = ItemBlogTitolo;
	                    		MainActivity.headerSection.ItemAltri1Titolo = ItemAltri1Titolo;
	                    		MainActivity.headerSection.ItemAltri2Titolo = ItemAltri2Titolo;
	                    		MainActivity.headerSection.ItemAltri3Titolo = ItemAltri3Titolo;
	                    		MainActivity.headerSection.ItemAltri4Titolo = ItemAltri4Titolo;
	                    		MainActivity.headerSection.ItemAltri5Titolo = ItemAltri5Titolo;
	                    		MainActivity.headerSection.ItemAltri6Titolo = ItemAltri6Titolo;
	                    		MainActivity.headerSection.ItemAltri7Titolo = ItemAltri7Titolo;
	                    		MainActivity.headerSection.ItemBlogLink = ItemBlogLink;
	                    		MainActivity.headerSection.ItemAltri1Link = ItemAltri1Link;
	                    		MainActivity.headerSection.ItemAltri2Link = ItemAltri2Link;
	                    		MainActivity.headerSection.ItemAltri3Link = ItemAltri3Link;
	                    		MainActivity.headerSection.ItemAltri4Link = ItemAltri4Link;
	                    		MainActivity.headerSection.ItemAltri5Link = ItemAltri5Link;
	                    		MainActivity.headerSection.ItemAltri6Link = ItemAltri6Link;
	                    		MainActivity.headerSection.ItemAltri7Link = ItemAltri7Link;
	                    		tagCount++;
	                    		
	        			        // The check runs before the current item is added, so the size
	        			        // counts earlier items plus earlier markers.
	        			        tagCount = rssFeedList.size();  	        			        
	        			        // Each bound is a running sum of group sizes plus one for each
	        			        // marker already inserted. Example with MaxItemJoomla 3 and
	        			        // MaxItemBlog 2: at the fourth item the size is 3, so a marker
	        			        // goes in (size 4); the item makes it 5. At the sixth item the
	        			        // size is 3+2+1 = 6, so another marker goes in before the third
	        			        // group. With MaxItemJoomla 0, a marker goes in before the very
	        			        // first item.
	        			        if (	(tagCount == MaxItemJoomla) ||
	                    			  	(tagCount == (MaxItemJoomla + MaxItemBlog + 1)) ||
	                    			  	(tagCount == (MaxItemJoomla + MaxItemBlog + MaxItemAltri1 + 2)) ||
	                    			  	(tagCount == (MaxItemJoomla + MaxItemBlog + MaxItemAltri1 + MaxItemAltri2 + 3)) ||
	                    			  	(tagCount == (MaxItemJoomla + MaxItemBlog + MaxItemAltri1 + MaxItemAltri2 + MaxItemAltri3 + 4)) ||
	                    			  	(tagCount == (MaxItemJoomla + MaxItemBlog + MaxItemAltri1 + MaxItemAltri2 + MaxItemAltri3 + MaxItemAltri4 + 5)) ||
	                    			  	(tagCount == (MaxItemJoomla + MaxItemBlog + MaxItemAltri1 + MaxItemAltri2 + MaxItemAltri3 + MaxItemAltri4 + MaxItemAltri5 + 6)) ||
	                    			  	(tagCount == (MaxItemJoomla + MaxItemBlog + MaxItemAltri1 + MaxItemAltri2 + MaxItemAltri3 + MaxItemAltri4 + MaxItemAltri5 + MaxItemAltri6 + 7)) ||
	        			        	  	(tagCount == (MaxItemJoomla + MaxItemBlog + MaxItemAltri1 + MaxItemAltri2 + MaxItemAltri3 + MaxItemAltri4 + MaxItemAltri5 + MaxItemAltri6 + MaxItemAltri7 + 8))
	        			        	)
	        			        {
	        						// The marker uses the literal "HeaderSection" as its first and
	        						// last constructor argument, takes the pubDate of the item
	        						// that follows it, and passes null or 0 for every other slot.
	        						rssHeaderSection = new RSSFeed("HeaderSection", null, null, null, pubDate, null, null, null, null, null, null, 0, null, 0, 0, 0, 0, null, null, "HeaderSection");
	        						if (rssHeaderSection != null) rssFeedList.add(rssHeaderSection); 
	        			        }
	        			        
                    		}
                    		
                    		// Built from the fields filled since this item's start tag, plus the
                    		// paging values carried from earlier in the stream.
                    		rssFeed = new RSSFeed(title, link, description, category, pubDate, guid, feedburner, image_src, image_thumb_src, 
                    										image_slider_src, article_type, article_id, section, nTotalePagine, nPaginaCorrente, nStartArticolo, nEndArticolo, cCategoriaCorrente, section, null); 
                    		
                    	// Added after any marker, so a marker always comes directly before the
                    	// first item of its group.
                    	rssFeedList.add(rssFeed); 
                    	
                    	} 
                    	break; 
                } 
                // Advancing here, after the switch, means the loop sees every event, including the
                // END_TAG after each nextText.
                eventType = parser.next(); 
            } 
		} catch (HttpResponseException e) {
	    	// Logs the error and asks Utility to close the app for a missing connection, then
	    	// leaves parse() returning null.
	    	Log.w("tcParser", "HTTP Response Exception : " +  e.toString());
	    	Utility.CloseAppForNotNet();
	    	rssFeedList = null;
		} catch (Exception e) {
	    	// Reports and logs the error first, then posts a close request with a connection
	    	// message to the UI thread.
	    	Utility.ExceptionAdapter(e);
			Log.w("tcParser", "Error : " +  e.toString());
	    	((Activity)MainActivity.MainContext).runOnUiThread(new Runnable() {
	            @Override
	            public void run() 
	            {
	    			Utility.CloseApp("Connessione assente o non sufficiente (tcParser)");
	            }
	        });
	    	rssFeedList = null;
	    	try 
	    	{
				// Blocks this thread for 999999 ms, about 16.7 minutes, while the posted close
				// request runs; the process is killed afterwards in any case.
				Thread.sleep(999999);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
	    	// Ends the whole process, so the stack trace print and the code after the catch are
	    	// reached only if the process survives this call.
	    	android.os.Process.killProcess(android.os.Process.myPid());
	    	e.printStackTrace();
	    } 
        // Releases the shared connection after a normal parse or the HttpResponseException path.
        if (conn != null) conn.disconnect();
        if (MainActivity.DebugSpeed) Utility.PrintTimeMsg("tcParser End: ");
        // Either the built list or null, so callers must check for null before using it.
        return rssFeedList; 
    } 
}

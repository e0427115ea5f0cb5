/*
 * Fetches an XML feed over HTTP and walks it with an XmlPullParser, copying the text of each
 * recognised element into this object's fields. parse() opens the connection through the static
 * downloadUrl and then loops over parser events. An item start tag resets the per-item fields,
 * other known tags overwrite their own field, and the closing channel tag or the end of the
 * document stops the loop. Paging counters and the fifteen banner pairs are never reset, so their
 * values carry over across items and across calls. Any exception ends the parse, and parse() then
 * returns its list field as it stands.
 */
package com.obveno;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NewsFeedParser  {
 /**
  * Element names are compared with equals against parser.getName(), so a match must be exact,
  * including case; these first five carry paging and category data rather than item content.
  */
 public static final String ARTICOLO_FINALE= "articolo_finale";
 public static final String ARTICOLO_INIZIALE= "articolo_iniziale";
 public static final String CATEGORIA_CORRENTE= "categoria_corrente";
 public static final String TOTALE_PAGINE        = "totale_pagine";
 public static final String PAGINA_CORRENTE        = "pagina_corrente";
 public static final String ARTICLE_ID        = "article_id";
 public static final String ARTICLE_TYPE        = "article_type";
 public static final String IMAGE_SRC        = "image_src";
 public static final String IMAGE_THUMB_SRC        = "image_thumb_src";
 public static final String IMAGE_SLIDER_SRC        = "image_slider_src";
 public static final String ITEM                 = "item";
 public static final String TITLE                 = "title";
 public static final String LINK                     = "link";
 public static final String DESCRIPTION         = "description";
 public static final String CATEGORY                 = "category";
 public static final String PUBLISHEDDATE         = "pubDate";
 public static final String SECTION                 = "section";
 public static final String GUID                     = "guid";
 /**
  * Matched with its prefix: the factory keeps its default settings, so namespace processing is off
  * and getName() returns the qualified name as written.
  */
 public static final String FEEDBURNERORIGLINK    = "feedburner:origLink";
 public static final String CHANNEL                 = "channel";
 /**
  * Fifteen SRC and URL element-name pairs; each is read into the banner field with the same number
  * and suffix wherever the element appears in the document.
  */
 public static final String BANNER1SRC                = "Banner1SRC";
 public static final String BANNER1URL                = "Banner1URL";
 public static final String BANNER2SRC                = "Banner2SRC";
 public static final String BANNER2URL                = "Banner2URL";
 public static final String BANNER3SRC                = "Banner3SRC";
 public static final String BANNER3URL                = "Banner3URL";
 public static final String BANNER4SRC                = "Banner4SRC";
 public static final String BANNER4URL                = "Banner4URL";
 public static final String BANNER5SRC                = "Banner5SRC";
 public static final String BANNER5URL                = "Banner5URL";
 public static final String BANNER6SRC                = "Banner6SRC";
 public static final String BANNER6URL                = "Banner6URL";
 public static final String BANNER7SRC                = "Banner7SRC";
 public static final String BANNER7URL                = "Banner7URL";
 public static final String BANNER8SRC                = "Banner8SRC";
 public static final String BANNER8URL                = "Banner8URL";
 public static final String BANNER9SRC                = "Banner9SRC";
 public static final String BANNER9URL                = "Banner9URL";
public static final String BANNER10SRC                = "Banner10SRC";
public static final String BANNER10URL                = "Banner10URL";
 public static final String BANNER11SRC                = "Banner11SRC";
 public static final String BANNER11URL                = "Banner11URL";
 public static final String BANNER12SRC                = "Banner12SRC";
 public static final String BANNER12URL                = "Banner12URL";
 public static final String BANNER13SRC                = "Banner13SRC";
 public static final String BANNER13URL                = "Banner13URL";
 public static final String BANNER14SRC                = "Banner14SRC";
 public static final String BANNER14URL                = "Banner14URL";
 public static final String BANNER15SRC                = "Banner15SRC";
 public static final String BANNER15URL                = "Banner15URL";
 /**
  * Recreated empty on each parse() call once the input is set up, and returned at the end; it
  * stays null if a first call fails before that point.
  */
 private List<RSSFeed> rssFeedList;
    private String urlString;
   private XmlPullParserFactory factory;
   private XmlPullParser parser;
   private RSSFeed rssFeed;
   private String tagName;
   /**
    * Reset to "-" at each item start, so a categoria_corrente read before an item is overwritten
    * when that item opens.
    */
   private String cCategoriaCorrente;
   private InputStream urlStream;
   /**
    * Per-item text values, all reset to empty strings when an item opens, so an element missing
    * from an item leaves its value empty instead of keeping the previous item's text.
    */
   private String title,link,description,category,pubDate,guid,feedburner;
   /**
    * The paging counters are never reset and keep the last value read, even across parse() calls;
    * only article_id is reset, to 0, at each item start.
    */
   private int nTotalePagine,nPaginaCorrente,nStartArticolo,nEndArticolo,article_id;
   /**
    * article_type defaults to "J" and section to empty at each item start; the banner fields here
    * and below are never reset, so a banner absent from a later feed keeps its earlier value.
    */
   private String image_src,image_thumb_src,image_slider_src,article_type,section,banner1url,banner1src;
   private String banner2url,banner2src,banner3url, banner3src,banner4url, banner4src,banner5url, banner5src;
   private String banner6url, banner6src,banner7url, banner7src,banner8url, banner8src,banner9url, banner9src;
    private String  banner10url, banner10src;
    private String  banner11url, banner11src;
    private String  banner12url, banner12src;
    private String  banner13url, banner13src;
    private String  banner14url, banner14src;
    private String  banner15url, banner15src;
   private List<Banners> arrayBanner;
   /**
    * Only stores the address; no network access happens until parse().
    */
   public NewsFeedParser(String urlString){
        this.urlString = urlString;    
    }
    /**
     * Blocking HTTP GET that returns the response body stream, which the caller must close. A
     * malformed address throws MalformedURLException, a subclass of IOException, and
     * getInputStream throws IOException for status codes of 400 and above.
     */
    public static InputStream downloadUrl(String urlString) throws IOException {
        
        URL url = new URL(urlString);
        
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
      

        conn.setRequestMethod("GET");

        // Input is already enabled by default on a URL connection, so this call changes nothing on
        // a fresh connection.
        conn.setDoInput(true);
        
      
        // getInputStream would connect on its own; connecting first makes connection failures
        // surface as an IOException from this line.
        conn.connect();

        InputStream stream = conn.getInputStream();

        return stream;
    }
    /**
     * Never throws, because failures are printed and the list field is returned. All parse state
     * lives in instance fields, so two concurrent calls on one instance would overwrite each
     * other.
     */
    public List<RSSFeed> parse(){
    	try {
            factory = XmlPullParserFactory.newInstance();
         

    		 parser = factory.newPullParser();
    		 
    			// Timing marks around the download and the loop go to Utility.PrintTimeMsg only
    			// when MainActivity.DebugSpeed is set.
    			if (MainActivity.DebugSpeed) Utility.PrintTimeMsg("downloadUrl Start: ");
                urlStream = downloadUrl(urlString);
                if (MainActivity.DebugSpeed) Utility.PrintTimeMsg("downloadUrl End: ");
 	
    			// A null encoding lets the parser take the encoding from the XML declaration or
    			// its default.
    			parser.setInput(urlStream, null);
                 
    			// Right after setInput the current event is START_DOCUMENT, which matches no case
    			// below, so the first pass only advances.
    			int eventType = parser.getEventType();
        
        // Set by the closing channel tag, so parsing stops without reading any content after it.
        boolean done = false;
       
        rssFeed = new RSSFeed();
        rssFeedList = new ArrayList<RSSFeed>();
    			
    			if (MainActivity.DebugSpeed) Utility.PrintTimeMsg("FeedParser Start: ");
    	
            while (eventType != XmlPullParser.END_DOCUMENT && !done){

            	// getName() is null for text and document events, but it is only dereferenced in
            	// the tag cases, where it is set.
            	tagName = parser.getName();
            	
            	switch (eventType){

            		// The ifs below are not chained, but the names are distinct, so at most one
            		// matches a start tag. nextText() consumes the element's text and leaves the
            		// parser on that element's END_TAG, so the next() at the loop bottom moves
            		// past it. An element with child elements makes nextText() throw, which ends
            		// the parse.
            		case XmlPullParser.START_TAG:
            			
                    // An item start begins a new entry: a fresh RSSFeed and default values, with
                    // type "J", id 0 and category "-".
                    if (tagName.equals(ITEM)) {

    					rssFeed = new RSSFeed();
    					cCategoriaCorrente = "-"; //default
    					title = ""; link = ""; description = ""; category = "";
    					pubDate = ""; guid = ""; feedburner=""; image_src= ""; 
    					image_thumb_src= ""; image_slider_src= ""; article_type= "J"; article_id= 0; section="";
    				
    			}

    				// Position is not checked, so a title directly under channel is also read; an
    				// item opening later resets it to empty.
    				if (tagName.equals(TITLE)) {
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
            if (tagName.equals(IMAGE_SLIDER_SRC)) {
            	
            	image_slider_src = parser.nextText().toString();
            	
            }
            if (tagName.equals(ARTICLE_TYPE)) {
            	
            	article_type = parser.nextText().toString();
            	
            }
            if (tagName.equals(ARTICLE_ID)) {
       
            	// Integer.parseInt needs plain digits with an optional sign: "42" gives 42, while
            	// empty or non-numeric text throws NumberFormatException, which the outer catch
            	// turns into the end of the whole parse.
            	article_id = Integer.parseInt(parser.nextText().toString());
            	
            }
            if (tagName.equals(SECTION)) {
    			section = parser.nextText().toString();
                
    		}
            // Paging values are read wherever they appear and survive item starts, so each holds
            // its last occurrence in the document.
            if (tagName.equals(TOTALE_PAGINE)) {
            	nTotalePagine = Integer.parseInt(parser.nextText().toString());
    				
    		}
            if (tagName.equals(PAGINA_CORRENTE)) {
            	nPaginaCorrente = Integer.parseInt(parser.nextText().toString());
    				
    		}
            if (tagName.equals(ARTICOLO_INIZIALE)) {
            	nStartArticolo = Integer.parseInt(parser.nextText().toString());
    				
    		}
            if (tagName.equals(ARTICOLO_FINALE)) {
            	nEndArticolo = Integer.parseInt(parser.nextText().toString());
    				
    		}
            // Overrides the "-" default only when the element comes after the item's start tag.
            if (tagName.equals(CATEGORIA_CORRENTE)) {
                cCategoriaCorrente = parser.nextText().toString();
            	
            }
            // Each banner element overwrites its field; a repeated element keeps only its last
            // value.
            if (tagName.equals(BANNER1SRC)) {
            	banner1src = parser.nextText().toString();
            	
            }
            if (tagName.equals(BANNER1URL)) {
            	banner1url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER2SRC)) {
            	banner2src = parser.nextText().toString();
            	
            }
            if (tagName.equals(BANNER2URL)) {
            	banner2url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER3SRC)) {
            	banner3src = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER3URL)) {
            	banner3url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER4SRC)) {
            	banner4src = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER4URL)) {
            	banner4url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER5SRC)) {
            	banner5src = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER5URL)) {
            	banner5url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER6SRC)) {
            	banner6src = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER6URL)) {
            	banner6url = parser.nextText().toString();
            	
            }
            if (tagName.equals(BANNER7SRC)) {
            	banner7src = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER7URL)) {
            	banner7url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER8SRC)) {
            	banner8src = parser.nextText().toString();
            	
            }
            if (tagName.equals(BANNER8URL)) {
            	banner8url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER9SRC)) {
            	banner9src = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER9URL)) {
            	banner9url = parser.nextText().toString();
            	
            }
            if (tagName.equals(BANNER10SRC)) {
            	banner10src = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER10URL)) {
            	banner10url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER11SRC)) {
            	banner11src = parser.nextText().toString();
            	
            }
            if (tagName.equals(BANNER11URL)) {
            	banner11url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER12SRC)) {
            	banner12src = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER12URL)) {
            	banner12url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER13SRC)) {
            	banner13src = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER13URL)) {
            	banner13url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER14SRC)) {
            	banner14src = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER14URL)) {
            	banner14url = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER15SRC)) {
            	banner15src = parser.nextText().toString();
            	
            }if (tagName.equals(BANNER15URL)) {
            	banner15url = parser.nextText().toString();
            	
            }
    			break;
    				
    			// Only the closing channel tag matters here; closing item tags do nothing.
    			case XmlPullParser.END_TAG:

    			if (tagName.equals(CHANNEL)){

    				done = true;
            	
        	}
    			break;
    		}
    		// Advances to the next event; when done has just been set, this still reads one more
    		// event before the loop test stops.
    		eventType = parser.next();
    	}
        
        }
    		catch (Exception e) {
    		// Catches everything, including the parse and number errors above, and falls through.
    		// The caller then gets the new list if the failure came after it was created, the
    		// previous call's list otherwise, or null on a first call.
    		e.printStackTrace();
    	
    	} 
        if (MainActivity.DebugSpeed) Utility.PrintTimeMsg("FeedParser End: ");
        
        return rssFeedList;
    }
}

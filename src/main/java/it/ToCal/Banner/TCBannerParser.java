/*
 * Downloads an XML feed over HTTP and turns each item element into a TCBannerClass, returning them
 * in document order. The constructor only stores the address, and parse() downloads the feed,
 * walks it with a pull parser and closes the stream. Values for the current item sit in instance
 * fields that are reset at each item start tag and read when the item closes, so concurrent
 * parse() calls on one instance would share them.
 */
package it.ToCal.Banner;

import android.content.Context;
import android.util.Log;

import it.ToCal.Libs.ToCalGlobals;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TCBannerParser
{
	private List<TCBannerClass> bannerList;
	private TCBannerClass bannerItem;

	private XmlPullParserFactory factory;
	private XmlPullParser parser;

	private InputStream urlStream;
	private String urlString;

	private String tagName;
	private String source;
	private String url;
	private String vSource;
	private String hSource;

	private int height;
	private int width;
	private int duration;

	private int vHeight;
	private int vWidth;

	private int hHeight;
	private int hWidth;

	//Tag XML
	public static final String ITEM = "item";

	//Tag XML Banner
	public static final String BANNER_SRC = "Banner_SRC";
	public static final String HBANNER_SRC = "HBanner_SRC";
	public static final String VBANNER_SRC = "VBanner_SRC";
	public static final String BANNER_URL = "Banner_URL";
	public static final String DURATION = "Banner_DUR";
	public static final String WIDTH = "Banner_Width";
	public static final String HEIGHT = "Banner_Height";
	public static final String CHANNEL = "channel";

	public TCBannerParser (Context context, String feedUrl)
	{
		urlString = feedUrl;
	}

	// funzione per il download di un url
	public static InputStream downloadUrl(String urlString) throws IOException
	{
		// IOExceptions while connecting or fetching are printed and swallowed, so callers get null
		// rather than an exception. Only a malformed address throws, from the URL constructor
		// before the try.
		URL url = new URL(urlString);
		InputStream stream = null;

		try
		{
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			conn.setConnectTimeout(ToCalGlobals.Download_TimeOut);
			conn.setReadTimeout(ToCalGlobals.Download_TimeOut);
			conn.connect();

			stream = conn.getInputStream();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return stream;
	}// downloadUrl

	/**
	 * Returns an empty list for a feed with no items, and null when no stream arrives or any
	 * exception occurs. Reading stops at the closing channel tag or at the end of the document,
	 * whichever comes first.
	 */
	public List<TCBannerClass> parse()
	{
		try
		{
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();

			urlStream = downloadUrl(urlString);

			if(urlStream==null)
				return null;

			parser.setInput(urlStream, null);
			int eventType = parser.getEventType();

			boolean done = false;
			bannerList = new ArrayList<TCBannerClass>();

			while (eventType != XmlPullParser.END_DOCUMENT
					&& !done)
			{
				// getName() only has a value for tag events, and the switch compares it only for
				// START_TAG and END_TAG, so text events never reach equals().
				tagName = parser.getName();

				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						if (tagName.equals(ITEM))
						{
							// At the start of a new item, values left from the previous item are
							// cleared, so a missing tag yields an empty string or 0. For example,
							// an item with only Banner_SRC a.png and Banner_DUR 5 becomes source
							// a.png, url empty, duration 5, width 0, height 0.
							source = url = vSource = hSource = "";
							duration = width = height = 0;
						}
						else if (tagName.equals ( BANNER_SRC ) )
							source = parser.nextText().toString();

						if (tagName.equals ( HBANNER_SRC ))
							hSource = parser.nextText ().toString ();

						if (tagName.equals (VBANNER_SRC))
							vSource = parser.nextText ().toString ();

						if (tagName.equals ( BANNER_URL ))
							url = parser.nextText().toString ();
						// nextText() consumes the element's text and leaves the parser on its end
						// tag, so the next() at the end of the loop moves past it. Non-numeric
						// text makes parseInt throw, and the generic catch then turns the whole
						// feed into null.
						if (tagName.equals ( DURATION ))
							duration = Integer.parseInt(parser.nextText().toString());
						if (tagName.equals ( WIDTH ))
							width = Integer.parseInt(parser.nextText().toString());
						if (tagName.equals ( HEIGHT ))
							height = Integer.parseInt(parser.nextText().toString());

						break;

					case XmlPullParser.END_TAG:
						if (tagName.equals(CHANNEL))
						{
							done = true;
						}//if
						else if (tagName.equals(ITEM))
						{
							// The constructor takes duration before width and height, and the
							// horizontal source before the vertical one.
							bannerItem = new TCBannerClass (
									source,
									url,
									duration,
									width, height,
									hSource, vSource );

							bannerList.add ( bannerItem );
							bannerItem = null;
						}//else if
						break;
				}//switch

				eventType = parser.next();

			}//while
		}
		catch (HttpResponseException e)
		{
			Log.w(TCBannerParser.class.getSimpleName(), "HTTP Response Exception : "+e.toString());
			ToCalGlobals.CloseAppForNotNet();
			bannerList = null;
		}
		catch (Exception e)
		{
			Log.e ( TCBannerParser.class.getSimpleName(), "Exception : "+e.toString() );
			bannerList = null;
			e.printStackTrace();
		}
		finally
		{
			try { if (urlStream != null) urlStream.close(); } catch (IOException e) { }
		}
		return bannerList;
	}
}

/*
 * An ImageView that loads its image from a URL in the background and picks a path by file
 * extension. For gif addresses, DecodeGifTask downloads the file, decodes every frame with
 * GifDecoder and appends each frame with its delay to bitmapArray. It then plays them through
 * AnimateGif as a looping background if gifAutoplay is set. Other addresses go through
 * GetBitmapTask, which decodes a single bitmap into imageBitmap. Both tasks fetch with a GET that
 * yields a stream only on HTTP 200, so getFirstGifFrame and getImageBitmap return null until
 * loading succeeds.
 */
package it.ToCal.Libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.ToCal.Gif.GifDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class AdvancedImageView extends ImageView
{
	/**
	 * Holds the frames of a decoded GIF in playback order, filled from DecodeGifTask's background
	 * thread.
	 */
	ArrayList<aivGifBitmap> bitmapArray;
	Bitmap imageBitmap;
	String imageSourceUrl;

	/**
	 * Set true when initWithImageUrl sees a gif extension; nothing here ever resets it to false.
	 */
	public boolean IsGif;
	public boolean gifAutoplay=false;

	private int imageWidth=0;
	private  int imageHeight=0;

	Context aivContext;

	public class aivGifBitmap
	{
		public Bitmap image;
		public int durata;
	}

	public AdvancedImageView(Context context)
	{
		super(context);

		bitmapArray = new ArrayList<AdvancedImageView.aivGifBitmap> ();
		aivContext = context;
	} // AdvancedImageView

  	public AdvancedImageView(Context context, AttributeSet attrs)
  	{
  	    super(context, attrs);
  		bitmapArray = new ArrayList<AdvancedImageView.aivGifBitmap> ();
		aivContext = context;
	} // AdvancedImageView

  	public AdvancedImageView(Context context, AttributeSet attrs, int defStyle)
  	{
  	    super(context, attrs, defStyle);
  		bitmapArray = new ArrayList<AdvancedImageView.aivGifBitmap> ();
		aivContext = context;
  	} // AdvancedImageView

  	public void setImageSize ( int w, int h )
  	{
		// The params are LinearLayout's, so this size applies as intended when the parent is a
		// LinearLayout. w and h are pixels or a LayoutParams constant.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
  		setLayoutParams ( lp );
  	}

  	public void initWithImageUrl (String url)
  	{
  		imageSourceUrl = url;

  		//CHK se e' una GIF
  		if ( ToCalGlobals.getExtensionFromFilename ( url ).compareToIgnoreCase ( "gif" ) == 0 )
  		{
  			IsGif = true;
  			DecodeGifTask gifTask = new DecodeGifTask ( imageSourceUrl );
  			gifTask.execute ();
  		}
  		else
  		{
  			GetBitmapTask task = new GetBitmapTask ();
  			task.execute ( imageSourceUrl );
  		}
  	}

  	public Bitmap getFirstGifFrame()
  	{
  		aivGifBitmap structGif;
  		Bitmap bm=null;

  		// Returns null until decoding has added at least one frame.
  		if ( bitmapArray.size () > 0 )
  		{
  			structGif = bitmapArray.get ( 0 );
  			bm = structGif.image;
  		}
  		return bm;
  	}

  	public ArrayList<aivGifBitmap> getBitmapArray()
  	{
  		return bitmapArray;
  	}

  	public void setBitmapArray(ArrayList<aivGifBitmap> bitmapArray)
  	{
  		this.bitmapArray = bitmapArray;
  	}

  	public Bitmap getImageBitmap()
  	{
  		return imageBitmap;
  	}

  	public void setBitmap(Bitmap imageBitmap)
  	{
  		this.imageBitmap = imageBitmap;
  	}

  	String animName;
  	AnimationDrawable gifAnimation;
  	public void	AnimateGif (String anim_name )
  	{
  		animName = anim_name;
  		Log.e("Start Animation", animName );

  		AnimationDrawable animation = new AnimationDrawable();
  		gifAnimation = animation;
  		gifAnimation.setVisible ( true, true );
  		// Uses whatever frames bitmapArray holds at call time, each shown for its durata in
  		// milliseconds. setOneShot(false) keeps the sequence looping.
  		for ( aivGifBitmap gbc : bitmapArray )
  		{
  			BitmapDrawable frame = new BitmapDrawable ( gbc.image );
  			animation.addFrame ( frame, gbc.durata );
  		}
  	  		setBackgroundDrawable ( animation );
  	  		animation.start ();
  	  		animation.setOneShot ( false );

  	  		Log.i ("Play Only One", Boolean.toString ( animation.isOneShot () ) );
  	  		Log.i ("animation IsRunning", Boolean.toString ( animation.isRunning () ) );
  	  	}

  	  		public void StopAnimateGif ()
  	  		{
  	  			if ( gifAnimation != null )
  	  			{
  	  				Log.e("Stop Animation", animName );
  	  				gifAnimation.stop ();
  	  				gifAnimation = null;
  	  			}
  	  		}

  	private class DecodeGifTask extends AsyncTask<Void, Void, Bitmap>
  			{
  		String imageUrlSource;
  		InputStream gif_Stream;
  		GifDecoder mGifDecoder;
  		aivGifBitmap gb;

  		DecodeGifTask (String urlSrc)
  		{
  			imageUrlSource = urlSrc;
  		}

  	private void openGifStream()
  		{
  		try {
  			gif_Stream = getHttpConnection ( imageUrlSource );
  		}
  		catch ( IOException e ) { e.printStackTrace (); }
  		// The decoder is created only when a stream exists, and doInBackground checks the same
  		// stream before calling the decoder.
  		if ( gif_Stream != null )
  		{
  			mGifDecoder = new GifDecoder ();
  		}
  		}

  		@Override
  	protected Bitmap doInBackground(Void... params)
  		{
  		Bitmap map = null;
  		openGifStream ();
  		if ( gif_Stream != null )
  		{
  			mGifDecoder.read ( gif_Stream );
  			// Frames are appended rather than replacing earlier ones, so decoding into a view that
  			// already holds frames makes the array longer. The task returns the last decoded
  			// frame, or null when there are no frames or the download failed.
  			final int frameCount = mGifDecoder.getFrameCount ();

  			for ( int i = 0; i < frameCount; i++ )
  			{
  				map = mGifDecoder.getFrame ( i );

  				// AGGIUNGO L'ARRAY DI IMMAGINI
  				gb = new aivGifBitmap ();
  				gb.durata = mGifDecoder.getDelay ( i );
  				gb.image = map;
  				bitmapArray.add ( gb );
  			}
  			Log.i ( "bitmapArray", "elementi: "+bitmapArray.size () );
  			return map;
  		}
  		else
  		return map;
  		}

  		 protected void onPostExecute(Bitmap result)
  			{
  			 // Runs on the UI thread after decoding, so AnimateGif can set the view's background
  			 // from here.
  			 if ( gifAutoplay )
  				 AnimateGif ( "autoplay_gif" );
  			}

  		private InputStream getHttpConnection(String urlString) throws IOException
  		{
  			InputStream stream = null;
  			URL url = new URL(urlString);
  			URLConnection connection = url.openConnection();

  			try
  			{
  				HttpURLConnection httpConnection = (HttpURLConnection) connection;
  				httpConnection.setRequestMethod("GET");
  				connection.setDoInput(true);

                  connection.setConnectTimeout(ToCalGlobals.Download_TimeOut);
                  connection.setReadTimeout(ToCalGlobals.Download_TimeOut);
  				connection.connect();

  				httpConnection.connect();

  				// Any other status leaves stream null, and exceptions after openConnection are
  				// logged and also give null. Errors from building the URL or opening the
  				// connection propagate to the caller.
  				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
  				{
  					stream = httpConnection.getInputStream();
  				}
  			}
  			catch (Exception ex)
  			{
  				Log.e("DecodeGifTask", "Exception getHttpConnection: "+urlString);
  				ex.printStackTrace();
  			}
  			return stream;
  		}
  	}

  	private class GetBitmapTask extends AsyncTask<String, Void, Bitmap>
  			{
  		protected Bitmap doInBackground(String... urls)
  		{
  			Bitmap map = null;
  			// initWithImageUrl passes only one address. If several were passed, each would be
  			// downloaded and only the last bitmap returned.
  			for (String url : urls)
  			{
  				map = downloadImage(url);
  			}
  			return map;
  		}

  		protected void onPostExecute(Bitmap result)
  		{
  			// Only stores the bitmap for getImageBitmap; the image the view displays is not
  			// changed.
  			imageBitmap = result;
  		}

  		private Bitmap downloadImage(String url)
  		{
  			Bitmap bitmap = null;

  			BitmapFactory.Options bmOptions = new BitmapFactory.Options ();
  			// A sample size of 1 decodes the image at full resolution.
  			bmOptions.inSampleSize = 1;

  			Log.i ( "downloadImage", "URL: "+url );
  			InputStream stream;
  			try
  			{
  				stream = getHttpConnection(url);
  				bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);

  				if (stream != null)
  				{
  					// The stream is closed after decoding whenever the download produced one.
  					stream.close();
  				}
  			}
  			catch (IOException e1)
  			{
  				Log.i ("GetBitmapTask", "downloadImage: "+url );
  				e1.printStackTrace();
  			}
  			return bitmap;
  		}

  		private InputStream getHttpConnection(String urlString) throws IOException
  		{
  			InputStream stream = null;
  			URL url = new URL(urlString);
  			URLConnection connection = url.openConnection();

  			try
  			{
  				HttpURLConnection httpConnection = (HttpURLConnection) connection;
  				httpConnection.setRequestMethod("GET");
  				connection.setDoInput(true);

                  connection.setConnectTimeout(ToCalGlobals.Download_TimeOut);
                  connection.setReadTimeout(ToCalGlobals.Download_TimeOut);
  				connection.connect();

  				httpConnection.connect();

  				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
  				{
  					stream = httpConnection.getInputStream();
  				}
  			}
  			catch (Exception ex)
  			{
  				Log.e("GetBitmapTask", "Exception getHttpConnection: "+urlString );
  				ex.printStackTrace();
  			}
  			return stream;
  		}
  		}
}

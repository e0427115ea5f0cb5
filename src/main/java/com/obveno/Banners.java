/*
 * Holds one banner, meaning an image source address and a link address, and the two-argument
 * constructor starts loading the image on a background task. A source with a gif extension is
 * decoded frame by frame into bitmapArray, each frame paired with its delay; any other source is
 * downloaded as one Bitmap. Both tasks put their last result into bannerBitmap when they finish,
 * so callers see null there, and an empty or partly filled frame list, until then. Each task opens
 * its own HTTP GET using MainActivity.Download_TimeOut for connect and read; on a connection
 * exception it shows a closing message on the UI thread and ends the process.
 */
package com.obveno;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import it.ToCal.Gif.GifBitmapClass;
import it.ToCal.Gif.GifDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class Banners {
	private ImageView bannerImageView = null;
	private Bitmap bannerBitmap = null;
	private String bannerImageSrc;
	private String bannerUrl;
	/**
	 * Set only by the two-argument constructor, and only for a gif source.
	 */
	public boolean IsGif = false;
	/**
	 * Filled from DecodeGifTask's background thread; read through getBitmapNum and getBitmapArray.
	 */
	private ArrayList<GifBitmapClass> bitmapArray;
	
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	public Banners() {
		// Starts no download; source, link and bitmap stay null until the setters are called.
		this.bitmapArray = new ArrayList<GifBitmapClass>();
	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	public Banners(String bannerSrc, String bannerUrl) {
		this.bitmapArray = new ArrayList<GifBitmapClass>();
		this.bannerImageSrc = bannerSrc;
		this.bannerUrl = bannerUrl;
	
		// The extension comparison ignores case, so "GIF" also takes the frame-decoding path.
		if ((Utility.getExtensionFromFilename(bannerSrc).compareToIgnoreCase("gif")) == 0) {
			this.IsGif = true;
			// execute returns at once, so the constructor finishes before any image data has
			// arrived.
			DecodeGifTask GifTask = new DecodeGifTask();
			GifTask.execute(bannerSrc);
		} else {
			GetBitmapTask BitmapTask = new GetBitmapTask();
			BitmapTask.execute(bannerSrc);
		}
		
		this.bannerImageView = null;
	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	public GifBitmapClass getBitmapNum(int number) {
		GifBitmapClass mybmp = null;
		// Returns null when the list is empty or number is at or past its size, e.g. with 3 frames
		// number 3 gives null; number is expected to be non-negative.
		if (this.bitmapArray.size() > 0) {
			if (this.bitmapArray.size() > number) {
				Log.i("SizeOf GifBitmapClass", Integer.toString(number));
				mybmp = this.bitmapArray.get(number);
			}
		}
		return mybmp;
	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	public ArrayList<GifBitmapClass> getBitmapArray() {
		return bitmapArray;
	}	
//----------------------------------------------------------------------------------------------------------------------------
private Bitmap LoadImageBitmap(String url) {
    Bitmap myBMP = null;
    // An empty address skips the network and returns null; any exception is logged and also leaves
    // the result null.
    if (!"".equals(url)) {
    	Log.v("BANNER_SRC", url);
	    try {
	        URL imageUrl = new URL(url);
	        InputStream is = imageUrl.openConnection().getInputStream();
	        myBMP = BitmapFactory.decodeStream(is);
	    } catch (Exception e) {
	    	Log.e("Error",e.getMessage());
	    	e.printStackTrace();
	    }
    }
    return myBMP;
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
public Bitmap getBannerBitmap() {
	return bannerBitmap;
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
public void setBannerBitmap(Bitmap bannerBitmap) {
	this.bannerBitmap = bannerBitmap;
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
public ImageView getBannerImageView() {
	return bannerImageView;
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
public void setBannerImageView(ImageView bannerImageView) {
	this.bannerImageView = bannerImageView;
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
public String getBannerImageSrc() {
	return bannerImageSrc;
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
public void setBannerImageSrc(String bannerImageSrc) {
	this.bannerImageSrc = bannerImageSrc;
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
public String getBannerUrl() {
	return bannerUrl;
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
public void setBannerUrl(String bannerUrl) {
	this.bannerUrl = bannerUrl;
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	private class GetBitmapTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * With several addresses, each is downloaded in turn and only the last bitmap is returned; the
	 * constructor passes one.
	 */
	protected Bitmap doInBackground(String... urls) {
		Bitmap map = null;
		for (String url : urls) {
			map = downloadImage(url);
		}
		return map;
	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	protected void onPostExecute(Bitmap result) {
		// Runs on the UI thread once the download is done.
		bannerBitmap = result;
	}

//---------------------------------------------------------------------------------------------------------------------------------------------------------
	private Bitmap downloadImage(String url) {
		Bitmap bitmap = null;
		InputStream stream = null;
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution.
		bmOptions.inSampleSize = 1;
		Log.v("downloadImage", "URL: " + url);
		try {
			stream = getHttpConnection(url);
			// A null stream, returned for a non-200 reply, makes decodeStream return null, so the
			// banner bitmap stays null.
			bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e1) {
			Log.e("Banner", "downloadImage: " + url);
			e1.printStackTrace();
		}
		return bitmap;	
	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	private InputStream getHttpConnection(String urlString) throws IOException {
		InputStream stream = null;
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();
		try {
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			httpConnection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.setConnectTimeout(MainActivity.Download_TimeOut);
		    connection.setReadTimeout(MainActivity.Download_TimeOut);
			connection.connect();
			httpConnection.connect();
			// Only HTTP 200 yields a stream; any other status returns null without an exception.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				stream = httpConnection.getInputStream();
			}
		} catch (Exception ex) { 
			// Any exception lands here, including a timeout or a failed cast when the address is
			// not HTTP.
			Log.e("Banner", "getHttpConnection: " + urlString);
		    ((Activity) MainActivity.MainContext).runOnUiThread(new Runnable() {
		    public void run() {
		    	Utility.CloseApp("Connessione assente o non sufficiente (Banners-2)");
		        }
		    });
		    try {
				// The worker thread waits here while the UI thread shows the closing message, then
				// killProcess ends the process.
				Thread.sleep(999999L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		    android.os.Process.killProcess(android.os.Process.myPid());
			ex.printStackTrace();
		}
		return stream;
	}
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	private class DecodeGifTask extends AsyncTask<String, Void, Bitmap> {
	InputStream gif_Stream;
	GifDecoder mGifDecoder;
	GifBitmapClass gb;

	protected Bitmap doInBackground(String... urls) {
		Bitmap map = null;
		// The stream is opened from the bannerImageSrc field set by the constructor.
		openGifStream();
		// Decoding runs only when a stream was obtained; otherwise map stays null and bitmapArray
		// stays empty.
		if (gif_Stream != null) {
			mGifDecoder.read(gif_Stream);
			int count = mGifDecoder.getFrameCount();
			
			// Each frame is appended with its delay, and map ends as the last frame: a 3-frame gif
			// adds 3 entries, and bannerBitmap becomes frame index 2.
			for (int i = 0; i < count; i++) {
		        map = mGifDecoder.getFrame(i);
				gb = new GifBitmapClass();
				gb.durata = mGifDecoder.getDelay(i);
				gb.image = map;
				bitmapArray.add(gb);
				gb = null;
			}
		}
		return map;
	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	private void openGifStream() {
		
		try {
		   gif_Stream = getHttpConnection(bannerImageSrc);
		} catch (IOException e) {
		   e.printStackTrace();
		}

		// The decoder is created only with a stream, so the null check in doInBackground also
		// guards mGifDecoder.
		if (gif_Stream != null) {
		   mGifDecoder = new GifDecoder();
		}
	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	protected void onPostExecute(Bitmap result) {
		// Runs on the UI thread after all frames have been appended.
		bannerBitmap = result;
	}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
	private InputStream getHttpConnection(String urlString) throws IOException {
		InputStream stream = null;
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();
		try {
		   HttpURLConnection httpConnection = (HttpURLConnection) connection;
		   httpConnection.setRequestMethod("GET");
		   connection.setDoInput(true);
		   connection.setConnectTimeout(MainActivity.Download_TimeOut);
		   connection.setReadTimeout(MainActivity.Download_TimeOut);
		   connection.connect();
		   httpConnection.connect();
		   // As in the other task, a non-200 status returns null, which skips decoding.
		   if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
		   	stream = httpConnection.getInputStream();
		   	}
		} catch (Exception ex) {
			Log.e("Banner", "getHttpConnection: " + urlString);
		    ((Activity) MainActivity.MainContext).runOnUiThread(new Runnable() {
		        public void run() {
		            Utility.CloseApp("Connessione assente o non sufficiente (Banners-3)");
		        }
		    });
		    try {
				// Holds this worker thread until the message appears; the process is then ended
				// below.
				Thread.sleep(999999L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		    android.os.Process.killProcess(android.os.Process.myPid());
			ex.printStackTrace();
		}
		return stream;
	}
}
//---------------------------------------------------------------------------------------------------------------------------------------------------------
}

/*
 * A horizontal scroller that pages through a row of photos, one page of scrollWidth pixels per
 * photo. It snaps to the nearest page when a touch ends and auto-advances on a timer. The host
 * supplies the photo list and matching ImageViews via setElencoFoto and the page width via
 * setScrollWidth, in either order; once both are known, the total width and page count are
 * derived. On each page change only the new page's image is downloaded, and the page being left is
 * reset to the preload drawable. Touch handling and the timer share currentPage, oldPage and
 * EnableAnimatioSlider: a finger down pauses auto-advance and lifting it resumes.
 */
package com.obveno;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class MediaSlider extends HorizontalScrollView {

	// --------------------------------------------------
	// Variabili globali
	// --------------------------------------------------
	private Context MediaSliderContext;
	public LinearLayout LayoutContainer;
	// --------------------------------------------------
	// control swipe behavior
	private int currentPage,scrollPagingDelay,scrollPagingSlideTime;
	/**
	 * Kept as doubles so the page computation in onTouchEvent uses floating-point division.
	 */
	private double scrollTotalWidth,maxPage;
	/**
	 * EnableScrollEvent decides whether touch events are forwarded to the base scroll view.
	 * EnableAnimatioSlider gates each timer tick.
	 */
	private boolean EnableScrollEvent=false,EnableAnimatioSlider=false;
	/**
	 * Self reference used from inside the anonymous Runnable in StartSlideAnimation.
	 */
	private MediaSlider thisSlideShow;
	// Images data
	private int oldPage=0,scrollWidth=0;
	/**
	 * Both lists are indexed by page number, so they must have the same length and order.
	 */
	private List<XMLFotoMedia> listFotoMedia=null;
	private ArrayList<ImageView> listImages=null;
	private Timer timer=null;
	// intercept swipe behavior
	private int coordX,coordY;
	private boolean isSingleClick;
	// compressione immagine
	private Bitmap emptyBitmap=null,displayBitmap=null;
	// --------------------------------------------------
	
	public MediaSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMediaSliderContext(context);
		thisSlideShow=this;
	}

	// using for disable scroll
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		

		// Read without masking, so multi-touch pointer actions carry their pointer index and fall
		// through to default.
		int action = ev.getAction();
			    
		switch (action) {
	    case MotionEvent.ACTION_DOWN:
	    	Log.i("onTouchEvent","ACTION_DOWN");
	    	EnableScrollEvent=true;
	    	EnableAnimatioSlider=false;
	    	isSingleClick = true;
	        break;

	    case MotionEvent.ACTION_MOVE:
	    	isSingleClick = false;
	        break;

	    case MotionEvent.ACTION_UP:
	    	Log.i("onTouchEvent","ACTION_UP");
	    	// Maps the scroll offset to the nearest page. With scrollWidth 400 and 5 photos (total
	    	// 2000, maxPage 5), scrollX 620 gives 620*5/2000 = 1.55, which rounds to 2 and snaps
	    	// to x = 800. Math.rint rounds halves to even, so 2.5 gives 2. Before the sizes are
	    	// set, both are 0, the ratio is NaN and the cast yields page 0.
	    	double DMom = ((getScrollX() * maxPage) / scrollTotalWidth );
			int page = (int) Math.rint(DMom);	    	
	    	
	    	currentPage = page;
	    	smoothScrollTo((scrollWidth*currentPage), 0);
	    	EnableScrollEvent=false;
	    	Log.i("onTouchEvent","scrollTotalWidth: " + Double.toString(scrollTotalWidth));
	    	Log.i("onTouchEvent","scrollWidth: " + Double.toString(scrollWidth));
	    	Log.i("onTouchEvent","DMom: " + Double.toString(DMom));
	    	Log.i("onTouchEvent","page: " + Integer.toString(page));
	    	EnableAnimatioSlider=true;
	    	ImageView iV;
	    	// oldPage is read before being updated, so the page just left is the one reset to the
	    	// preload drawable.
	    	if(oldPage!=currentPage){
	    		loadImage(currentPage);
		    	iV=listImages.get(oldPage);
				iV.setImageResource(R.drawable.image_preload01);
	    		oldPage=currentPage;
	    	}
	    	break;

	    // Snaps like ACTION_UP but swaps no images. oldPage is kept, so the next page change
	    // resets whichever page was last loaded.
	    case MotionEvent.ACTION_CANCEL:
	    	double DMom2 = ((getScrollX() * maxPage) / scrollTotalWidth );
			page = (int) Math.rint(DMom2);	    	
	    	currentPage = page;
	    	smoothScrollTo((scrollWidth*currentPage), 0);
	    	EnableScrollEvent=false;
	    	EnableAnimatioSlider=true;
	        break;

	    default:
	    	Log.i("onTouchEvent",Integer.toString(action));
	    	break;
	    }

		
	    // Are we swiping?
		if (EnableScrollEvent)	        
			return super.onTouchEvent(ev);
		else
			Log.i("onTouchEvent","["+this.getScrollX()+"]");
        // Reached only when EnableScrollEvent is false, which after ACTION_UP or ACTION_CANCEL
        // means the base view never receives the release. Its fling therefore does not run, and
        // the smoothScrollTo snap decides the final position.
        return false;
	}
	
	/**
	 * Setting EnableScrollEvent on ACTION_DOWN here lets later moves reach super.onTouchEvent even
	 * when the down went to a child. The intercept decision itself is left to the base class.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.i("onIntercept","["+event.getX()+"] - ["+this.getScrollX()+"]");
        
        switch (event.getAction()) {

	        case MotionEvent.ACTION_DOWN:
	        	EnableScrollEvent=true;
	            break;
	
	        case MotionEvent.ACTION_MOVE:
	        	isSingleClick = false;
	            break;

	        case MotionEvent.ACTION_UP:
	        	Log.i("onIntercept","["+(EnableScrollEvent?"True":"False")+"]");
	            break;
	            
	        default:
	        	Log.i("onIntercept",Integer.toString(event.getAction()));
        }	
		return super.onInterceptTouchEvent(event);
	}

	public void StartSlideAnimation() {
		
		EnableAnimatioSlider=true;
		// create a handler to post messages to the main thread
		Handler mHandler = new Handler();

		Runnable mUpdateResults = new Runnable() {
		    public void run() {
		    	if (EnableAnimatioSlider) {
		        	currentPage++;
		        	// Wraps around: with maxPage 5, advancing from page 4 gives 5, which resets to
		        	// 0.
		        	if (currentPage>=maxPage)
		        		currentPage=0;
		    		thisSlideShow.smoothScrollTo((scrollWidth*currentPage), 0);
		    		if(oldPage!=currentPage){
		    			loadImage(currentPage);
		    			listImages.get(oldPage).setImageResource(R.drawable.image_preload01);
		    			oldPage=currentPage;
		    		}
		    	}
		    }
		  };

		// Delay and period are read once, in milliseconds; later changes take effect only on
		// another call.
		final int delay=scrollPagingDelay, period=scrollPagingSlideTime;
		// Cancels any earlier timer so repeated calls do not stack several auto-advance schedules.
		if (timer!=null)
			timer.cancel();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
		    public void run() {
		        mHandler.post(mUpdateResults);
		    }
		}, delay, period);
		  		
	}

	// Staccata dalla finestra (activity chiusa) la slide ferma il timer dell'animazione
	@Override
	protected void onDetachedFromWindow() {
		// Stops further ticks once the view leaves the window.
		if (timer!=null)
			timer.cancel();
		super.onDetachedFromWindow();
	}
	
	/**
	 * numPage must be a valid index into both listFotoMedia and listImages.
	 */
	public void loadImage(int numPage) {
		String URLimmagine=listFotoMedia.get(numPage).getLink();
		MediaSlider.DownloadAsyncImage(URLimmagine, listImages.get(numPage));		
	}
	
	public void setElencoFoto(List<XMLFotoMedia> listFoto,ArrayList<ImageView> aImages){
		listFotoMedia=listFoto;
		listImages=aImages;
		// Derived sizes wait until the page width is known. With width 400 and 6 photos, the total
		// is 2400, maxPage is 6 and the page resets to 0.
		if(scrollWidth!=0){
			setScrollTotalWidth(scrollWidth * listFotoMedia.size());
			setCurrentPage(0);
			setMaxPage(listFotoMedia.size());
		}
	}

	public void setScrollWidth(int nwidth){
		scrollWidth=nwidth;
		if(listFotoMedia!=null){
			setScrollTotalWidth(scrollWidth * listFotoMedia.size());
			setCurrentPage(0);
			setMaxPage(listFotoMedia.size());
		}
	}

	public Context getMediaSliderContext() {
		return MediaSliderContext;
	}

	public void setMediaSliderContext(Context thisContext) {
		this.MediaSliderContext = thisContext;
	}
	
	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public double getMaxPage() {
		return maxPage;
	}

	public void setMaxPage(double maxPage) {
		this.maxPage = maxPage;
	}

	public double getScrollTotalWidth() {
		return scrollTotalWidth;
	}

	public void setScrollTotalWidth(double scrollTotalWidth) {
		this.scrollTotalWidth = scrollTotalWidth;
	}

	/**
	 * Starts a new task for every call. The result is applied to whichever ImageView is passed.
	 */
	static void DownloadAsyncImage(String url, ImageView imageView) {
		BitmapDownloaderAsyncTask task = new BitmapDownloaderAsyncTask(
				imageView);
		task.execute(url);
	}

	static class BitmapDownloaderAsyncTask extends
			AsyncTask<String, Void, Bitmap> {
		/**
		 * Weak reference, so a pending download does not hold the view. If the view is collected,
		 * the bitmap is dropped.
		 */
		private final WeakReference<ImageView> imageViewReference;
		private String url;

		public BitmapDownloaderAsyncTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		
		@Override
		protected Bitmap doInBackground(String... params) {
			// Uses only the first URL and goes through the HttpURLConnection path in
			// downloadImage.
			return downloadImage(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task sets a null bitmap, which clears the view's image.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null) {
				ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}

		/**
		 * Returns null on a non-200 status, a missing entity or any exception. The finally blocks
		 * close the stream, consume the entity and close the client on every path.
		 */
		public Bitmap downloadBitmap(String url) {
			final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
	        final HttpGet getRequest = new HttpGet(url);
	        Bitmap bitmap=null;
	        try {
	                HttpResponse response = client.execute(getRequest);
	                final int statusCode = response.getStatusLine().getStatusCode();
	                if (statusCode != HttpStatus.SC_OK) { 
	                        Log.w("ImageDownloader1", "Error " + statusCode + " while retrieving bitmap from " + url); 
	                        return null;
	                }
	                
	                final HttpEntity entity = response.getEntity();
	                if (entity == null)
	                	return null;
	                
	                InputStream inputStream = null;
	                try {
	                	inputStream = entity.getContent(); 
	                    bitmap = BitmapFactory.decodeStream(inputStream);
	                    return bitmap;
	                } finally {
	                	if (inputStream != null)
	                		inputStream.close();
	                	// Consuming the entity releases the underlying connection back to the
	                	// client.
	                	entity.consumeContent();
	                }
	        } catch (Exception e) {
	                // Could provide a more explicit error message for IOException or IllegalStateException
	                getRequest.abort();
	                Log.v("ImageDownloader2", "Error while retrieving bitmap from " + url);
	        } finally {
	                if (client != null) {
	                        client.close();
	                }
	        }
	        return null;
		}		
		
		/**
		 * inSampleSize 1 decodes at full resolution. An IOException, including errors wrapped by
		 * OpenHttpConnection, yields MainActivity._no_image. A non-200 response instead gives a
		 * null stream, for which decodeStream returns null, so the view is cleared rather than
		 * shown the fallback.
		 */
		private Bitmap downloadImage(String URL) {
			Bitmap bitmap = null;
			BitmapFactory.Options bmOptions;
			InputStream in = null;
			bmOptions = new BitmapFactory.Options();
			bmOptions.inSampleSize = 1;
			
			Log.v("downloadImage", "URL: "+URL);
			
			try {
				in = OpenHttpConnection(URL);
				bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
				if (in!=null)
					in.close();
			} catch (IOException e1) {
				e1.printStackTrace(System.out);
				bitmap=MainActivity._no_image;
			}
			return bitmap;
		}

		/**
		 * Any failure, including a ClassCastException for a non-HTTP URL, is rethrown as
		 * IOException. A stream is returned only for HTTP 200; otherwise the result is null.
		 */
		private InputStream OpenHttpConnection(String urlString)
				throws IOException {
			InputStream in = null;
			int response = -1;

			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();

			try {
				HttpURLConnection httpConnection = (HttpURLConnection) conn;
				httpConnection.setRequestMethod("GET");
				conn.setDoOutput(true);
				// setto i TimeOut
				conn.setConnectTimeout(MainActivity.Download_TimeOut);
				// URLConnection timeouts are in milliseconds and apply separately to connecting
				// and to each read.
				conn.setReadTimeout(MainActivity.Download_TimeOut);
				conn.connect();
				
				httpConnection.connect();
				response = httpConnection.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					in = httpConnection.getInputStream();
				}
			} catch (Exception ex) {
				throw new IOException(ex); // l'errore porta all'immagine di ripiego in downloadImage
			}
			return in;
		}
	}
	
}

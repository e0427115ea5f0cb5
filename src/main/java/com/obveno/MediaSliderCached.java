/*
 * A horizontally scrolling photo strip that pages through a list of images one view width at a
 * time, snapping to the nearest page when a touch ends and advancing on its own from a timer. Only
 * the page on screen holds a real bitmap: on each page change loadImage fills the new page's
 * ImageView and the previous one goes back to a preload drawable. Images are read from files in
 * the app cache directory, indexed by the shared list MainActivity.cfnElencoNomi that pairs each
 * URL with a file name. On a miss an AsyncTask downloads the image, shows it, writes it as PNG and
 * appends an index entry. Paging needs both setElencoFoto and a nonzero setScrollWidth, since page
 * count and total width are computed only once both are known.
 */
package com.obveno;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class MediaSliderCached extends HorizontalScrollView  {
	
	public LinearLayout 						LayoutContainer;
	/**
	 * Set true by ACTION_DOWN in both touch handlers and cleared on UP or CANCEL; while true,
	 * onTouchEvent hands events to HorizontalScrollView so the user can drag.
	 */
	private boolean 								EnableScrollEvent = false;
	/**
	 * Gate checked on every timer tick: cleared on touch down so automatic paging pauses during a
	 * drag, set again on release.
	 */
	private boolean 								EnableAnimatioSlider = false;
	/**
	 * Static, so every instance shares the Context of the most recently constructed slider; the
	 * static cache writers take getCacheDir() from it.
	 */
	private static Context						MediaSliderContext;
	private int 								currentPage;
	/**
	 * Index of the page whose ImageView currently holds a loaded bitmap; compared with currentPage
	 * to decide when to swap images.
	 */
	private int 								oldPage = 0;
 	/**
 	 * Photo count, kept as a double so the snap calculation in onTouchEvent divides in floating
 	 * point.
 	 */
 	private double 								maxPage;
	private double 								scrollTotalWidth;
 	/**
 	 * Pixel width of one page; stays 0 until setScrollWidth is called.
 	 */
 	private int 								scrollWidth = 0;
 	/**
 	 * Initial delay and repeat period in milliseconds, handed to Timer.scheduleAtFixedRate by
 	 * StartSlideAnimation.
 	 */
 	private int 								scrollPagingDelay; 
 	private int 								scrollPagingSlideTime;
 	/**
 	 * Read in parallel with listImages by page index in loadImage, so both lists must hold at
 	 * least maxPage items.
 	 */
 	private List<XMLFotoMedia> 					listFotoMedia = null;
	private ArrayList<ImageView> 				listImages = null;
	private Timer 								timer = null;
 	
 	private int coordX;
 	private int coordY;
    /**
     * True after ACTION_DOWN and cleared by any ACTION_MOVE seen in either touch handler.
     */
    private boolean isSingleClick;
	/**
	 * Scratch entry shared between AddNewFileCacheOLD and writeImageFromBmpOLD: the first fills
	 * name, the second fills fileName.
	 */
	private static MediaCache cfnItem;
    
    private Bitmap emptyBitmap = null;  
    private Bitmap displayBitmap = null;
    private String fileCache = "MSCache";
    
    /**
     * Lets the anonymous Runnable in StartSlideAnimation reach the view, because inside it "this"
     * is the Runnable.
     */
    private MediaSliderCached thisSlideShow;
 	
	public MediaSliderCached(Context context, AttributeSet attrs) {
		super(context,attrs);		
    	setMediaSliderContext(context);
    	thisSlideShow = this;
    }
    
	@Override
    public boolean onTouchEvent(MotionEvent ev) 
	{		
		int page;

		switch(ev.getAction()) {
        	case MotionEvent.ACTION_DOWN:
        		Log.i("onTouchEvent","ACTION_DOWN");
        		EnableScrollEvent = true;
        		EnableAnimatioSlider = false;
                isSingleClick = true;
                break;
            case MotionEvent.ACTION_MOVE:
                isSingleClick = false;
                break;
        	case MotionEvent.ACTION_UP:
        		Log.i("onTouchEvent","ACTION_UP");
                // The quotient equals scrollX / scrollWidth, rounded to the nearest page. Example:
                // width 480 and 5 photos give a total of 2400; scrollX 700 gives 1.458, so page 1
                // at x 480; scrollX 730 gives 1.52, so page 2 at x 960.
                double DMom = (getScrollX() * maxPage)/scrollTotalWidth;
                page = (int) Math.rint(DMom);
                currentPage = page;
                smoothScrollTo(scrollWidth * currentPage,0); 
                EnableScrollEvent = false;
            	Log.i("onTouchEvent","scrollTotalWidth: " + Double.toString(scrollTotalWidth));
            	Log.i("onTouchEvent","scrollWidth: " + Double.toString(scrollWidth));
            	Log.i("onTouchEvent","DMom: " + Double.toString(DMom));
            	Log.i("onTouchEvent","page: " + Integer.toString(page));
            	EnableAnimatioSlider = true;
            	// The new page is loaded before the old view is reset, and oldPage moves only here
            	// and in the timer, so at most one page keeps a decoded bitmap.
            	if (oldPage != currentPage)
            	{
            		loadImage(currentPage);
	            	listImages.get(oldPage).setImageResource(R.drawable.image_preload);
            		oldPage = currentPage;
            	}
                break;
        	// Snaps like ACTION_UP but swaps no images; oldPage still names the page holding the
        	// bitmap, so the next UP or timer tick does the swap.
        	case MotionEvent.ACTION_CANCEL:
        		page = (int) Math.rint((getScrollX() * maxPage)/scrollTotalWidth);
        		currentPage = page;
                smoothScrollTo(scrollWidth * currentPage,0);
                EnableScrollEvent = false;
            	EnableAnimatioSlider = true;
				break;
        	default :
        		Log.i("onTouchEvent",Integer.toString(ev.getAction()));
        		break;
		}
		
		// UP and CANCEL cleared the flag above, so HorizontalScrollView never sees the release,
		// runs no fling of its own, and the smoothScrollTo above settles the position.
		if (EnableScrollEvent)
			return super.onTouchEvent(ev);
		
		Log.i("onTouchEvent","[" + Integer.toString(getScrollX()) + "]");
		return false;
	}	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		
		Log.i("onIntercept","[" + Float.toString(event.getX()) + "] - ["+ Integer.toString(getScrollX()) + "]");

		switch(event.getAction()) {
			// Raising the flag here as well means that when a child took the DOWN and the scroll
			// view intercepts a later MOVE, onTouchEvent forwards the drag to super.
			case MotionEvent.ACTION_DOWN:
				EnableScrollEvent = true;
				break;
			case MotionEvent.ACTION_MOVE:
                isSingleClick = false;
				break;
			case MotionEvent.ACTION_UP:
            	Log.i("onIntercept","[" + (EnableScrollEvent?"True":"False") + "]");
				break;
			default :
				Log.i("onIntercept",Integer.toString(event.getAction()));
				break;
		}
		
		return super.onInterceptTouchEvent(event);
	}
	
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must run on the UI
	 * thread; TimerTask fires on the timer's own thread and only posts, keeping scrolling and
	 * ImageView changes on the UI thread.
	 */
	public void StartSlideAnimation (){
		EnableAnimatioSlider = true;
		
		final Handler mHandler = new Handler();
		
		// Create runnable for posting
		final Runnable mUpdateResults = new Runnable() {
		    public void run() {
		    	if (EnableAnimatioSlider )
		    	{
		    		currentPage++;
		    		// Wraps after the last page: with 5 photos, pages run 0 to 4 and then return
		    		// to 0.
		    		if (currentPage >= maxPage) 
		    			currentPage = 0;
		    		
		    		thisSlideShow.smoothScrollTo(scrollWidth * currentPage,0);
		    		if (oldPage != currentPage)
		    		{
		    			loadImage(currentPage);
		    			listImages.get(oldPage).setImageResource(R.drawable.image_preload);
		    			oldPage = currentPage;
		    		}
		    	}
		    }
		};
		
		int delay = scrollPagingDelay;
		int period = scrollPagingSlideTime;
		// Each call replaces the running timer, so repeated starts never stack two schedules.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
		    public void run() {
		    	// Post a Runnable that will be called by the main UI thread
		        mHandler.post(mUpdateResults);
		    }
		}, delay, period);
	}
	
	// Staccata dalla finestra (activity chiusa) la slide ferma il timer dell'animazione
	@Override
	protected void onDetachedFromWindow() {
		if (timer != null)
			timer.cancel();
		super.onDetachedFromWindow();
	}
		
	/**
	 * A cache hit is decoded from disk synchronously on the calling thread; a miss starts an
	 * asynchronous download into the page's view. If the index names a file that no longer exists,
	 * only a log line is written and the view keeps its current drawable.
	 */
	public void loadImage(int numPage)
	{
		Bitmap myBitmap;
		
		ImageView miv = listImages.get(numPage);
		String urlImage = listFotoMedia.get(numPage).getLink();
		
		//Verifico se è in Cache
		String storedFileName = IsDownloaded(urlImage);  

		if ( storedFileName ==  null ) 
		{  
			DownloadAsyncImage(urlImage,listImages.get(numPage));
		}  
		else   
		{  
			// The index stores only the bare file name, so the path is rebuilt from the cache
			// directory.
			urlImage = MediaSliderContext.getCacheDir() + "/"+ storedFileName;

			File imgFile = new File(urlImage);
			
			if(imgFile.exists()){
			    myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				miv.setImageBitmap(myBitmap);
			} 
			else
			{
				Log.d("Ciaren","File doesn't exist");
			}
		}  
	}
	
	/**
	 * Appends a new entry with name = url before writing; if the write throws, the entry keeps a
	 * null fileName, which IsDownloaded returns as a miss, so the URL is downloaded again. Two
	 * downloads of one URL that finish before either is indexed both append entries, and lookups
	 * use the first.
	 */
	private static void AddNewFileCache (String url , Bitmap bmp)
	{
		if (bmp != null && bmp != MainActivity._no_image) // l'immagine di ripiego non va in cache: la foto si riprova
		{
			try {
				int indexNo = MainActivity.cfnElencoNomi.size();
				MainActivity.cfnElencoNomi.add(indexNo,new MediaCache());
				MainActivity.cfnElencoNomi.get(indexNo).name = url;
				writeImageFromBmp(bmp,MainActivity.cfnElencoNomi.get(indexNo));
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	

	/**
	 * Same job through the static cfnItem, but the entry joins the list only after the file has
	 * been written.
	 */
	private static void AddNewFileCacheOLD (String url , Bitmap bmp)
	{
		try {
			cfnItem = new MediaCache();
			cfnItem.name = url;
			if (bmp != null)
			{
				writeImageFromBmpOLD(bmp);
				MainActivity.cfnElencoNomi.add(cfnItem);		
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * createTempFile gives a unique name of the form media...tmp in the cache directory and
	 * creates it empty; only that name is recorded. PNG is lossless, so the quality value has no
	 * effect. A FileNotFoundException is logged and leaves the empty file; other IOExceptions
	 * reach the caller.
	 */
	private static void writeImageFromBmp(final Bitmap ret,MediaCache mdItem) throws IOException 
	{
		File sd = File.createTempFile("media", null,MediaSliderContext.getCacheDir());
		mdItem.fileName= sd.getName();
		
	     int quality = 100;
	     BitmapFactory.Options options=new BitmapFactory.Options();
	     options.inSampleSize = 2;
	     try
	     {
	          final FileOutputStream fileOutputStream = new 
	                     FileOutputStream(sd.toString());
	          final BufferedOutputStream bos = new BufferedOutputStream(
	                    fileOutputStream);
	          ret.compress(Bitmap.CompressFormat.PNG, quality, bos);
	          // so lets flush data
	          bos.flush();
	          bos.close();
	     }
	     catch (FileNotFoundException e)
	     {
  	          e.printStackTrace();
	     }
	}

	private static void writeImageFromBmpOLD(final Bitmap ret) throws IOException 
	{
		File sd = File.createTempFile("media", null,MediaSliderContext.getCacheDir());
		cfnItem.fileName= sd.getName();
		
	     int quality = 100;
	     BitmapFactory.Options options=new BitmapFactory.Options();
	     options.inSampleSize = 2;
	     try
	     {
	          final FileOutputStream fileOutputStream = new 
	                     FileOutputStream(sd.toString());
	          final BufferedOutputStream bos = new BufferedOutputStream(
	                    fileOutputStream);
	          ret.compress(Bitmap.CompressFormat.PNG, quality, bos);
	          // so lets flush data
	          bos.flush();
	          bos.close();
	     }
	     catch (FileNotFoundException e)
	     {
  	          e.printStackTrace();
	     }
	}

	/**
	 * Writes to one fixed file at the root of external storage, replacing it on each call.
	 */
	private void writeFrameBMP (final Bitmap ret) throws IOException 
    		{
		File sd = Environment.getExternalStorageDirectory();
	    
	    String nameFile = "myImage";
	     int quality = 100;
	     BitmapFactory.Options options=new BitmapFactory.Options();
	     options.inSampleSize = 2;
	     try
	     {
	          final FileOutputStream fileOutputStream = new 
	                     FileOutputStream(sd.toString()+"/"+nameFile+".PNG");
	          final BufferedOutputStream bos = new BufferedOutputStream(
	                    fileOutputStream);
	          ret.compress(Bitmap.CompressFormat.PNG, quality, bos);
	          // so lets flush data
	          bos.flush();
	          bos.close();
	     }
	     catch (FileNotFoundException e)
	     {
  	          e.printStackTrace();
	     }
	}
	
	/**
	 * Linear scan with exact string comparison; the first matching entry wins, and setting i past
	 * the size ends the loop. Returns null when no entry matches.
	 */
	private String IsDownloaded(String urlPath) 
	{  
	    String tmpPath;
	    String retVal = null;
	    
	    Log.v("urlPath","urlPath = ["+ urlPath + "]");
	    Log.v("cfnElencoNomi","size = " + Integer.toString(MainActivity.cfnElencoNomi.size()));
	    
	    for (int i = 0 ; i < MainActivity.cfnElencoNomi.size();i++)
	    {
	    	tmpPath = MainActivity.cfnElencoNomi.get(i).name;
		    Log.v("cfnElencoNomi","cfnElencoNomi(" + Integer.toString(i) + ") = ["+ tmpPath + "]");

	    	   if ( urlPath.compareTo(MainActivity.cfnElencoNomi.get(i).name) == 0)   
	    	   {  
	    		   retVal = MainActivity.cfnElencoNomi.get(i).fileName;
	    		   i = MainActivity.cfnElencoNomi.size() + 1;
	    	   }  
	    }  
	    return retVal;
	}
	  
	/**
	 * Either setter may be called first; whichever completes the pair computes the totals and
	 * resets currentPage to 0. Example: width 480 and 5 photos give a total width of 2400 and a
	 * maxPage of 5.
	 */
	public void setElencoFoto (List<XMLFotoMedia> listFoto , ArrayList<ImageView> aImages)
	{
		listFotoMedia = listFoto;		
    	listImages = aImages;
		if (scrollWidth != 0)
		{
			setScrollTotalWidth(scrollWidth * listFotoMedia.size());
			setCurrentPage(0);
			setMaxPage(listFotoMedia.size());
		}
	}
	
	public void setScrollWidth(int nwidth)
	{
		scrollWidth = nwidth;
		if (listFotoMedia != null)
		{
			setScrollTotalWidth(scrollWidth * listFotoMedia.size());
			setCurrentPage(0);
			setMaxPage(listFotoMedia.size());
		}
	}

	public Context getMediaSliderContext() {
		return MediaSliderContext;
	}

	public void setMediaSliderContext(Context thisContext) {
		MediaSliderContext = thisContext;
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
	 * Each call creates a fresh task, since an AsyncTask instance can execute only once.
	 */
	static void DownloadAsyncImage (String url, ImageView imageView )
	{
		BitmapDownloaderAsyncTask task = new BitmapDownloaderAsyncTask(imageView);
		task.execute(url);
	}
	
	/**
	 * Static nested class, so a pending download holds no reference to the slider, and only a weak
	 * one to the view.
	 */
	static class BitmapDownloaderAsyncTask extends AsyncTask<String, Void, Bitmap> 
	{
	    private String urlLinkImage;
		private final WeakReference<ImageView> imageViewReference;

	    public BitmapDownloaderAsyncTask(ImageView imgView) 
	    {
	        // Use a WeakReference to ensure the ImageView can be garbage collected
			imageViewReference = new WeakReference<ImageView>(imgView);
	    }

	    @Override
	    protected Bitmap doInBackground(String... params) {
	    	urlLinkImage = params[0];
	        return downloadImage(urlLinkImage);
	    }
	    
	    @Override
	    protected void onPostExecute(Bitmap bitmap) {
	        // A cancelled task neither shows an image nor caches one, because AddNewFileCache
	        // ignores null.
	        if (isCancelled()) {
	            bitmap = null;
	        }

	        if (imageViewReference != null) {
	            ImageView imageView = imageViewReference.get();
	            // If the view has been collected, the result is dropped and nothing is cached.
	            if (imageView != null) {
	                imageView.setImageBitmap(bitmap);
					//Aggiungo alla cache
					AddNewFileCache(urlLinkImage,bitmap);	                
	            }	            
	        }
	    }
	    
	    // Download Method1
	    public Bitmap downloadBitmap(String url) {
	        // Returns null on any non-200 status, a missing entity or any exception; the stream is
	        // closed and the entity consumed on the success path, and the client is always closed.
	        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
	        final HttpGet getRequest = new HttpGet(url);

	        try {
	            HttpResponse response = client.execute(getRequest);
	            final int statusCode = response.getStatusLine().getStatusCode();
	            if (statusCode != HttpStatus.SC_OK) { 
	                Log.w("ImageDownloader1", "Error " + statusCode + 
	                        " while retrieving bitmap from " + url); 
	                return null;
	            }
	            
	            final HttpEntity entity = response.getEntity();
	            if (entity != null) {
	                InputStream inputStream = null;
	                try {
	                    inputStream = entity.getContent(); 
	                    return BitmapFactory.decodeStream(inputStream);
	                } finally {
	                    if (inputStream != null) {
	                        inputStream.close();  
	                    }
	                    entity.consumeContent();
	                }
	            }
	        } catch (Exception e) {
	            getRequest.abort();
	            Log.v("ImageDownloader2", "Error while retrieving bitmap from " + url);
	        } finally {
	            if (client != null) {
	                client.close();
	            }
	        }
	        return null;
	    }
	    
	    private Bitmap downloadImage(String URL) {
			
			Bitmap bitmap = null;
			BitmapFactory.Options bmOptions;
			bmOptions = new BitmapFactory.Options();
			// Sample size 1 decodes at full resolution.
			bmOptions.inSampleSize = 1;
			
			Log.v("downloadImage","URL: "+URL);	
			try{
				InputStream	in = getHttpConnection(URL);
				bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
				if(in != null)
					in.close();
			} catch(IOException e1){
				e1.printStackTrace(System.out);
				// Timeouts and connection errors, which getHttpConnection wraps in IOException,
				// fall back to the shared placeholder bitmap.
				bitmap = MainActivity._no_image;
			} 
			return bitmap;
		}
	    
	    /**
	     * Returns the response stream only for HTTP 200 and null for any other status. Connect and
	     * read both use MainActivity.Download_TimeOut as a millisecond timeout. Any exception,
	     * including the ClassCastException from a non-HTTP URL, is rethrown as an IOException.
	     */
	    private InputStream getHttpConnection(String urlString) 
	    	    throws IOException {
	    	        InputStream stream = null;
	    	        URL url = new URL(urlString);
	    	        URLConnection connection = url.openConnection();

	    	        try {
	    	            HttpURLConnection httpConnection = (HttpURLConnection) connection;
	    	            httpConnection.setRequestMethod("GET");
	    		        connection.setDoOutput(true);
	    		        connection.setConnectTimeout(MainActivity.Download_TimeOut);
		    	        connection.setReadTimeout(MainActivity.Download_TimeOut);
	    		        connection.connect();
	    	            httpConnection.connect();

	    	            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	    	                stream = httpConnection.getInputStream();
	    	            }
	    	        } catch (Exception ex) {
	    	            throw new IOException(ex); // l'errore porta all'immagine di ripiego in downloadImage
	    	        }
	    	        return stream;
	    	    }
	}
}

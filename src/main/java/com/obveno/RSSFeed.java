/*
 * Holds one feed entry as plain fields plus two cached bitmaps, a thumbnail and a larger slider
 * image. The full constructor either builds a header cell holding only a title or copies every
 * value. When copying, it rewrites image addresses in offline mode, fills empty thumbnail and
 * slider addresses from the main image address, and can download the thumbnail at once. The slider
 * bitmap is fetched on demand by the Load methods, which block and cache a successful decode, or
 * is handed to ThumbDownloader by StoreImageToSlider. Failed downloads fall back to the shared
 * MainActivity._no_image placeholder.
 */
package com.obveno;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class RSSFeed implements Serializable  {
   private String title;
   private String link;
   private String description;
   private String category;
   private String pubDate;
   private String guid;
   private String feedburnerOrigLink;
   private String image_src;
   private String image_thumb_src;
   private String image_slider_src;
   private String article_type ;
   private int article_id ;
   private String section ;
   private Bitmap bmp_ImageThumb;
   private Bitmap bmp_ImageSlider;
    /**
     * Decides what getImageThumb() returns: the stored thumbnail when true, the shared placeholder
     * when false.
     */
    public  boolean imageIsDownload;
   /**
    * Paging values passed in by the full constructor; after that only their setters change them.
    */
   private int TotalePagine,PaginaCorrente,StartArticolo,EndArticolo;
   private String CategoriaCorrente;
    /**
     * True only for header cells, which carry nothing but a title.
     */
    public boolean IsHeaderSection;
    /**
     * Set to 100 by the full constructor; header cells leave it at 0.
     */
    public int retryDownload;
    /**
     * Turns this entry into a section header; only the title and the header flag change.
     */
    public void setHeaderCell(String title){
        this.title = title;
        this.IsHeaderSection = true;
    }
    /**
     * Leaves every field at its default: references null, numbers 0 and flags false.
     */
    public  RSSFeed(){
        
    }
                
    
      /**
       * When sectTitle is non-null, the entry becomes a header cell and every other argument is
       * ignored. Otherwise the three image address arguments must be non-null, because replace and
       * equalsIgnoreCase are called on them.
       */
      public RSSFeed(String title, String link, String description,
            String category, String pubDate, String guid,String feedburner_orig_link,String image_src,String image_thumb_src,String image_slider_src,
            String article_type ,int article_id ,String section,int nTotalePagine,int nPaginaCorrente,int nStartArticolo,int nEndArticolo,String cCategoriaCorrente,String cSezione,String sectTitle){
        	if (sectTitle!=null){
        		setHeaderCell(sectTitle);
        	}else{
        
        this.title = title;
        this.link = link;
        this.description = description;
        this.category = category;
        this.pubDate = pubDate;
        this.guid = guid;
        this.feedburnerOrigLink = feedburner_orig_link;
        if (MainActivity.lOffLine){
        	//Modifica indirizzi immagine se l'apk SW č in modalitá offline
        	this.image_src = image_src.replace("localhost", "10.0.2.2");
        	this.image_thumb_src =image_thumb_src.replace("localhost", "10.0.2.2");
            // An empty thumbnail address falls back to the main image address already rewritten
            // above; with thumbnail "" the entry uses image_src for both.
            if (this.image_thumb_src.equalsIgnoreCase("")==true) this.image_thumb_src=this.image_src;
        	this.image_slider_src =image_slider_src.replace("localhost", "10.0.2.2");
        	// An empty slider address falls back to the image_src argument as it was passed in.
        	if (this.image_slider_src.equalsIgnoreCase("")==true) this.image_slider_src=image_src;
        }else{
        	this.image_src = image_src;
        	this.image_thumb_src =image_thumb_src;
            if (this.image_thumb_src.equalsIgnoreCase("")==true) this.image_thumb_src=this.image_src;
        	this.image_slider_src =image_slider_src;
        	if (this.image_slider_src.equalsIgnoreCase("")==true) this.image_slider_src=image_src;
        }
        this.article_type = article_type ;
        this.article_id = article_id ;
        this.section = section ;
        // With MainActivity.PrecaricaImage set, the thumbnail is downloaded synchronously inside
        // the constructor, so construction blocks on the network; otherwise the placeholder is
        // stored and the flag stays false.
        if (MainActivity.PrecaricaImage){
	        this.bmp_ImageThumb = LoadImageThumb(this.image_thumb_src);
	        this.imageIsDownload = true;
        }else{
        	this.bmp_ImageThumb=MainActivity._no_image;
        	this.imageIsDownload=false;
        }
        // The slider bitmap always starts uncached; the Load methods fill it on first success.
        this.bmp_ImageSlider = null;
        this.TotalePagine = nTotalePagine;
        this.PaginaCorrente = nPaginaCorrente;
        this.StartArticolo = nStartArticolo;
        this.EndArticolo = nEndArticolo;
        this.CategoriaCorrente = cCategoriaCorrente;
        this.retryDownload = 100;
        this.IsHeaderSection = false;
        }
        
    }
          /**
           * Blocking download and decode of the given address. Any exception, including a
           * malformed address, is logged and yields the placeholder; a stream that decodes to no
           * image makes BitmapFactory return null, and that null is returned.
           */
          public Bitmap LoadImageThumb(String  image) {
    
            Bitmap myBMP;
    	    //Download image
    	    	try {
    	           URL url = new URL(image);
    	            InputStream is = url.openConnection().getInputStream();
    	            myBMP= BitmapFactory.decodeStream(is);
    	            }
    	        
    	        catch(Exception ex)
    	        {
                    Log.e("Error", ex.getMessage());
                    ex.printStackTrace();
    	        	myBMP= MainActivity._no_image;
    	        }

    	    return myBMP;
    }
      public String getImage_slider_src() {
        return image_slider_src;
    }
      public void setImage_slider_src(String image_slider_src) {
            this.image_slider_src = image_slider_src;
        }
        /**
         * With no cached slider bitmap, passes the address, the still-null local and the view to
         * ThumbDownloader.downloadBitmapSlider and returns null, without filling the cache itself.
         * With a cached bitmap, it returns that bitmap without downloading.
         */
        public Bitmap StoreImageToSlider(ImageView image_slider) {
       Bitmap myBMP;
        if (bmp_ImageSlider == null) {
            myBMP=  bmp_ImageSlider;
            ThumbDownloader.downloadBitmapSlider(this.image_slider_src,myBMP,image_slider);
        }else{
            myBMP=bmp_ImageSlider;
        }

return myBMP;        }
      
      /**
       * Blocking load with caching: the first successful decode is stored, so later calls return
       * it without network access. A failure returns the placeholder without caching it, so the
       * next call tries again.
       */
      public Bitmap LoadImageSlider() {
          Bitmap myBMP;
          if (bmp_ImageSlider==null){
        	  Log.v("SLIDER_SRC",this.image_slider_src);
          	//Download image
      	    	try {
      	           URL url = new URL(image_slider_src);
      	            InputStream is = url.openConnection().getInputStream();
      	            
                    
      	           myBMP =BitmapFactory.decodeStream(is);
      	           bmp_ImageSlider=myBMP;
      	            }

      	        catch(Exception ex)
      	        {
                    Log.e("Slider", "LoadImageSlider: "+ image_slider_src);
                    ex.printStackTrace();
      	        	myBMP= MainActivity._no_image;
      	        }
          }else
        		 myBMP=bmp_ImageSlider;
          
          return myBMP;
      }
        /**
         * Same caching as LoadImageSlider, but it starts from the placeholder and catches only
         * IOException; a failed connection or read is logged and returns the placeholder,
         * uncached.
         */
        public  Bitmap LoadImageSlider_NEW() {
            Bitmap myBMP=MainActivity._no_image;
            if (bmp_ImageSlider==null){
           try {
                  URL myfileurl = null;
                  try {
                      myfileurl = new URL(this.image_slider_src);
                  } catch (MalformedURLException e) {
                      Log.e("Slider", "LoadImageSlider (MalformedURL): " + image_slider_src);
                      Log.e("Error", e.getMessage());
                      e.printStackTrace();
                  }
                  HttpURLConnection conn = (HttpURLConnection) myfileurl.openConnection();
                  conn.setDoInput(true);
                  conn.connect();
                  int length = conn.getContentLength();

                  int[] bitmapData = new int[length];
                  byte[] bitmapData2 = new byte[length];

                  InputStream is = conn.getInputStream();
                  BitmapFactory.Options options = new BitmapFactory.Options();

                  myBMP = BitmapFactory.decodeStream(is, null, options);
                  bmp_ImageSlider = myBMP;
           }
          catch (IOException ex){
              Log.e("Slider", "LoadImageSlider: " + image_slider_src);
              Log.e("Error", ex.getMessage());
              ex.printStackTrace();
          }

            }else{
                myBMP=bmp_ImageSlider;
            }
            return myBMP;
        }

        public int getTotalePagine() {
        return TotalePagine;
    }

    public void setTotalePagine(int totalePagine) {
        TotalePagine= totalePagine;
    }

    public int getPaginaCorrente() {
        return PaginaCorrente;
    }

    public void setPaginaCorrente(int paginaCorrente) {
        PaginaCorrente = paginaCorrente;
    }

    public int getStartArticolo() {
        return StartArticolo;
    }

    public void setStartArticolo(int startArticolo) {
        StartArticolo = startArticolo;
    }

    public int getEndArticolo() {
        return EndArticolo;
    }

    public void setEndArticolo(int endArticolo) {
        EndArticolo= endArticolo;
    }

    public String getCategoriaCorrente() {
        return CategoriaCorrente;
    }

    public void setCategoriaCorrente(String CCategoriaCorrente) {
        CategoriaCorrente = CCategoriaCorrente;
    }
    /**
    * @return The title
    */
    public String getTitle() {
        return title;
    }

    /**
     * @return The link
     */
    public String getLink() {
        return link;
    }

    /**
     * @return The description
     */
    public String getDescription() {
        return description;
    }
    /**
    * @return The category
    */
    public String getCategory() {
        return category;
    }

    /**
     * @return The pubdate
     */
    public String getPubDate() {
        return pubDate;
    }

    /**
     * @return The guid
     */
    public String getGuid() {
        return guid;
    }
    
    /**
     * @return The FeedburnerOrigLink
     */
    public String getFeedburnerOrigLink() {
        return feedburnerOrigLink;
    }
    /**
    * @return The image_src
    */
   public String getImage_src() {
       return image_src;
   }
   /**
   * @return The image_thumb_src
   */
  public String getImage_thumb_src() {
      return image_thumb_src;
  }

  /**
   * @return The cached slider bitmap
   */
  public  Bitmap getImageSlider() {
      // Null until a Load method succeeds or setImageSlider stores one.
      return bmp_ImageSlider;
  }
  /**
   * Filling the cache makes StoreImageToSlider and both Load methods return this bitmap without
   * downloading.
   */
  public void setImageSlider(Bitmap img)   {
      this.bmp_ImageSlider=img;
  }
 public String getArticle_type() {
     return article_type;
 }
 public int getArticle_id() {
     return article_id;
 }
 
 public String getSection() {
     return section;
 }
    /**
    * @param title The title
    */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @param link The link
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @param description The description
     */
    public void setDescription(String description) {
        this.description = description;
    }
    /**
    * @param category The category
    */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @param pubDate The pubdate
     */
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * @param guid The guid
     */
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * @param feedburner_orig_link The FeedburnerOrigLink
     */
    public void setFeedburnerOrigLink(String feedburner_orig_link) {
        this.feedburnerOrigLink = feedburner_orig_link;
    }
    /**
    * @param image_src The image_src
    */
   public void setImage_src(String image_src) {
       this.image_src = image_src;
   }
   
   /**
   * @param image_thumb_src The image_thumb_src
   */
  public void setImage_thumb_src(String image_thumb_src) {
	  this.image_thumb_src = image_thumb_src;
  }
  public void setArticle_type(String article_type) {
      this.article_type = article_type;
  }
  public void setArticle_id(int article_id) {
      this.article_id= article_id;
  }
  public void setSection(String section) {
      this.section = section;
  }
  
/**
 * The flag decides, not the stored bitmap: while imageIsDownload is false, the shared placeholder
 * is returned.
 */
public  Bitmap getImageThumb() {
    
	  return imageIsDownload ? bmp_ImageThumb:MainActivity._no_image;
   

}
/**
 * Stores the bitmap only; imageIsDownload is left unchanged.
 */
public void setImageThumb(Bitmap img) {
    
	  this.bmp_ImageThumb=img;
 

}
/**
 * Background thumbnail download. doInBackground fetches each URL in turn and keeps only the last
 * result; onPostExecute, run on the UI thread, writes it into the enclosing entry's thumbnail
 * field without touching imageIsDownload.
 */
private class GetBitmapTask extends AsyncTask<String, Void, Bitmap> {    
    @Override    
    protected Bitmap doInBackground(String... params) {        
        Bitmap tempBitmap = null;        
        for (String url : params) {            
            tempBitmap = downloadImage(url);        
        }        
        return tempBitmap;    
    }    
    // Sets the Bitmap returned by doInBackground    
    @Override
    protected void onPostExecute(Bitmap result) {        
    	
    	bmp_ImageThumb = result;    
    }    
    // Download and decode a bitmap    
    private Bitmap downloadImage(String url) {        
        // Initialize an Options object for best bitmap decoding parameters        
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();        
        // A sample size of 1 decodes at full resolution.
        bmOptions.inSampleSize = 1;        
        Log.v("downloadImage", "URL: " +url);
        // Tries to get a stream from the image's URL        
        try {            
            // Opens a connection to an image on the network via its URL            
            InputStream inputStream = getHttpConnection(url);            
            
            // Decodes a Bitmap from the stream            
            Bitmap tReturn = BitmapFactory.decodeStream(inputStream, null, bmOptions);                            
            // Closes the stream            
            if (inputStream != null) { inputStream.close(); } 
            // When getHttpConnection returns null, decodeStream receives a null stream and returns
            // null, so a non-OK response yields null rather than the placeholder.
            return tReturn;            
        // Catches an exception from getting the stream from the Web        
        } catch (IOException e1) {            
            e1.printStackTrace(System.out); 
            // Only an IOException here, such as a malformed URL or a failed read, maps to the
            // placeholder.
            return MainActivity._no_image; 
        }    
    }
    // Open a stream on the given URL, or null if the response is not OK    
    private InputStream getHttpConnection(String urlString) throws IOException {        
        InputStream stream = null;        
        // Create a new URL object based on the incoming string object        
        URL url = new URL(urlString);        
        // Open a connection to the URL        
        URLConnection connection = url.openConnection();        
        // Tests for HTTP file        
        try {            
            // The cast throws ClassCastException for a non-HTTP URL; the catch below turns that,
            // and any connect failure, into a null stream.
            HttpURLConnection httpConnection = (HttpURLConnection) connection;            
            httpConnection.setRequestMethod("GET");            
            httpConnection.connect();            
            // Checks for a valid response code            
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {                
                stream = httpConnection.getInputStream();            
            }        
        } catch (Exception ex) {            
            ex.printStackTrace();        
        }        
        return stream;    
    }

}
}

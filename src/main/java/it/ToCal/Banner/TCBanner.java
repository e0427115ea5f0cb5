/*
 * A LinearLayout that rotates a list of image banners on a timer and opens the touched banner's
 * link in a separate activity. InitTCBanner parses a banner list from a URL, with the device size
 * appended as a query, and stores it in the static TCBannerGlobals.listBanner. It then builds
 * three image views per banner: default, vertical and horizontal. InitWithData instead adopts
 * lists already built by another instance. Once IsActive is set, StartBanner schedules a Timer
 * whose task posts to a Handler, and each tick swaps in the next image, sized by one of three
 * modes: explicit or autosized dimensions, stretch to parent width, or parent width with the
 * original height.
 */
package it.ToCal.Banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obveno.ViewBannerActivity;

import it.ToCal.Libs.AdvancedImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TCBanner extends LinearLayout 
{
	private Context    currentBannerContext;
	private Context    currentBannerParentContext;
	private AdvancedImageView displayBanner;
	private LinearLayout llTcBanner;
	/**
	 * Created in StartBanner on the calling thread; the timer thread posts each rotation tick
	 * through it, so view changes run on that thread's looper.
	 */
	public Handler  mBannerHandler;
	public Timer    bannerTimer = null;
	/**
	 * Milliseconds before the first rotation and between rotations; both are passed to
	 * scheduleAtFixedRate.
	 */
	private  int delayBanner = 2000;
	private   int periodBanner = 12000;
	private  boolean   bannerFlipFlop;
	private  boolean   crashOnWait = false;
	private boolean autosizeOn = false;
	private boolean hidden  = false;
	private int     bannerWidth  = 0;
	private int     bannerHeight = 0;
	private int     originalBannerWidth  = 0;
	private int     originalBannerHeight = 0;
	private boolean resizeOn = false;
	public  boolean stretchToParent = false;
	private int     parentWidth  = 0;
	private int     parentHeight = 0;
	/**
	 * Set by setParentSize: true only when width is strictly less than height; chooses vertical
	 * over horizontal images in the default display mode.
	 */
	private boolean portraitMode = true;
	private Activity currentActivityOnClick = null;
	private View viewBannerClicked = null;
	/**
	 * StartBanner, StopBanner and PauseBanner do nothing until the caller sets this to true.
	 */
	public boolean IsActive = false;
	public Runnable   mBannerUpdateResults = null;
	/**
	 * Per-instance state; the banner list itself lives in the static TCBannerGlobals.listBanner
	 * and is therefore shared by every TCBanner.
	 */
	public TCBannerGlobals GlobalData = new TCBannerGlobals();
	private Intent viewBannerIntent;
	
    /**
     * bannerContext must be assigned before setParent, which reads display metrics through it to
     * set parentWidth, parentHeight and portraitMode.
     */
    public TCBanner(Context context) 
    {
            super(context);
            GlobalData.bannerContext = context;
            currentBannerContext = context;
            displayBanner = new AdvancedImageView(context);
            setParent(context);
            llTcBanner = this;
            GlobalData.displayImage = new AdvancedImageView(GlobalData.bannerContext);
            this.addView(GlobalData.displayImage);
    }
    /**
     * Same setup as the single-argument constructor, used when the view is inflated from XML.
     */
    public TCBanner(Context context, AttributeSet attrs) 
    {
            super(context, attrs);
            GlobalData.bannerContext = context;
            currentBannerContext = context;
            displayBanner = new AdvancedImageView(context);
            setParent(context);
            llTcBanner = this;
            GlobalData.displayImage = new AdvancedImageView(GlobalData.bannerContext);
            this.addView(GlobalData.displayImage);
    }   
    
    private void setBannerVisibility(int visibility_code)
    {
    	setVisibility(visibility_code);
    }
    
    /**
     * Returns the index last shown by the rotation task, not the one queued next in currentBanner.
     */
    public int getCurrentBanner()
    {
    	return GlobalData.bannerAttuale;
    }
    
    /**
     * List.get throws when the index is out of range; the touch listener only calls this while
     * bannerCount is positive.
     */
    public String getCurrentUrl()
    {
    	return TCBannerGlobals.listBanner.get(getCurrentBanner()).getBannerUrl();
    }
    
    public boolean isSliderBannerIsStart() {
		return GlobalData.SliderBannerIsStart;
	}

    public TCBannerGlobals getGlobalData(){ return GlobalData; }
    
	/**
	 * The list references are assigned, so both globals share the same list objects.
	 * SliderBannerIsStart is reset so StartBanner can begin on this view, and the touch listener
	 * is attached.
	 */
	public boolean InitWithData(TCBannerGlobals globalRef)
	{
		GlobalData.aivBannerList           = globalRef.aivBannerList;
		GlobalData.aivBannerHorizontalList = globalRef.aivBannerHorizontalList;
		GlobalData.aivBannerVerticalList   = globalRef.aivBannerVerticalList;
		GlobalData.bannerAttuale           = globalRef.bannerAttuale;
		GlobalData.bannerCount             = globalRef.bannerCount;
		GlobalData.currentBanner           = globalRef.currentBanner;
		GlobalData.SliderBannerIsStart     = false;
		GlobalData.originalBannerWidth     = globalRef.originalBannerWidth;
		GlobalData.originalBannerHeight    = globalRef.originalBannerHeight;
		originalBannerWidth = globalRef.originalBannerWidth;
	    originalBannerHeight = globalRef.originalBannerHeight;
	    setOnClickOnBanner();
		return true;
	}
	
	/**
	 * Appends the size query only when both parent dimensions are known; constructors set them
	 * from display metrics, so a 720x1280 screen yields _url + ?deviceWidth=720&deviceHeight=1280.
	 */
	public boolean InitTCBanner(String _url)
	{
	    String url = null;
		if (parentWidth != 0 && parentHeight != 0)
			url = _url + makeBannerUrl(parentWidth, parentHeight);
		else
			url = _url;
		return InitializeBanners(url);
	}
	
	public boolean InitTCBanner(String _url, int deviceWidth, int deviceHeight)
	{
		return InitializeBanners(_url + makeBannerUrl(deviceWidth, deviceHeight));
	}
	
	private String makeBannerUrl(int width, int height)
	{
		return "?deviceWidth=" + width + "&deviceHeight=" + height;
	}
	
	/**
	 * Returns true only when parsing yields at least one banner. The first banner's width and
	 * height become the original size used by the default display mode, and index i in each of the
	 * three image lists matches listBanner entry i.
	 */
	private boolean InitializeBanners(String fileName)
	{
		boolean lRet;
		Log.i("fileName",fileName);
		TCBannerParser tcb = new TCBannerParser(GlobalData.bannerContext, fileName);
		TCBannerGlobals.listBanner = tcb.parse();
		if(TCBannerGlobals.listBanner == null)
		{
			lRet = false;
		}
		else
		{
			lRet = false;
			// Update the number of banners
			Log.v("Parser", "N. di Banner:"+TCBannerGlobals.listBanner.size());
			GlobalData.bannerCount = TCBannerGlobals.listBanner.size();
			if (GlobalData.bannerCount > 0)
			{
			    originalBannerWidth = TCBannerGlobals.listBanner.get(0).getWidth();
			    originalBannerHeight = TCBannerGlobals.listBanner.get(0).getHeight();
			    GlobalData.originalBannerWidth = originalBannerWidth;
			    GlobalData.originalBannerHeight = originalBannerHeight;
				lRet = true;
				for(int i=0;i < GlobalData.bannerCount; i++)
				{
					AdvancedImageView aiv = new AdvancedImageView(GlobalData.bannerContext);
					String momFName = TCBannerGlobals.listBanner.get(i).getBannerSrc();
		    		aiv.initWithImageUrl(momFName);
					GlobalData.aivBannerList.add(aiv);
					aiv = new AdvancedImageView(GlobalData.bannerContext);
					momFName = TCBannerGlobals.listBanner.get(i).getBannerVerticalSrc();
		    		aiv.initWithImageUrl(momFName);
					GlobalData.aivBannerVerticalList.add(aiv);
					aiv = new AdvancedImageView(GlobalData.bannerContext);
					momFName = TCBannerGlobals.listBanner.get(i).getBannerHorizontalSrc();
		    		aiv.initWithImageUrl(momFName);
					GlobalData.aivBannerHorizontalList.add(aiv);
				}
			}
		    // Runs for any non-null list, even an empty one; the touch listener then ignores
		    // touches because bannerCount is 0.
		    setOnClickOnBanner();
		}
		return lRet;
	}
	
	public List<TCBannerClass> getListBanner() {
		return TCBannerGlobals.listBanner;
	}
	
	public void setListBanner(List<TCBannerClass> listBanner) {
		TCBannerGlobals.listBanner = listBanner;
	}
	
	/**
	 * Starts from the first banner.
	 */
	public void StartBanner()
	{
		if(IsActive)
			StartBanner(0);
	}
	
	// This decides when to move on to the next item
	public void StartBanner(int nBannerToStart)
	{
		// The SliderBannerIsStart check prevents a second timer while one is running; PauseBanner
		// and StopBanner clear it.
		if (IsActive && GlobalData.SliderBannerIsStart == false)
		{
			GlobalData.SliderBannerIsStart = true;
			GlobalData.currentBanner = nBannerToStart;
			mBannerHandler = null;
			mBannerUpdateResults = null;
			// new Handler() binds to the calling thread's Looper, so StartBanner must run on a
			// thread that has one, normally the UI thread, for the runnable's view changes to be
			// allowed.
			mBannerHandler = new Handler();
			mBannerUpdateResults = new Runnable() 
			{
	
			    public void run() 
			    {
					// An explicit size from setBannerSize or autosize takes precedence over
					// stretchToParent; this branch uses the default image list at bannerWidth by
					// bannerHeight.
					if(autosizeOn || resizeOn)
					{
						GlobalData.bannerAttuale = GlobalData.currentBanner;
						displayBanner.setImageBitmap(null);
						displayBanner.StopAnimateGif();
						llTcBanner.removeAllViews();
						AdvancedImageView aiv = GlobalData.aivBannerList.get(GlobalData.currentBanner);
						// cloneImage returns displayBanner itself, so one view object is reused
						// and only its image content changes.
						displayBanner = cloneImage(aiv, displayBanner);
				    	Log.v("Banner Resize" , "W"+Integer.toString(bannerWidth)+ " - H"+Integer.toString(bannerHeight));
				    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bannerWidth, bannerHeight);
						displayBanner.setLayoutParams(layoutParams);
						llTcBanner.addView(displayBanner, 0);
						if(displayBanner.IsGif)
							displayBanner.AnimateGif("banner_" + Integer.toString(GlobalData.currentBanner));
						else
							displayBanner.setImageBitmap(displayBanner.getImageBitmap());
						// Advance and wrap: with bannerCount 3 the index goes 0, 1, 2, 0, while
						// bannerAttuale keeps the one just shown.
						GlobalData.currentBanner++;
						if(GlobalData.currentBanner > GlobalData.bannerCount - 1)
							GlobalData.currentBanner = 0;
						bannerFlipFlop = !bannerFlipFlop;
			        }
					else if (stretchToParent)
					{
						GlobalData.bannerAttuale = GlobalData.currentBanner;
						displayBanner.setImageBitmap(null);
						displayBanner.StopAnimateGif();
						llTcBanner.removeAllViews();
						AdvancedImageView aiv = null;
						int sizey;
						// Width thresholds pick the image set and a height of 50 per base width:
						// 320 wide gives 50; 720 uses the vertical list with 720*50/480 = 75; 1080
						// uses the horizontal list with 1080*50/800 = 67 after integer division.
						if(parentWidth < 480)
						{
							aiv = GlobalData.aivBannerList.get(GlobalData.currentBanner);
							sizey = parentWidth * 50 / 320;
							displayBanner = cloneImage(aiv, displayBanner);
						}
						else if(parentWidth < 800)
						{
							aiv = GlobalData.aivBannerVerticalList.get(GlobalData.currentBanner);
							sizey = parentWidth * 50 / 480;
							displayBanner = cloneImage(aiv, displayBanner);
						}
						else
						{
							aiv = GlobalData.aivBannerHorizontalList.get(GlobalData.currentBanner);
							sizey = parentWidth * 50 / 800;
							displayBanner = cloneImage(aiv, displayBanner);
						}
				    	Log.v("Banner Stretch" , "W"+Integer.toString(parentWidth)+ " - H"+Integer.toString(sizey));
				    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(parentWidth, sizey);
				    	displayBanner.setLayoutParams(layoutParams);
						llTcBanner.addView(displayBanner, 0);
						if(displayBanner.IsGif)
							displayBanner.AnimateGif("banner_" + Integer.toString(GlobalData.currentBanner));
						else
							displayBanner.setImageBitmap(displayBanner.getImageBitmap());
						GlobalData.currentBanner++;
						if(GlobalData.currentBanner > GlobalData.bannerCount - 1)
							GlobalData.currentBanner = 0;
						bannerFlipFlop = !bannerFlipFlop;
					}
					else
					{
						GlobalData.bannerAttuale = GlobalData.currentBanner;
						GlobalData.displayImage.setImageBitmap(null);
						GlobalData.displayImage.StopAnimateGif();
						// Detaches the previously added list view so another one can be added to
						// this layout.
						try{llTcBanner.removeAllViews();}catch(Exception err){Log.e("Error","removeView");err.printStackTrace();};
						Log.v("pre child count", Integer.toString(getChildCount()));
						// Unlike the other modes, the stored list view itself is added rather than
						// copied into displayBanner, sized parent width by originalBannerHeight.
						if(portraitMode)
							GlobalData.displayImage = GlobalData.aivBannerVerticalList.get(GlobalData.currentBanner);
						else
							GlobalData.displayImage = GlobalData.aivBannerHorizontalList.get(GlobalData.currentBanner);
						int sizex = getParentWidth();
						int sizey = originalBannerHeight;
				    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizex, sizey);
				    	GlobalData.displayImage.setLayoutParams(layoutParams);
				    	try{llTcBanner.addView(GlobalData.displayImage);}catch(Exception err){Log.e("Error","addView"); err.printStackTrace();};
						if(GlobalData.displayImage.IsGif) 
						{
							GlobalData.displayImage.AnimateGif("banner_" + Integer.toString(GlobalData.currentBanner));
							Log.i("Width Gif",Integer.toString(GlobalData.displayImage.getWidth()));
							Log.i("Height Gif",Integer.toString(GlobalData.displayImage.getHeight()));
						}
						else
						{
							GlobalData.displayImage.setImageBitmap(GlobalData.displayImage.getImageBitmap());
						}
						GlobalData.currentBanner++;
						if(GlobalData.currentBanner > GlobalData.bannerCount - 1)
							GlobalData.currentBanner = 0;
						bannerFlipFlop = !bannerFlipFlop;
					}
			    }
			};
			
			// Timer runs its task on a background thread, so the task only posts the runnable to
			// the handler; the first tick comes after delayBanner, then one every periodBanner.
			bannerTimer = new Timer();
	
			// What to do and how often.
			bannerTimer.scheduleAtFixedRate(new TimerTask() 
			{
	
				@Override
				public void run() {
					mBannerHandler.post(mBannerUpdateResults);
				}
	
			}, delayBanner, periodBanner);
		}
    }
	
	/**
	 * Clears the displayed views and image as well as cancelling the timer and any posted tick.
	 */
	public void StopBanner() 
	{
		if (IsActive && GlobalData.SliderBannerIsStart)
		{
			if (bannerTimer != null) 
			{
				llTcBanner.removeAllViews();
				GlobalData.displayImage.setImageBitmap(null);
				GlobalData.displayImage.StopAnimateGif();
				bannerTimer.cancel();
				mBannerHandler.removeCallbacks(mBannerUpdateResults);
				bannerTimer = null;
			}
			GlobalData.SliderBannerIsStart = false;
		}
	}
	
	/**
	 * Keeps the current image on screen; only its GIF animation, the timer and any pending tick
	 * are stopped.
	 */
	public void PauseBanner() 
	{
		if (IsActive && GlobalData.SliderBannerIsStart)
		{
			if (bannerTimer != null) 
			{
				GlobalData.displayImage.StopAnimateGif();
				bannerTimer.cancel();
				mBannerHandler.removeCallbacks(mBannerUpdateResults);
				bannerTimer = null;
			}
			GlobalData.SliderBannerIsStart = false;
		}
	}
	
	/**
	 * Restarts from banner 0 rather than the paused position, because StartBanner() always passes
	 * 0.
	 */
	public void ResumeBanner() 
	{
		StartBanner();
	}
	
    /**
     * ACTION_DOWN opens ViewBannerActivity with the current banner's URL under the extra "url";
     * returning true for DOWN and UP consumes the gesture, and touches are ignored while
     * bannerCount is 0.
     */
    private void setOnClickOnBanner()
    {
    	setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean ret = false;
				if(event.getAction() == MotionEvent.ACTION_DOWN && GlobalData.bannerCount > 0)
				{
	                String currUrl = getCurrentUrl();
	                Log.v("onClickOnBanner", "banner Url: " + currUrl);
	                viewBannerIntent = new Intent(
	                		currentBannerContext,
	                		ViewBannerActivity.class);
	            	viewBannerIntent.putExtra("url",currUrl);
	            	currentBannerContext.startActivity(viewBannerIntent);
	                ret = true;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
					ret = true;
				return ret;
			}
		});
    }
	
	/**
	 * A square screen counts as landscape, since only a strictly smaller width counts as portrait.
	 */
	private boolean IsLandscape()
	{
	    DisplayMetrics metrics = GlobalData.bannerContext.getResources().getDisplayMetrics();
	    boolean lRet = !(metrics.widthPixels < metrics.heightPixels);
		return lRet;
	}
	
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		hideBanner(this.hidden);
	}
	
	/**
	 * Keeps hidden in step with visibility; GONE also removes the banner's space from the layout.
	 */
	public void hideBanner(boolean status)
	{
		if(status)
		{
			setVisibility(View.GONE);
			hidden = true;
		}
		else
		{
			setVisibility(View.VISIBLE);
			hidden = false;
		}
	}
	
	private void setImageBannerSize(int width, int height)
	{
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		displayBanner.setLayoutParams(layoutParams);
	}
	
	/**
	 * Mutates and returns dst itself, so callers keep the same view object.
	 */
	private AdvancedImageView cloneImage(AdvancedImageView src, AdvancedImageView dst)
	{
		// Copies the image and its GIF state onto the target view
    	dst.gifAutoplay = src.gifAutoplay;
    	dst.IsGif = src.IsGif;
    	dst.setBitmap(src.getImageBitmap());
    	dst.setBitmapArray(src.getBitmapArray());
		return dst;
	}
	
	/**
	 * Also overwrites the original size, so setAutosize(false) restores this height; resizeOn
	 * makes the rotation use the explicit-size branch.
	 */
	public void setBannerSize(int width, int height)
	{
		bannerWidth = width;
		bannerHeight = height;
	    originalBannerWidth = bannerWidth;
	    originalBannerHeight = bannerHeight;
		resizeOn = true;
	}

	public boolean isAutosize() {
		return autosizeOn;
	}

	public int getParentWidth() {
		return parentWidth;
	}
	
	public int getParentHeight() {
		return parentHeight;
	}

	/**
	 * Equal width and height count as landscape here, as in IsLandscape.
	 */
	public void setParentSize(int width, int height) {
		parentWidth = width;
		parentHeight = height;
		if(parentWidth < parentHeight)
			portraitMode = true;
		else
			portraitMode = false;
	}

	public void setParent(Context parent) {
		currentBannerParentContext = parent;
		DisplayMetrics metrics = GlobalData.bannerContext.getResources().getDisplayMetrics();
		Log.i("metrics.widthPixels",Integer.toString(metrics.widthPixels));
		Log.i("metrics.heightPixels",Integer.toString(metrics.heightPixels));
		setParentSize(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Scales height by bannerWidth/320 in integer math, multiplying first: width 640 and height
	 * 100 give 100*640/320 = 200. Each call with true scales again, and false restores
	 * originalBannerHeight.
	 */
	public void setAutosize(boolean on_off) {
		if (on_off)
		{
			bannerHeight = bannerHeight * bannerWidth / 320;
			autosizeOn = true;
		}
		else
		{
			bannerHeight = originalBannerHeight;
			autosizeOn = false;
		}
	}
    
}

/*
 * Shows a horizontally paged strip of TocalImageView slides that advances on a timer, snaps to the
 * nearest page after a drag and reports a tap to MainActivity. Callers fill listImages with
 * InitializeImages or AddImage, size it with InitializeSlider, fill slides through the
 * position-indexed setters, then call StartSlideAnimation. Touch handling and the timer share
 * currentPage and EnableAnimatioSlider, so a finger down pauses auto-advance and the release
 * resumes it from the page the user settled on.
 */
package com.obveno;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TocalSlideShow extends HorizontalScrollView {
	private Context thisContext;
	
	public LinearLayout LayoutContainer;
	/**
	 * AddBitmap and the setters treat slide positions as indexes into this list in insertion
	 * order, so an index beyond its size throws IndexOutOfBoundsException.
	 */
	private List<TocalImageView> listImages = new ArrayList<TocalImageView>();
	private List<Bitmap> listBitmaps = new ArrayList<Bitmap>();
	private int coordX;
	private int coordY;
	private int scrollWidth;
	private int scrollHeight;
	private int currentPage;
	private double maxPage;
	/**
	 * Controls whether touch events are forwarded to HorizontalScrollView; it is set on every DOWN
	 * and cleared once a drag's release has been snapped.
	 */
	private boolean EnableScrollEvent = false;
	private boolean EnableAnimatioSlider = false;
	private boolean isSingleClick = false; // Se è true deve far eseguire evento onclick della ImageView
	public  MainActivity mainActivity;
	private double scrollTotalWidth;
	private TocalSlideShow thisSlideShow;
	private int scrollPagingDelay; // Millisecondi di attesa prima della prima slide
	private int scrollPagingSlideTime; // Millisecondi tra una slide e la successiva
	private Timer timer; // Timer dell'animazione, uno solo per slideshow

	public int getScrollHeight() {
		return scrollHeight;
	}

	public void setScrollHeight(int scrollHeight) {
		this.scrollHeight = scrollHeight;
	}
	
	public Context getThisContext() {
		return thisContext;
	}

	public void setThisContext(Context thisContext) {
		this.thisContext = thisContext;
	}

	public TocalSlideShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setThisContext(context);
		thisSlideShow = this;
		this.setHorizontalScrollBarEnabled(false);

		LayoutContainer =
				(LinearLayout) findViewById(R.id.tocalSlideContainer);

	}

	public void AddImage(TocalImageView imageToAdd){
		listImages.add(imageToAdd);
	}

	/**
	 * maxPage feeds only the snapping arithmetic, and the timer wraps after page 4 regardless of
	 * it. The container gets FrameLayout params because HorizontalScrollView is a FrameLayout
	 * subclass, and it fills the parent's width.
	 */
	public void InitializeSlider(int nWidth, int nHeight, int maxPage, int currentPage, int delay, int slideTime) {

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(nWidth, nHeight);
		LayoutContainer.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				nHeight));
		
		this.setLayoutParams(layoutParams);
	
		// Inizializza dati necessari per lo scrolling
		this.scrollWidth = nWidth;
		this.scrollHeight = nHeight;
		this.currentPage = currentPage;
		this.maxPage = maxPage;
		
		this.setScrollHeight(nHeight);

		scrollTotalWidth = this.maxPage * scrollWidth; // Larghezza totale dello scroll
		
		this.scrollPagingDelay = delay;

		this.scrollPagingSlideTime = slideTime;
		
	}

	// Inizializzazione impostazioni e inserimento immagini nelle View della SlideShow
	public void InitializeImages(int nWidth, int nHeight, TocalImageView imm1,
			TocalImageView imm2, TocalImageView imm3, TocalImageView imm4,
			TocalImageView imm5) {
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(nWidth, nHeight);
		
		imm1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imm1.setLayoutParams(layoutParams);
		listImages.add(imm1);
		
		imm2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imm2.setLayoutParams(layoutParams);
		listImages.add(imm2);
		
		imm3.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imm3.setLayoutParams(layoutParams);
		listImages.add(imm3);

		imm4.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imm4.setLayoutParams(layoutParams);
		listImages.add(imm4);

		imm5.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imm5.setLayoutParams(layoutParams);
		listImages.add(imm5);

		
	}
	
	public void AddBitmap(int nPosition, Bitmap imageToAdd){
		listBitmaps.add(imageToAdd);
		listImages.get(nPosition).setImageBitmap(imageToAdd);
	}

	public void setTitleDisplay(int nPosition,int width, int height, int coordx, int coordy){
		listImages.get(nPosition).setTitleDisplay(width, height, coordx, coordy);
	}	
	
	public void setTitleAutoDisplay(int nPosition,int width, int height, int coordx){
		listImages.get(nPosition).setTitleAutoDisplay(width, height, coordx);
	}	
	
	public void setTitle(int nPosition,String ctitolo){
		listImages.get(nPosition).setTitolo(ctitolo);
	}
	
	public void setTitleSize(int nPosition,int size){
		listImages.get(nPosition).setSizeTitolo(size);
	}	
	
	public void MakeSlider() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean consum = false;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.i("onTouchEvent","ACTION_DOWN");
			EnableScrollEvent = true;
			EnableAnimatioSlider = false;
			isSingleClick = true;
			break;
		case MotionEvent.ACTION_UP:
			Log.i("onTouchEvent","ACTION_UP");
			// A tap with no MOVE in between reports the page shown. EnableScrollEvent stays true,
			// so the base class still receives this UP.
			if(isSingleClick){
				mainActivity.SliderClick(this.currentPage);
			}
			else {
				// Riallinea lo scroll alla pagina più vicina
				this.currentPage = (int) Math.rint(this.getScrollX() * this.maxPage / this.scrollTotalWidth);

				smoothScrollTo(this.scrollWidth * this.currentPage,0);
				// The flag is cleared before the check below, so this UP is not handed to
				// HorizontalScrollView and no fling competes with the snap.
				EnableScrollEvent = false;
			}
			// Auto-advance resumes from the snapped or tapped page on the next timer tick.
			EnableAnimatioSlider = true;
			break;
		case MotionEvent.ACTION_MOVE:
			isSingleClick = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// Riallinea lo scroll alla pagina più vicina e riprende l'animazione
			this.currentPage = (int) Math.rint(this.getScrollX() * this.maxPage / scrollTotalWidth);

			smoothScrollTo(this.scrollWidth * this.currentPage,0);
			EnableScrollEvent = false;
			
			EnableAnimatioSlider = true;
			break;
		default:
			Log.i("onTouchEvent",Integer.toString(ev.getAction()));
			break;
		}
		//Questo blocco abilita o meno lo scrolling della slideshow
		if(EnableScrollEvent) {
			
			consum =  super.onTouchEvent(ev);
			
		}
		else {
			// While scrolling is disabled, returning false leaves the event unconsumed.
			consum =  false;
			Log.i("onTouchEvent","[" + this.getScrollX() + "]");
		}
		return consum;
	}
	
	@Override
	public boolean onInterceptTouchEvent (MotionEvent event){

		Log.i("onIntercept","[" + event.getX() + "] - [" + this.getScrollX() + "]");
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// When a child gets the DOWN, onTouchEvent never sees it; setting the flag here lets
			// later intercepted MOVE events reach the base scroll logic.
			EnableScrollEvent = true;
			break;
		case MotionEvent.ACTION_UP:
			Log.i("onIntercept","[" + (EnableScrollEvent? "True" :"False") + "]");
			break;
		case MotionEvent.ACTION_MOVE:
			isSingleClick = false;
			break;
		default:
			Log.i("onIntercept",Integer.toString(event.getAction()));
			break;
	}

		return super.onInterceptTouchEvent(event);
	}

	public void StartSlideAnimation(){
		EnableAnimatioSlider = true;

		// The Handler binds to the calling thread's Looper, so the posted runnable scrolls on that
		// thread rather than on the Timer's background thread.
		final Handler mHandler = new Handler();

		// Create runnable for posting
		final Runnable mUpdateResults = new Runnable() {
			@Override
			public void run() {
				if(EnableAnimatioSlider){
					currentPage++;
					// Five slides are assumed, matching InitializeImages; pages run 0 to 4 and
					// then wrap to 0.
					if(currentPage > 4){
						currentPage = 0;
					}
					thisSlideShow.smoothScrollTo(scrollWidth * currentPage,0);
				}


			}
		};

		int delay = this.scrollPagingDelay; // attesa prima della prima slide
		int period = this.scrollPagingSlideTime; // intervallo tra le slide successive

		// A cancelled Timer cannot be reused, so any previous one is stopped and replaced, which
		// keeps a single ticking schedule.
		if (timer != null) timer.cancel();
		timer = new Timer();

		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {	
				mHandler.post(mUpdateResults);
			}
		}, delay, period);

	}

	// Staccata dalla finestra (activity chiusa o lista ricaricata) la slide ferma il timer; riattaccata lo riavvia
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only if StartSlideAnimation has already run once. The timer field stays
		// non-null after onDetachedFromWindow cancels it, which is what lets this check succeed.
		if (timer != null) StartSlideAnimation();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) timer.cancel();
		super.onDetachedFromWindow();
	}

}

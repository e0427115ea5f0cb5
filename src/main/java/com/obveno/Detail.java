/*
 * Shows one news item, or one of several special pages, in a WebView, with sharing, comment,
 * text-size and ad features around it. onCreate reads the item id and type from the Intent extras,
 * checks connectivity and picks a mode from the id. It then either loads a page URL straight into
 * the WebView or starts DoLoadArticleTask, which builds a structArticle off the UI thread and, in
 * onPostExecute, copies its fields into this activity. VisualizzaPagina or VisualizzaK2Pagina then
 * turn those fields into HTML styled from WebPref and the saved preferences. The generated page,
 * its charset and the ad-refresh flag live in static fields, so they persist across instances of
 * the activity, while a TCBanner and a timer-refreshed AdView follow the lifecycle.
 */
package com.obveno;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import it.ToCal.Banner.TCBanner;
import it.ToCal.Banner.TCBannerGlobals;
import it.ToCal.Libs.ToCalGlobals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Detail extends Activity {
	// '%' escaped for WebView.loadData
	private static String specialCharPercent = "%25";

	/**
	 * Also the target of the refresh, share and text-size buttons; for the -172 mode it holds a
	 * remote page rather than generated HTML.
	 */
	WebView ArtWebView;
	String Titolo, pubData, ImageSource;
	/**
	 * Set only by InitializeArticle; DoLoadArticleTask keeps its own field of the same name, so
	 * the background load does not update this one.
	 */
	structArticle currentArticle;
	/**
	 * Comes from the "ArticleId" extra and is -1 when that extra is missing; -171, -172, 8 and 12
	 * select the non-article modes in onCreate, onPostExecute and the refresh button.
	 */
	int ArticleID;
	Bitmap ImageData;
	String articleContent, articleType, cMom, cLink;
	/**
	 * detailDisplayImageHeight keeps a 320:200 ratio to the width, e.g. a 480 px wide display
	 * gives 480 * 200 / 320 = 300.
	 */
	int detailDisplayWidth, detailDisplayHeight, detailDisplayImageHeight;
	/**
	 * Replaced with a fresh instance after each load and filled by InitPreferenze just before a
	 * page is generated.
	 */
	Preferenze WebPref = new Preferenze();
	ProgressBar progressBarArt;
	
	private int currentBanner = 0;
	/**
	 * bannerWidth is the full display width; bannerHeight is 60 for widths of 480 and up,
	 * otherwise 50.
	 */
	int bannerWidth, bannerHeight, oldCurrBanner;
	private boolean bannerFlipFlop = true;
	private Handler mBannerHandlerDetail;
	private Runnable mBannerUpdateResultsDetail;
	private Timer bannerTimerDetail = null;
	/**
	 * Static, so the last generated page survives this instance and is what StartDebugActivity
	 * forwards.
	 */
	static String paginaWeb;
	/**
	 * Only VisualizzaK2Pagina assigns it, so it stays null until a K-type page has been built in
	 * this process; VisualizzaPagina uses whatever value it holds at that moment.
	 */
	static String codificaWebView = null;
	/**
	 * Non-null only in the -171 and -172 modes; doInBackground uses it to choose the URL-based
	 * structArticle constructor.
	 */
	private String articleUrl;

	private TCBanner bannerOneDetail;
	int  arrayBannerCountDetail;

	/**
	 * adShowing flips on every AdMobTimer tick; the two intervals are the first delay and the
	 * period of that timer in milliseconds.
	 */
	private boolean adShowing = false;
	private int MS_FIRST_AD = 1000;
	private int MS_AD_PAUSE = 12000;
	private String FBCommenti;

	/**
	 * Names used by the two temporary-image writers; fp keeps the file made by SaveTempImage so
	 * the caller can attach it.
	 */
	private String shareFileNameTemp = "filesharetemp.png";
	private String shareFileTemp = "filesharetemp";
	private File fp = null;   

	/**
	 * Both are true only for ordinary articles; IsArticle decides whether the date is converted,
	 * FacebookCommentOn whether getFaceBookScript returns anything.
	 */
	private boolean IsArticle = true;
	private boolean FacebookCommentOn = true;
	
	/**
	 * Static and read from a Timer thread; AdMobPause, AdMobRestart and AdMobStop toggle it to let
	 * or skip the periodic ad refresh without rescheduling.
	 */
	private static boolean AdMobTimerIsOn = false;
	private AdView adView;
	private static TimerTask AdMobTimerTask;
	/**
	 * One request object is reused by every refreshAdMob call.
	 */
	private static AdRequest reAdMobDetail ;
	private LinearLayout bannerLayout;
	private static Thread  AdModThread;

	private WebChromeClient mWebChromeClient;
	private WebViewClient mWebViewClient;
     /**
      * Full-screen holder for views a page asks to show outside the WebView, such as HTML5 video.
      */
     private FrameLayout mCustomViewContainer;
     private WebChromeClient.CustomViewCallback mCustomViewCallback;

     /**
      * Layout used when a custom view is added: wrapped size, centred in the container.
      */
     FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT,
                 Gravity.CENTER);

     /**
      * The WebView's parent; hidden while a custom view covers the screen and shown again when it
      * is dismissed.
      */
     private LinearLayout mContentView;
	
	/**
	 * Sets up the views and the custom-banner widget, then reads the extras and starts the load
	 * for the selected mode. With no extras nothing is loaded and no ad is started; with no
	 * network the application is shut down through ToCalGlobals.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		
		mCustomViewContainer = (FrameLayout) findViewById(R.id.CustomViewContainer);
		
		ArtWebView = (WebView) findViewById(R.id.webViewArticle);
		// The cast assumes the layout puts the WebView directly inside a LinearLayout.
		mContentView = (LinearLayout) ArtWebView.getParent();
		progressBarArt = (ProgressBar) findViewById(R.id.progressBarArticle);
		
		// The client takes over link taps so they open in this WebView and can go full screen.
		mWebViewClient = new myWebClient();
		ArtWebView.setWebViewClient(mWebViewClient);			
		
		Log.v("BANNER", Integer.toString(currentBanner));
		Display display = getWindowManager().getDefaultDisplay(); 
		bannerWidth  = display.getWidth();
		// Example: a 480 px wide display gets a 60 px banner height, a 320 px one gets 50.
		if( bannerWidth >= 480) {
			bannerHeight = 60;
		}else{
			bannerHeight = 50;			
		}			

		Log.v("BANNER", "WIDTH: " + Integer.toString(bannerWidth));
		bannerOneDetail  = (TCBanner) findViewById(R.id.imageBannerOneDetail); 
		// MainActivity.tcBanner must already exist; its shared data and active flag are copied
		// into this activity's banner before it starts.
		TCBannerGlobals tcbGlob = MainActivity.tcBanner.getGlobalData();
		bannerOneDetail.InitWithData(tcbGlob);
		bannerOneDetail.IsActive = MainActivity.tcBanner.IsActive;
		bannerOneDetail.setVisibility(View.VISIBLE);
		bannerOneDetail.StartBanner();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Titolo = extras.getString("Titolo");
			ImageSource = extras.getString("Image");
			pubData = extras.getString("DataPub");
			// -1 is the default when the caller sent no id, which falls through to the ordinary
			// article branch.
			ArticleID = extras.getInt("ArticleId", -1);
			articleType = extras.getString("ArticleType");
			articleUrl = null;
			if(isNetworkAvailable() == false) {
				ToCalGlobals.KillApplication(Detail.this, "Nessuna Connessione");
			}else{
				// League page: fetched from its URL through the task and rendered like an article,
				// without comments or date conversion.
				if(ArticleID == -171) { 
					FacebookCommentOn = false;
					IsArticle = false;
					articleUrl = MainActivity.URL_BASE + "Mobile/Android/Campionato.php?articoloid=-171";
					new DoLoadArticleTask().execute();
				}else if(ArticleID == -172) { 
					FacebookCommentOn = false;
					IsArticle = false;
					// Live table: the page URL is loaded as is, so no task runs and the title and
					// date stay as passed in the extras.
					articleUrl = MainActivity.URL_BASE + "Mobile/Android/Classifica-Livescore.php?articoloid=-172";
					// The live table page is loaded directly into the WebView
					ArtWebView.getSettings().setJavaScriptEnabled(true);
				    ArtWebView.loadUrl(articleUrl);
					Log.v("WebView", ArtWebView.toString());
				}else if(ArticleID == 8) {
					FacebookCommentOn = false;
					IsArticle = false;
					new DoLoadArticleTask().execute();
				}else if(ArticleID == 12) {
					FacebookCommentOn = false;
					IsArticle = false;
					new DoLoadArticleTask().execute();
				}else{
					FacebookCommentOn = true;
					IsArticle = true;
					new DoLoadArticleTask().execute();
				}
				// Ads are set up only after a load was started, so they never run in the
				// no-network or no-extras cases.
				InitAdMob();	
				AdMobAutoRefresh();
			}
		 }
	 }
	
	/**
	 * Returns true only when there is an active network that reports itself connected;
	 * getActiveNetworkInfo returns null when none is active.
	 */
	private boolean isNetworkAvailable() {
	    // Use ConnectivityManager to get active network info
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) return true;
	    return false;
	}

	/**
	 * Loads the article on the calling thread and renders it through the same path as the task's
	 * onPostExecute. Unlike the task, it keeps the date passed in the extras and always converts
	 * it with American2Italy.
	 */
	private void InitializeArticle() {
		currentArticle = null;
		currentArticle = new structArticle(ArticleID, articleType); 
		
		cMom = "XXXXXXX";
		Titolo = currentArticle.getTitolo();
		ImageData = currentArticle.getFirstImage();
		articleContent = currentArticle.getArticolo();

		cLink = currentArticle.getLink();

		Display display = getWindowManager().getDefaultDisplay();
		detailDisplayWidth = display.getWidth();
		detailDisplayHeight = display.getHeight();
		// Example: width 320 gives 320 * 200 / 320 = 200, width 480 gives 300.
		detailDisplayImageHeight = (detailDisplayWidth * 200) / 320;

		WebPref = new Preferenze();
		pubData = SpecialChars.American2Italy(pubData);
		ArtWebView.reload();
		// articleType must be non-null here; only "J" and "K", in any case, produce a page, and
		// other values leave the WebView unchanged.
		if(articleType.compareToIgnoreCase("J") == 0){
			VisualizzaPagina();
		} else if(articleType.compareToIgnoreCase("K") == 0){
			VisualizzaK2Pagina();
		}
		Log.v("BANNER", " WIDTH: " + Integer.toString(bannerOneDetail.getWidth()));
		Log.v("BANNER", "HEIGHT: " + Integer.toString(bannerOneDetail.getHeight()));
	}

	/**
	 * Copies the saved font sizes and bold flags into the static ArticoliSetUp fields, falling
	 * back to their defaults when a key is absent.
	 */
	private void loadPreferencesData( ){
		SharedPreferences sharedPref = getSharedPreferences(MainActivity.PreferenceFile, MODE_PRIVATE);
		ArticoliSetUp.sizeTitolo = sharedPref.getInt("SIZE_TITOLO", ArticoliSetUp.defaultTitoloSize);
		ArticoliSetUp.boldTitolo = sharedPref.getBoolean("BOLD_TITOLO", false);
		ArticoliSetUp.sizeData = sharedPref.getInt("SIZE_DATA", ArticoliSetUp.defaultDataSize);
		ArticoliSetUp.boldData = sharedPref.getBoolean("BOLD_DATA", false);
		ArticoliSetUp.sizeArticolo = sharedPref.getInt("SIZE_ARTICOLO", ArticoliSetUp.defaultArticoloSize);
		ArticoliSetUp.boldArticolo = sharedPref.getBoolean("BOLD_ARTICOLO", false);
	}

	/**
	 * Needs detailDisplayWidth to be set first, since every width below derives from it. Example
	 * for a 480 px display: body, content and first image 460 px, other images 450 px; heights of
	 * 0 leave the image heights to CSS auto.
	 */
	private void InitPreferenze() {

		loadPreferencesData();
		WebPref.MaxHeight = 0;
		WebPref.Height = 0;
		WebPref.MaxWidth = detailDisplayWidth;
		WebPref.Width = detailDisplayWidth;

		WebPref.colorTitolo = "#00386b";       
		WebPref.colorData = "#CC0000";

		WebPref.sizeTitolo = ArticoliSetUp.sizeTitolo;
		WebPref.sizeData = ArticoliSetUp.sizeData;
		WebPref.sizeArticolo = ArticoliSetUp.sizeArticolo;

		if(ArticoliSetUp.boldTitolo){
			WebPref.TitoloWeight = "bold";  
		}else{
			WebPref.TitoloWeight = "normal";  
		}
		if(ArticoliSetUp.boldData){
			WebPref.DataWeight = "bold";  
		}else{
			WebPref.DataWeight = "normal";  
		}

		if(ArticoliSetUp.boldArticolo){
			WebPref.ArticoloWeight = "bold";  
		}else{
			WebPref.ArticoloWeight = "normal";  
		}
		WebPref.colorArticolo = "#777700";              
		WebPref.bodyWidth = detailDisplayWidth - 20;
		WebPref.contenutoWidth = detailDisplayWidth - 20;
		WebPref.sizeFirstImageWidth = detailDisplayWidth - 20;
		WebPref.sizeFirstImageHeight = 0;
		WebPref.sizeOtherImageWidth = detailDisplayWidth - 30;
		WebPref.sizeOtherImageHeight = 0;
	}

	private int getScale_old(){
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int width = display.getWidth();
	    Double val = (double) width/detailDisplayWidth;
	    val = val * 100d;
	    return val.intValue();
	}

	/**
	 * Returns the current display width as a percentage of detailDisplayWidth, truncated. Both
	 * come from the same display, so it is 100 right after a load; if the width changed in
	 * between, e.g. 800 against 480, it gives 166.
	 */
	private int getScale(){
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    int width = display.getWidth();
	    Double val = (double) width/detailDisplayWidth;
	    val = val * 100d;
	    return val.intValue();
	}

	/**
	 * Returns an empty string when comments are off; otherwise it returns the SDK loader script,
	 * which exits if the 'facebook-jssdk' script element already exists, followed by a comments
	 * box for indArticolo that is 10 px narrower than the display and lists 30 posts.
	 */
	private String getFaceBookScript(String indArticolo) {
		String cScript = "";
		if(FacebookCommentOn == false){
			cScript = "";
		}else{
		cScript	+= "\t<div id=\"fb-root\"></div>";
		cScript	+= "\t<script>";
		cScript	+= "\t\t(function(d, s, id) {";
		cScript	+= "\t\t\tvar js, fjs = d.getElementsByTagName(s)[0];";
		cScript	+= "\t\t\tif (d.getElementById(id)) return;";
		cScript	+= "\t\t\tjs = d.createElement(s);";
		cScript	+= "\t\t\tjs.id = id;";
		cScript	+= "\t\t\tjs.src = \"https://connect.facebook.net/us_EN/all.js#xfbml=1&appId=YOUR_FACEBOOK_APP_ID\";";
		cScript	+= "\t\t\tfjs.parentNode.insertBefore(js, fjs);";
		cScript	+= "\t\t}(document, 'script', 'facebook-jssdk'));";
		cScript	+= "\t</script>";

		cScript	+= "\t<div class=\"fb-comments\"";
		cScript	+= "\t\tdata-href=\"" + indArticolo + "\"";
		cScript	+= "\t\tdata-colorscheme=\"light\"";
		cScript	+= "\t\tdata-numposts=\"30\"";
		cScript	+= "\t\tdata-width=\"" + (detailDisplayWidth - 10) + "\">";
		cScript	+= "\t</div>";

		Log.v("showWebView",cScript);
		}
		return cScript;
	}

	/**
	 * Builds a standalone page holding only the comments box for cLinkComment: fixed 300 px width,
	 * 500 px box height and a spacer after it so the last comments can scroll clear of the bottom.
	 */
	private String makeHtmlFBComment(String cLinkComment) {
		String html = "";

		html	+= "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
		html	+= "\t<head>";
		html	+= "\t\t<META NAME=author CONTENT=\"DevStudio\">";
		html	+= "\t\t<style type=\"text/css\">";
		html	+= "\t\t.fb-comments span {height: 100" + specialCharPercent + "! important;  margin-bottom: 150px !important;}";
		html	+= "\t\t.fb-comments iframe {height: 100" + specialCharPercent + "! important;  margin-bottom: 150px !important;}";
		html	+= "\t\t</style>";
		html	+= "\t</head>";
		html	+= "\t<body>";
		html	+= "\t<div id=\"fb-root\"></div>";
		html	+= "\t<script>";
		html	+= "\t\t(function(d, s, id) {";
		html	+= "\t\t\tvar js, fjs = d.getElementsByTagName(s)[0];";
		html	+= "\t\t\tif (d.getElementById(id)) return;";
		html	+= "\t\t\tjs = d.createElement(s);";
		html	+= "\t\t\tjs.id = id;";
		html	+= "\t\t\tjs.src = \"https://connect.facebook.net/us_EN/all.js#xfbml=1&appId=YOUR_FACEBOOK_APP_ID\";";
		html	+= "\t\t\tfjs.parentNode.insertBefore(js, fjs);";
		html	+= "\t\t}(document, 'script', 'facebook-jssdk'));";
		html	+= "\t</script>";

		html	+= "\t<div class=\"fb-comments\" style=\"height: 500px;\"";
		html	+= "\t\tdata-href=\"" + cLinkComment + "\"";
		html	+= "\t\tdata-colorscheme=\"light\"";
		html	+= "\t\tdata-numposts=\"30\"";
		html	+= "\t\tdata-width=\"300\">";
		html	+= "\t</div>";
		html	+= "\t<div style=\"height=100px; display: solid; margin-top: 100px;\">";
		html	+= "\t<br><br><br><br><br><br><br><br><br><br>";
		html	+= "\t</div>";
		html	+= "</body>";
		html	+= "</html>";
		Log.v("html",html);
		return html;
	}

	/**
	 * J layout: first image, then title, date, body and the reserved-rights footer, in that order.
	 * The CSS takes its sizes, colours and weights from WebPref, so InitPreferenze must run before
	 * the string is built.
	 */
	private void VisualizzaPagina() {

		// Line break appended after most head lines; it only affects the source text, not the
		// rendering.
		String _cRet = "\n\r";  
		String strCommenti = "";

		InitPreferenze();

		String paginaWeb01 = "";
		paginaWeb01 += "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + _cRet;
		paginaWeb01 += "\t<head>" + _cRet;
		paginaWeb01 += "<META NAME=author CONTENT=\"DevStudio\">";
		ArtWebView.setPadding(0, 0, 0, 0);
		// Sets the zoom from getScale so the fixed pixel widths in the CSS fit the WebView.
		ArtWebView.setInitialScale(getScale());
		
		paginaWeb01 += "\t\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" +  codificaWebView + "\" />" + _cRet;
		paginaWeb01 += "\t\t\t<style type=\"text/css\">" + _cRet;
		paginaWeb01 += "\t\t\t\tbody{max-width:" + WebPref.bodyWidth + "px; width:100" + specialCharPercent + "; overflow:hidden; text-align: left; font-size:" + WebPref.sizeArticolo + "px;}" + _cRet;
		paginaWeb01 += "\t\t\t\t.Titolo {width:100"+ specialCharPercent + "; overflow:hidden; text-align: left; font-size:" + WebPref.sizeTitolo + "px; color:" + WebPref.colorTitolo + "; margin-top: 10px; margin-bottom: 10px; font-weight:" + WebPref.TitoloWeight + ";}" + _cRet;
		paginaWeb01 += "\t\t\t\t.DataPub {margin-top: 15px; margin-bottom: 20px; overflow:hidden; text-align: left; font-size:" + WebPref.sizeData + "px; color:" + WebPref.colorData + "; font-weight:" + WebPref.DataWeight + ";}" + _cRet;
		paginaWeb01 += "\t\t\t\timg {width:" + WebPref.sizeOtherImageWidth + "px; height:auto; margin-left:0px;}" + _cRet;
		paginaWeb01 += "\t\t\t\t.imgFirstImage {width:" + WebPref.sizeFirstImageWidth + "px; height:auto; margin-left:-2px; margin-top: -1px;}" + _cRet;
		paginaWeb01 += "\t\t\t\t.Rip_Riservata {text-align:right; font-size:12px;}" ;
		paginaWeb01 += "\t\t\t\t.contenuto {max-width:" + WebPref.contenutoWidth + "px; width:100" + specialCharPercent + "! important; overflow:hidden; text-align: left; font-size:" + WebPref.sizeArticolo + "px; font-weight:" + WebPref.ArticoloWeight + ";}" + _cRet;
		paginaWeb01 += "\t\t\t\t.contenuto img {width:" + WebPref.sizeOtherImageWidth + "px; margin-left: 2px;}" + _cRet;
		paginaWeb01 += "\t\t\t\t.fb-comments span {height: 100" + specialCharPercent + "! important; width: 80" + specialCharPercent + "! important}" ;
		paginaWeb01 += "\t\t\t\t.fb-comments iframe {height: 100" + specialCharPercent + "! important; width: 80" + specialCharPercent + "! important}" ;

		paginaWeb01 += "\t\t\t</style>";
		paginaWeb01 += "\t</head>";
		String paginaWeb02 = "";
		paginaWeb02 += "<body>";
		// ImageSource is inserted into the src attribute without escaping.
		String cTagImage = "<img class=\"imgFirstImage\" src=\"" + ImageSource + "\">";
		paginaWeb02 += "<div class=\"FirstImage\">" + cTagImage + "</div>";
		// Title and body go through SpecialChars.SpecialCharToHtml; the date is inserted as is.
		String datiWeb = SpecialChars.SpecialCharToHtml(Titolo);
		paginaWeb02 += "<div class=\"Titolo\">" + datiWeb + "</div>";
		paginaWeb02 += "<div class=\"DataPub\">" + pubData + "</div>";

		datiWeb = SpecialChars.SpecialCharToHtml(articleContent);
		paginaWeb02 += "<div class=\"contenuto\">" + datiWeb + "</div>";
		paginaWeb02 += "<div class=\"Rip_Riservata\" style=\"width: 100" + specialCharPercent + "! important\" ";
		paginaWeb02 += " >&reg; RIPRODUZIONE RISERVATA</div>";
		String paginaWeb03 = "";
		// strCommenti stays empty, so no comment block is placed in the page.
		paginaWeb03 += strCommenti;
		String paginaWeb04 = "";
		paginaWeb04 += "</body>";
		paginaWeb04 += "</html>";
		
		// Stored in the static field so StartDebugActivity can show the same markup.
		paginaWeb = paginaWeb01 + paginaWeb02 + paginaWeb03 + paginaWeb04;

		Log.w("ARTICOLO-INIZIO", "****************************");
		Log.w("HTML", paginaWeb);
		Log.w("ARTICOLO-FINE", "****************************");
		Log.w("Article Link", "[" + cLink + "]");
		Log.w("strCommenti", strCommenti);
		Log.w("ARTICOLO-COMMENTI-FINE", "****************************");
		
		// JavaScript and the bridge are set before loadData so the page's scripts can call
		// JSInterface.startVideo(url) from the start.
		JavaScriptInterface jsInterface = new JavaScriptInterface(this);
	    ArtWebView.getSettings().setJavaScriptEnabled(true);
	    //Definisce l'interfaccia
	    ArtWebView.addJavascriptInterface(jsInterface, "JSInterface");
	    ArtWebView.setWebChromeClient(new WebChromeClient());
	    
	    ArtWebView.loadData(paginaWeb, "text/html", codificaWebView);
	}

	/**
	 * Bridge object exposed to page scripts under the name "JSInterface".
	 */
	public class JavaScriptInterface {   
		
		private Activity activity;
		public JavaScriptInterface(Activity activity) {
			this.activity = activity;
		}
		
		/**
		 * Only methods carrying this annotation are callable from JavaScript on Android 4.2 and
		 * later.
		 */
		@JavascriptInterface
		public void startVideo(String videoAddress) { 
			// Hands the address to whatever app handles video/3gpp; startActivity throws
			// ActivityNotFoundException if none is installed.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(videoAddress), "video/3gpp");
			activity.startActivity(intent);
		
			return;
		}
	}
	
	/**
	 * K layout: title and date first, then the body with the first image floated left inside it.
	 * The first image is narrowed to a quarter of the width, e.g. 480 * 80 / 320 = 120 px.
	 */
	private void VisualizzaK2Pagina() {
		String _cRet = "\n\r";  
		
		InitPreferenze();
		WebPref.sizeFirstImageWidth = ((detailDisplayWidth * 80) / 320);

		// Sets the charset once per process; later J and K pages reuse it.
		if (codificaWebView == null){
			codificaWebView = "ISO-8859-15";
		}
		Detail.paginaWeb = "";
		Detail.paginaWeb += "<?xml version=\"1.0\" encoding=\"" + codificaWebView + "\" ?>";
		Detail.paginaWeb += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//IT\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" ;
		Detail.paginaWeb += "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + _cRet;
		Detail.paginaWeb += "\t<head>" + _cRet;
		Detail.paginaWeb += "<META NAME=author CONTENT=\"DevStudio\">";
		ArtWebView.setPadding(0, 0, 0, 0);
		ArtWebView.setInitialScale(getScale());

		Detail.paginaWeb += "\t\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" +  codificaWebView + "\" />" + _cRet;

		Detail.paginaWeb += "\t\t\t<style type=\"text/css\">" + _cRet;
		Detail.paginaWeb += "\t\t\t\tbody{max-width:" + WebPref.bodyWidth + "px; width:auto; overflow:hidden; text-align: left; font-size:" + WebPref.sizeArticolo + "px;}" + _cRet;
		Detail.paginaWeb += "\t\t\t\t.Titolo {overflow:hidden; text-align: left; font-size:" + WebPref.sizeTitolo + "px; color:" + WebPref.colorTitolo + "}"+ _cRet;
		Detail.paginaWeb += "\t\t\t\t.DataPub {margin-top: 10px; margin-bottom: 5px; overflow:hidden; text-align: left; font-size:" + WebPref.sizeData + "px; color:" + WebPref.colorData + "}"+ _cRet;
		Detail.paginaWeb += "\t\t\t\timg {width:" + WebPref.sizeOtherImageWidth + "px; height:auto; margin-left:0px;}" + _cRet;  
		// Landscape when the display is wider than tall; the floated image then gets a 40 px top
		// margin instead of 20.
		if(detailDisplayWidth > detailDisplayHeight){ // Se orizzontale
			Detail.paginaWeb += "\t\t\t\t.imgFirstImage {width:" + WebPref.sizeFirstImageWidth + "px !important; float: left; margin-bottom:2px; height:auto; margin-left:-2px; margin-top: 40px; margin-right: 9px;}" + _cRet;
		}else{
			Detail.paginaWeb += "\t\t\t\t.imgFirstImage {width:" + WebPref.sizeFirstImageWidth + "px !important; float: left; margin-bottom:2px; height:auto; margin-left:-2px; margin-top: 20px; margin-right: 9px;}" + _cRet;
		}
		Detail.paginaWeb += "\t\t\t\t.Rip_Riservata {text-align:right; font-size:12px;}";
		Detail.paginaWeb += "\t\t\t\t.contenuto {max-width:" + WebPref.contenutoWidth + "px; width:auto; overflow:hidden; text-align: left; font-size:" + WebPref.sizeArticolo + "px;}" + _cRet;
		Detail.paginaWeb += "\t\t\t\t.contenuto img {width:" + WebPref.sizeOtherImageWidth + "px; margin-left: 2px;}" + _cRet;
		Detail.paginaWeb += "\t\t\t</style>";

		Detail.paginaWeb += "\t</head>";
		Detail.paginaWeb += "<body>";
		String cTagImage = "<img class=\"imgFirstImage\" src=\"" + ImageSource + "\">";
		
		String datiWeb = SpecialChars.SpecialCharToHtml(Titolo);
		Detail.paginaWeb += "<div class=\"Titolo\">" + datiWeb + "</div>";
		Detail.paginaWeb += "<div class=\"DataPub\">" + pubData + "</div>";

		cTagImage = "<div class=\"FirstImage\">" + cTagImage + "</div>";
		
		datiWeb = SpecialChars.SpecialCharToHtml(articleContent);

		// The image div is placed before the text in the content block so the text wraps around
		// the float.
		Detail.paginaWeb += "<div class=\"contenuto\">" + cTagImage + datiWeb + "</div>";

		Detail.paginaWeb += "<div class=\"Rip_Riservata\">&reg; RIPRODUZIONE RISERVATA</div>";
		Detail.paginaWeb += "</body>";
		Detail.paginaWeb += "</html>";
		
		Log.v("HTML", Detail.paginaWeb);
		Log.d("HTML", Detail.paginaWeb);
		ArtWebView.loadData(paginaWeb, "text/html", codificaWebView);
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_detail, menu);
		return true;
	}

	/**
	 * Returns RESULT_CANCELED with a "ReturnCode" double extra of 0 to the caller, then closes.
	 */
	private void GoBack() {
		Intent dataResult = new Intent();
		dataResult.putExtra("ReturnCode", 0d);
		setResult(RESULT_CANCELED, dataResult);
		this.finish();
	}

	/**
	 * Click handler for the detail screen buttons, bound by view id.
	 */
	public void OnDetailButtonClick(View v) {
		switch (v.getId()) {
		case R.id.btnArtBack:
			GoBack();
			break;
		case R.id.btnDiminuisciTesto:
			// The counter is stepped before SwitchTextSize clamps it, e.g. pressing + at 5 makes
			// 6, which is clamped and stored back as 5.
			SwitchTextSize(--WebPref.testoArticolo);
			break;
		case R.id.btnAumentaTesto:
			SwitchTextSize(++WebPref.testoArticolo);
			break;
		case R.id.buttonFacebookComment:
			StartFBCommentActivity();
			break;
		case R.id.btnRefreshArticle:
			// the live table is a web page, not an article
			if (ArticleID == -172) ArtWebView.reload(); else new DoLoadArticleTask().execute();
			// Refresh also requests a new ad, which fails unless InitAdMob created the ad view.
			refreshAdMob();
			break;
		case R.id.btnShareArticle:
			ShareArticle();
			break;
		case R.id.imageViewLogoDetail:
			GoBack();
			break;
		default:
			break;
		}
	}

	
	/**
	 * When a page shows a custom view wrapping a focused VideoView, it takes the VideoView out of
	 * its frame and starts playback directly.
	 */
	public class myWebChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// Start the HTML5 video directly when it is shown in its own view
			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				if (frame.getFocusedChild() instanceof VideoView) {
					VideoView video = (VideoView) frame.getFocusedChild();
					frame.removeView(video);
					video.start();
				}
			}
		}
	}
	
	
	@SuppressLint("NewApi")
	public class myWebClient extends WebViewClient {
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        super.onPageStarted(view, url, favicon);

	    }

	    @Override
	        public boolean shouldOverrideUrlLoading(WebView webview, String url) {

	                webview.setWebChromeClient(new WebChromeClient() {
	                        private View mCustomView;

	                        @Override
	                        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
	                                // If a view already exists then immediately terminate the new one
	                                if (mCustomView != null) {
	                                        callback.onCustomViewHidden();
	                                        return;
	                                }

	                                // The custom view covers the screen by hiding the normal
	                                // content and raising the container.
	                                mCustomViewContainer.addView(view, COVER_SCREEN_GRAVITY_CENTER);
	                                mCustomView = view;
	                                mCustomViewCallback = callback;
	                                mContentView.setVisibility(View.GONE);
	                                mCustomViewContainer.setVisibility(View.VISIBLE);
	                                mCustomViewContainer.bringToFront();

	                        }

	                        @Override
	                        public void onHideCustomView() {
	                                // Reverses onShowCustomView and notifies the WebView through
	                                // the saved callback that the view is gone.
	                                mCustomViewContainer.removeView(mCustomView);
	                                mCustomView = null;
	                                mCustomViewContainer.setVisibility(View.GONE);
	                                mContentView.setVisibility(View.VISIBLE);
	                                mCustomViewCallback.onCustomViewHidden();
	                        }
	                });
	                // the bridge is for the article's own page, not for the pages its links open
	                webview.removeJavascriptInterface("JSInterface");
	                webview.loadUrl(url);
	                return true;
	        }

	}	
		
		
	/**
	 * Body-only markup in the K order, using the same classes as the rendered page.
	 */
	private String MakeShared_old() {
		String artShared = "<body>";
		String cTagImage = "<img class=\"imgFirstImage\" src=\"" + ImageSource + "\">";
		String datiWeb = SpecialChars.SpecialCharToHtml(Titolo);
		artShared += "<div class=\"Titolo\">" + datiWeb + "</div>";
		artShared += "<div class=\"DataPub\">" + pubData + "</div>";
		cTagImage = "<div class=\"FirstImage\">" + cTagImage + "</div>";
		datiWeb = SpecialChars.SpecialCharToHtml(articleContent);
		artShared += "<div class=\"contenuto\">" + cTagImage + datiWeb + "</div>";
		artShared += "<div class=\"Rip_Riservata\">&reg; RIPRODUZIONE RISERVATA</div>";
		artShared += "</body>";
		
		return artShared;
		
	}

	
	/**
	 * Decodes the image at url at full resolution (sample size 1). An IOException yields
	 * MainActivity._no_image instead.
	 */
	private Bitmap LoadImageShared(String url) {
	    Bitmap bitmap = null;
        InputStream in = null;
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inSampleSize = 1;
	    
    	Log.v("downloadImage", "URL: " + url);
          
	    try {
	           in = getHttpConnection(url);        
	           bitmap= BitmapFactory.decodeStream(in, null, bmOptions);
	           if(in != null){
	        	   in.close();
	           }
	  
	    } catch (IOException e1) {
	           e1.printStackTrace(System.out);
	           bitmap = MainActivity._no_image;
	    }  
	    return bitmap;                 
	}  
	//---------------------------------------------------------------------------------------
     private InputStream getHttpConnection(String urlString)  throws IOException {
    		   // Returns the response stream only for HTTP 200 and null otherwise; failures after
    		   // the connection is opened are logged and also give null. Errors from building the
    		   // URL or opening the connection propagate to the caller.
    		   InputStream stream = null;
   		   URL url = new URL(urlString); 
   		   URLConnection connection = url.openConnection(); 

   		   try {                      
   			   HttpURLConnection httpConnection = (HttpURLConnection) connection;                       
   			   httpConnection.setRequestMethod("GET");                       
   			   httpConnection.connect();         
   			   if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
   				   stream = httpConnection.getInputStream();
   			   }                   
   		   } catch (Exception ex) {      
   			   ex.printStackTrace();     
   		   } 
		 return stream;           
	} 	
	//---------------------------------------------------------------------------------------

	private String MakeSharedText() {
		// Plain-text share body: title, blank line, date, blank line, image URL, then the body,
		// each line ended with Utility.Chr(13) + Utility.Chr(10).
		String artShared = SpecialChars.SpecialCharToHtml(Titolo) + Utility.Chr(13) + Utility.Chr(10);
	    artShared +=  Utility.Chr(13) + Utility.Chr(10);
		artShared += pubData + Utility.Chr(13) + Utility.Chr(10);
	    artShared +=  Utility.Chr(13) + Utility.Chr(10);
		artShared += ImageSource + Utility.Chr(13) + Utility.Chr(10);
		
		artShared += SpecialChars.SpecialCharToHtml(articleContent);
		return artShared;
		
	}

	

	/**
	 * Writes bmp as PNG to the app's private file shareFileNameTemp; returns false on any
	 * exception.
	 */
	private boolean SaveTempImage_old(Bitmap bmp) {
		boolean _OK = false;
		try {
			FileOutputStream fos = getBaseContext().openFileOutput(shareFileNameTemp, MODE_PRIVATE);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			_OK = true;
		} catch (Exception e) {
			Log.e("saveToInternalStorage()", e.getMessage());
		}	
		return (_OK);
	}

	/**
	 * Creates a uniquely named PNG file, keeps it in fp for the caller and writes bmp into it at
	 * quality 100; returns false if any step throws.
	 */
	private boolean SaveTempImage(Bitmap bmp) {
		boolean _OK = true;
		String temPath = null;
		try {
			fp = File.createTempFile(shareFileTemp, ".png", getDir(temPath, MODE_WORLD_READABLE));
		    FileOutputStream fos = new FileOutputStream(fp);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			Log.e("saveToInternalStorage()", e.getMessage());
			_OK = false;
		}	
		return (_OK);
	}

	
	private void ShareArticle_old() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,MakeSharedText());
		Bitmap sharedBitmap = LoadImageShared(ImageSource);
		if(SaveTempImage(sharedBitmap) == true) {
			sharingIntent.setType("*/*");
			sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(fp.getPath())));
			Log.v("SHARE", "shared");
			Log.v("SHARE", "getName: " + fp.getName());
			Log.v("SHARE", "getAbsolutePath: " + fp.getAbsolutePath());
			Log.v("SHARE", "getPath: " + fp.getPath());
		}
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Il Notiziario");
		startActivity(Intent.createChooser(sharingIntent, "Share using"));
	}

	
	/**
	 * Shares only the title and date as plain text, with fixed subject and title extras.
	 */
	private void ShareArticle_002() {
		String cMsg = "";
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		cMsg += Titolo + Utility.Chr(13) + Utility.Chr(10);
		cMsg += Utility.Chr(13) + Utility.Chr(10);
		cMsg += "del " + pubData + Utility.Chr(13) + Utility.Chr(10);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, cMsg);
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Articolo del Notiziario");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TITLE, "Il Notiziario");
		startActivity(Intent.createChooser(sharingIntent, "Share using"));
	}

	/**
	 * Shares the body as formatted text from Html.fromHtml under the text/html type.
	 */
	private void ShareArticle_html_ok() {
		String cMsg = Titolo + Utility.Chr(13) + Utility.Chr(10);

	    final Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(articleContent));
	    shareIntent.setType("text/html");
	    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    startActivity(Intent.createChooser(shareIntent, "Share using"));
	}

	/**
	 * Shares the title with the downloaded first image attached.
	 */
	private void ShareArticle_OK_Foto() {
		String cMsg = Titolo + Utility.Chr(13) + Utility.Chr(10);

	    final Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, cMsg);


	    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(StringToFile(ImageSource)));
		shareIntent.setType("*/*");

	    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    startActivity(Intent.createChooser(shareIntent, "Condividi con ..."));
	       
	}

	/**
	 * Shares title, blank line and the plain-text body, with the first image attached; the
	 * download runs on the calling thread.
	 */
	private void ShareArticle_ok_foto_msg() {
		String cMsg =  Titolo + Utility.Chr(13) + Utility.Chr(10);
		cMsg = cMsg + (Utility.Chr(13) + Utility.Chr(10));
		cMsg = cMsg + Html.fromHtml(articleContent).toString(); 

	    final Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, cMsg);
	    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(StringToFile(ImageSource)));
		shareIntent.setType("*/*");
	    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    startActivity(Intent.createChooser(shareIntent, "Condividi con ..."));
	}
		
	/**
	 * Share entry point used by the share button. The text is the title and body converted from
	 * HTML.
	 */
	private void ShareArticle() {
		
		final Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(Titolo + "<br><br>" + articleContent));
	    // the image is downloaded in background, then the chooser is offered
	    new Thread() {
	    	public void run() {
	    		final File image = StringToFile(ImageSource);
	    		runOnUiThread(new Runnable() {
	    			public void run() {
	    				// If the download failed, only the text is shared.
	    				if (image != null) shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
	    				shareIntent.setType("*/*");
	    				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    				startActivity(Intent.createChooser(shareIntent, "Condividi con ..."));
	    			}
	    		});
	    	}
	    }.start();
     }
	
	
	/**
	 * Downloads img_url into a fixed file in the external storage root, replacing any earlier
	 * copy. It returns that file, or null when any step fails. Every call reuses the same file
	 * name, so each share overwrites the previous image.
	 */
	public File StringToFile(String img_url){
		File casted_image = null;
		FileOutputStream fos = null;
		InputStream in = null;
		try {
			File root_sd = Environment.getExternalStorageDirectory();
			casted_image = new File(root_sd, "img_allegata.jpg");
			if (casted_image.exists())
				casted_image.delete();
			casted_image.createNewFile();
			fos = new FileOutputStream(casted_image);
			URL url = new URL(img_url);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoInput(true);
			connection.connect();		
			in = connection.getInputStream();
			byte[] buffer = new byte[500000];
			int size = 0;
			// Copies in chunks of up to 500000 bytes until read reports end of stream.
			while ((size = in.read(buffer)) > 0){
				fos.write(buffer, 0, size);
			}
			if(fos != null){
				fos.close(); 
				}
		}
		catch (Exception e){
		 Log.v("Errore File:", e.toString());
		 System.out.print(e);
		 casted_image = null;	// nessuna immagine da allegare
		} finally {
			try {
				if (in != null) in.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
			}
		}
		return casted_image;
	}

	/**
	 * Opens a chooser for a fixed plain-text message.
	 */
	private void ShareArticle0003() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(Intent.EXTRA_SUBJECT, "Some Subject Line");
		intent.putExtra(Intent.EXTRA_TEXT, "Body of the message, woot!");
		startActivity(Intent.createChooser(intent, "\u201cHow do you want to share?"));		
	}

	
	/**
	 * Sends a fixed e-mail. Among the activities that accept it, it prefers one whose package ends
	 * in ".gm" or whose class name contains "gmail", and the last match wins. Without a match the
	 * system picks the handler, and any failure shows a toast.
	 */
	@SuppressLint("DefaultLocale")
	private void ShareArticle0002() {
	    try {
	        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ "e-mail address" });
	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "E-mail subject");
	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "E-mail text");

	        // See if official Gmail app is installed
	        emailIntent.setType("plain/text");
	        ResolveInfo best = null;
	        for (final ResolveInfo info : getPackageManager().queryIntentActivities(emailIntent, 0))
	            if (info.activityInfo.packageName.endsWith(".gm") || 
	                info.activityInfo.name.toLowerCase(Locale.getDefault()).contains("gmail")) best = info;
	        if (best != null) emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

	        startActivity(emailIntent);
	    } catch (Exception e) {
	        Toast.makeText(this, "Application not found", Toast.LENGTH_SHORT).show();
	    }
	} 
	
	/**
	 * Clamps nSize to 1..5, stores it back in WebPref.testoArticolo and maps it to the WebView
	 * text size, 1 smallest to 5 largest.
	 */
	private void SwitchTextSize(int nSize) {
		if(nSize < 1) nSize = 1;
		if(nSize > 5) nSize = 5;

		WebPref.testoArticolo = nSize;
		switch(nSize) {
		case 1:
			ArtWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 2:
			ArtWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 3:
			ArtWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 4:
			ArtWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 5:
			ArtWebView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
			break;
		}

	}
	
	/**
	 * Opens ViewBannerActivity with the banner's target url in the "url" extra.
	 */
	private void ViewBanner(String url) {
		Intent NextActivity = new Intent(Detail.this, ViewBannerActivity.class);
		NextActivity.putExtra("url", url);		
		startActivity(NextActivity);
	}
	
	/**
	 * Resizes the custom banner from sizes read off the ad views; adView and bannerLayout must
	 * already exist, so InitAdMob has to have run.
	 */
	private void setProportionalBanner() {
		// Gestire il banner width e il banner height proporzionale
		int hBanner = adView.getWidth();
		hBanner =  adView.getHeight();

		int wBanner = bannerLayout.getWidth();
		wBanner = bannerLayout.getHeight();
		
	   	ViewGroup.LayoutParams layoutParams = bannerOneDetail.getLayoutParams();
		layoutParams.height = hBanner;
		layoutParams.width = wBanner;
		bannerOneDetail.setLayoutParams(layoutParams);
	}

	/**
	 * Passes a full comments page for cLink, built by makeHtmlFBComment, to FacebookComment in the
	 * "CommentiFB" extra.
	 */
	private void StartFBCommentActivity() {
		Intent NextActivity = new Intent(Detail.this, FacebookComment.class);
		FBCommenti = getFaceBookScript(this.cLink);
		FBCommenti = makeHtmlFBComment(this.cLink);
		NextActivity.putExtra("CommentiFB", FBCommenti);		
		startActivity(NextActivity);
	}
	
	/**
	 * Shows the static paginaWeb, which is the last page generated in this process.
	 */
	private void StartDebugActivity() {
		Intent NextActivity = new Intent(Detail.this, DebugDetail.class);
		NextActivity.putExtra("Contenuto", paginaWeb);		
		startActivity(NextActivity);
	}
	
	@Override
    public void finish() {
		AdMobStop();
		Log.v("LOG:", "DETAIL FINISH");
        super.finish();

    }
    

	/**
	 * Creates a smart-size banner only when ads are enabled, adds it to the ad layout and loads
	 * the shared request. The view calls are posted to the UI thread.
	 */
	private  void InitAdMob() {
			if(MainActivity.BannerDisabled == false) {
				adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_AD_UNIT_ID");
				bannerLayout = (LinearLayout) findViewById(R.id.AdMobBannerDetail);
				bannerLayout.addView(adView);
				reAdMobDetail = new AdRequest();
					new Thread() {
				            public void run() {
				                System.out.println("operazione in background");
				                runOnUiThread(new Runnable() {
				                    public void run() {
				                        adView.loadAd(reAdMobDetail);
										bannerLayout.setVisibility(View.VISIBLE);
				                    }
				                });
				            }
				     }.start();
			}
   }

	
	/**
	 * Called from the timer thread, so loadAd is posted to the UI thread; it relies on InitAdMob
	 * having set adView under the same flag.
	 */
	private void refreshAdMob() {
		if(MainActivity.BannerDisabled == false) {
			new Thread() {
	            public void run() {
	                runOnUiThread(new Runnable() {
	                    public void run() {
                            adView.loadAd(reAdMobDetail);
	                    }
	                });
	            }
	     }.start();
		}	
	}
	
	
	
	/**
	 * Synchronous setup with an optional test request; the ad is loaded at once and aligned to the
	 * bottom.
	 */
	private  void InitializeAdMob(boolean IsTest) {
		if(MainActivity.BannerDisabled == false) {
			adView = new AdView(this, AdSize.SMART_BANNER, "YOUR_ADMOB_AD_UNIT_ID");
			bannerLayout = (LinearLayout) findViewById(R.id.AdMobBannerDetail);
			bannerLayout.addView(adView);
			reAdMobDetail = new AdRequest();
			if (IsTest == true) {
				reAdMobDetail.setTesting(true);
			}
			
			adView.loadAd(reAdMobDetail);
			adView.setGravity(Gravity.BOTTOM);
			bannerLayout.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Alternates showing and hiding the ad layout on a daemon timer, e.g. shown at 1 s, hidden at
	 * 13 s, shown again at 25 s.
	 */
	private  void AdMobTimer() {
		if(MainActivity.BannerDisabled == false) {
	        TimerTask ref = new TimerTask() {
	                public void run() {
	                adShowing = !adShowing;
	                        if(adShowing) {
	                                showAd();
	                         }
	                         else {
	                                 hideAd();
	                         }     
	                         
	                 }
	             };
	             //  start timed ads
	             new Timer(true).schedule(ref, MS_FIRST_AD, MS_AD_PAUSE);	
		}
	}
	
	/**
	 * Runs on the UI thread and loads a fresh request each time the layout is shown again.
	 */
	private void showAd() {
		if(MainActivity.BannerDisabled == false) {
			runOnUiThread(new Runnable() {
						public void run() {
		                        bannerLayout.setEnabled(true);
		                        bannerLayout.setVisibility(View.VISIBLE);
                                adView.loadAd(new AdRequest());
		                }
		        });
		}
	}

	
	/**
	 * Hides and disables the ad layout on the UI thread; the ad view itself stays attached.
	 */
	private void hideAd() {
		if(MainActivity.BannerDisabled == false) {
	        runOnUiThread(new Runnable() {
	                        public void run() {
	                        	bannerLayout.setEnabled(false);
	                        	bannerLayout.setVisibility(View.GONE);
	                        }
	                });
		}
	}

	/**
	 * Schedules a refresh every 7 s after an initial 10 s, e.g. at 10, 17 and 24 s. Ticks do
	 * nothing while AdMobTimerIsOn is false, and the flag is set before the first tick runs.
	 */
	private void AdMobAutoRefresh() {
		if(MainActivity.BannerDisabled == false) {   
			AdMobTimerTask = new TimerTask() {
				public void run() {
							if(AdMobTimerIsOn == true) {
								refreshAdMob();
							}
				}
			};
			//  start timed ads
	             new Timer(true).schedule(AdMobTimerTask, 10000, 7000);
	             AdMobTimerIsOn = true;
		}
	}

	/**
	 * Turns the flag off and cancels the task; the null check lets it run more than once.
	 */
	private void AdMobStop() {
		if(MainActivity.BannerDisabled == false) {   
			AdMobTimerIsOn = false;
			if (AdMobTimerTask != null) AdMobTimerTask.cancel();
			AdMobTimerTask = null;
		}
	}

	/**
	 * Pausing only clears the flag, so the timer keeps firing but skips refreshes until
	 * AdMobRestart sets it again.
	 */
	private void AdMobPause() {
		if(MainActivity.BannerDisabled == false) {   
			AdMobTimerIsOn = false;
		}
	}

	private void AdMobRestart() {
		if(MainActivity.BannerDisabled == false) {   
			AdMobTimerIsOn = true;
		}
	}

	/**
	 * Removes the first child of the ad layout, which is the view InitAdMob added.
	 */
	private void AdMobRemove() {
		if(MainActivity.BannerDisabled == false) {   
			bannerLayout.removeViewAt(0);
		}
	}
	
	/**
	 * Stops ad refreshes and the custom banner while the activity is not in the foreground.
	 */
	@Override
    protected void onPause() {
		AdMobPause();
		bannerOneDetail.PauseBanner();
        super.onPause();
	}
	
	/**
	 * Resumes both; it also runs after onCreate, so the banner's StartBanner is called a second
	 * time at launch.
	 */
	@Override
    protected void onResume() {
		AdMobRestart();
  	    bannerOneDetail.StartBanner();

        super.onResume();
	}
	
	/**
	 * Loads the article off the UI thread and renders it when done; the screen is dimmed and a
	 * progress bar shown for the duration.
	 */
	public class DoLoadArticleTask extends AsyncTask<Void, Void, structArticle> {
		int TotPagine, CurrPagina;
		float currentBrightness;
		Handler innerHandler;
		/**
		 * Shadows the activity field of the same name; onPostExecute reads this one, which is the
		 * same object as result.
		 */
		structArticle currentArticle;
		String jsonStr = null;
		ProgressDialog prog;

		@Override
		protected void onPreExecute() {

			// Saves the current brightness so onPostExecute can restore it; a value of -1 means
			// the system setting applies, and restoring it gives control back to the system.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			currentBrightness = params.screenBrightness;
			params.screenBrightness = 0.1f;
			getWindow().setAttributes(params);

			progressBarArt.setVisibility(View.VISIBLE);
			currentArticle = null;
		}

		@Override
		protected structArticle doInBackground(Void... params) {
			if(articleUrl != null) {
				currentArticle = new structArticle(articleUrl); 
			}else{
				currentArticle = new structArticle(ArticleID, articleType); 
			}
			return currentArticle;
		}

		@Override
		protected void onPostExecute(structArticle result) {
			cMom = "XXXXXXX";
			Titolo = currentArticle.getTitolo();
			Log.v("Titolo", Titolo);
			ImageData = currentArticle.getFirstImage();
			articleContent = currentArticle.getArticolo();
			Log.v("articleContent", articleContent);
			pubData = currentArticle.getPubData();
			Log.v("pubData", pubData);
			cLink = currentArticle.getLink();
			Log.v("cLink", cLink);

			Display display = getWindowManager().getDefaultDisplay();
			detailDisplayWidth = display.getWidth();
			detailDisplayHeight = display.getHeight();
			detailDisplayImageHeight = (detailDisplayWidth * 200) / 320;

			WebPref = new Preferenze();
			// Only real articles get their date converted by American2Italy; special pages keep
			// the date as returned.
			if(IsArticle == true) {
				pubData = SpecialChars.American2Italy(pubData);
			}
			
			ArtWebView.reload();
			progressBarArt.setVisibility(View.GONE);
			// Restores the brightness saved in onPreExecute.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.screenBrightness = currentBrightness;
			getWindow().setAttributes(params);
			// Special pages take their first image from the loaded data; ordinary articles keep
			// the URL passed in the "Image" extra.
			if(ArticleID == -172) {
					ImageSource = currentArticle.getFirstImageSource();
			}else if(ArticleID == 8) {
				ImageSource = currentArticle.getFirstImageSource();
			}else if(ArticleID == 12) {
				ImageSource = currentArticle.getFirstImageSource();
			}

			// As in InitializeArticle, only types "J" and "K" render a page.
			if(articleType.compareToIgnoreCase("J") == 0){
				VisualizzaPagina();
			} else if(articleType.compareToIgnoreCase("K") == 0){
				VisualizzaK2Pagina();
			}
			Log.v("BANNER", " WIDTH: " + Integer.toString(bannerOneDetail.getWidth()));
			Log.v("BANNER", "HEIGHT: " + Integer.toString(bannerOneDetail.getHeight()));
			}
		}
}

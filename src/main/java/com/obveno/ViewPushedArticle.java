/*
 * Shows one pushed article in a WebView. The article id and type come from intent extras: the
 * launching intent, or a later intent delivered to onNewIntent. InitializeActivity builds a
 * structArticle on a background AsyncTask. Its onPostExecute copies the title, content, first
 * image, date and link into fields, measures the display, and builds an HTML page with
 * VisualizzaPagina for type "J" or VisualizzaK2Pagina for type "K". Both builders call
 * InitPreferenze, which scales sizes from the stored display width, so that width must be set
 * first. The page is kept in the static paginaWeb and shown with loadData; buttons change text
 * size or open a comments page or a debug view of that HTML.
 */
package com.obveno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class ViewPushedArticle extends Activity {

	String TAG = "Activity Event";
	WebView PushArtWebView;
	String articoloID;
	String articoloType;
	String ArticoloTitolo;
	String articoloMessage;
	String Titolo;
	Bitmap ImageData;
	String pubData;
	String articleContent;
	String articleType;
	String ImageSource;
	String thisTitle;
	int detailDisplayWidth;
	int detailDisplayHeight;
	int detailDisplayImageHeight;
	/**
	 * Replaced by a new Preferenze in every onPostExecute, so anything written to the previous
	 * object, such as testoArticolo from the zoom buttons, is left behind with it.
	 */
	Preferenze WebPref = new Preferenze();
	/**
	 * Static, so the charset is shared by every instance of this activity; the K2 builder sets it
	 * to ISO-8859-15 when it is still null, while the J builder reads it as it is.
	 */
	static String codificaWebView = null;
	/**
	 * Once set, InitializeActivity uses the fields filled by onNewIntent instead of getIntent()'s
	 * extras, because getIntent() still returns the launching intent.
	 */
	boolean lNewIntent = false;
	String cLink;
	String cMom;
	int ArticleID;
	/**
	 * Static; holds the last page built, which a click on the WebView forwards to DebugDetail.
	 */
	static String paginaWeb;
	structArticle currentArticle;
	/**
	 * "%25" is the percent-encoded form of '%'; loadData decodes the data it is given, so
	 * "width:100%25" reaches the page as width:100%.
	 */
	private static String specialCharPercent = "%25";
	private String FBCommenti;
// ***************************************************************************************
// Our ACTIVITY EVENTS and relative logs
// ***************************************************************************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature below must stay before setContentView, because window features
		// cannot be requested once content has been added.
		super.onCreate(savedInstanceState);
		
		// Load Layout without TitleBar
		//
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Load Layout from XML file
		//
		setContentView(R.layout.activity_view_pushed_article);
		
		Log.i(TAG, "On Create .....");
		
		// Find All Elements from View Layout
		//
		PushArtWebView = (WebView) findViewById(R.id.webViewArticlePushView);
		// With this client, tapped links load inside this WebView and the JavaScript bridge is
		// removed first (see myWebClient).
		PushArtWebView.setWebViewClient(new myWebClient());
		
		// Initialize our activity and fill all elements
		//
		InitializeActivity();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only stores the new extras; the page is rebuilt by the onResume that follows, which
		// calls InitializeActivity and reads these fields.
		super.onNewIntent(intent);
		// get the action from the intent.

		articoloID = intent.getStringExtra("artID");
		articleType = intent.getStringExtra("artType");
		ArticoloTitolo = intent.getStringExtra("artTitle");
		articoloMessage = intent.getStringExtra("message");
		
		lNewIntent = true;
	}
	
	/**
	 * Called from onCreate and again from every onResume, so a first launch starts two downloads
	 * and each result rebuilds the page.
	 */
	private void InitializeActivity()
	{
		// Retrieve all parameter passed from our intent
		//
		thisTitle = getTitle().toString();
		Bundle extras = null;
		if (!lNewIntent) {
			extras = getIntent().getExtras();
		}

		// Without extras and without a new intent nothing is loaded; after onNewIntent, extras
		// stays null and the fields set there are used instead.
		if (extras==null && !lNewIntent) {
			return;
		}
		else if (!lNewIntent) {
			articoloID = extras.getString("artID");
			articleType = extras.getString("artType");
			ArticoloTitolo = extras.getString("artTitle");
			articoloMessage = extras.getString("message");
		}

		// Throws NumberFormatException when artID is missing or not a decimal integer, for example
		// "12a"; parseInt(null) throws the same exception.
		ArticleID = Integer.parseInt(articoloID);
		
		// the article is downloaded in background, then shown
		final int nID = ArticleID;
		// Final copies are captured by the task, so a later change to the fields by onNewIntent
		// does not change what this task builds.
		final String nTipo = articleType;
		new AsyncTask<Void, Void, structArticle>() {
			@Override
			protected structArticle doInBackground(Void... params) {
				// Runs off the main thread; building the structArticle is the work moved out of
				// the UI thread.
				return new structArticle(nID,nTipo);
			}

			@Override
			protected void onPostExecute(structArticle result) {
				// onPostExecute runs on the UI thread, so the WebView can be touched from here and
				// from the builders it calls.
				currentArticle = result;
		
				cMom = "XXXXXXX";
				Titolo = currentArticle.getTitolo();
				ImageData = currentArticle.getFirstImage();
				articleContent = currentArticle.getArticolo();
				ImageSource = currentArticle.getFirstImageSource(); 
				pubData = currentArticle.getPubData();
				cLink = currentArticle.getLink();
		
				// Block to calculate the current display size. Method deprecated!!!!!!
				//
				Display display = getWindowManager().getDefaultDisplay();
				detailDisplayWidth = display.getWidth();
				detailDisplayHeight = display.getHeight();
				// The image height keeps a 320:200 ratio to the width, e.g. width 480 gives
				// (480*200)/320 = 300.
				detailDisplayImageHeight = (detailDisplayWidth * 200) / 320;
		
				// Create a new Preferenze object
				//
				WebPref = new Preferenze();
		
				// The builder is chosen from the field articleType, not from nTipo; case is
				// ignored, a type other than J or K shows nothing, and a null type throws
				// NullPointerException here.
				if(articleType.compareToIgnoreCase("J") == 0) {
					VisualizzaPagina();		
				} else if (articleType.compareToIgnoreCase("K") == 0) {
					VisualizzaK2Pagina();
				}
			}
		}.execute();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "On Destroy .....");

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "On Pause .....");

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "On Restart .....");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "On Resume .....");

		// Rebuilds the page on every resume, including when the user returns from the comments or
		// debug activity.
		InitializeActivity();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "On Start .....");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "On Stop .....");

	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(savedInstanceState);

	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restore UI state from the savedInstanceState.
		// This bundle has also been passed to onCreate.
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void InitPreferenze() {

		// Fonts scale linearly from a 320px baseline: at width 480 the factor is 1.5, giving title
		// 45, date 30 and body 33; at 360 the factor is 1.125 and the title 33.75 is cut to 33 by
		// the int cast.
		float fattoreRaportoFont = detailDisplayWidth / 320f;

		WebPref.MaxHeight = 0;
		WebPref.Height = 0;
		WebPref.MaxWidth = detailDisplayWidth;
		WebPref.Width = detailDisplayWidth;
		WebPref.colorTitolo = "#00386b";
		WebPref.colorData = "#CC0000";
		WebPref.sizeTitolo = (int) (30 * fattoreRaportoFont);
		WebPref.sizeData = (int) (20 * fattoreRaportoFont);
		WebPref.colorArticolo = "#777700";
		WebPref.sizeArticolo = (int) (22 * fattoreRaportoFont);
		// Width 480 gives body and content 460, first image 460 and other images 450; heights stay
		// 0.
		WebPref.bodyWidth = detailDisplayWidth - 20;
		WebPref.contenutoWidth = detailDisplayWidth - 20;
		WebPref.sizeFirstImageWidth = detailDisplayWidth - 20;
		WebPref.sizeFirstImageHeight = 0;
		WebPref.sizeOtherImageWidth = detailDisplayWidth - 30;
		WebPref.sizeOtherImageHeight = 0;
		
	}
	
	private int getScale_old() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = display.getWidth();
		// Same computation as getScale.
		Double val = (double) width / detailDisplayWidth;
		val = val * 100d;
		return val.intValue();
	}

	// Initial WebView scale in percent: current display width relative to the stored width
	private int getScale() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
			.getDefaultDisplay();
		int width = display.getWidth();
		// detailDisplayWidth is read from the same display, so this is normally 100; while it is
		// still 0, width/0.0 is Infinity and intValue returns Integer.MAX_VALUE.
		Double val = (double) width / detailDisplayWidth;
		val = val * 100d;
		return val.intValue();
	}
	
	// **************************************************************************************************************************
	// Build Html Article Body and Header
	// **************************************************************************************************************************
	private void VisualizzaPagina() {
		// The line breaks only make the logged HTML readable.
		String _cRet = "\n\r";
	
    	String strCommenti = "";
    	// The comments block reads detailDisplayWidth directly, so building it before
    	// InitPreferenze does not change its width.
    	strCommenti = getFaceBookScript(cLink);
    	
		// Inizializzo le preferenze
		//
		InitPreferenze();

		String paginaWeb01 = "";
		paginaWeb01 += "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + _cRet;
		paginaWeb01 += "\t<head>" + _cRet;
		paginaWeb01 += "<META NAME=author CONTENT=\"AppAuthor\">";

		// HTML header
		//
		PushArtWebView.setPadding(0, 0, 0, 0);
		// This path sets the scale on the WebView and emits no viewport meta tag, unlike the K2
		// builder.
		PushArtWebView.setInitialScale(getScale());

		// The charset is codificaWebView as stored; this builder does not set a default.
		paginaWeb01 += "\t\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset="
				+ codificaWebView + "\" />" + _cRet;
		paginaWeb01 += "\t\t\t<style type=\"text/css\">" + _cRet;
		// The weights TitoloWeight, DataWeight and ArticoloWeight are not set by InitPreferenze,
		// so they take whatever the Preferenze object holds.
		paginaWeb01 += "\t\t\t\tbody{max-width:" + WebPref.bodyWidth
				+ "px; width:100"+specialCharPercent+"; overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeArticolo + "px;}" + _cRet;
		paginaWeb01 += "\t\t\t\t.Titolo {width:100"+specialCharPercent+"; overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeTitolo + "px; color:" + WebPref.colorTitolo
				+ "; margin-top: 10px; margin-bottom: 10px; font-weight:"
				+ WebPref.TitoloWeight + ";}" + _cRet;
		paginaWeb01 += "\t\t\t\t.DataPub {margin-top: 15px; margin-bottom: 20px; overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeData
				+ "px; color:"
				+ WebPref.colorData
				+ "; font-weight:" + WebPref.DataWeight + ";}" + _cRet;
		paginaWeb01 += "\t\t\t\timg {width:" + WebPref.sizeOtherImageWidth
				+ "px; height:auto; margin-left:0px;}" + _cRet;
		paginaWeb01 += "\t\t\t\t.imgFirstImage {width:" + WebPref.sizeFirstImageWidth
				+ "px; height:auto; margin-left:-2px; margin-top: -1px;}" + _cRet;
		paginaWeb01 += "\t\t\t\t.Rip_Riservata {text-align:right; font-size:12px;}";
		paginaWeb01 += "\t\t\t\t.contenuto {max-width:" + WebPref.contenutoWidth
				+ "px; width:100"+specialCharPercent+"! important; overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeArticolo + "px; font-weight:" + WebPref.ArticoloWeight + ";}" + _cRet;
		paginaWeb01 += "\t\t\t\t.contenuto img {width:" + WebPref.sizeOtherImageWidth + "px; margin-left: 2px;}" + _cRet;
		paginaWeb01 += "\t\t\t\t.fb-comments span {height: 100"+specialCharPercent+"! important; width: 80"+specialCharPercent+"! important}";
		paginaWeb01 += "\t\t\t\t.fb-comments iframe {height: 100"+specialCharPercent+"! important; width: 80"+specialCharPercent+"! important}";
		paginaWeb01 += "\t\t\t</style>";
		paginaWeb01 += "\t</head>";

		String paginaWeb02 = "";
		paginaWeb02 += "<body>";
		// Setting CSS for First Image
		String cTagImage = "<img class=\"imgFirstImage\" src=\"" + ImageSource + "\">";
		// On this path the first image stands above the title; the K2 builder puts it inside the
		// content instead.
		paginaWeb02 += "<div class=\"FirstImage\">" + cTagImage + "</div>";
		
		// Setting CSS for Titolo
		String datiWeb = SpecialChars.SpecialCharToHtml(Titolo);
		// Title and content pass through SpecialChars.SpecialCharToHtml; pubData and ImageSource
		// are inserted as received.
		paginaWeb02 += "<div class=\"Titolo\">" + datiWeb + "</div>";
	
		// Setting CSS for DataPub
		paginaWeb02 += "<div class=\"DataPub\">" + pubData + "</div>";
		
		datiWeb = SpecialChars.SpecialCharToHtml(articleContent);
		paginaWeb02 += "<div class=\"contenuto\">" + datiWeb + "</div>";

		paginaWeb02 += "<div class=\"Rip_Riservata\" style=\"width: 100"+specialCharPercent+"! important\"  >&reg; RIPRODUZIONE RISERVATA</div>";
		
		String paginaWeb03 = "";

		paginaWeb03 += strCommenti;
		
		String paginaWeb04 = "";
		paginaWeb04 += "</body>";
		paginaWeb04 += "</html>";
		
		// Parts are joined as head, article body, comments block, closing tags, so the comments
		// script runs inside the body after the article.
		paginaWeb = paginaWeb01 + paginaWeb02 + paginaWeb03 + paginaWeb04;
		
		Log.w("ARTICOLO-INIZIO", "****************************");
		Log.w("HTML", paginaWeb);
		Log.w("ARTICOLO-FINE", "****************************");

		Log.w("Article Link", "[" + cLink + "]");

		Log.w("strCommenti", strCommenti);
		Log.w("ARTICOLO-COMMENTI-FINE", "****************************");
		
		// Exposes startVideo to page scripts as JSInterface; the name must match the one
		// myWebClient removes. JavaScript is also needed for the comments script.
		JavaScriptInterface jsInterface = new JavaScriptInterface(this);
		PushArtWebView.getSettings().setJavaScriptEnabled(true);
		PushArtWebView.addJavascriptInterface(jsInterface, "JSInterface");
		PushArtWebView.setWebChromeClient(new WebChromeClient());
		
		// The data is decoded by loadData, which is why every literal '%' above is written as
		// specialCharPercent.
		PushArtWebView.loadData(paginaWeb, "text/html", codificaWebView);

	}

	// **************************************************************************************************************************
	//Build Html Article Body and Header
	// **************************************************************************************************************************
	private void VisualizzaPagina_OLD2() {
		// Cambio a capo
		//
		String _cRet = "\n\r";

		// Inizializzo le preferenze
		//
		InitPreferenze();

		// Sets a default charset when none is stored; the static value then holds for later pages
		// too.
		if (codificaWebView == null) {
			codificaWebView = "ISO-8859-15";
		}
		paginaWeb = "";
		paginaWeb += "<?xml version=\"1.0\" encoding=\"" + codificaWebView
				+ "\" ?>";
		paginaWeb += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//IT\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
		paginaWeb += "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + _cRet;
		paginaWeb += "\t<head>" + _cRet;
		paginaWeb += "<META NAME=author CONTENT=\"AppAuthor\">";

		// HTML header
		//
		if (detailDisplayWidth >= 320) {
			// At 320px or more the page gets a viewport of WebPref.MaxWidth; narrower displays get
			// a scale set on the WebView instead.
			paginaWeb += "<meta name=\"viewport\" content=\"width="
					+ WebPref.MaxWidth
					+ ", initial-scale=1; maximum-scale=1; target-densityDpi=device-dpi\">";
		} else {
			PushArtWebView.setPadding(0, 0, 0, 0);
			PushArtWebView.setInitialScale(getScale());
		}

		paginaWeb += "\t\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset="
				+ codificaWebView + "\" />" + _cRet;
		paginaWeb += "\t\t\t<style type=\"text/css\">" + _cRet;
		paginaWeb += "\t\t\t\tbody{max-width:" + WebPref.bodyWidth
				+ "px; width:auto; overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeArticolo + "px;}" + _cRet;
		paginaWeb += "\t\t\t\t.Titolo {overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeTitolo + "px; color:" + WebPref.colorTitolo
				+ "}" + _cRet;
		paginaWeb += "\t\t\t\t.DataPub {margin-top: 10px; margin-bottom: 5px; overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeData
				+ "px; color:"
				+ WebPref.colorData
				+ "}"
				+ _cRet;
		paginaWeb += "\t\t\t\timg {width:" + WebPref.sizeOtherImageWidth
				+ "px; height:auto; margin-left:0px;}" + _cRet;

		paginaWeb += "\t\t\t\t.imgFirstImage {width:" + WebPref.sizeFirstImageWidth
				+ "px; height:auto; margin-left:-2px; margin-top: -1px;}" + _cRet;

		paginaWeb += "\t\t\t\t.Rip_Riservata {text-align:right; font-size:12px;}";
		paginaWeb += "\t\t\t\t.contenuto {max-width:" + WebPref.contenutoWidth
				+ "px; width:auto; overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeArticolo + "px;}" + _cRet;

		paginaWeb += "\t\t\t\t.contenuto img {width:" + WebPref.sizeOtherImageWidth + "px; margin-left: 2px;}" + _cRet;
		
		paginaWeb += "\t\t\t</style>";
		
		paginaWeb += "\t</head>";

		paginaWeb += "<body>";

		// Setting CSS for First Image
		String cTagImage = "<img class=\"imgFirstImage\" src=\"" + ImageSource + "\">";
		paginaWeb += "<div class=\"FirstImage\">" + cTagImage + "</div>";

		// Setting CSS for Titolo
		String datiWeb = SpecialChars.SpecialCharToHtml(Titolo);
		paginaWeb += "<div class=\"Titolo\">" + datiWeb + "</div>";

		// Setting CSS for DataPub
		paginaWeb += "<div class=\"DataPub\">" + pubData + "</div>";

		datiWeb = SpecialChars.SpecialCharToHtml(articleContent);
		paginaWeb += "<div class=\"contenuto\">" + datiWeb + "</div>";

		paginaWeb += "<div class=\"Rip_Riservata\">&reg; RIPRODUZIONE RISERVATA</div>";
		
		paginaWeb += "</body>";
		paginaWeb += "</html>";
		
		Log.v("HTML", paginaWeb);
		Log.d("HTML", paginaWeb);

		// Clears the view, reloads, opens and closes an empty document, then loads the new data
		// and reloads.
		PushArtWebView.clearView();
        
		PushArtWebView.reload();  
        PushArtWebView.loadUrl("javascript:document.open();document.close();");
        PushArtWebView.loadData(paginaWeb, "text/html", codificaWebView);
        
        PushArtWebView.reload();

	}

	
	// **************************************************************************************************************************
	// Build Html Article Body and Header in order to be displayed into the
	// WebView
	// **************************************************************************************************************************
	private void VisualizzaK2Pagina() {
		String _cRet = "\n\r";

		// Inizializzo le preferenze
		//
		InitPreferenze();

		// K2 first image width scales with the display (80px on a 320px wide display)
		WebPref.sizeFirstImageWidth = (detailDisplayWidth*80)/320;  
		
		// Sets the shared charset when none is stored yet, so a J page built afterwards by any
		// instance also gets this value.
		if (codificaWebView == null) {
			codificaWebView = "ISO-8859-15";
		}
		paginaWeb = "";
		paginaWeb += "<?xml version=\"1.0\" encoding=\"" + codificaWebView
				+ "\" ?>";
		paginaWeb += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//IT\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
		paginaWeb += "<html xmlns=\"http://www.w3.org/1999/xhtml\">" + _cRet;
		paginaWeb += "\t<head>" + _cRet;
		paginaWeb += "<META NAME=author CONTENT=\"AppAuthor\">";

		// HTML header
		//
		paginaWeb += "<meta name=\"viewport\" content=\"width="
				+ WebPref.MaxWidth
				+ ", initial-scale=1; maximum-scale=1; target-densityDpi=device-dpi\">";

		paginaWeb += "\t\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset="
				+ codificaWebView + "\" />" + _cRet;
		paginaWeb += "\t\t\t<style type=\"text/css\">" + _cRet;
		paginaWeb += "\t\t\t\tbody{max-width:" + WebPref.bodyWidth
				+ "px; width:auto; overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeArticolo + "px;}" + _cRet;
		paginaWeb += "\t\t\t\t.Titolo {overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeTitolo + "px; color:" + WebPref.colorTitolo
				+ "}" + _cRet;
		paginaWeb += "\t\t\t\t.DataPub {margin-top: 10px; margin-bottom: 5px; overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeData
				+ "px; color:"
				+ WebPref.colorData
				+ "}"
				+ _cRet;
		paginaWeb += "\t\t\t\timg {width:" + WebPref.sizeOtherImageWidth
				+ "px; height:auto; margin-left:0px;}" + _cRet;

		// Width greater than height is taken as landscape, e.g. 800x480 gives a top margin of 40px
		// and an image width of 200; portrait uses 20px.
		if(detailDisplayWidth > detailDisplayHeight) {
			// We are in Landscape Mode (display rotated)
			paginaWeb += "\t\t\t\t.imgFirstImage {width:" + WebPref.sizeFirstImageWidth
					+ "px !important; float: left; margin-bottom:2px; height:auto; margin-left:-2px; margin-top: 40px; margin-right: 9px;}" + _cRet;
		} else {
			paginaWeb += "\t\t\t\t.imgFirstImage {width:" + WebPref.sizeFirstImageWidth
					+ "px !important; float: left; margin-bottom:2px; height:auto; margin-left:-2px; margin-top: 20px; margin-right: 9px;}" + _cRet;
		}
		paginaWeb += "\t\t\t\t.Rip_Riservata {text-align:right; font-size:12px;}";
		paginaWeb += "\t\t\t\t.contenuto {max-width:" + WebPref.contenutoWidth
				+ "px; width:auto; overflow:hidden; text-align: left; font-size:"
				+ WebPref.sizeArticolo + "px;}" + _cRet;

		paginaWeb += "\t\t\t\t.contenuto img {width:" + WebPref.sizeOtherImageWidth + "px; margin-left: 2px;}" + _cRet;
		
		paginaWeb += "\t\t\t</style>";
		
		paginaWeb += "\t</head>";

		paginaWeb += "<body>";

		// Setting CSS for First Image
		String cTagImage = "<img class=\"imgFirstImage\" src=\"" + ImageSource + "\">";
		
		// Setting CSS for Titolo
		String datiWeb = SpecialChars.SpecialCharToHtml(Titolo);
		paginaWeb += "<div class=\"Titolo\">" + datiWeb + "</div>";

		// Setting CSS for DataPub
		paginaWeb += "<div class=\"DataPub\">" + pubData + "</div>";

		// Setting CSS for First Image
		cTagImage = "<div class=\"FirstImage\">" + cTagImage + "</div>";
				
		datiWeb = SpecialChars.SpecialCharToHtml(articleContent);
		// The floated image is placed at the start of the content so the article text flows around
		// it on the right.
		paginaWeb += "<div class=\"contenuto\">" + cTagImage + datiWeb + "</div>";

		paginaWeb += "<div class=\"Rip_Riservata\">&reg; RIPRODUZIONE RISERVATA</div>";
		
		paginaWeb += "</body>";
		paginaWeb += "</html>";
		
		Log.v("HTML", paginaWeb);
		Log.d("HTML", paginaWeb);

		// Clears the view, reloads, opens and closes an empty document, then loads the new data
		// and reloads.
		PushArtWebView.clearView();
        
		PushArtWebView.reload();  
        PushArtWebView.loadUrl("javascript:document.open();document.close();");
        PushArtWebView.loadData(paginaWeb, "text/html", codificaWebView);
        
        PushArtWebView.reload();

	}

	
	/**
	 * Dispatches on the clicked view's id; the public signature taking a View lets it serve as a
	 * click handler.
	 */
	public void OnDetailPushViewButtonClick(View v) {
		Intent NextActivity;
		switch (v.getId()) {
		case R.id.btnArtBackPushView:
			finish();
			break;
		case R.id.btnViewPushZoomOut:
			// The pre-decrement changes WebPref.testoArticolo before the call; SwitchTextSize then
			// clamps and stores it, so at level 1 it becomes 0 and is set back to 1.
			SwitchTextSize(--WebPref.testoArticolo);
			break;
		case R.id.btnViewPushZoomIn:
			SwitchTextSize(++WebPref.testoArticolo);
			break;
		case R.id.buttonFacebookCommentArticlePushView:
			StartFBCommentActivity();
			break;
		case R.id.btnRefreshArticlePushView:
			// Only shows a toast; the article is not fetched again.
			Toast.makeText(getApplicationContext(), "Clicked On Refresh",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.webViewArticlePushView:
			// Sends the static paginaWeb, the last page built, as the "Contenuto" extra.
			NextActivity = new Intent(this,DebugDetail.class);
			NextActivity.putExtra("Contenuto",paginaWeb);
			startActivity(NextActivity);
			break;
		default:
			break;
		}
	}

	public class JavaScriptInterface {

		private Activity activity;

		public JavaScriptInterface(Activity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void startVideo(String videoAddress) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Opens the address with an ACTION_VIEW intent typed video/3gpp; startActivity throws
			// ActivityNotFoundException if no app handles it.
			intent.setDataAndType(Uri.parse(videoAddress), "video/3gpp");
			activity.startActivity(intent);
		}

	}
	
	
	/**
	 * Keeps navigation inside the WebView; onPageStarted only forwards to the base class.
	 */
	public class myWebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// the bridge is for the article's own page, not for the pages its links open
			view.removeJavascriptInterface("JSInterface");
			view.loadUrl(url);

			// Returning true tells the WebView the URL was handled, which it was by loading it in
			// the same view; the bridge stays removed until VisualizzaPagina adds it again.
			return true;
		}

	}
	
    // Clamps the text size level to 1..5 and applies it to the WebView
    //
    private void SwitchTextSize(int nSize) {
        if (nSize < 1) {
        	nSize = 1;
        }
        
        if (nSize > 5) {
        	nSize = 5;
        }
        // Storing the clamped value means the next click steps from inside 1..5.
        WebPref.testoArticolo = nSize;
        
        // Level 3 is NORMAL, with two sizes below it and two above.
        switch (nSize) {
        case 1: PushArtWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
        break;
        case 2: PushArtWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        break;
        case 3: PushArtWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        break;
        case 4: PushArtWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
        break;
        case 5: PushArtWebView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        break;
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_view_pushed_article, menu);
		return true;
	}

    private void StartFBCommentActivity() {
    	Intent NextActivity;
    	NextActivity = new Intent(this,FacebookComment.class);
    	// The extra carries the full page from makeHtmlFBComment; the value assigned here is
    	// replaced on the next line.
    	FBCommenti = getFaceBookScript(cLink);
    	FBCommenti = makeHtmlFBComment(cLink);
    	NextActivity.putExtra("CommentiFB",FBCommenti);
    	startActivity(NextActivity);
    }
	
	@Override
	public void finish() {
		// Only calls the base implementation.
		super.finish();
	}

	/**
	 * The loader returns early when an element with id facebook-jssdk already exists, so the SDK
	 * script is inserted once. data-href is the article link (a null link becomes "null") and
	 * data-width is the display width minus 10, e.g. 470 at width 480.
	 */
	private String getFaceBookScript(String indArticolo) {
    	String cScript = "";
    	
    	cScript += "\t<div id=\"fb-root\"></div>";
     	cScript += "\t<script>";
    	cScript += "\t\t(function(d, s, id) {";
    	cScript += "\t\t\tvar js, fjs = d.getElementsByTagName(s)[0];";
    	cScript += "\t\t\tif (d.getElementById(id)) return;";
    	cScript += "\t\t\tjs = d.createElement(s);";
    	cScript += "\t\t\tjs.id = id;";
    	cScript += "\t\t\tjs.src = \"https://connect.facebook.net/it_IT/all.js#xfbml=1&appId=YOUR_FACEBOOK_APP_ID\";";
    	cScript += "\t\t\tfjs.parentNode.insertBefore(js, fjs);";
    	cScript += "\t\t}(document, 'script', 'facebook-jssdk'));";
    	cScript += "\t</script>";

    	cScript += "\t<div class=\"fb-comments\"";
    	cScript += "\t\tdata-href=\""+indArticolo+"\"";
    	cScript += "\t\tdata-colorscheme=\"light\"";
    	cScript += "\t\tdata-numposts=\"30\"";
    	cScript += "\t\tdata-width=\""+ (detailDisplayWidth-10) + "\">";
    	cScript += "\t</div>";
    	
    	Log.v("showWebView", cScript);
    	return cScript;	
	}
	
	/**
	 * Builds a complete page for the comments activity from the link, with a fixed comment width
	 * of 300 rather than one derived from the display.
	 */
	private String makeHtmlFBComment(String cLinkComment) {
	    	String html = "";
	    	
	    	html += "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
	    	html += "\t<head>";
	    	html += "\t\t<META NAME=author CONTENT=\"AppAuthor\">";
	    	html += "\t\t<style type=\"text/css\">";
	    	// These rules use specialCharPercent like the article page; the page is passed as a
	    	// string extra to FacebookComment.
	    	html += "\t\t.fb-comments span {height: 100"+specialCharPercent+"! important;  margin-bottom: 150px !important;}";
	    	html += "\t\t.fb-comments iframe {height: 100"+specialCharPercent+"! important;  margin-bottom: 150px !important;}";
	    	html += "\t\t</style>";
	    	html += "\t</head>";
	    	html += "\t<body>";
	    	html += "\t<div id=\"fb-root\"></div>";
	     	html += "\t<script>";
	    	html += "\t\t(function(d, s, id) {";
	    	html += "\t\t\tvar js, fjs = d.getElementsByTagName(s)[0];";
	    	html += "\t\t\tif (d.getElementById(id)) return;";
	    	html += "\t\t\tjs = d.createElement(s);";
	    	html += "\t\t\tjs.id = id;";
	    	html += "\t\t\tjs.src = \"https://connect.facebook.net/it_IT/all.js#xfbml=1&appId=YOUR_FACEBOOK_APP_ID\";";
	    	html += "\t\t\tfjs.parentNode.insertBefore(js, fjs);";
	    	html += "\t\t}(document, 'script', 'facebook-jssdk'));";
	    	html += "\t</script>";

	    	// The block is given a 500px height and shows up to 30 posts, as in the inline block.
	    	html += "\t<div class=\"fb-comments\" style=\"height: 500px;\"";
	    	html += "\t\tdata-href=\""+cLinkComment+"\"";
	    	html += "\t\tdata-colorscheme=\"light\"";
	    	html += "\t\tdata-numposts=\"30\"";
	    	html += "\t\tdata-width=\"300\">";
	    	html += "\t</div>";
	    	
	    	// The spacer of line breaks and top margin adds room below the comments block.
	    	html += "\t<div style=\"height=100px; display: solid; margin-top: 100px;\">";
	    	html += "\t<br><br><br><br><br><br><br><br><br><br>";
	    	html += "\t</div>";
	    	
	    	html += "</body>";
	    	html += "</html>";
	    	
	    	Log.v("html", html);
	    	return html;
		}

}

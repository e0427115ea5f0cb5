/*
 * Home screen. DoLoadFeedTask downloads a feed with tcParser and shows it in a ListView. Row 0 of
 * the list is a slide of the first five items that are not section headers, and the other rows are
 * news items or section headers. Tapping a header loads that section's feed from the links in
 * headerSection. Tapping a news item or a slide page opens Detail with that item's extras. The
 * menu buttons open Detail with fixed ids, or other activities. Static fields share the base URL,
 * the contexts and the banner with other classes.
 */
package com.obveno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.ToCal.Banner.TCBanner;
import it.ToCal.Libs.ToCalGlobals;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener {
	// Indirizzo del sito: ogni indirizzo letto dall'app parte da qui
	public static String URL_BASE = "http://www.calcionews.example/";
	/**
	 * Built from URL_BASE in onCreate, so it stays null until a MainActivity has been created.
	 */
	public static String FOTO_GALLERY;
	public static String PreferenceFile = "PreferenzeArticoli";
	public static boolean BannerDisabled = false;
	public static Bitmap _no_image;
	public static boolean lOffLine = false;
	public static boolean PrecaricaImage = true;
	public static boolean DebugSpeed = false;
	public static int Download_TimeOut = ToCalGlobals.Download_TimeOut;
	/**
	 * MainContext and MainActivityContext are both set to this activity in onCreate.
	 * Utility.CloseApp and ToCalGlobals.CloseAppForNotNet cast them to Activity for the exit
	 * dialog.
	 */
	public static Context MainContext;
	public static Context MainActivityContext;
	public static List<MediaCache> cfnElencoNomi = new ArrayList<MediaCache>();
	/**
	 * 0 for the home feed, k+1 after the section with 0-based index k is opened from the list.
	 */
	public static int sezioneCorrente = 0;
	// Titoli, link e numero di articoli delle sezioni della home, copiati qui da tcParser
	public static tcParser headerSection = new tcParser(null);
	public static TCBanner tcBanner;

	private static final String HOME_FEED = "Mobile/Android/tcgetfeed.php";
	private static final String BANNER_LIST = "Mobile/Android/tcgetbanner.php";
	/**
	 * Five slide pages. The length of this array caps elencoSlider and sizes sliderImages, while
	 * InitializeImages takes exactly five views, so the two must change together.
	 */
	private static final int[] sliderImageIds = { R.id.imageSliderView1, R.id.imageSliderView2,
			R.id.imageSliderView3, R.id.imageSliderView4, R.id.imageSliderView5 };

	private ListView homeListView;
	private List<RSSFeed> elencoFeed;
	/**
	 * Every load builds a new elencoSlider. elencoSliderVisibile holds the list the slide
	 * currently shows, so SliderRow rebinds the pages only after a load.
	 */
	private List<RSSFeed> elencoSlider;
	private List<RSSFeed> elencoSliderVisibile;
	private View sliderRow;
	private TocalSlideShow slideShow;
	private TocalImageView[] sliderImages = new TocalImageView[sliderImageIds.length];
	/**
	 * Last feed URL requested, reloaded by the refresh button.
	 */
	private String currentFeedUrl;
	private int displayWidth, sliderHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		MainContext = this;
		MainActivityContext = this;
		FOTO_GALLERY = URL_BASE + "Mobile/Android/tcgetgallery.php";
		_no_image = BitmapFactory.decodeResource(getResources(), R.drawable.no_img);
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Keeps a 320:200 width-to-height ratio; for example, a 720-pixel wide screen gives
		// 720*200/320 = 450.
		sliderHeight = (displayWidth * 200) / 320;

		homeListView = (ListView) findViewById(R.id.listViewHomePage);
		homeListView.setOnItemClickListener(this);
		tcBanner = (TCBanner) findViewById(R.id.imageBannerOne);

		// Reset here because the field is static and may still hold the section of an earlier
		// instance.
		sezioneCorrente = 0;
		LoadFeed(URL_BASE + HOME_FEED);
	}

	private void LoadFeed(String url) {
		currentFeedUrl = url;
		new DoLoadFeedTask().execute(url);
	}

	public void OnMainButtonClick(View v) {
		switch (v.getId()) {
		case R.id.btnMenuHome:
			sezioneCorrente = 0;
			LoadFeed(URL_BASE + HOME_FEED);
			break;
		case R.id.btnHomeRefresh:
			LoadFeed(currentFeedUrl);
			break;
		case R.id.btnMenuCampionato:
			// The fixed menu entries pass empty strings for image and date, type "J", and their
			// own ArticleId to Detail.
			ApriDetail("Campionato", "", "", -171, "J");
			break;
		case R.id.btnMenuClassifica:
			ApriDetail("Classifica", "", "", -172, "J");
			break;
		case R.id.btnMenuClub:
			ApriDetail("Club", "", "", 8, "J");
			break;
		case R.id.btnMenuSettoreGiovanile:
			ApriDetail("Settore Giovanile", "", "", 12, "J");
			break;
		case R.id.btnMenuMedia:
			startActivity(new Intent(MainActivity.this, MediaActivity.class));
			break;
		case R.id.btnImpostazioni:
			startActivity(new Intent(MainActivity.this, ArticoliSetUp.class));
			break;
		case R.id.btnMenuExit:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		if (position == 0) return; // la slide gestisce da sola i propri tocchi (SliderClick)
		// Row 0 is the slide, so list position p maps to elencoFeed index p-1; for example,
		// tapping row 3 reads elencoFeed.get(2).
		RSSFeed feed = elencoFeed.get(position - 1);
		if (feed.IsHeaderSection) {
			// Counts the headers above this one to get its 0-based section number. For example,
			// with headers at indices 4 and 9, tapping index 9 gives 1, so ItemAltri1Link is
			// loaded and sezioneCorrente becomes 2.
			int nSezione = HeaderIndex(position - 1);
			sezioneCorrente = nSezione + 1;
			LoadFeed(HeaderLinks()[nSezione]);
		} else {
			ApriArticolo(feed);
		}
	}

	public void SliderClick(int page) {
		// Ignores taps on pages past the news items found, since a feed may hold fewer than five
		// of them.
		if (page < elencoSlider.size()) ApriArticolo(elencoSlider.get(page));
	}

	private void ApriArticolo(RSSFeed feed) {
		ApriDetail(feed.getTitle(), feed.getImage_src(), feed.getPubDate(), feed.getArticle_id(), feed.getArticle_type());
	}

	private void ApriDetail(String titolo, String image, String dataPub, int articleId, String articleType) {
		Intent NextActivity = new Intent(MainActivity.this, Detail.class);
		NextActivity.putExtra("Titolo", titolo);
		NextActivity.putExtra("Image", image);
		NextActivity.putExtra("DataPub", dataPub);
		NextActivity.putExtra("ArticleId", articleId);
		NextActivity.putExtra("ArticleType", articleType);
		startActivity(NextActivity);
	}

	// Quante righe di sezione precedono la riga nPos del feed: la k-esima sezione dopo le notizie
	private int HeaderIndex(int nPos) {
		int k = 0;
		for (int i = 0; i < nPos; i++) {
			if (elencoFeed.get(i).IsHeaderSection) k++;
		}
		return k;
	}

	/**
	 * Same order as HeaderLinks, so entry k names the section whose link is HeaderLinks()[k];
	 * entry 0 is the blog.
	 */
	private String[] HeaderTitles() {
		tcParser h = headerSection;
		return new String[] { h.ItemBlogTitolo, h.ItemAltri1Titolo, h.ItemAltri2Titolo, h.ItemAltri3Titolo,
				h.ItemAltri4Titolo, h.ItemAltri5Titolo, h.ItemAltri6Titolo, h.ItemAltri7Titolo };
	}

	private String[] HeaderLinks() {
		tcParser h = headerSection;
		return new String[] { h.ItemBlogLink, h.ItemAltri1Link, h.ItemAltri2Link, h.ItemAltri3Link,
				h.ItemAltri4Link, h.ItemAltri5Link, h.ItemAltri6Link, h.ItemAltri7Link };
	}

	// La riga della slide: creata una volta, con titoli e immagini delle prime cinque notizie del feed
	private View SliderRow() {
		// getView returns this one object for row 0 every time; getItemViewType keeps it apart
		// from the recycled feed rows.
		if (sliderRow == null) {
			sliderRow = View.inflate(this, R.layout.slider_listitem, null);
			slideShow = (TocalSlideShow) sliderRow.findViewById(R.id.tocalSlide);
			slideShow.LayoutContainer = (LinearLayout) sliderRow.findViewById(R.id.tocalSlideContainer);
			slideShow.mainActivity = this;
			slideShow.InitializeSlider(displayWidth, sliderHeight, sliderImageIds.length, 0, 5000, 5000);
			for (int i = 0; i < sliderImageIds.length; i++) {
				sliderImages[i] = (TocalImageView) sliderRow.findViewById(sliderImageIds[i]);
			}
			slideShow.InitializeImages(displayWidth, sliderHeight, sliderImages[0], sliderImages[1],
					sliderImages[2], sliderImages[3], sliderImages[4]);
			slideShow.StartSlideAnimation();
		}
		// Reference comparison: true only when a load has built a new elencoSlider, so scrolling
		// back to row 0 does not reload the slide images.
		if (elencoSliderVisibile != elencoSlider) {
			elencoSliderVisibile = elencoSlider;
			// With fewer than five news items only that many pages are rebound, and the other
			// pages keep their earlier content.
			for (int i = 0; i < elencoSlider.size(); i++) {
				slideShow.setTitle(i, elencoSlider.get(i).getTitle());
				sliderImages[i].setContentDescription(elencoSlider.get(i).getTitle());
				slideShow.setTitleAutoDisplay(i, displayWidth, sliderHeight, 0);
				elencoSlider.get(i).StoreImageToSlider(sliderImages[i]);
			}
		}
		return sliderRow;
	}

	@Override
	protected void onPause() {
		// Libera l'immagine corrente: Detail mostra gli stessi banner
		tcBanner.StopBanner();
		super.onPause();
	}

	@Override
	protected void onResume() {
		tcBanner.StartBanner();
		super.onResume();
	}

	public class DoLoadFeedTask extends AsyncTask<String, Void, List<RSSFeed>> {

		@Override
		protected List<RSSFeed> doInBackground(String... params) {
			// Banner setup runs once, on the background thread, before the feed download. A failed
			// init leaves IsActive false, so the next load tries again.
			if (!tcBanner.IsActive) {
				tcBanner.IsActive = tcBanner.InitTCBanner(URL_BASE + BANNER_LIST);
			}
			return new tcParser(params[0]).parse();
		}

		@Override
		protected void onPostExecute(List<RSSFeed> result) {
			if (result == null) return; // tcParser ha gia' avvisato l'utente e chiude l'app
			elencoFeed = result;
			elencoSlider = new ArrayList<RSSFeed>();
			// The slide takes the first five non-header items in feed order; they also stay in the
			// list as normal rows.
			for (RSSFeed feed : elencoFeed) {
				if (!feed.IsHeaderSection && elencoSlider.size() < sliderImageIds.length) elencoSlider.add(feed);
			}
			// A new adapter per load. It reads elencoFeed directly, so elencoFeed must be assigned
			// before this call.
			homeListView.setAdapter(new HomeAdapter());
			tcBanner.StartBanner();
		}
	}

	// Riga 0: la slide; poi le righe del feed, notizie e intestazioni di sezione
	public class HomeAdapter extends BaseAdapter {

		public int getCount() {
			// One extra row for the slide at position 0.
			return elencoFeed.size() + 1;
		}

		public Object getItem(int position) {
			return position == 0 ? null : elencoFeed.get(position - 1);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the slide view out of the recycling, so convertView is never the
			// slide row.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) return SliderRow();
			View view = convertView;
			// A recycled row may have been a header or a news item, so each branch sets the
			// visibility of both parts.
			if (view == null) view = View.inflate(MainActivity.this, R.layout.custom_listitem, null);
			RSSFeed feed = elencoFeed.get(position - 1);
			TextView header = (TextView) view.findViewById(R.id.customHeader);
			View normalItem = view.findViewById(R.id.customNormalItem);
			if (feed.IsHeaderSection) {
				header.setText(HeaderTitles()[HeaderIndex(position - 1)]);
				header.setVisibility(View.VISIBLE);
				normalItem.setVisibility(View.GONE);
			} else {
				((ImageView) view.findViewById(R.id.customThumb)).setImageBitmap(feed.getImageThumb());
				((TextView) view.findViewById(R.id.customTitle)).setText(feed.getTitle());
				header.setVisibility(View.GONE);
				normalItem.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
}

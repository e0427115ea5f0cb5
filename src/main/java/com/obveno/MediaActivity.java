/*
 * Shows a list of media gallery items read from MainActivity.FOTO_GALLERY and opens a detail
 * screen for the tapped one. onCreate starts DoMediaGalleryTask, which shows a spinner, builds a
 * MediaGalleryParser and parses the list in the background. It then wraps the list in
 * FotoMediaAdapter and attaches it to the ListView on the UI thread. The task, the adapter's
 * getView and onItemClick all read the activity field elencoFotoMedia, so the list the task
 * assigns there is what every row and click refers to.
 */
package com.obveno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MediaActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView mFotoMedia_ListView;
	private List<XMLMediaGallery> elencoFotoMedia;
	private MediaGalleryParser mFotoMedia_Parser;
	public FotoMediaAdapter mFotoMedia_Adap;
	/**
	 * Source passed as the task's only parameter.
	 */
	private String currentFotoMediaPath = null;
	private DoMediaGalleryTask mediaGalleryTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media);

		mFotoMedia_ListView = (ListView) findViewById(R.id.listViewFotoMedia);
		elencoFotoMedia = new ArrayList<XMLMediaGallery>();

		currentFotoMediaPath = MainActivity.FOTO_GALLERY;
		// The cast is needed because execute returns the AsyncTask base type. The reference is
		// kept so onDestroy can reach the task's progress dialog.
		mediaGalleryTask = (DoMediaGalleryTask) new DoMediaGalleryTask().execute (currentFotoMediaPath);
		mFotoMedia_ListView.setOnItemClickListener(this);
	    mFotoMedia_ListView.setVerticalFadingEdgeEnabled(false);
	}

	/**
	 * prog is never null here: execute runs onPreExecute synchronously on the calling UI thread,
	 * so the dialog exists before onCreate returns.
	 */
	@Override
	protected void onDestroy() {
		// chiudo l'attesa se si esce (o si ruota) prima che l'elenco sia caricato
		mediaGalleryTask.prog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView< ?> adapterView, View v, int position,
            long id) {
    	
    	// position indexes the same list, in the same order, that the adapter renders.
    	XMLMediaGallery fmItemClicked = elencoFotoMedia.get(position);
    	Intent NextActivity = new Intent(MediaActivity.this, DetailFotoMediaActivity.class);
        // The keys "Titolo", "Link" and "DataPub" are the names DetailFotoMediaActivity has to
        // read the values back under.
        NextActivity.putExtra("Titolo", fmItemClicked.getTitle());
        NextActivity.putExtra("Link", fmItemClicked.getLink());
        NextActivity.putExtra("DataPub", fmItemClicked.getPubDate());
        
        startActivity(NextActivity);
    }
	
	
	
	/**
	 * Dispatches by view id. The public (View) signature is the form an XML onClick attribute
	 * requires. Tapping the logo only shows a toast, the back button finishes, and any other id is
	 * ignored.
	 */
	public void OnMediaButtonClick(View v) {
		switch (v.getId()) {
		case R.id.imageViewLogoMedia:
		    Toast.makeText(getApplicationContext(), "Logo ...", Toast.LENGTH_SHORT).show();
			break;
		case R.id.btnBackMedia:
		    finish();
			break;
		
		}
	}
	/**
	 * The extra is stored as a double (0.0), so a caller using startActivityForResult must read it
	 * with getDoubleExtra. The result code is RESULT_CANCELED.
	 */
	private void GoBack() {
        Intent dataResult=new Intent();
        dataResult.putExtra("ReturnCode", 0.0);
        setResult(RESULT_CANCELED,dataResult);
        finish();
	 }
	
	public class DoMediaGalleryTask extends AsyncTask<String, Void, List<XMLMediaGallery>> {

    	String jsonStr = null;
    	boolean lSuccess = false;
    	int TotPagine, CurrPagina;
    	ProgressDialog prog;
    	Handler innerHandler;
    	RSSFeed currFeed;
    	
    	@Override
    	protected void onPreExecute() {
	    	// PRE-EXECUTE
    		prog = new ProgressDialog(MediaActivity.this);
    		prog.setMessage("Attendere...");		
    		prog.setIndeterminate(false);
    		prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
    		prog.setCancelable(false);		
    		prog.show();
    		
    		// Cleared so only the parser built by this run's doInBackground is used.
    		mFotoMedia_Parser = null;
        
    	}

    	@Override
    	protected List<XMLMediaGallery> doInBackground(String... params) {
    		// With several parameters, each iteration replaces the parser, so only the last URL is
    		// parsed. onCreate passes exactly one.
    		for (String urlVal : params) {
    			mFotoMedia_Parser = new MediaGalleryParser(urlVal);
    			if (mFotoMedia_Parser == null)
    				lSuccess = false;
    			else lSuccess = true;
    		}
    		// Ottengo l'elenco FotoGallery con relativi dettagli
    		if (lSuccess) {
    			// The parse result overwrites the shared field. A null result is only logged, and
    			// that null is what gets returned and later handed to the adapter.
    			elencoFotoMedia = mFotoMedia_Parser.parse();
    			if (elencoFotoMedia == null)
    				Log.v("PARSE_XML", "errore parser");
    		}
    		return elencoFotoMedia;
    	}

    	@Override
    	protected void onPostExecute(List<XMLMediaGallery> result) {
    		
 				 // aggiorno l'adapter x il listview
    			MediaActivity.this.runOnUiThread(new Runnable() {
    				public void run() {
    					
    					// al cambiare dei dati resetto l'oggetto
    					mFotoMedia_Adap = null;
    					int cnt = 0;
    					
    					// aggiorno l'adapter x il listview con i dati
    					mFotoMedia_Adap = new FotoMediaAdapter(MediaActivity.this, R.layout.rss_list_item, elencoFotoMedia);
    					cnt = mFotoMedia_Adap.getCount();
    					
    					// An empty list leaves the ListView with no adapter at all. For example, 0
    					// items means nothing is attached and the previous content stays.
    					if (cnt != 0) {
            				// se il refeader ha dati lo attacco al layout
        					if (mFotoMedia_Adap != null)
        						mFotoMedia_ListView.setAdapter(mFotoMedia_Adap);
            			}
            			
    				}// run
    			});     			

    		prog.dismiss();
    	}

    	@Override
    	protected void onProgressUpdate(Void... values) {
    		// nulla
    	}
    }
	
	
	/**
	 * getView inflates R.layout.global_media_item itself, so the layout id given to the
	 * constructor does not shape the rows.
	 */
	public class FotoMediaAdapter extends ArrayAdapter<XMLMediaGallery> {

		int imageThumbPos = -1;
		boolean firstTime = true;

		private List<XMLMediaGallery> rssFeedLst;
		private List<itemImageThumb> listImageThumb = new ArrayList<itemImageThumb>();
		private int elementCount;

		public FotoMediaAdapter(Context context, int textViewResourceId,
				List<XMLMediaGallery> rssFeedLst) {

			super(context, textViewResourceId, rssFeedLst);
			
			firstTime = true;
			this.rssFeedLst = rssFeedLst;
			// Size captured once at construction; it does not follow later changes to the list.
			this.elementCount = rssFeedLst.size();
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = convertView;
			FotoMediaHolder fmHolder;
			int nMaxLenTitle = 30;
			
			// Recycles rows: the holder cached in the view's tag means findViewById runs only when
			// a view is first inflated.
			if (convertView == null) {

				view = View.inflate(MediaActivity.this,
						R.layout.global_media_item, null);

				// item define
				fmHolder = new FotoMediaHolder();
				fmHolder.fmTitolo = ((TextView) view.findViewById(R.id.globalgallery_title_view));
				// Records the position the view was first created for. A recycled view keeps that
				// old value.
				fmHolder.fmTag = position;
				view.setTag(fmHolder);
				
			} else {
				// old version of item use it
				fmHolder = (FotoMediaHolder) view.getTag();
			}
			
			// sistemo il titolo troncandolo alla soglia desiderata
			XMLMediaGallery fotoItem = elencoFotoMedia.get(position);
			String cMom = fotoItem.getTitle();
			// Titles longer than 30 characters are cut to 30 and get "..." appended. For example,
			// a 45-character title becomes 33 characters; titles of 30 characters or fewer are
			// shown unchanged.
			if(cMom.length() > nMaxLenTitle) {
				cMom = cMom.substring(0, nMaxLenTitle);
				if(cMom.length() == nMaxLenTitle) cMom += "...";
			}
			fmHolder.fmTitolo.setText(cMom);

			return view;

		}

	}

	/**
	 * Per-row cache stored as the row view's tag, holding the title TextView looked up once at
	 * inflation.
	 */
	static class FotoMediaHolder {

		public int fmTag;
		public TextView fmTitolo;
		public String fmLink;
		public String fmPubData;

	}
	
}

/*
 * Shows the photos of one gallery as horizontal pages. onCreate links the MediaSliderCached to its
 * LinearLayout container and starts DoLoadFotoTask with the "Link" extra. The task parses the
 * photo list off the UI thread with MediaGalleryParser. onPostExecute then adds one placeholder
 * ImageView per photo, passes both lists to the slider and loads the first page.
 */
package com.obveno;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

// Le foto di una galleria, una per pagina, nella MediaSliderCached
public class DetailFotoMediaActivity extends Activity {

	private MediaSliderCached fotoSlider;
	private LinearLayout fotoContainer;
	private int displayWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_foto_media);

		fotoSlider = (MediaSliderCached) findViewById(R.id.horizontalScrollViewFotoMedia);
		fotoContainer = (LinearLayout) findViewById(R.id.llFotoMediaContainer);
		fotoSlider.LayoutContainer = fotoContainer;
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		// displayWidth is both the scroll width given to the slider and the width of every photo
		// view built in onPostExecute, so one page and one photo always have the same width.
		fotoSlider.setScrollWidth(displayWidth);

		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("Titolo"));
		new DoLoadFotoTask().execute(extras.getString("Link"));
	}

	public void OnFotoMediaButtonClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackFotoMedia:
			finish();
			break;
		case R.id.btnRefreshFotoMedia:
			// recreate() runs onCreate again, which reads the same extras and downloads the
			// gallery anew into an empty container.
			recreate();
			break;
		}
	}

	public class DoLoadFotoTask extends AsyncTask<String, Void, List<XMLFotoMedia>> {

		@Override
		protected List<XMLFotoMedia> doInBackground(String... params) {
			return new MediaGalleryParser(params[0]).parseFoto();
		}

		@Override
		protected void onPostExecute(List<XMLFotoMedia> elencoFoto) {
			// Una ImageView larga quanto lo schermo per ogni foto; si carica la foto della pagina visibile
			ArrayList<ImageView> listImages = new ArrayList<ImageView>();
			for (int i = 0; i < elencoFoto.size(); i++) {
				ImageView foto = new ImageView(DetailFotoMediaActivity.this);
				foto.setLayoutParams(new LinearLayout.LayoutParams(displayWidth, LinearLayout.LayoutParams.MATCH_PARENT));
				foto.setScaleType(ImageView.ScaleType.FIT_CENTER);
				foto.setImageResource(R.drawable.image_preload);
				fotoContainer.addView(foto);
				listImages.add(foto);
			}
			fotoSlider.setElencoFoto(elencoFoto, listImages);
			// An empty gallery adds no views and loads nothing, since there is no page 0.
			if (!elencoFoto.isEmpty()) fotoSlider.loadImage(0);
		}
	}
}

/*
 * Renders the string received under "ContenutoWeb", which DebugDetail sends, as HTML in a WebView.
 */
package com.obveno;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

public class DebugWeb extends Activity {
	private WebView webDebug;
	private String cContenuto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug_web);
		webDebug = (WebView)findViewById(R.id.webViewDebug);		
		Bundle extras = getIntent().getExtras();
		// When started without extras, nothing is loaded.
		if (extras != null) {
			cContenuto = extras.getString("ContenutoWeb");
			// The string is loaded as HTML markup, not fetched as a URL.
			webDebug.loadData(cContenuto, "text/html", null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_debug_web, menu);
		return true;
	}

}

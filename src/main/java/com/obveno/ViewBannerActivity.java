/*
 * Shows the sponsor page in a WebView. The plain WebViewClient makes links open inside this
 * WebView rather than in another app, and the button closes the activity.
 */
package com.obveno;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// La pagina dello sponsor del banner toccato (extra "url")
public class ViewBannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_banner);

		WebView bannerWebView = (WebView) findViewById(R.id.webBanner);
		bannerWebView.setWebViewClient(new WebViewClient());
		bannerWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	public void OnViewBannerButtonClick(View v) {
		finish();
	}
}

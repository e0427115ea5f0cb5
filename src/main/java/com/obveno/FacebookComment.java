package com.obveno;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

// I commenti Facebook di un articolo: la pagina HTML (CommentiFB) preparata da chi la apre
public class FacebookComment extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_facebook_comment);

		WebView commentWebView = (WebView) findViewById(R.id.fbCommentContainer);
		commentWebView.getSettings().setJavaScriptEnabled(true);
		commentWebView.loadData(getIntent().getStringExtra("CommentiFB"), "text/html", null);
	}

	public void OnFacebookCommentButtonClick(View v) {
		finish();
	}
}

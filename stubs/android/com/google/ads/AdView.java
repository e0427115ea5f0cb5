// Stand-in for the old AdMob SDK's banner view (com.google.ads), which no registry serves:
// a plain empty view that takes the requests and loads no ad.
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	/**
	 * The size and ad unit id are dropped here, while the SDK's view uses them to load ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}

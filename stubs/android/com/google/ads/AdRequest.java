// Stand-in for the old AdMob SDK's ad request (com.google.ads), which no registry serves: it carries no ad.
package com.google.ads;

public class AdRequest {

	/**
	 * The flag is ignored here, while the SDK's request would ask for test ads.
	 */
	public void setTesting(boolean testing) {
	}
}

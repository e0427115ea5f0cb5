// Stand-in for the old AdMob SDK's banner sizes (com.google.ads), which no registry serves.
package com.google.ads;

public class AdSize {

	/**
	 * This holds no size, unlike the SDK's, which fits the screen width.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}

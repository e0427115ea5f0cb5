/*
 * Holds one banner's description: an image source with horizontal and vertical variants, a link
 * URL, a display duration and a size. The seven-argument constructor fills every field except
 * IsGif and bmp. Width and height have no setters, so they keep their constructor values.
 */
package it.ToCal.Banner;

import android.graphics.Bitmap;

public class TCBannerClass {
	public boolean IsGif;
	private String bannerSrc;
	private String bannerHorizontalSrc;
	private String bannerVerticalSrc;
	private String bannerUrl;
	private int    duration;
	private Bitmap bmp;
	private int    width;
	private int    height;
	
	
	/**
	 * Leaves every string null and every number 0, and width and height then stay 0 because
	 * nothing else sets them.
	 */
	public TCBannerClass() {
	}
	
	public TCBannerClass(String src, String url, int dur, int w, int h, String bannerHSrc, String bannerVSrc) {
		super();
		this.bannerSrc = src;
		this.bannerHorizontalSrc = bannerHSrc;
		this.bannerVerticalSrc = bannerVSrc;
		this.bannerUrl = url;
		this.duration = dur;
		this.width = w;
		this.height = h;
	}
	
	public int getWidth() { return width; }
	public int getHeight() { return height; }

	
	public String getBannerSrc() {
		return bannerSrc;
	}
	public void setBannerSrc(String bannerSrc) {
		this.bannerSrc = bannerSrc;
	}
	
	public String getBannerHorizontalSrc() {
		return bannerHorizontalSrc;
	}
	public void setBannerHorizontalSrc(String bannerSrc) {
		this.bannerHorizontalSrc = bannerSrc;
	}
	
	public String getBannerVerticalSrc() {
		return bannerVerticalSrc;
	}
	public void setBannerVerticalSrc(String bannerSrc) {
		this.bannerVerticalSrc = bannerSrc;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
}

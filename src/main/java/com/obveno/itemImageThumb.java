/*
 * Mutable holder for a titled, named thumbnail bitmap and its download state, starting
 * undownloaded with ten retries.
 */
package com.obveno;

import android.graphics.Bitmap;

public class itemImageThumb {
	public String titolo;
	public Bitmap dataImage;
	public String name;
	public boolean imageIsDownload = false;
	public int retryDownload = 10; // 10 tentativi di caricamento immagine
	
	public itemImageThumb(){
		retryDownload = 10;
		imageIsDownload = false;
		
	}
	
	
}

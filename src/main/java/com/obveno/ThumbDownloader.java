package com.obveno;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ThumbDownloader {

	// Scarica in modo asincrono l'immagine della slide nella ImageView
	public static void downloadBitmapSlider(String url, Bitmap bmp, ImageView imageView) {
		MediaSlider.DownloadAsyncImage(url, imageView);
	}
}

/*
 * Pairs a Bitmap image with an int durata as a plain public holder.
 */
package it.ToCal.Gif;

import android.graphics.Bitmap;

public class GifBitmapClass
{
	public Bitmap image;
	public int durata;
}

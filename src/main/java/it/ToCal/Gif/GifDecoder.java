package it.ToCal.Gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.InputStream;

// Decodifica una GIF animata nei suoi frame e ritardi (tramite il decoder GIF di Glide)
public class GifDecoder
{
	private final StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider()
	{
		public Bitmap obtain(int width, int height, Bitmap.Config config) { return Bitmap.createBitmap(width, height, config); }
		public void release(Bitmap bitmap) { }
		public byte[] obtainByteArray(int size) { return new byte[size]; }
		public void release(byte[] bytes) { }
		public int[] obtainIntArray(int size) { return new int[size]; }
		public void release(int[] array) { }
	});

	public int read(InputStream is)
	{
		return decoder.read(is, 0);
	}

	public int getFrameCount()
	{
		return decoder.getFrameCount();
	}

	// Delay in millisecondi del frame n
	public int getDelay(int n)
	{
		return decoder.getDelay(n);
	}

	// I frame si compongono in ordine: si riparte dal primo se n e' gia' passato
	public Bitmap getFrame(int n)
	{
		if (n <= decoder.getCurrentFrameIndex())
			decoder.resetFrameIndex();
		Bitmap frame = null;
		while (decoder.getCurrentFrameIndex() < n)
		{
			decoder.advance();
			frame = decoder.getNextFrame();
		}
		return frame;
	}
}

/*
 * An ImageView that plays a sequence of timed bitmaps in one of two ways. AnimateGif builds an
 * AnimationDrawable from the frames and sets it as the background, and the visibility and
 * window-focus callbacks start or stop any AnimationDrawable held as drawable or background.
 * AsyncAnimateGif instead runs a background task that loops over the frames, stores each in
 * currentBitmap and posts mUpdateResults to a static Handler, which shows it with setImageBitmap.
 * That task runs until it is cancelled with interruption, which StopAsyncAnimateGif or a new
 * AsyncAnimateGif call triggers.
 */
package it.ToCal.Gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class ImageViewEx extends ImageView
{
	/**
	 * Written by the background task and read by mUpdateResults on the handler's thread.
	 */
	Bitmap currentBitmap;
	public class GifImageViewEx extends ImageView
	{

		public GifImageViewEx ( Context context )
		{
			super ( context );
		}

		public GifImageViewEx ( Context context, AttributeSet attrs )
		{
			super ( context, attrs );
		}

	}

	AnimationDrawable gifAnimation;
	String animName;
	gifAnimationAsync gifAnim;

	private static Handler mHandler = new Handler();
	final Runnable mUpdateResults = new Runnable ()
	{
		public void run()
		{
			// Frames that are null or already recycled are skipped, since drawing a recycled
			// bitmap throws.
			if ( currentBitmap != null && !currentBitmap.isRecycled () )
				setImageBitmap ( currentBitmap );
		}
	};

	public ImageViewEx(Context context) {
		super(context);
	}

	public ImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void	AnimateGif (ArrayList<GifBitmapClass> gbcArray, String anim_name )
	{
		animName = anim_name;
		Log.e("Start Animation", animName );

		AnimationDrawable animation = new AnimationDrawable();
		gifAnimation = animation;
			gifAnimation.setVisible ( true, true );
		for ( GifBitmapClass gbc : gbcArray )
		{
			BitmapDrawable frame = new BitmapDrawable(gbc.image );
			// Each frame is shown for its durata in milliseconds. The setOneShot(false) call below
			// makes the sequence repeat.
			animation.addFrame ( frame, gbc.durata );
		}
		setBackgroundDrawable ( animation );
		animation.start ();
		animation.setOneShot ( false );

		Log.i ("Play Only One", Boolean.toString ( animation.isOneShot () ) );
		Log.i ("animation IsRunning", Boolean.toString ( animation.isRunning () ) );
	}

	public void StopAnimateGif ()
	{
		if ( gifAnimation != null )
		{
			Log.e("Stop Animation", animName );
			gifAnimation.stop ();
			gifAnimation = null;
		}
	}

	private void updateAnimationsState ()
	{
		// Animations run only while the view is VISIBLE and its window has focus. Otherwise both
		// the drawable and the background animation are stopped.
		boolean running = getVisibility () == VISIBLE && hasWindowFocus ();

		updateAnimationState(getDrawable(), running);
		updateAnimationState(getBackground(), running);
	}

	private void updateAnimationState ( Drawable drawable, boolean running )
	{
		if ( drawable instanceof AnimationDrawable )
		{
			AnimationDrawable animation = (AnimationDrawable) drawable;
			if ( running )
			{
				animation.start ();
			}
			else
			{
				animation.stop ();
			}
		}
	}

	@Override
	protected void onVisibilityChanged ( View changedView, int visibility )
	{
		super.onVisibilityChanged(changedView, visibility);
		updateAnimationsState();
	}

	@Override
	public void onWindowFocusChanged ( boolean hasWindowFocus )
	{
		super.onWindowFocusChanged(hasWindowFocus);
		updateAnimationsState();
	}

	public void StopAsyncAnimateGif ()
	{
		AsyncTask.Status animStatus;

		if (gifAnim!=null)
		{
			animStatus = gifAnim.getStatus ();
			// Only a RUNNING task is cancelled; a task in any other state is just dropped.
			// cancel(true) interrupts the task's sleep, which ends its endless loop.
			if ( animStatus==AsyncTask.Status.RUNNING )
			{
				gifAnim.cancel ( true );
			}
		}
		gifAnim = null;
	}

	// esegue un array di immagini in modo asincrono
	public void	AsyncAnimateGif(ArrayList<GifBitmapClass> gbcArray )
	{
		AsyncTask.Status animStatus;

		if (gifAnim!=null)
		{
			animStatus = gifAnim.getStatus ();
			if ( animStatus==AsyncTask.Status.RUNNING )
			{
				gifAnim.cancel ( true );
				try
				{
					// On a cancelled task, get() throws CancellationException, which is caught and
					// printed along with the other failures.
					gifAnim.get ();
				}
				catch ( InterruptedException e )
				{
					e.printStackTrace ();
				}
				catch ( ExecutionException e )
				{
					e.printStackTrace ();
				}
				catch ( CancellationException e )
				{
					e.printStackTrace ();
				}
			}
			gifAnim = null;
		}
		gifAnim = new gifAnimationAsync ();
		gifAnim.execute(gbcArray);
	}

	private class gifAnimationAsync extends AsyncTask<ArrayList<GifBitmapClass>, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected Void doInBackground ( ArrayList<GifBitmapClass>... params )
		{
			try
			{
				ArrayList<GifBitmapClass> arrayBmp = params[0];
				// This loop never exits normally. The frames repeat until the interrupt from
				// cancel(true) breaks out through the catch below.
				for(;;)
				{
					for (GifBitmapClass gbc : arrayBmp )
					{
						currentBitmap = gbc.image;
						mHandler.post ( mUpdateResults );
						Thread.sleep ( gbc.durata );
					}
				}//for infinito
			}
			catch ( InterruptedException e )
			{
				e.printStackTrace ();
			}
			return null;
		}

		@Override
		protected void onPostExecute ( Void v )
		{
		}
    }
}

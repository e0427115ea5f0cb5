/*
 * An ImageView subclass whose three constructors mirror the standard view constructors, and each
 * one records the given Context so that a ProgressBar can later be created from it.
 */
package it.ToCal.Libs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class AdvancedImageThumb extends ImageView
{

	/**
	 * Set by every constructor; the ProgressBar setup reads it.
	 */
	private Context parentContext;
	private ProgressBar progressBar;

	public AdvancedImageThumb(Context context)
	{
		super ( context );
		parentContext = context;
	}

	public AdvancedImageThumb(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		parentContext = context;
	}

	public AdvancedImageThumb(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		parentContext = context;
	}

	private void InitializeAdvancedImageThumb()
	{
		progressBar = new ProgressBar ( parentContext );
	}
}

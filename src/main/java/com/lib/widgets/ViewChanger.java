/*
 * A ViewFlipper that switches between views handed to it one at a time, sliding the new view up or
 * down with animations looked up by resource name. During a transition its children are the
 * outgoing and incoming views; a view requested while one runs is parked in lastView and, when the
 * in-animation ends, replaces the children without animation. Each flip and each window visibility
 * change first hides the soft keyboard.
 */
package com.lib.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.lib.Data.ResourceId;
import com.lib.toolkit.InputMethodToolkit;

public class ViewChanger extends ViewFlipper
{
	/**
	 * The view most recently shown through showNext(View, boolean).
	 */
	private View current					= null;
	private Animation animOut				= null;
	private Animation animIn				= null;	
	/**
	 * The latest view requested during a transition; each new request overwrites it, so only the
	 * last one is shown.
	 */
	private View lastView					= null;
	private int duration					= 150;
	/**
	 * False from the start of a transition until animIn ends; showNext(View, boolean) and the
	 * animation listener both lock on this ViewChanger to read and write it.
	 */
	private boolean animEnded				= true;
	
	public ViewChanger( Context context )
	{
		super( context );
	}
	
	public ViewChanger( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	/**
	 * bNext true slides with the push-up pair and false with the push-down pair; null is ignored,
	 * and the first view is added without animation.
	 */
	public synchronized void showNext( final View nextView, boolean bNext )
	{
		if( animEnded == false )
		{
			lastView = nextView;
			return;
		}
		
		if( nextView == null )
		{
			return;
		}
		
		if( current == null )
		{
			removeAllViews();
			current = nextView;
			addView( nextView );
			nextView.setVisibility( View.VISIBLE );
			return;
		}
		
		// The children become exactly current then nextView, so the flip below moves from the old
		// view to the new one.
		removeAllViews();
		addView( current );
		addView( nextView );
		current.setVisibility( View.VISIBLE );
		nextView.setVisibility( View.VISIBLE );
		current = nextView;
		
		if( animIn != null )
		{
			// Previous animations are reset and dropped before new ones are loaded; animIn and
			// animOut are always set together.
			animIn.reset();
			animOut.reset();
			animIn = null;
			animOut = null;
		}
		final Context context = getContext();
        ResourceId res = new ResourceId();
        res.setContext( context );
        
        if( bNext == true )
        {
			animIn	= AnimationUtils.loadAnimation( context, res.getId( "R.anim.push_up_in" ) );
			animOut	= AnimationUtils.loadAnimation( context, res.getId( "R.anim.push_up_out" ) );
			
			animIn.setDuration( this.duration );
			animOut.setDuration( this.duration );
			
			setInAnimation( animIn );
			setOutAnimation( animOut );
        }
        else
        {
			animIn	= AnimationUtils.loadAnimation( context, res.getId( "R.anim.push_down_in" ) );
			animOut	= AnimationUtils.loadAnimation( context, res.getId( "R.anim.push_down_out" ) );

			animIn.setDuration( this.duration );
			animOut.setDuration( this.duration );
			
			setInAnimation( animIn );
			setOutAnimation( animOut );
        }
		
		// When the slide-in ends, a parked view replaces all children without animation, and new
		// requests are accepted again.
		animIn.setAnimationListener( new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd( Animation animation )
			{
				synchronized( ViewChanger.this )
				{
					if( lastView != null )
					{
						removeAllViews();
						addView( lastView );
						current = lastView;
						lastView = null;
					}
					animEnded = true;
				}
			}

			@Override
			public void onAnimationRepeat( Animation animation )
			{
			}

			@Override
			public void onAnimationStart( Animation animation )
			{
			}
			
		} );

		animEnded = false;
		showNext();
	}
	
	@Override
	public void addView( View child )
	{
		// ViewGroup.addView throws IllegalStateException for a child that already has a parent, so
		// the child is first taken out of its old group.
		ViewParent vp = child.getParent();
		if( vp != null )
		{
			if( vp instanceof ViewGroup )
			{
				( (ViewGroup)vp ).removeView( child );
			}
		}
		super.addView( child );
	}
	
	public void setDuration( int duration )
	{
		// Negative durations are ignored; the value applies to animations loaded by later
		// showNext(View, boolean) calls.
		if( duration >= 0 )
		{
			this.duration = duration;
		}
	}
	
    /**
     * Flips to the next existing child with the push-down pair, the reverse of showNext(View,
     * true); nothing happens without children.
     */
    public void showNextItem()
	{
	    if( this.getChildCount() >= 1 )
	    {
	        Context context = getContext();
	        ResourceId res = new ResourceId();
	        setInAnimation( AnimationUtils.loadAnimation( context, res.getId( context, "R.anim.push_down_in" ) ) );
	        setOutAnimation( AnimationUtils.loadAnimation( context, res.getId( context, "R.anim.push_down_out" ) ) );
	        showNext();
	    }
	}

    /**
     * Flips to the previous child with the push-up pair; nothing happens without children.
     */
    public void showPreviousItem()
	{
	    if( this.getChildCount() >= 1 )
	    {
	        Context context = getContext();
	        ResourceId res = new ResourceId();
	        res.setContext( getContext() );
	        setInAnimation( AnimationUtils.loadAnimation( context, res.getId( "R.anim.push_up_in" ) ) );
	        setOutAnimation( AnimationUtils.loadAnimation( context, res.getId( "R.anim.push_up_out" ) ) );
	        showPrevious();
	    }
	}
	
	@Override
	public void showNext()
	{
		InputMethodToolkit.hideInputKeyboard( this );
		super.showNext();
	}
	
	@Override
	public void showPrevious()
	{
		InputMethodToolkit.hideInputKeyboard( this );
		super.showPrevious();
	}
	
	@Override
    protected void onWindowVisibilityChanged( int visibility )
    {
        InputMethodToolkit.hideInputKeyboard( this );
        super.onWindowVisibilityChanged( visibility );
    }
	
	@Override
    protected void onDetachedFromWindow()
    {
        // stop flipping instead of failing when detaching throws IllegalArgumentException
        try
        {
            super.onDetachedFromWindow();
        }
        catch ( IllegalArgumentException e )
        {
            stopFlipping();
        }
    }
}

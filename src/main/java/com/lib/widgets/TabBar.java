/*
 * A horizontal tab strip drawn on a Button. It keeps an ordered list of Item cells, splits the
 * width evenly between them, and paints a sliding highlight behind the selected cell, then each
 * cell's icon and title, then an optional frame. A touch-down or setItemClicked changes
 * currentIndex, starts the Animator from the slider's current x towards the new cell, and reports
 * the choice to the listener. onDraw reads the Animator's public fields each frame, while
 * applyTransformation writes them. Layout values (itemWidth, fontTop) are cached and rebuilt by
 * computeUiData whenever lastCount no longer matches the item count or the font size changed.
 */
package com.lib.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;

import com.lib.toolkit.Graphics.GraphicsToolkit;

import java.util.Iterator;
import java.util.Vector;

public class TabBar extends Button
{
	/**
	 * Called with the new index and its Item when the selection changes through a touch, through
	 * setItemClicked with noticeListener true, when the first item is added, or when a removal
	 * clamps the index.
	 */
	public static abstract interface onItemSelectListener
	{
		public abstract void onItemSelected(int index, Item data);
	}

	/**
	 * Drives the highlight slide without touching any view matrix: it leaves interpolated
	 * positions and alphas in its public fields for onDraw to read.
	 */
	public class Animator extends Animation
    {
    	public int startIndex			= 0;
    	public int endIndex				= 0;
    	public float startX				= 0;
    	public float stopX				= 0;
    	public float currentX			= 0;
    	public int startAlpha			= 255;
    	public int endAlpha				= 0;
    	public boolean isAnimate		= false;
    	private boolean resetAtEnd		= true;
    	private float elipseTime		= 0.0f;
    	
    	@Override
    	protected void applyTransformation( float interpolatedTime, Transformation t )
    	{
    		// Each step moves currentX linearly from startX to stopX and cross-fades the two
    		// cells: at interpolatedTime 0.5 with startX 0 and stopX 200, currentX is 100 and both
    		// alphas are 127.
    		if( isAnimate == true )
    		{
        		this.endAlpha	= (int)( (float)( 255 ) * interpolatedTime );
        		this.startAlpha = (int)( (1.0f - interpolatedTime) * (float)( 255 ) );
        		elipseTime		= interpolatedTime;
        		this.currentX	= ( stopX - startX ) * interpolatedTime + startX;
    		}    		
    	}
    	
    	@Override
    	public boolean getTransformation( long currentTime, Transformation outTransformation )
    	{
    		// While isAnimate is false the animation reports itself finished without advancing, so
    		// the end-of-animation reset below runs on each such call.
    		boolean bRet = isAnimate;
    		if( isAnimate == true )
    		{
    			bRet = super.getTransformation( currentTime, outTransformation );
    		}
    		
    		// Once finished, resetAnimation makes the end cell and stopX the new starting point,
    		// so the next slide begins where this one stopped.
    		if( bRet == false && resetAtEnd == true )
    		{
    			TabBar.this.resetAnimation();
    		}
    		return bRet;
    	}
    }
	
	public class Item
	{
		public int id				= 0;
		public String title			= "";
		public Drawable fg			= null;
		public Drawable bg			= null;
	}

	final static public int textSel			= 0xFFFFFFFF;
	final static public int textUnsel		= 0xFFFFFFFF;
	
	private Vector< Item > items			= new Vector< Item >();
	private int text_clr_sel				= textSel;
	private int text_clr_unsel				= textUnsel;
	private Drawable bg						= null;
	/**
	 * -1 never equals an item count, so it forces onDraw to rebuild the layout data; computeUiData
	 * then stores the count, or 0 for an empty list.
	 */
	private int lastCount					= -1;
	private boolean useSameBg				= true;
	private boolean isFontSizeChanged		= false;
	private int currentIndex				= 0;
	/**
	 * Cell width in pixels after the view's left and right padding are subtracted; set by
	 * computeUiData.
	 */
	private float itemWidth					= 0.0f;
	private Paint paint						= new Paint();
	private int fontSize					= 0;
	/**
	 * Y position of titles drawn under an icon; the icon area ends 3 pixels above it.
	 */
	private int fontTop						= 0;
	/**
	 * Inner padding of each cell in pixels; it starts as the view's own padding and is replaced by
	 * setItemPadding.
	 */
	private Rect itemPadding				= null;
	private Animator anim					= null;
	private boolean useSameBgAnim			= true;
	private boolean useFrame				= false;
	/**
	 * Frame stroke width in pixels, converted from dip by setFrameWidth.
	 */
	private int frameSize					= 1;
	
	public int frameColor					= 0xFF000000;
	
	private onItemSelectListener listener	= null;
	
	public TabBar( Context context )
	{
		super( context );
		init( context );
	}
	
	public TabBar( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init( context );
	}
	
	public TabBar( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init( context );
	}
	
	public void enableDrawFramd( boolean enable, boolean repaint )
	{
		useFrame = enable;
		if( repaint == true )
		{
			postInvalidate();
		}
	}
	
	public void setFrameWidth( int dip, boolean repaint )
	{
		frameSize = GraphicsToolkit.dipToPix( getContext(), dip );
		paint.setStrokeWidth( frameSize );
		if( repaint == true )
		{
			postInvalidate();
		}
	}
	
	public void setFrameColor( int c, boolean  repaint )
	{
		frameColor = c;
		if( repaint == true )
		{
			postInvalidate();
		}
	}
	
	/**
	 * Only affects the shared background; per-item backgrounds always take their alpha from the
	 * Animator.
	 */
	public void enableSameBgAnimation( boolean enable )
	{
		useSameBgAnim = enable;
	}
	
	public void setItemPadding( int left, int top, int right, int bottom )
	{
        // Each dip value is converted with the display density and rounded to nearest: at density
        // 1.5 a value of 5 gives 7.5 + 0.5, stored as 8.
        float scale = getContext().getResources().getDisplayMetrics().density;
        
        if( itemPadding == null )
        {
			itemPadding = new Rect();
        }
        itemPadding.left	= (int)(left  * scale + 0.5f);
        itemPadding.top		= (int)(top   * scale + 0.5f);
        itemPadding.right	= (int)(right * scale + 0.5f);
        itemPadding.bottom	= (int)(bottom * scale + 0.5f);
		// Resetting lastCount makes the next onDraw recompute fontTop with the new top and bottom
		// padding.
		lastCount			= -1;
		postInvalidate();
	}
	
	public void setOnItemClickedListener( onItemSelectListener listener )
	{
		this.listener = listener;
	}
	
	private void init( Context context )
	{
        float scale = getContext().getResources().getDisplayMetrics().density;
        // The default text size is 14 dip in pixels, e.g. 21 at density 1.5.
        fontSize = (int)( 14.0f * scale );
		paint.setTextSize( fontSize );
		itemPadding = new Rect( getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() );
		setFrameWidth( 1, false );
		
		// Default shared cell background: a top-to-bottom gradient for the selected state and
		// transparent for any other state.
		StateListDrawable sld = new StateListDrawable();
		final int[] color =
		{
			-16294216,
			-16434314
		};
		GradientDrawable gd = new GradientDrawable( GradientDrawable.Orientation.TOP_BOTTOM, color );
		
		sld.addState( SELECTED_STATE_SET, gd );
		sld.addState( EMPTY_STATE_SET, new ColorDrawable(Color.TRANSPARENT) );
		
		paint.setAntiAlias( true );
		paint.setTextAlign( Paint.Align.CENTER );
		bg = sld;
		
		// A touch-down is mapped to a cell by dividing x by the per-cell width; returning false
		// lets the Button handle the event as well.
		setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					final float x = event.getX();
					if( items == null || items.isEmpty() )
					{
						return false;
					}
					
					final int len 	= items.size();
					final int w 	= getWidth();
					// w / len is integer division before the float conversion: with w 320 and 3
					// items each cell counts as 106 pixels, so x 318 gives index 3.
					final float iw 	= w / len;
					
					int index = (int)( x / iw );
					// touches at the right edge may land past the last item
					if( index >= len )
					{
						index = len - 1;
					}
					// Touching the already selected cell does nothing, so the listener only hears
					// about changes.
					if( index != currentIndex )
					{
						int lastIndex 	= currentIndex;
						currentIndex 	= index;
						startAnimation( lastIndex, currentIndex );
						
						if( TabBar.this.listener != null )
						{
							TabBar.this.listener.onItemSelected( index, items.elementAt( index ) );
						}
					}
				}
				
				return false;
			}
		} );
		
		// One Animator serves the view's whole lifetime; it slides over 350 ms by default with a
		// decelerating curve, and setDuration changes that.
		anim = new Animator();
		anim.setDuration( 350 );
		anim.setInterpolator( AnimationUtils.loadInterpolator( getContext(), android.R.anim.decelerate_interpolator ) );
		setAnimation( anim );
	}
	
	public void setDuration( int millSeconds )
	{
		anim.setDuration( millSeconds );
	}
	
	/**
	 * Selects a cell from code. The same index, a negative or out-of-range one, or an empty list
	 * is ignored without a callback, and the listener is told only when noticeListener is true.
	 */
	public void setItemClicked( int index, boolean noticeListener )
	{
		if( index == currentIndex )
			return;
		if( index < 0 )
			return;
		if( items == null || items.isEmpty() == true )
			return;
		if( index >= items.size() )
			return;
		int lastIndex 	= currentIndex;
		currentIndex	= index;
		
		postInvalidate();
		startAnimation( lastIndex, currentIndex );

		if( noticeListener == true && listener != null )
		{
			listener.onItemSelected( index, items.elementAt( index ) );
		}
	}
	
	public void setTextSize( int fontSize )
	{
		// The size goes through GraphicsToolkit.getFontSizeSp before reaching the paint, and the
		// flag makes the next onDraw recompute fontTop.
		this.fontSize = GraphicsToolkit.getFontSizeSp( fontSize );
		paint.setTextSize( this.fontSize );
		isFontSizeChanged = true;
		postInvalidate();
	}
	
	public int getCurrentIndex()
	{
		return currentIndex;
	}
	
	public Item getCurrentItem()
	{
		if( items == null || items.isEmpty() == true )
			return null;
		return items.elementAt( currentIndex );
	}
	
	/**
	 * With the shared background every cell uses bg; otherwise each Item's own bg is drawn, and
	 * only for the animation's start and end cells.
	 */
	public void enableSameBg( boolean enable )
	{
		useSameBg = enable;
		postInvalidate();
	}
	
	public boolean isUsingSameBg()
	{
		return useSameBg;
	}
	
	/**
	 * Appends a cell. clearAnimation snaps the slider data to currentIndex using the new, narrower
	 * cell width. The first item resets the slider to x 0 and is reported to the listener at
	 * currentIndex, which clear sets back to 0.
	 */
	public void addItem( int id, String title, Drawable bg, Drawable fg, boolean postRefresh )
	{
		Item item = new Item();
		item.id		= id;
		item.title	= title;
		item.bg		= bg;
		item.fg		= fg;
		items.add( item );
		clearAnimation();
		if( postRefresh == true )
		{
			postInvalidate();
		}
		
		if( items.size() == 1 )
		{
			anim.currentX	= 0;
    		anim.startIndex	= 0;
    		anim.endIndex	= 0;
    		if( listener != null )
    		{
    			this.listener.onItemSelected( currentIndex, item );
    		}
		}
	}
	
	/**
	 * Same as the Drawable overload, except the drawables are loaded from resource ids here and -1
	 * means no background or no icon.
	 */
	public void addItem( int id, String title, int res_bg, int res_fg, boolean postRefresh )
	{
		Item item	= new Item();
		item.id		= id;
		item.title	= title;
		
		Resources resource = getContext().getResources();
		if( res_bg != -1 )
		{
			item.bg		= resource.getDrawable( res_bg );
		}
		
		if( res_fg != -1 )
		{
			item.fg		= resource.getDrawable( res_fg );
		}
		
		items.add( item );
		clearAnimation();
		if( postRefresh == true )
		{
			postInvalidate();
		}
		
		if( items.size() == 1 )
		{
			anim.currentX	= 0;
    		anim.startIndex	= 0;
    		anim.endIndex	= 0;
    		if( listener != null )
    		{
    			this.listener.onItemSelected( currentIndex, item );
    		}
		}
	}
	
	/**
	 * Removes the first item whose id matches and returns it, or null if none does. The loop
	 * returns right after Vector.remove, so the iterator is never advanced after the list changes,
	 * which would throw ConcurrentModificationException.
	 */
	public Item removeItem( int id, boolean refresh )
	{
		if( items == null || items.isEmpty() == true )
			return null;
		
		int index = 0;
		Iterator< Item > itor = items.iterator();
		while( itor.hasNext() )
		{
			Item i = itor.next();
			if( i.id == id )
			{
				items.remove( index );
				recomputeIndex();
				clearAnimation();
				
				if( refresh == true )
				{
					postInvalidate();
				}
				return i;
			}
			++index;
		}
		return null;
	}
	
	/**
	 * Negative indexes and an empty list return null; an index at or past the size makes
	 * Vector.remove throw ArrayIndexOutOfBoundsException.
	 */
	public Item removeItemAt( int index, boolean refresh )
	{
		if( index < 0 )
			return null;
		
		if( items == null || items.isEmpty() == true )
			return null;
		
		Item i = items.remove( index );
		recomputeIndex();
		clearAnimation();
		
		if( refresh == true )
		{
			postInvalidate();
		}		
		return i;
	}
	
	/**
	 * Clamps currentIndex into the new range after a removal. Only a clamp counts as a change:
	 * removing a cell before the selected one keeps the index number, so the highlight moves to
	 * the following item without a callback. With 3 items and index 2 selected, removing one makes
	 * the index 1, animates the slider and reports item 1.
	 */
	private void recomputeIndex()
	{
		if( items == null )
			return;
		boolean bUpdate	= false;
		int lastIndex	= currentIndex;
		int len			= items.size();
		if( currentIndex >= len )
		{
			bUpdate = true;
			currentIndex = len - 1;
		}
		
		// On an empty list the first clamp gives -1 and this one brings it back to 0; len 0 then
		// skips the animation and the callback.
		if( currentIndex < 0 )
		{
			bUpdate = true;
			currentIndex = 0;
		}
		
		if( len != 0 && bUpdate == true )
		{			
			startAnimation( lastIndex, currentIndex );
			Item i = items.elementAt( currentIndex );
			if( listener != null )
			{
				listener.onItemSelected( currentIndex, i );
			}
		}
	}
	
	private void computeUiData( int w, int h )
	{
		int count = 0;
		// A null or empty list counts as one cell, so the width division never divides by zero.
		if( items == null )
		{
			count 		= 1;
			lastCount	= 0;
		}
		else if( items.isEmpty() == true )
		{
			count 		= 1;
			lastCount	= 0;
		}
		else
		{
			count 		= items.size();
			lastCount	= count;
		}
		
		final int pl = getPaddingLeft();
		final int pr = getPaddingRight();
		final int pt = getPaddingTop();
		final int pb = getPaddingBottom();
		
		itemWidth	= ( w - pl - pr ) * 1.0f / (float)count;
		
		// Example: height 100, no view padding and item padding 8 top and bottom give btm 84; a
		// glyph 14 pixels tall puts fontTop at 70.
		float btm = h - pt - pb - itemPadding.top - itemPadding.bottom;
		
		Rect rect = new Rect();
		// One sample glyph is measured to get the text height.
		paint.getTextBounds( "我", 0, 1, rect );
		int fh = rect.bottom - rect.top;
		
		fontTop = (int)( btm - fh );
		
		isFontSizeChanged = false;
	}
	
	/**
	 * Replaces the shared background with flat colors for the selected and unselected states; it
	 * only shows while the shared background is in use.
	 */
	public void setItemBgColor( int sel, int unsel )
	{
		bg = null;
		
		StateListDrawable sld = new StateListDrawable();
		
		sld.addState( SELECTED_STATE_SET, new ColorDrawable( sel ) );
		sld.addState( EMPTY_STATE_SET, new ColorDrawable( unsel ) );
		
		bg = sld;
		postInvalidate();
	}
	
	/**
	 * onDraw sets SELECTED_STATE_SET or EMPTY_STATE_SET on this drawable, so a state list can mark
	 * the selected cell.
	 */
	public void setItemBgDrawable( Drawable drawable )
	{
		this.bg = drawable;
		postInvalidate();
	}
	
	public void setItemBgResource( int res )
	{
		bg = null;
		Resources r = getContext().getResources();
		bg = r.getDrawable( res );
		postInvalidate();
	}
	
	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged( w, h, oldw, oldh );
		// Forces computeUiData on the next draw, and puts the slider on the current cell at the new
		// width.
		lastCount = -1;
		clearAnimation();
	}
	
	@Override
	protected void onDraw( final Canvas canvas )
	{
		final int w = getWidth();
		final int h = getHeight();
		
		// recompute layout data when the item count, font size or size changed
		if( items != null && lastCount != items.size() || isFontSizeChanged == true )
		{
			// && binds tighter than ||, so a font size change rebuilds the layout data on its own.
			computeUiData( w, h );
		}
		
		final int pl = getPaddingLeft();
		final int pr = getPaddingRight();
		final int pt = getPaddingTop();
		final int pb = getPaddingBottom();
		
		final int len;
		float left;
		
		// size the view background
		Drawable back = getBackground();
		if( back != null )
		{
			back.setBounds( pl, pt, w - pr, h - pb );
		}		
		
		if( items == null )
			return;
		if( items.isEmpty() == true )
			return;
		
		len		= items.size();
		Iterator< Item > itor = items.iterator();
		
    	left		= pl;
    	final float bottom		= h - pb;
    	// block is w / len in whole pixels and ignores padding, matching the slider math in
    	// startAnimation rather than itemWidth.
    	final int block			= w / len;
    	
    	// draw cell background
    	for( int i = 0; i < len; ++i )
    	{
    		Item item = itor.next();
    		
    		// The shared background is one drawable reused for every cell, so its state and alpha
    		// are set afresh on each pass.
    		Drawable bg = useSameBg == true ? this.bg : item.bg;
    		if( bg != null )
    		{
        		if( i == currentIndex )
        		{
        			bg.setState( SELECTED_STATE_SET );
        		}
        		else
        		{
        			bg.setState( EMPTY_STATE_SET );
        		}
        	
            	if( useSameBg == true )
            	{
            		// While a slide runs, the shared highlight fades out on the start cell and in
            		// on the end cell; with useSameBgAnim off it stays fully opaque.
            		if( anim.isAnimate == true && useSameBgAnim == true )
            		{
                		if( i == anim.startIndex )
                		{
                			bg.setAlpha( anim.startAlpha );
                		}
                		else if( i == anim.endIndex )
                		{
                			bg.setAlpha( anim.endAlpha );
                		}
                		else
                		{
                			bg.setAlpha( 255 );
                		}
            		}
            		else
            		{
            			bg.setAlpha( 255 );
            		}
            	}
            	else
            	{
                	// After a reset startIndex equals endIndex and startAlpha is 255, so the
                	// selected cell's own background is drawn opaque.
                	if( i == anim.startIndex )
                	{
                		bg.setAlpha( anim.startAlpha );
                	}
            		else if( i == anim.endIndex )
            		{
            			bg.setAlpha( anim.endAlpha );
            		}
            		else
            		{
            			bg.setAlpha( 255 );
            		}
            	}
            	
            	// Every background drawn goes into the slider rectangle: from anim.currentX, one
            	// block wide and the full view height, whatever cell it belongs to.
            	if( i == anim.startIndex || i == anim.endIndex || useSameBg == true )
            	{
					bg.setBounds( (int)anim.currentX, 0, (int)anim.currentX + block, h );
					bg.draw( canvas );
            	}        		
    		}
    	}
    	
    	// draw icons and titles
		itor = items.iterator();
    	for( int i = 0; i < len; ++i )
    	{
    		final Item item		= itor.next();
    		// Cells advance by itemWidth from the left padding, so the last right edge is the
    		// width minus the right padding.
    		final float right	= left + itemWidth;
    		DrawItem( item, i, left, pt, right, bottom, canvas );
    		left += itemWidth;
    	}
    	
    	// draw frame
    	if( useFrame == true )
    	{
    		drawFrame( w, h, canvas );
    	}
	}
	
	/**
	 * Strokes the view's outline and a vertical line at the left edge of each cell: with width 300
	 * and 3 items the lines fall at 0, 100 and 200. The paint style is restored afterwards, but
	 * the paint keeps the frame color until DrawItem sets the text color on the next draw.
	 */
	private void drawFrame( final int w, final int h, final Canvas canvas )
	{
		if( items == null || items.isEmpty() == true )
		{
			return;
		}
		paint.setStrokeWidth( frameSize );
    	paint.setColor( frameColor );
    	Paint.Style style = paint.getStyle();
    	paint.setStyle( Paint.Style.STROKE );
    	canvas.drawRect( 0, 0, w, h, paint );
    	paint.setStyle( style );
    	int len			= items.size();
    	float block		= w * 1.0f / len;
    	float left		= 0;
    	for( int i = 0; i < len; ++i )
    	{
    		canvas.drawLine( left, 0, left, h, paint );
    		left += block;
    	}
	}
	
	/**
	 * The slide starts from wherever the slider is now, so a new selection during an animation
	 * continues from the current x instead of jumping.
	 */
	private void startAnimation( int beginIndex, int endIndex )
	{
		stopAnimation();
		
		if( items == null || items.isEmpty() == true )
		{
			return;
		}
		
		float start = anim.currentX;
				
		int len = items.size();
		int w	= getWidth();
		
		// Integer division as in the touch handler: width 320 and 3 items give block 106, so
		// endIndex 2 targets x 212, and the clamp below keeps the slider inside the width.
		float block	= w / len;
		float end	= endIndex * block;
		
		if( end < 0.0f )
		{
			end = 0.0f;
		}
		else if( end + block > w )
		{
			end = w - block;
		}
		
		anim.startIndex	= beginIndex;
		anim.endIndex	= endIndex;
		// Both indexes are clamped into the list because a removal may leave beginIndex pointing
		// past the end.
		if( anim.startIndex >= len )
		{
			anim.startIndex = len - 1;
		}
		if( anim.startIndex < 0 )
		{
			anim.startIndex = 0;
		}
		
		if( anim.endIndex >= len )
		{
			anim.endIndex = len - 1;
		}
		
		if( anim.endIndex < 0 )
		{
			anim.endIndex = 0;
		}
		
		anim.currentX	= start;
		anim.startX		= start;
		anim.stopX		= end;
		// isAnimate is set before View.startAnimation so applyTransformation starts writing the
		// fields from the first frame.
		anim.isAnimate	= true;
		super.startAnimation( anim );
	}
	
	private void stopAnimation()
	{
		anim.isAnimate	= false;
	}
	
    /**
     * Lays out one cell between d_left and d_right: a square icon above the title, or filling the
     * whole padded cell when there is no title.
     */
    private void DrawItem( final Item item, final int i_index, final float d_left, final float d_top, final float d_right, final float d_bottom, Canvas canvas )
    {
		if( item.fg != null )
		{
			// draw foreground
			int rt = 0;
			int rl = 0;
			int rr = 0;
			int rb = 0;
			if( item.title == null || item.title.length() == 0 )
			{
				// Without a title the icon area is the whole cell inside the item padding.
				rl = (int)( itemPadding.left + d_left );
				rr = (int)( d_right - itemPadding.right );
				rt = (int)( itemPadding.top + d_top );
				rb = (int)( d_bottom - itemPadding.bottom );
			}
			else
			{
				rt = (int)( itemPadding.top + d_top );
				rl = (int)( itemPadding.left + d_left );
				rr = (int)( d_right - itemPadding.right );
				rb = fontTop - 3;
			}
			
			// Example: cell 0 to 100 with item padding 8, rt 8 and rb 67 give 84 by 59, squared to
			// 59; l is 0 + 50 - 29 = 21 and t is 29 + 8 - 29 = 8, so the icon spans 21..80 by
			// 8..67.
			int iconW = ( rr - rl );
			int iconH = ( rb - rt );
			
			// keep the icon square
			if( iconW > iconH )
			{
				iconW = iconH;
			}
			else
			{
				iconH = iconW;
			}
			
			int l = (int)d_left + ( ( (int)( d_right - d_left ) ) >> 1 ) - ( iconW >> 1 );
			int r = l + iconW;
			int t = ( ( ( rb - rt ) >> 1 ) + rt ) - ( iconH >> 1 );
			int btm = t + iconH;
			
			item.fg.setBounds( l, t, r, btm );
			item.fg.draw( canvas );
		}

		// draw text
		if ( i_index == currentIndex )
		{
			paint.setColor(text_clr_sel);
		}
		else
		{
			paint.setColor(text_clr_unsel);
		}

		// With an icon the title is drawn at fontTop; without one its y is the cell's vertical
		// middle less half the font size. Both calls pass the padded left edge, the cell centre
		// and the padded right edge.
		if (item.title != null) {
			if (item.title.length() != 0) {
				if (item.fg != null) {
					GraphicsToolkit.drawTextInAreaCenter(item.title
							, d_left + this.itemPadding.left, d_left + this.itemWidth / 2.0f, d_right - this.itemPadding.right
							, fontTop, canvas, paint);
				} else {
					GraphicsToolkit.drawTextInAreaCenter(item.title
							, d_left + this.itemPadding.left, d_left + this.itemWidth / 2.0f, d_right - this.itemPadding.right
							, (d_bottom - d_top) / 2.0f + d_top - fontSize / 2, canvas, paint);
				}
			}
		}
    }
    
    public void setTextColor( int sel, int unsel, boolean postRefresh )
    {
    	text_clr_sel = sel;
    	text_clr_unsel = unsel;
    	if( postRefresh == true )
    	{
    		postInvalidate();
    	}
    }
    
    /**
     * Collapses the Animator to its end state: the end cell becomes the start cell at full alpha
     * and the slider stays at stopX.
     */
    public void resetAnimation()
    {
    	anim.startIndex	= anim.endIndex;
		anim.startAlpha	= 255;
		anim.endAlpha	= 0;
		anim.startX	= anim.stopX;
		anim.currentX	= anim.startX;
    }
    
    /**
     * Snaps the slider data to the selected cell without animating, using the exact float cell
     * width: width 320, 3 items and index 2 give startX 213.33, and a width of 0 before layout
     * gives 0. currentX is left as it is; resetAnimation, which Animator.getTransformation runs
     * once isAnimate is false, copies stopX into it.
     */
    @Override
    public void clearAnimation()
    {
    	anim.isAnimate = false;
    	
    	int w 	= getWidth();
    	int s 	= 1;
    	if( items != null && items.isEmpty() == false )
    	{
    		s = items.size();
    	}
    	
		float block = w * 1.0f / s;

		anim.startIndex 	= currentIndex;
		anim.endIndex 		= currentIndex;
		anim.startX			= currentIndex * block;
		anim.stopX			= anim.startX;
		anim.startAlpha		= 255;
		anim.endAlpha		= 0;
    }
    
    public void clear()
    {
    	// The selection goes back to the first cell, which the next added item fills.
    	currentIndex = 0;
    	// clearAnimation runs before the list is emptied and so uses the old count, but with
    	// currentIndex 0 the slider lands at x 0 either way.
    	clearAnimation();
    	if( items != null )
    	{
    		items.clear();
    	}
    	postInvalidate();
    }
}

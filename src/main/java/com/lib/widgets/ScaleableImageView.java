/*
 * Draws its own scaled copy of a source bitmap at a free translation in place of ImageView's
 * rendering, with one-finger drag, two-finger pinch zoom and a fling played through
 * TransLateAnimator. The source is the bitmap given to setImageBitmapOutside or the bitmap of the
 * current BitmapDrawable. resizeImage turns it into tmpBmp at the current scale, and draw clamps
 * the translation and paints tmpBmp over the background. Each image setter first calls reset,
 * clearing scale, translation, bitmaps and any fling, so the next draw rebuilds and centers the
 * new image; with no bitmap to scale, draw falls back to ImageView.
 */
package com.lib.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lib.anim.TransLateAnimator;

import dalvik.system.VMRuntime;

public class ScaleableImageView extends ImageView {
	/**
	 * Bounds used by setScale; resizeImage replaces both from the source size on the first build
	 * after each reset.
	 */
	private float maxScale=3.0f;
	private float minScale=0.5f;
	private float scale=1.0f;
	private float translateX=0;
	private float translateY=0;
	private Bitmap srcBitmap=null;
	/**
	 * The scaled copy that draw paints; it may be the same object as srcBitmap.
	 */
	private Bitmap tmpBmp=null;
	private float lastX=0;
	private float lastY=0;
	/**
	 * Last single-finger move step, used on release to decide on and size a fling.
	 */
	private float xdistance=0;
	private float ydistance=0;
	TransLateAnimator animator=null;
	/**
	 * Baseline distance between pointers for pinch zoom; pointerCount is the count seen at the
	 * last event, which tells a move apart from a change in finger count.
	 */
	private float touchDistance=0;
	private int pointerCount=0;
	static {
		VMRuntime.getRuntime().setMinimumHeapSize(7340032);
	}
	public ScaleableImageView(Context context) {
		super(context);
	}
	
	public ScaleableImageView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}
	public ScaleableImageView(Context context, AttributeSet attrs,int defStyle) 
	{
		super(context, attrs,defStyle);
	}
	public Bitmap getCurrentBitmap()
	{
		return tmpBmp;
	}
	public float getScale()
	{
		return scale;
	}
	public float getTranslationX()
	{
		return translateX;
	}
	
	public float getTranslationY()
	{
		return translateY;
	}
	
	/**
	 * Example with bounds 0.5 and 3: setScale(4, ...) builds the image at 3. If building the copy
	 * throws or runs out of memory, the copy is dropped and rebuilt at the previous scale.
	 */
	public void setScale(float scale,boolean refreshNow)
	{
		float srcScale=this.scale;
		try{
			this.scale=scale;
			if(this.scale<minScale)this.scale=minScale;
			if(this.scale>maxScale)this.scale=maxScale;
			resizeImage();
			if(refreshNow)postInvalidate();
		}catch(Exception|OutOfMemoryError e)
		{
			//maybe out of mem
			if(tmpBmp!=null)tmpBmp.recycle();
			tmpBmp=null;
			this.scale=srcScale;
			resizeImage();
			if(refreshNow)postInvalidate();
			e.printStackTrace();
		}
		
	}
	
	public synchronized void setTranslate(int transx,int transy,boolean refreshNow)
	{
		translateX=transx;
		translateY=transy;
		if(refreshNow)postInvalidate();
	}
	
	private boolean isFirstCreate=true;
	/**
	 * Rebuilds tmpBmp from srcBitmap at the current scale, recycling the old copy unless it is the
	 * source. The first build after reset also sets the zoom bounds and centers the image; later
	 * builds keep the translation, so zooming grows or shrinks the image from its top-left corner.
	 */
	private synchronized void resizeImage(){
		if(tmpBmp!=null){
			if(tmpBmp!=srcBitmap)tmpBmp.recycle();
			tmpBmp=null;
		}
		if(srcBitmap==null||isFirstCreate){
			if(srcBitmap==null)
			{	
				// Only a bitmap drawable has a bitmap to scale; any other drawable is drawn by ImageView.
				BitmapDrawable draw=getDrawable() instanceof BitmapDrawable?(BitmapDrawable) getDrawable():null;
				if(draw==null)return;
				srcBitmap=draw.getBitmap();
			}
			if(srcBitmap==null)return;
			Rect rect=new Rect();
			getGlobalVisibleRect(rect);
			// Example for a 650x500 source: maxScale is the larger of 2 and 3, so 3; minScale is
			// the smaller of about 0.37 and 0.64, so about 0.37.
			float sw=(float) (1300.0/srcBitmap.getWidth());
			float sh=(float) (1500.0/srcBitmap.getHeight());
			if(sh>sw)maxScale=sh;
			else maxScale=sw;
			sw=(float) (240.0/srcBitmap.getWidth());
			sh=(float) (320.0/srcBitmap.getHeight());
			if(sh<sw)minScale=sh;
			else minScale=sw;
			// The first build creates the image at scale 1, or at maxScale when that is smaller, and
			// centers it in the view.
			scale=1;
			if(scale>maxScale)scale=maxScale;
			Matrix mt=new Matrix();
			mt.setScale(scale, scale);
			tmpBmp=Bitmap.createBitmap(srcBitmap,0,0, srcBitmap.getWidth(),srcBitmap.getHeight(),mt,true);
			translateX=(getWidth()-tmpBmp.getWidth())>>1;
			translateY=(getHeight()-tmpBmp.getHeight())>>1;
			isFirstCreate=false;		
		}else{
			if(srcBitmap==null)tmpBmp=null;
			else{
				Matrix mt=new Matrix();
				mt.setScale(scale, scale);
				tmpBmp=Bitmap.createBitmap(srcBitmap,0,0, srcBitmap.getWidth(),srcBitmap.getHeight(),mt,true);
				isFirstCreate=false;
			}
		}
		
	}
	public void setImageBitmapOutside(Bitmap bm)
	{
		reset();
		// The bitmap is kept out of ImageView, so only this class draws it; pixCount=0 makes the
		// next draw rebuild it for the current view size and center it.
		srcBitmap=bm;
		pixCount=0;
		postInvalidate();
	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		reset();
		super.setImageBitmap(bm);
	}
	@Override
	public void setImageDrawable(Drawable drawable) {
		reset();
		super.setImageDrawable(drawable);
	}
	@Override
	public void setImageResource(int resId) {
		reset();
		super.setImageResource(resId);
	}
	@Override
	public void setImageURI(Uri uri) {
		reset();
		super.setImageURI(uri);
	}
	//view area at the first draw; 0 makes the next draw rebuild and center the image
	private int pixCount=0;
	@Override
	public void draw(Canvas canvas) {
		int w=getWidth();
		int h=getHeight();
		// With no source yet, this picks up a BitmapDrawable that was set through ImageView.
		if(srcBitmap==null)resizeImage();
		if(pixCount==0)
		{
			pixCount=w*h;
			resizeImage();
			if(tmpBmp!=null)
			{
				translateX=(w-tmpBmp.getWidth())>>1;
				translateY=(h-tmpBmp.getHeight())>>1;
			}
		}
		
		if(tmpBmp==null){
			destroyAnimator();
			super.draw(canvas);
		}else{
			int bw=tmpBmp.getWidth();
			int bh=tmpBmp.getHeight();
			boolean xOverRange=false;
			boolean yOverRange=false;
			// The limits keep the image over the middle third: its right edge stays at or right of
			// w/3 and its left edge at or left of 2w/3. Example: w=300 and bw=600 keep translateX
			// within -500..200.
			int limitLeft=(w/3)-bw;
			int limitRight=(w*2)/3;
			int limitTop=(h/3)-bh;
			int limitBottom=(h*2)/3;
			if(translateX<=limitLeft){
				xOverRange=true;
				translateX=limitLeft;
			}else if(translateX>=limitRight){
				xOverRange=true;
				translateX=limitRight;
			}
			
			if(translateY<=limitTop){
				yOverRange=true;
				translateY=limitTop;
			}else if(translateY>=limitBottom){
				yOverRange=true;
				translateY=limitBottom;
			}
			// A running fling is cancelled only once it has pushed the image against a limit on
			// both axes; pinned on one axis, it keeps running.
			if(xOverRange&&yOverRange)destroyAnimator();
			Drawable bg=getBackground();
			// The background is drawn here because ImageView's own draw is skipped on this path.
			if(bg!=null)bg.draw(canvas);
			if(tmpBmp!=srcBitmap)
				canvas.drawBitmap(tmpBmp, translateX, translateY,new Paint());
			else
				canvas.drawBitmap(tmpBmp, translateX, translateY,new Paint());
		}
	}
	
	private synchronized void reset()
	{
		destroyAnimator();
		translateX=0;
		translateY=0;
		scale=1.0f;
		if(tmpBmp!=null){
			// At scale 1 the scaled copy can be the source bitmap itself, which is not ours to recycle.
			if(tmpBmp!=srcBitmap)tmpBmp.recycle();
			tmpBmp=null;
		}
		if(srcBitmap!=null)srcBitmap=null;
		isFirstCreate=true;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if(tmpBmp!=null){
			if(tmpBmp!=srcBitmap)tmpBmp.recycle();
			tmpBmp=null;
		}
		if(srcBitmap!=null)srcBitmap=null;
		super.finalize();
	}
	
	/**
	 * Adds each frame's offset reported by TransLateAnimator to the translation; the limits in
	 * draw still apply.
	 */
	public TransLateAnimator.OnAnimActionListener animListener=new TransLateAnimator.OnAnimActionListener() {
		
		@Override
		public void onPlayNextFrame(TransLateAnimator animator, int moveX,
				int moveY) {
			translateX+=moveX;
			translateY+=moveY;
			postInvalidate();
		}
		
		@Override
		public void onAnimEnd(TransLateAnimator animator) {
			destroyAnimator();
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With the pointer index masked off, ACTION_POINTER_DOWN and ACTION_POINTER_UP arrive as
		// their own actions and are not handled; a change in finger count is noticed on the next
		// MOVE instead.
		final int action=event.getAction()&MotionEvent.ACTION_MASK;
		if(action==MotionEvent.ACTION_DOWN)
		{
			destroyAnimator();
			lastX=event.getX();
			lastY=event.getY();
			pointerCount=1;
			touchDistance=0;
			// A tap without moves must not fling with the last drag's distances.
			xdistance=0;
			ydistance=0;
		}else if(action==MotionEvent.ACTION_MOVE)
		{
			int count=event.getPointerCount();
			if(count==1){
				float cx=event.getX();
				float cy=event.getY();
				// After going from two fingers to one, the finger is re-anchored without moving
				// the image, so the image does not jump by the distance to the remaining finger.
				if(pointerCount!=count){
					lastX=cx;
					lastY=cy;
				}else{
					translateX+=cx-lastX;
					translateY+=cy-lastY;
					xdistance=cx-lastX;
					ydistance=cy-lastY;
					lastX=cx;
					lastY=cy;
					postInvalidate();
				}
				touchDistance=0;
			}else{
				if(count!=pointerCount){
					pointerCount=count;
					touchDistance=getNearestDistance(event);
				}else{
					float newDistance=getNearestDistance(event);
					// Example: fingers moving from 200 to 240 pixels apart add 40*0.0035=0.14 to
					// the scale. Steps under 0.008 return early and keep the baseline, so slow
					// pinches add up; steps of 0.5 or more are dropped without moving the
					// baseline.
					float newScale=(newDistance-touchDistance)*0.0035f;
					float abs=Math.abs(newScale);
					if(abs<0.008f)return true;
					if(abs<0.5f){
						setScale(scale+newScale, true);
						touchDistance=newDistance;
					}
				}
			}
			pointerCount=count;
		}else if(action==MotionEvent.ACTION_UP)
		{
			int count=event.getPointerCount();
			if(count<=1){
				// A fling starts only when the last move step exceeded 5 pixels on both axes and
				// none is running; it is passed 1.6 times that step.
				if(Math.abs(xdistance)>5&&Math.abs(ydistance)>5&&animator==null){
					//slide view
					animator=new TransLateAnimator();
					animator.setActionListener(animListener);
				animator.start((int) (xdistance*1.6f), (int) (ydistance*1.6f), 18);
				}
				pointerCount=0;
			}
			pointerCount=count;
			touchDistance=getNearestDistance(event);
		}
		return true;
	}
	
	/**
	 * Returns the smallest distance from the first pointer to any other, or 0 with a single
	 * pointer. Example: pointers at (0,0), (30,40) and (100,0) give 50.
	 */
	private float getNearestDistance(MotionEvent event){
		float result=9999;
		int count=event.getPointerCount();
		float tmpx,tmpy;
		if(count>1){
			float x1=event.getX(0);
			float y1=event.getY(0);
			for(int i=1;i<count;i++){
				tmpx=event.getX(i);
				tmpy=event.getY(i);
				float tmpDistance=(float) Math.sqrt(Math.pow((tmpx-x1),2)+Math.pow((tmpy-y1),2));
				if(tmpDistance<result)result=tmpDistance;
			}
		}else{
			result=0;
		}
		return result;
	}
	/**
	 * Clearing the field matters: onTouchEvent starts a new fling only while animator is null.
	 */
	private void destroyAnimator(){
		if(animator!=null){
			animator.cancel();
			animator=null;
		}
	}
}

/*
 * Draws a sliding on/off switch by hand. The state is kept in isClicked, and currentX holds the
 * horizontal center of a knob that is half the view wide. At rest, draw places the knob from the
 * state. While a finger is down or an AnimationTask runs, draw places it at currentX and clamps it
 * to the ends. On release, setCheckedByX picks the new state and starts a Timer that steps
 * currentX toward that side, posting a redraw each step, until draw reaches an end and stops it.
 * Listeners hear only changes made by touch.
 */
package com.lib.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lib.Data.ResourceId;

import java.util.Timer;
import java.util.TimerTask;

public class MyCheckBox extends View {
	/**
	 * Default for both corner radii when the layout sets none, passed through getDimension as a
	 * pixel value.
	 */
	private final static int src_radius=10;
	private boolean isTouching=false;
	private long clickTime=0;
	/**
	 * Center x of the knob in pixels; written by touch, by the animation thread and by draw, which
	 * resets it to the resting or clamped position.
	 */
	private float currentX=0;
	/**
	 * clickX is the finger x at ACTION_DOWN and histroyX the knob center at that moment; the knob
	 * follows the finger's offset from clickX.
	 */
	private float clickX=0,histroyX=0;
	private int radiusx=2,radiusy=2;
	private int bg_select_start=0xff1e59c0,bg_select_end=0xff4289fc;
	private int bg_unselect_start=0xff8a8a8a,bg_unselect_end=0xfff8f8f8;
	private int frame=0xffa4a4a4;
	private int frameWidth=2;
	private int scroll_top=0xffcfcfcf,scrll_bottom=0xfffdfdfd;
	/**
	 * Half the knob width, recomputed on every draw as a quarter of the view width; drawBlock and
	 * the clamping in draw read it.
	 */
	private int btnw=0;
	private boolean isClicked=false;
	private AnimationTask animation=null;
	private OnCheckedChangeListener listener=null;
	/**
	 * Without attributes the field defaults stand: unchecked, corner radii 2 and frame width 2.
	 */
	public MyCheckBox(Context context) {
		super(context);
	}
	
	public MyCheckBox(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		inintFromStyle(context,attrs);
	}
	public MyCheckBox(Context context, AttributeSet attrs,int defStyle) 
	{
		super(context, attrs,defStyle);
		inintFromStyle(context,attrs);
	}
	
	/**
	 * Reads checked, radiusX, radiusY and frameWidth, with the styleable array and its indices
	 * looked up by name through ResourceId; dimensions are truncated to int.
	 */
	private void inintFromStyle(Context context,AttributeSet attrs)
	{
		ResourceId res=new ResourceId();
		res.setContext(context);
		int attr[]=res.getIntArray("R.styleable.MyCheckBox");
		TypedArray typedArray=context.obtainStyledAttributes(attrs,attr);
		isClicked=typedArray.getBoolean(res.getId("R.styleable.MyCheckBox_checked"), false);
		radiusx=(int) typedArray.getDimension(res.getId("R.styleable.MyCheckBox_radiusX"), src_radius);
		radiusy=(int) typedArray.getDimension(res.getId("R.styleable.MyCheckBox_radiusY"), src_radius);
		frameWidth=(int) typedArray.getDimension(res.getId("R.styleable.MyCheckBox_frameWidth"), 2);
		typedArray.recycle();
	}
	
	@Override
	public void draw(Canvas canvas) 
	{
		int w=getWidth();
		int h=getHeight();
		// With w=100, centerx=50 and btnw=25, so the knob is 50 wide; checked at rest it sits at
		// 75 over a blue left half, unchecked at 25 over a gray right half.
		int centerx=w>>1;
		btnw=centerx>>1;
		Paint paint=new Paint();
		Path path=new Path();
		path.addRoundRect(new RectF(0,0,w,h), radiusx, radiusy, Path.Direction.CW);
		// Clipping to the rounded outline keeps the square ends of the fills and the knob inside
		// the view's rounded corners.
		canvas.clipPath(path);
		paint.setAntiAlias(true);
		if(!isTouching&&animation==null){
			if(isClicked){
				drawBlue(canvas,paint,w,h,0,centerx,centerx+btnw);
				drawBlock(canvas,w,h,centerx+btnw,paint);
				// Syncing currentX at rest means the next drag or animation starts from where the
				// knob is drawn.
				currentX=w-btnw;
			}else{
				currentX=btnw;
				drawGray(canvas,paint,w,h,centerx,w,centerx-btnw);
				drawBlock(canvas,w,h,centerx-btnw,paint);
			}
		}else{
			// While dragging or animating, the knob is clamped inside the view. Reaching either
			// end also stops the animation, which is the only way a shown animation ends. Example
			// with w=100: currentX=20 gives left=-5, so the knob snaps to 25.
			int left=(int) currentX-btnw;
			int right=(int) currentX+btnw;
			if(left<=0){
				left=0;
				right=left+btnw+btnw;
				currentX=btnw;
				stopAnimation();
			}else if(right>=w){
				left=w-btnw-btnw;
				right=w;
				currentX=w-btnw;
				stopAnimation();
			}
			// Each fill is extended to the knob center, so no gap shows beside the knob whatever
			// its position.
			drawBlue(canvas, paint, w, h, 0, left, (int) currentX);
			drawGray(canvas, paint, w, h, right, w, (int) currentX);
			drawBlock(canvas, w, h, (int) currentX, paint);
		}
		paint.setShader(null);
		paint.setColor(0xffffff);
		paint.setStrokeWidth(frameWidth);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	
	/**
	 * Changes the state without calling the listener; stopping any animation lets the next draw,
	 * when no finger is down, take the rest branch and place the knob at the new end at once.
	 */
	public void setChecked(boolean checked)
	{
		if(isClicked!=checked){
			isClicked=checked;
			stopAnimation();
			postInvalidate();
		}
	}
	
	public boolean isChecked()
	{
		return isClicked;
	}
	
	/**
	 * Paints the checked fill from left to right, extended by a plain rectangle from the middle of
	 * that span to centerx so it runs under the knob. It then adds a faint white gradient over the
	 * lower half by shifting the canvas down h/2, and undoes the shift before drawing the bar. The
	 * white bar, 6 wide and 60% of h tall, sits w/2 left of centerx; with w=100, h=40 and
	 * centerx=75 it spans x 22..28 and y 8..32, the middle of the blue half.
	 */
	private void drawBlue(Canvas canvas,Paint basePaint,int w,int h,int left,int right,int centerx){
		Path path=new Path();
		RectF rect=new RectF(left,0,right,h);
		path.addRoundRect(rect, radiusx, radiusy, Path.Direction.CW);
		path.addRect((right-left>>1)+left,0,centerx,h,Path.Direction.CW);
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		Shader sh=new LinearGradient(left,0,left,h, bg_select_start,bg_select_end, Shader.TileMode.REPEAT);
		paint.setShader(sh);
		canvas.drawPath(path, paint);
		canvas.translate(0, h>>1);
		paint.setShader(null);
		sh=new LinearGradient(left,0, left,h>>1, 0x11ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(sh);
		canvas.drawPath(path, paint);
		canvas.translate(0, -(h>>1));
		int fgw=w>>1;
		int blockw=6,blockh=(int)(h*0.6f);
		int bx=centerx-fgw-3;
		int by=(h-blockh)>>1;
		paint.setShader(null);
		paint.setColor(0xffffffff);
		paint.setShadowLayer(2,0, 2,0x55000000);
		canvas.drawRect(bx,by, bx+blockw,by+blockh, paint);
	}
	/**
	 * 绘制未选中的背景
	 */
	private void drawGray(Canvas canvas,Paint basePaint,int w,int h,int left,int right,int centerx){
		Path path=new Path();
		RectF rect=new RectF(left,0,right,h);
		//1.把背景图片中间(带增白效果的区域)裁减掉
		path.addRect((right-left>>1)+left,0,centerx,h,Path.Direction.CW);
		path.addRoundRect(rect, radiusx, radiusy, Path.Direction.CCW);
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		Shader sh=new LinearGradient(left,0,left,h, bg_unselect_start,bg_unselect_end, Shader.TileMode.REPEAT);
		paint.setShader(sh);
		canvas.drawPath(path, paint);
		//3.绘制增白效果
		paint.setShader(null);
		sh=new LinearGradient(left,0, left,h, 0x11ffffff, 0x00ffffff, Shader.TileMode.REPEAT);
		paint.setShader(sh);
		canvas.drawPath(path, paint);
		//4.计算圆形位置
		int fgw=w>>2;
		int radius;
		if(w>h)radius=(int)(h*0.6f);
		else radius=(int)(w*0.6f);
		//5.计算圆形的位置
		radius=(radius>>1)-4;
		int centerX=left+fgw;
		int centerY=h>>1;
		//6.绘制圆形
		Path cyclePath=new Path();
		paint.setShader(null);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(frame);
		cyclePath.addCircle(centerX, centerY,radius, Path.Direction.CCW);
		canvas.drawPath(cyclePath, paint);
	}
	/**
	 * 绘制滑块
	 */
	private void drawBlock(Canvas canvas,int w,int h,int x,Paint paint)
	{
		// Fills the knob from x-btnw to x+btnw with a vertical gradient, then strokes its outline
		// 2 wide in the frame color; the passed paint is left in STROKE style with no shader.
		int frameW=2;
		Shader sh=new LinearGradient(x,0,x,h,scroll_top,scrll_bottom, Shader.TileMode.REPEAT);
		RectF rect=new RectF(x-btnw,0,btnw+x,h);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(sh);
		canvas.drawRoundRect(rect,radiusx,radiusy,paint);
		//绘制滑块外框
		paint.setShader(null);
		paint.setColor(frame);
		paint.setStrokeWidth(frameW);
		paint.setStyle(Paint.Style.STROKE);
		RectF rect_frame=new RectF(x-btnw,0,btnw+x,h);
		canvas.drawRoundRect(rect_frame, radiusx, radiusy, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean deal=true;
		// Only DOWN, MOVE and UP are consumed here; other actions, such as CANCEL, go to View's
		// handling.
		int action=event.getAction();
		if(action==MotionEvent.ACTION_DOWN)
		{
			stopAnimation();
			clickX=event.getX();
			// Anchoring on the knob's current center rather than the finger lets a drag start
			// anywhere on the switch without the knob jumping.
			histroyX=currentX;
			clickTime=System.currentTimeMillis();
			isTouching=true;
			invalidate();
		}else if(action==MotionEvent.ACTION_MOVE)
		{
			// Example: knob at 25, press at x=30, move to x=70 gives currentX=65; draw clamps it
			// if it passes an end.
			currentX=histroyX+event.getX()-clickX;
			postInvalidate();
		}else if(action==MotionEvent.ACTION_UP)
		{
			isTouching=false;
			currentX=histroyX+event.getX()-clickX;
			setCheckedByX();
		}else
		{
			deal=super.onTouchEvent(event);
		}
		return deal;
	}
	
	private void setCheckedByX()
	{
		long currentTime=System.currentTimeMillis();
		if(currentTime-clickTime<=200)//time too quick,treat as a click
		{
			// A quick tap toggles wherever the knob is and always notifies, since the state always
			// changes.
			isClicked=isClicked?false:true;
			if(listener!=null)listener.onCheckedChanged(this, isClicked);
		}else
		{
			boolean lastCheck=isClicked;
			// Slower releases compare the knob center with the view middle: with w=100,
			// currentX=60 checks and 40 unchecks, and the listener hears only a real change.
			int rightx=getWidth()>>1;
			if(currentX>=rightx)
				isClicked=true;
			else
				isClicked=false;
			if(listener!=null&&lastCheck!=isClicked)listener.onCheckedChanged(this, isClicked);
		}
		//refresh ui after click
		startAnimation();
	}
	
	/**
	 * Each instance is a Timer with its own thread that runs the step task every sleepTime ms
	 * until stop cancels it; a new one is made per animation because a cancelled Timer cannot
	 * schedule again.
	 */
	private class AnimationTask extends Timer{
		private boolean isStarted=false;
		private byte sleepTime=20;//millis time interval
		private int xadd=0;
		public AnimationTask(){
			super();

		}
		public void start(){
			if(!isStarted){
				isStarted=true;
				boolean tag_add=isChecked();
				if(tag_add){
					// The step aims to cover the distance to the target edge in 100/sleepTime=5
					// ticks. The target is the view edge, not the knob's resting center, so the
					// knob overshoots and draw clamps it and ends the animation. Example: w=100,
					// currentX=60, checked gives xadd=8; the ticks reach 68 and then 76, where the
					// knob's right edge, 101, passes w.
					xadd=(int) ((getWidth())-currentX);
					xadd/=(100/sleepTime);//100 millis for run time(end)
					// The floor of 1, or -1 below, keeps the knob moving when it is already near
					// its target, where the division would give 0.
					if(xadd<1)xadd=1;
				}else{
					xadd=(int)(-currentX);
					xadd/=(100/sleepTime);
					if(xadd>=0)xadd=-1;
				}
				final TimerTask task=new TimerTask() {
					
					@Override
					public void run() {
						// Runs on the Timer's thread; isStarted skips a tick that was already
						// queued when stop ran, and postInvalidate is the redraw call usable off
						// the UI thread.
						if(isStarted){
							Log.v("timer",AnimationTask.this.toString());		
							currentX+=xadd;
							postInvalidate();
						}
					}
				};
				
				schedule(task,0,sleepTime);
			}
		}
		
		public void stop(){
			if(isStarted){
				isStarted=false;
				AnimationTask.this.cancel();
			}
		}
		
	}
	
	/**
	 * The previous Timer is cancelled first, so one thread at a time steps currentX.
	 */
	private synchronized void startAnimation(){
		stopAnimation();
		animation=new AnimationTask();
		animation.start();
	}
	private void stopAnimation(){
		if(animation!=null){
			animation.stop();
			animation=null;
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		super.onVisibilityChanged(changedView, visibility);
		// A hidden knob gets no draws to stop its timer; at rest the next draw puts it at its end.
		if(visibility!=View.VISIBLE)stopAnimation();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Cancelling here ends the Timer thread, which would otherwise keep stepping currentX and
		// posting redraws for a view with no window.
		stopAnimation();
		super.onDetachedFromWindow();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		this.listener=listener;
	}
	
	public static interface OnCheckedChangeListener
	{
		public void onCheckedChanged(MyCheckBox checkBox,boolean isCheck);
	}

}

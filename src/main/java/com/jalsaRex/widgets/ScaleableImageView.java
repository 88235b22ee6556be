/*
 * An ImageView that paints its bitmap itself through a matrix built from a zoom factor and a
 * top-left offset. One finger pans, two fingers pinch-zoom, and a quick drag ends in a fling
 * animation. Every setter, measure pass and draw goes through computeScaleParams. In Absolute mode
 * it rebuilds the zoom limits from pixel sizes; in Relatively mode it builds them as multiples of
 * the view size. It then clamps the zoom and the offset, so a large image always covers the view
 * and a small one stays inside it. Setting isReset makes the next computeScaleParams fit and
 * center the image.
 */
package com.jalsaRex.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lib.anim.TransLateAnimator;

public class ScaleableImageView extends ImageView{
	public static enum EScaleType{Relatively,Absolute};
	
	/**
	 * 绝对比例下，最小得比例尺寸(单位:像素)
	 */
	private int minScaleW=-1;private int minScaleH=-1;
	/**
	 * 绝对比例下，最大的比例尺寸(单位:像素)
	 */
	private int maxScaleW=-1;private int maxScaleH=-1;
	/**
	 * Both limits are overwritten by each computeScaleParams that has a bitmap and a non-zero
	 * size.
	 */
	private float maxScale=3.0f;//最大得拉伸比例
	private float minScale=0.5f;//最小的拉伸比例
	private float scale=1.0f;
	/**
	 * Pixel position of the image's top-left corner inside the view, applied after scaling.
	 */
	private float translateX=0.0f;private float translateY=0.0f;
	private float lastX=0.f;private float lastY=0.f;
	/**
	 * Last single-finger move step; ACTION_UP reads it to decide whether to fling.
	 */
	private float xdistance=0.f;private float ydistance=0.f;
	TransLateAnimator animator=null;
	/**
	 * Smallest distance from pointer 0 to any other pointer, taken at the last applied zoom step.
	 */
	private float touchDistance=0.0f;
	/**
	 * Pointer count of the previous event; when the count changes, baselines are reset instead of
	 * moving or zooming.
	 */
	private int pointerCount=0;
	private Paint paint=new Paint();
	private Matrix matrix=new Matrix();
	private boolean isReset=true;//是否复位scale和translate
	
	/*当前缩放后的图片尺寸*/
	private int currentW=0;private int currentH=0;
	
	/**
	 * 图片相对于屏幕最小的缩放倍数
	 * */
	private float minRelativeScaleMutiple=0.6f;
	/**
	 * 图片相对于屏幕最大得拉伸倍数
	 * */
	private float maxRelativeScaleMultiple=4f;
	
	/*缩放类型*/
	private EScaleType scaleType=EScaleType.Relatively;
	
	public ScaleableImageView(Context context) {
		super(context);
	}
	public ScaleableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}public ScaleableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Overridden so both getters report the image offset used in draw.
	 */
	@Override
	public float getTranslationX() {
		return translateX;
	}@Override
	public float getTranslationY() {
		return translateY;
	}
	
	/**
	 * 设置图片的缩放
	 * @param refreshNow 是否设置后立即刷新一次View
	 * */
	public void setScale(float scale,boolean refreshNow){
		// The value is clamped to the current limits by computeScaleParams. If a re-fit is still
		// pending (isReset true), the fitted scale replaces it.
		this.scale=scale;
		computeScaleParams(this.getWidth(), this.getHeight());
		if(refreshNow){
			this.postInvalidate();
		}
	}
	/**
	 * 设置缩放类型
	 * */
	public void setScaleType(EScaleType type){
		if(type==null){
			this.scaleType=EScaleType.Relatively;
		}else{
			this.scaleType=type;
		}
		// Changing the type re-fits and re-centers, because the limits change meaning.
		this.reset();
	}
	/**
	 * 获取图片的当前缩放
	 * */
	public float getScale(){
		return this.scale;
	}
	/**
	 * 设置绝对比例尺寸
	 * */
	public void setAbsoluteScaleSize(int w,int h,boolean isMax){
		if(isMax){
			this.maxScaleW=w;
			this.maxScaleH=h;
		}else{
			this.minScaleW=w;
			this.minScaleH=h;
		}
		// Relative limits ignore these sizes, so a recompute is only needed in Absolute mode.
		if(this.scaleType==EScaleType.Absolute){
			computeScaleParams(this.getWidth(), this.getHeight());
			this.postInvalidate();
		}
	}
	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Any measure pass re-fits and re-centers, discarding user zoom and pan. The spec sizes
		// are used because getWidth may still hold the old size.
		this.isReset=true;
		computeScaleParams(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * 设置图片的位置
	 * */
	public synchronized void setTranslate(int transx,int transy,boolean refreshNow){
		this.translateX=transx;
		this.translateY=transy;
		computeScaleParams(this.getWidth(), this.getHeight());
		if(refreshNow){
			this.postInvalidate();
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Each image setter first stops any fling and raises the re-fit flag through reset.
		this.reset();
		super.setImageBitmap(bm);
	}@Override
	public void setImageDrawable(Drawable drawable) {
		this.reset();
		super.setImageDrawable(drawable);
	}@Override
	public void setImageResource(int resId) {
		this.reset();
		super.setImageResource(resId);
	}@Override
	public void setImageURI(Uri uri) {
		this.reset();
		super.setImageURI(uri);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// super.draw is never called, so only the background and the matrix-drawn bitmap appear;
		// ImageView's own scaling and padding are unused.
		Drawable bg=this.getBackground();
		if(bg!=null){
			bg.draw(canvas);
		}
		int w=this.getWidth();
		int h=this.getHeight();
		// Only a BitmapDrawable is painted; any other type is treated as no image.
		Drawable d=this.getDrawable();
		BitmapDrawable fg=d instanceof BitmapDrawable?(BitmapDrawable)d:null;
		if(fg!=null){				
			Bitmap bmp=fg.getBitmap();
			if(bmp!=null){					
				// computeScaleParams also resets the matrix, so it is rebuilt every frame. Scale
				// comes first and translate second, so the offset stays in view pixels rather than
				// being scaled.
				computeScaleParams(w, h);
				matrix.postScale(scale, scale);
				matrix.postTranslate(translateX, translateY);
				canvas.drawBitmap(bmp, matrix, paint);
			}
		}
	}
	
	/**
	 * 使图片恢复到未缩放状态,居中显示
	 * */
	public synchronized void reset(){
		// The fling is stopped first so a later frame cannot push the re-centered image away.
		this.destroyAnimator();
		this.isReset=true;
		computeScaleParams(this.getWidth(), this.getHeight());
	}
	
	/**
	 * Does nothing without a BitmapDrawable, a bitmap or a non-zero view size. Limits are
	 * recomputed on every call. Example: a 1080x1920 view and a 2160x1080 bitmap fit at
	 * min(0.5, 1.78) = 0.5; the relative limits 0.6 and 4 give 0.3 and 2.0.
	 */
	private void computeScaleParams(int w,int h){
		Drawable d=this.getDrawable();
		BitmapDrawable fg=d instanceof BitmapDrawable?(BitmapDrawable)d:null;
		if(fg!=null){
			if(w!=0 && h!=0){				
				// draw depends on this reset; postScale and postTranslate would otherwise pile up
				// frame after frame.
				matrix.reset();
				Bitmap bmp=fg.getBitmap();
				if(bmp!=null){
					int bw=bmp.getWidth();
					int bh=bmp.getHeight();					
					if(this.scaleType==EScaleType.Absolute){
						//具体尺寸
						this.minScale=this.computeScaleValueBySize(this.minScaleW, this.minScaleH, bw, bh);
						this.maxScale=this.computeScaleValueBySize(this.maxScaleW, this.maxScaleH, bw, bh);
					}else{
						//相对屏幕,缩放比例
						this.minScale=this.getToImageRelativeScaleValue(w, h, bw, bh, this.minRelativeScaleMutiple);
						this.maxScale=this.getToImageRelativeScaleValue(w, h, bw, bh, this.maxRelativeScaleMultiple);
					}
					if(this.isReset){						
						//初始化的时候，显示的缩放为合适比例
						this.scale=this.computeScaleValueBySize(w, h, bw, bh);
						this.scale=this.correctScaleValue(this.minScale, this.maxScale, this.scale);
						// The shift binds looser than the subtraction, so this is (w - bw*scale) /
						// 2.
						this.translateX=w-(int)(bw*this.scale)>>1;
						// An arithmetic shift rounds negative halves down, e.g. -5>>1 = -3.
						// Example: view 1080x1920, bitmap 2160x1080 at 0.5 gives
						// x=(1080-1080)>>1=0 and y=(1920-540)>>1=690.
						this.translateY=h-(int)(bh*this.scale)>>1;
						this.isReset=false;
					}else{
						this.scale=this.correctScaleValue(this.minScale, this.maxScale, this.scale);
					}
					// Updated before correctPosition because it uses these as the image bounds.
					this.currentW=(int)(bw*this.scale);
					this.currentH=(int)(bh*this.scale);
					float[] pos=this.correctPosition(w, h, 
							this.currentW, this.currentH, 
							this.translateX, this.translateY, null);
					this.translateX=pos[0];this.translateY=pos[1];
				}
			}
		}
	}
	
	private float correctScaleValue(float min,float max,float current){
		float result=current;
		// When min exceeds max, a value below min gets min and one above max gets max.
		if(current<min){
			result=min;
		}else if(current>max){
			result=max;
		}
		return result;
	}
	
	/**
	 * 矫正位置数据,如果x和y方向都发生了矫正，则返回true，否则返回false
	 * */
	private boolean correctPosition(){
		// Two slots, so both the x and the y flag are written.
		boolean[] overEdge=new boolean[2];
		float[] pos=this.correctPosition(this.getWidth(), this.getHeight(), this.currentW, this.currentH,
				this.translateX, this.translateY, overEdge);
		this.translateX=pos[0];
		this.translateY=pos[1];
		return overEdge[0] && overEdge[1];
	}
		
	/**
	 * @param overEdge 是否越过边界,return[0]Xis over edge;return[1]Yis over edge;
	 * */
	private float[] correctPosition(int viewWidth,int viewHeight,
			int imageWidth,int imageHeight,
			float translateX,float translateY,
			boolean[] overEdge){
		float[] pos=new float[2];
		boolean xOverScr=true;
		boolean yOverScr=true;
		if(viewWidth>0 && viewHeight>0 && imageWidth>0 && imageHeight>0){
			//x
			int left=0;int right=0;
			if(imageWidth>=viewWidth){
				left=viewWidth-imageWidth;
				right=0;
			}else{
				left=0;
				right=viewWidth-imageWidth;
			}
			//y
			int top=0;int bottom=0;
			if(imageHeight>=viewHeight){
				top=viewHeight-imageHeight;
				bottom=0;
			}else{
				top=0;
				bottom=viewHeight-imageHeight;
			}
			//校正
			//x
			if(translateX<left){
				pos[0]=left;
			}else if(translateX>right){
				pos[0]=right;
			}else{
				xOverScr=false;
				pos[0]=translateX;
			}
			//y
			if(translateY<top){
				pos[1]=top;
			}else if(translateY>bottom){
				pos[1]=bottom;
			}else{
				yOverScr=false;
				pos[1]=translateY;
			}
			if(overEdge!=null){
				overEdge[0]=xOverScr;
				if(overEdge.length==2){
					overEdge[1]=yOverScr;
				}
			}
		}else{
			pos[0]=translateX;
			pos[1]=translateY;
		}
		return pos;
	}
	
	/**
	 * Returns -1 for an empty bitmap, otherwise the smaller ratio, so the image fits inside w by
	 * h. Example: w -1 on a 1080-wide view, h 600, bitmap 540x1200 gives ratios 2 and 0.5, so the
	 * result is 0.5.
	 */
	private float computeScaleValueBySize(int w,int h,int imgw,int imgh){
		float scale=-1f;
		if(imgw>0 && imgh>0){
			float scalex=0f;float scaley=0f;
			if(w>=0){
				scalex=w*1.0f/imgw;
			}else{
				scalex=this.getWidth()*1.0f/imgw;
			}
			if(h>=0){
				scaley=h*1.0f/imgh;
			}else{
				scaley=this.getHeight()*1.0f/imgh;
			}
			if(scalex<0){
				scalex=1f;
			}
			if(scaley<0){
				scaley=1f;
			}
			scale=((scalex<scaley)?scalex:scaley);
		}
		return scale;
	}
	/**
	 * @param w 最大的扩展尺寸
	 * @param h	最大的扩展尺寸
	 * @param imgw 图片的原始宽带
	 * @param imgh 图片的原始高度
	 * @param screenScale 到图片处理相对于屏幕宽高最合适的一个比例倍数，如果<0，则默认为是0
	 * */
	private float getToImageRelativeScaleValue(int w,int h,int imgw,int imgh,float screenScale){
		float scale=-1f;
		float scalex=0f;float scaley=0f;
		int aimw=0;int aimh=0;
		// A negative view size returns -1 and an empty bitmap returns 0.
		if(w>=0 && h>=0){
			if(imgw<=0){
				scale=0f;
			}else{
				if(imgh<=0){
					scale=0f;
				}else{
					if(screenScale<0){
						screenScale=0;
					}
					// The target box is truncated to whole pixels before dividing. Example: view
					// 1080x1920, bitmap 1080x1080, multiple 0.6 gives a box of 648x1152, ratios
					// 0.6 and 1.07, so the result is 0.6.
					aimw=(int) (w*screenScale);
					aimh=(int) (h*screenScale);
					scalex=aimw*1f/imgw;
					scaley=aimh*1f/imgh;
					scale=((scalex<scaley)?scalex:scaley);
				}
			}
		}
		return scale;
	}
	
	/**
	 * 获取图片当前缩放后的具体尺寸,[w,h]
	 * */
	public int[] getCurrentImgSize(){
		int[] result=new int[2];
		result[0]=this.currentW;result[1]=this.currentH;
		return result;
	}
	
	/**
	 * 设置相对屏幕方式比例极限值
	 * */
	public void setRelativeScaleValue(float minScale,float maxScale){
			this.minRelativeScaleMutiple=minScale;
			this.maxRelativeScaleMultiple=maxScale;
			// An inverted pair is not swapped; max is raised to min, leaving equal limits.
			if(this.minRelativeScaleMutiple>this.maxRelativeScaleMultiple){
				this.maxRelativeScaleMultiple=this.minRelativeScaleMutiple;
			}
			if(this.scaleType==EScaleType.Relatively){
				this.computeScaleParams(this.getWidth(), this.getHeight());
				this.postInvalidate();
			}
	}
	
	/**
	 * 获取相对屏幕的极限值
	 * return float[2]0=>min,1=>max
	 * */
	public float[] getRelativeScaleValue(){
		return new float[]{this.minRelativeScaleMutiple,this.maxRelativeScaleMultiple};
	}
	/**
	 * 获取具体数值尺寸，[w,h]
	 * @param isMax true 获取最大值，否则获取最小值
	 * */
	public int[] getAbsoluteScaleValue(boolean isMax){
		int[] result=new int[2];
		if(isMax){
			result[0]=this.maxScaleW;result[1]=this.maxScaleH;
		}else{
			result[0]=this.minScaleW;result[1]=this.minScaleH;
		}
		return result;
	}
		
	/**
	 * Only DOWN, MOVE and UP are acted on, yet every event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int oprStatus=event.getAction()&MotionEvent.ACTION_MASK;
		switch(oprStatus){
		case MotionEvent.ACTION_DOWN:	//第一个触点被按下
			// A new touch stops any fling and clears the last step, so a plain tap cannot fling.
			this.destroyAnimator();
			this.lastX=event.getX();this.lastY=event.getY();
			this.pointerCount=1;
			this.touchDistance=0;
			this.xdistance=0;this.ydistance=0;
			break;
		case MotionEvent.ACTION_MOVE:	//移动行为
			int tmpPointerCount=event.getPointerCount();
			if(tmpPointerCount==1){
				float x=event.getX();float y=event.getY();
				// A return to one finger after a pinch only rebaselines, so the image does not
				// jump by the gap between fingers.
				if(this.pointerCount!=tmpPointerCount){
					this.lastX=x;this.lastY=y;
				}else{
					//do move
					this.translateX+=(x-this.lastX);
					this.translateY+=(y-this.lastY);
					// Only the latest step is kept, so the fling speed comes from the final move.
					this.xdistance=x-this.lastX;this.ydistance=y-this.lastY;
					this.lastX=x;this.lastY=y;
					// correct position
					this.correctPosition();
					this.postInvalidate();
				}
				this.touchDistance=0;
			}else{
				if(tmpPointerCount!=this.pointerCount){
					this.pointerCount=tmpPointerCount;
					this.touchDistance=this.getNearestDistance(event);
				}else{
					float tmpDistance=this.getNearestDistance(event);
					//计算缩放比例
					float tmpscale=(tmpDistance-this.touchDistance)*0.0035f;	
					float tmpv=Math.abs(tmpscale);
					// Steps under about 2.3px are skipped without moving the baseline, so slow
					// spreads still build up. Steps of about 143px or more are ignored.
					if(tmpv>=0.008f && tmpv<0.5f){
						this.setScale(this.scale+tmpscale,true);
						this.touchDistance=tmpDistance;
					}
				}
			}
			this.pointerCount=tmpPointerCount;
			break;
		case MotionEvent.ACTION_UP:		//最后一个触点被放手
			tmpPointerCount=event.getPointerCount();
			if(tmpPointerCount<=1){
				float tmpfactor=5.f;
				// Both axes must have moved more than 5px on the final step, so a purely
				// horizontal swipe does not fling. Example: step (10,-8) starts the animator with
				// (16,-12).
				if(Math.abs(this.xdistance)>tmpfactor && Math.abs(this.ydistance)>tmpfactor 
						&& this.animator==null){
					//启动滑动惯性效果
					this.animator=new TransLateAnimator();
					this.animator.setActionListener(this.animListener);
					this.animator.start((int)(this.xdistance*1.6f)
							, (int)(this.ydistance*1.6f), 18);
				}
				this.pointerCount=0;
			}
			this.pointerCount=tmpPointerCount;
			// With one pointer left this is 0.
			this.touchDistance=this.getNearestDistance(event);
			break;
		}
		return true;
	}
	
	//获取多点触控时，最近的两个触点距离
	private float getNearestDistance(MotionEvent event){
		float result=9999f;
		float tmpDistance=0f;
		float tmpx=0f;float tmpy=0f;
		int pointercount=event.getPointerCount();
		if(pointercount>1){
			float x1=event.getX(0);float y1=event.getY(0);
			for(int i=1;i<pointercount;i++){
				tmpx=event.getX(i);tmpy=event.getY(i);
				tmpDistance=(float) Math.sqrt(Math.pow(tmpx-x1, 2f)+Math.pow(tmpy-y1, 2f));
				if(tmpDistance<result){
					result=tmpDistance;
				}
			}
		}else{
			result=0f;
		}
		return result;
	}
	
	//以下为动画处理
	public TransLateAnimator.OnAnimActionListener animListener=new TransLateAnimator.OnAnimActionListener(){
		@Override
		public void onPlayNextFrame(TransLateAnimator animator,int x,int y) {
			ScaleableImageView.this.translateX+=x;
			ScaleableImageView.this.translateY+=y;
			if(ScaleableImageView.this.correctPosition()){
				ScaleableImageView.this.destroyAnimator();
			}
			ScaleableImageView.this.postInvalidate();
		}
		@Override
		public void onAnimEnd(TransLateAnimator lator) {
			destroyAnimator();
		}
	};
	/**
	 * Clearing the field lets a later ACTION_UP start a new fling, since that start requires
	 * animator to be null.
	 */
	private void destroyAnimator(){
		if(this.animator!=null){
			this.animator.cancel();
			this.animator=null;
		}
	}
}

/*
 * A ListView of SimplePicListData rows that keeps each item in two containers: adapter.data for
 * row order and idmap for lookup by id. Each add, remove and reset updates both before notifying
 * the adapter. A PicListImageLoader bound to the adapter fetches row images, started when items
 * are added and stopped when they are removed. init adds a hidden footer and a pull-to-refresh
 * header, and sends row clicks to the list's own OnItemClickListener. While the list is empty and
 * background text is set, draw paints that text instead of the list.
 */
package com.jalsaRex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lib.Data.ui.BasePicListData;
import com.lib.toolkit.Graphics.GraphicsToolkit;
import com.lib.toolkit.Graphics.PicListImageLoader;
import com.lib.widgets.pullToRefresh.ListItemFoot;
import com.lib.widgets.pullToRefresh.ListItemHeader;
import com.lib.widgets.pullToRefresh.PullToRefreshOperator;
import com.jalsaRex.Data.ui.SimplePicListData;
import com.jalsaRex.Data.ui.SimplePicListItem;
import com.jalsaRex.adapters.SimplePicListAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class SimplePicList extends ListView {
	public interface OnItemClickListener{
		public void OnItemClicked(int index,SimplePicListData data,SimplePicListItem view);
		public void onItemBtnClicked(int index,SimplePicListData data,SimplePicListItem view);
	}

	private String bgText="";
	/**
	 * Degrees the background text is turned about the view's center.
	 */
	private int rotate=0;
	private ListItemFoot foot=null;
	private ListItemHeader header=null;
	private PullToRefreshOperator pullOperator=null;
	
	private HashMap<String, SimplePicListData> idmap=new HashMap<String, SimplePicListData>();
	private SimplePicListAdapter adapter=new SimplePicListAdapter();
	private OnItemClickListener listener=null;
	private PicListImageLoader picLoader=null;
	
	public SimplePicList(Context context) {
		super(context);
		this.init();
	}
	public SimplePicList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}public SimplePicList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}
	
	/**
	 * 设置下拉刷新的监听
	 * */
	public void setOnRefreshNoticeListener(PullToRefreshOperator.OnRefreshNoticeListener listener){
		this.pullOperator.setOnRefreshListener(listener);
	}
	/**
	 * 获取列表内所有的数据结构数据
	 * */ 
	public void getAllData(HashMap<String, SimplePicListData> idMap,Vector<SimplePicListData> items){
		if(idMap!=null){
			idMap.putAll(this.idmap);
		}if(items!=null){
			items.addAll(this.adapter.data);
		}
	}
	/**
	 * 重新赋值数据到表内
	 * */
	public void repleaseData(HashMap<String, SimplePicListData> idMap,Vector<SimplePicListData> items){
		// The caller's containers are adopted by reference, so later changes to them show in the
		// list; no image loads start here.
		this.idmap=idMap;this.adapter.data=items;
		this.adapter.notifyDataSetChanged();
	}
	/**
	 * 析构头部
	 * */
	public void destroyHeader(){
		// After this, resetHeader and a later destroyHeader skip the header; a failure to remove
		// its view is only logged.
		if(this.pullOperator!=null){
			this.pullOperator.setOnRefreshListener(null);
			this.pullOperator=null;
		}
		if(this.header!=null){
			try{this.removeHeaderView(this.header.getView());}catch(Exception e){e.printStackTrace();}
			this.header=null;
		}
		System.gc();
	}
	private void init(){
		this.setCacheColorHint(0x00000000);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		//footView
		this.foot=new ListItemFoot(this.getContext());
		this.addFooterView(foot);
		// The footer stays hidden until showFootItem(true).
		this.showFootItem(false);
		//头部
		this.header=new ListItemHeader(this);
		this.addHeaderView(header.getView());
		header.setVisibility(View.GONE);
		//导入下拉刷新
		this.pullOperator=new PullToRefreshOperator(this, this.header);
		this.setAdapter(this.adapter);
		//初始化图片异步加载对象
		this.picLoader=new PicListImageLoader(this.adapter, this.getContext());
		this.picLoader.setScaleSize(130, 90);
		
		// Registered on super because the override below ignores its argument. Rows are offset by
		// header rows; the range check leaves header and footer clicks out.
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long arg3) {
				if(SimplePicList.this.listener!=null){
					if(!SimplePicList.this.adapter.data.isEmpty()){
						int headerCount=SimplePicList.this.getHeaderViewsCount();
						int pos=index-headerCount;
						if(pos>=0 && pos<SimplePicList.this.adapter.data.size()){
							SimplePicListData data=SimplePicList.this.adapter.data.elementAt(pos);
							// Row views are cast to SimplePicListItem, so the adapter must create
							// that type.
							SimplePicListItem item=(SimplePicListItem)view;
							SimplePicList.this.listener.OnItemClicked(pos, data,item);
						}
					}
				}
			}
		});
	}
	
	
	//对于长列表，由于长时间的刷图耗费计算机资源，所以应该尽量重复利用存量文件，合理地提升用户体验
	public void enableToUseExistShortcut(boolean enable){
		this.picLoader.enableToUseExistShortcut(enable);
	}
	/**
	 * Left empty, so platform-style listeners are dropped; use the overload below.
	 */
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
	}
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	
	public synchronized SimplePicListData addItem(SimplePicListData data,boolean refresh,boolean... freeExistItemMem){
		if(data!=null){
			SimplePicListData oldData=this.idmap.get(data.id);							//获取待添加对象已在列表中的内容
			// A known id keeps its row position while the new object replaces the old one. A new
			// id is appended, and either way an image load is requested.
			if(oldData!=null){
				this.idmap.remove(oldData);
				int index=this.adapter.data.indexOf(oldData);
				this.adapter.data.remove(index);
				if(freeExistItemMem!=null && freeExistItemMem.length>0 && freeExistItemMem[0]){
				}
				this.adapter.data.add(index, data);
				this.idmap.put(data.id, data);
			}else{
				this.idmap.put(data.id, data);
				this.adapter.data.add(data);
			}
			if(refresh){
				this.adapter.notifyDataSetChanged();			
			}
			this.picLoader.loadImage(data);
		}
		return data;
	}
	/**
	 * refresh the list immediately
	 * */
	public synchronized void resetList(Collection<SimplePicListData> list){
		// Pending loads are stopped before the containers are cleared.
		this.picLoader.stopAll();
		
		this.adapter.data.clear();
		this.idmap.clear();
		
		Vector<BasePicListData> imgLoadList=new Vector<BasePicListData>();
		for(SimplePicListData data : list){
			// If two items share an id, idmap keeps the later one while both rows are shown.
			this.idmap.put(data.id, data);
			imgLoadList.add(data);
		}
		// Called while the rows are still cleared, so the header is always hidden here.
		this.resetHeader();
		this.adapter.data.addAll(list);
		this.adapter.notifyDataSetChanged();
		this.picLoader.LoadImages(imgLoadList);
	}
	/**
	 * if refresh is true,the list will be refresh immediately
	 * */
	public synchronized SimplePicListData remove(SimplePicListData data,boolean refresh){ 
		SimplePicListData result=null;
		if(data!=null){
			this.picLoader.stopLoadImage(data.id);
			// The row removed is the one mapped to data's id, which may be a different object than
			// data.
			result=this.idmap.remove(data.id);
			this.adapter.data.remove(result);
			this.resetHeader();
			if(refresh){
				this.adapter.notifyDataSetChanged();
			}
		}
		return result;
	}
	public synchronized SimplePicListData remove(String id,boolean refresh){
		SimplePicListData result=null;
		if(id!=null){
			this.picLoader.stopLoadImage(id);
			result=this.idmap.remove(id);
			if(result!=null){
				this.adapter.data.remove(result);
				if(refresh){
					this.adapter.notifyDataSetChanged();
				}
			}
			this.resetHeader();
		}
		return result;
	}
	private void resetHeader(){
		// The pull-to-refresh header is hidden and reset once the list is empty, unless
		// destroyHeader already removed it.
		if(this.header!=null && this.adapter.data.isEmpty()){
			this.header.resetSize(false);
			this.header.showProgress(false);
			this.header.setVisibility(View.GONE);
		}
	}
	public synchronized SimplePicListData remove(int index,boolean refresh){
		SimplePicListData result=null;
		// The index is checked against idmap's size, which relies on both containers staying the
		// same size.
		if(index<this.idmap.size()){
			result=this.adapter.data.elementAt(index);
			if(result!=null){
				this.picLoader.stopLoadImage(result.id);
				this.idmap.remove(result.id);
				this.adapter.data.remove(result);
				if(refresh){
					this.adapter.notifyDataSetChanged();
				}
			}
		}
		return result;
	}
	public SimplePicListData get(String id){
		return id==null?null:this.idmap.get(id);
	}
	public SimplePicListData get(int index){
		return index>=this.idmap.size()?null:this.adapter.data.elementAt(index);
	}
	/**
	 * Pending loads are stopped first so no loader results land in the emptied rows.
	 */
	public synchronized void clear(){
		this.picLoader.stopAll();
		
		this.idmap.clear();
		this.adapter.data.clear();
		this.resetHeader();
		this.adapter.notifyDataSetChanged();
		System.gc();
	}
	public void refresh(){
		this.adapter.notifyDataSetChanged();
	}
	@Override
	protected void finalize() {
		this.clear();
		try{
			super.finalize();
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/****************************For BackGround Notices****************************/
	public void setBackgroundText(String text){
		this.bgText=text;
		this.postInvalidate();
	}
	public void setRotate(int degrees){
		this.rotate=degrees;
	}
	@Override
	public void draw(Canvas canvas) {
		// Applies only when the adapter has no rows; super.draw is then skipped, so the header,
		// footer and dividers are not drawn.
		if(this.bgText!=null && this.bgText.length()!=0 && this.adapter.getCount()==0){
			int w=this.getWidth();
			int h=this.getHeight();
			Drawable bg=this.getBackground();
			if(bg!=null){
				bg.draw(canvas);
			}
			
			Paint p=new Paint();
			p.setAntiAlias(true);
			p.setColor(0x55474747);
			p.setTextSize(GraphicsToolkit.getFontSizeSp(32));
			p.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// The rotation is applied before the text is drawn, so it affects only the background
			// text.
			canvas.rotate(this.rotate, w>>1, h>>1);
			GraphicsToolkit.DrawTextMultyLine(this.bgText, canvas, p, new Rect(0,0,w,h),
					true, true);
		}else{
			super.draw(canvas);
		}
	}
	/**
	 * @return 列表的底部动作区域
	 * */
	public ListItemFoot getFootItem(){
		return this.foot;
	}
	/**
	 * @return 列表的头部动做区域
	 * */
	public ListItemHeader getHeadItem(){
		return this.header;
	}
	/**
	 * 是否显示列表底部区域内容
	 * */
	public void showFootItem(boolean show){
		if(show){
			this.foot.setVisibility(View.VISIBLE);
		}else{
			this.foot.setVisibility(View.GONE);
		}
		// Row views are invalidated so the footer's new visibility takes effect.
		this.invalidateViews();
	}
}

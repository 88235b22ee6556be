/*
 * Shows one community's details: its name, address, picture count and unconfirmed count, plus a
 * two-gallery image browser. showDetail reads the record from DataController, asks the controller
 * for confirm info and asks the image gotter for the image list. Results come back through
 * controlListener, mImageListEventListener and mImageLoadListener, which set the text, call
 * updateImageLayout or notify the two adapters. Both adapters and most handlers query
 * mImageGotter.getImage again with the config's city code and the current id, so id, mImageGotter
 * and the city code together decide what every view shows. The upper gallery lists date groups and
 * the lower one lists single images, and onItemSelected keeps the two selections in step.
 */
package com.jalsaRex.Pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evmeTra.R;
import com.belvetra.general.Data.ImageItem;
import com.belvetra.general.Data.ImageList;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.framework_controller.protocal.Protocal;
import com.jalsaRex.Activites.WebDescActivity;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Controllers.HouseImageGotter;
import com.jalsaRex.Controllers.HouseImageGotter.QueryInfo;
import com.jalsaRex.Data.CommunityData;
import com.jalsaRex.Interfaces.UiInterface;
import com.jalsaRex.Toolkit.ImageLoadAndDownloader;
import com.jalsaRex.Toolkit.ImageLoadAndDownloader.ImageInfo;
import com.jalsaRex.protocals.Protocal_ConfirmInfo.ConfirmInfo;

import java.net.SocketTimeoutException;
import java.util.Vector;

/**
 * Both constructors run initUi, so the page is fully wired whether it is built in code or inflated
 * from XML.
 */
public class DetailPage extends LinearLayout implements UiInterface{
	/**
	 * Receives the capture, back and feedback clicks. While it is null the click handler returns
	 * at once, so the help, retry and arrow buttons do nothing either.
	 */
	private OnItemClickedListener listener;
	private Context context;
	
	private Button captureBtn, backBtn, helpBtn, feedbackBtn;
	private ScrollView contentScroll;
	private TextView name, address;
	private TextView count, unconfirmed;
	private TextView noticeText;
	/**
	 * Id of the community on show. A null or empty value hides the image layout, and both adapters
	 * then report zero items. clearData sets it to an empty string and showDetail assigns it.
	 */
	private String id;
	
	private HouseImageGotter mImageGotter;
	private ViewGroup mLayoutImage;
	/**
	 * Becomes true only when a touch lands on the date gallery. The date gallery's selection moves
	 * the image gallery only while this is true, so a date change made in code from the image
	 * gallery does not push the image gallery back again.
	 */
	private boolean mBDateClicked = false;
	private Gallery mGalleryImageDate, mGalleryImage;
	private ImageButton mBtnImageLeft, mBtnImageRight;
	private ProgressBar mProgressImage;
	private TextView mTextViewImage;
	
	/**
	 * Sends each click to its action by view id.
	 */
	private View.OnClickListener btnClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(listener == null)
				return;
			int id = v.getId();
			if(id == R.id.captureBtn)
				listener.onCaptureClicked(DetailPage.this.id, name.getText().toString());
			else if(id == R.id.backbtn)
				listener.onBackClicked();
			else if(id == R.id.helpBtn)
				WebDescActivity.show(getContext(), getContext().getString(R.string.help), null, "http://www.housephoto.example/ad/geren/help.html", false);
			else if(id == R.id.feedbackBtn)
				listener.onFeedbackClicked(DetailPage.this.id, name.getText().toString());
			else if(id == R.id.imageNoticeText || id == R.id.imageProgress) {
				// Retry for the image list: the click on the notice text or the progress bar
				// queries the gotter with true as the last argument, as showDetail does when it
				// starts the list. If that query is still running nothing happens. Otherwise the
				// stored query is removed and requested again, and updateImageLayout switches the
				// area to its loading state.
				if(mImageGotter != null && DetailPage.this.id != null) {
					EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(getContext());
					DataController dc = (DataController)app.controllers.getController(DataController.class);
					HouseImageGotter.QueryInfo info = mImageGotter.getImage(
							dc.systemCfg.cityCode, 
							DetailPage.this.id, 
							false, 
							true);
					if(info.status != QueryInfo.STATUS_RUNNING) {
						mImageGotter.removeImage(dc.systemCfg.cityCode, DetailPage.this.id, false);
						mImageGotter.getImage(dc.systemCfg.cityCode, DetailPage.this.id,
								false, true);
						updateImageLayout();
					}
				}
			}
			else if(id == R.id.imgBtnLeft) {
				mBDateClicked = false;
				// With the first image selected, prevPos is -1 and the click is ignored.
				int selectPos = mGalleryImage.getSelectedItemPosition();
				int prevPos = selectPos - 1;
				
				if(prevPos >= 0) {
					mBDateClicked = false;
					setGalleryNextItemWithAnimation(mGalleryImage, false);
				}
			}
			else if(id == R.id.imgBtnRight) {
				// With 5 images and position 4 selected, nextPos is 5, which is not below 5, so
				// nothing moves.
				int count = mImageAdapter.getCount();
				int selectPos = mGalleryImage.getSelectedItemPosition();
				int nextPos = selectPos + 1;
				
				if(nextPos < count) 
					setGalleryNextItemWithAnimation(mGalleryImage, true);
			}
		}
	};
	
	/**
	 * Message codes for mGalleryHandler. arg1 carries the direction (1 means next) or the target
	 * index.
	 */
	private final byte EVENT_GALLERY_SHOW_NEXT = 0; 
	private final byte EVENT_GALLERY_SHOW_INDEX = 1; 
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that created
	 * the page. Feeding DPAD left or right to Gallery.onKeyDown scrolls one item with the
	 * gallery's animation, while setSelection jumps straight to the index. Posting also delays the
	 * move until the current callback has returned.
	 */
	private Handler mGalleryHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Gallery gallery = (Gallery) msg.obj;
			
			if(msg.what == EVENT_GALLERY_SHOW_NEXT) {
				if(msg.arg1 == 1)
					gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				else
					gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}
			else if(msg.what == EVENT_GALLERY_SHOW_INDEX) {
				gallery.setSelection(msg.arg1, true);
			}
		}
	};
	
	public DetailPage(Context context) {
		super(context);
		initUi(context);
	}

	public DetailPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUi(context);
	}

	/**
	 * Inflates the detail layout into this view, binds the widgets, connects the listeners and
	 * adapters, and registers controlListener with DataController. The adapter fields are already
	 * set here because field initializers run before the constructor body, and both adapters
	 * report zero items because mImageGotter is still null.
	 */
	@Override
	public void initUi(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.detail, this,true);
		
		contentScroll = (ScrollView) findViewById(R.id.contentScroll);
		name = (TextView) findViewById(R.id.name);
		address = (TextView) findViewById(R.id.address);
		count = (TextView) findViewById(R.id.count);
		unconfirmed = (TextView) findViewById(R.id.unconfirmedText);
		noticeText = (TextView) findViewById(R.id.noticeText);
		captureBtn = (Button) findViewById(R.id.captureBtn);
		backBtn = (Button) findViewById(R.id.backbtn);
		helpBtn = (Button) findViewById(R.id.helpBtn);
		feedbackBtn = (Button)findViewById(R.id.feedbackBtn);
		
		mLayoutImage = (ViewGroup)findViewById(R.id.imageLayout);
		mGalleryImageDate = (Gallery)findViewById(R.id.galleryDate);
		mGalleryImage = (Gallery)findViewById(R.id.galleryImage);
		AdapterView.OnItemSelectedListener itemSelectListener = new AdapterView.OnItemSelectedListener() {
			// One listener serves both galleries, and adapterView tells which one changed.
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
				if(DetailPage.this.id == null)
					return;
				EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(getContext());
				
				//滑动下面的图片Gallery
				if(adapterView == mGalleryImage) {
					// The image gallery moved. The arrows are updated first, then the date gallery
					// follows to the image's group. For example, with date 2 selected, an image in
					// group 3 gives an offset of 1 and an animated step to the right, while an
					// image in group 5 jumps straight to index 5.
					changeLeftAndRightImgBtnVisibility(position);
					
					DataController dc = (DataController)app.controllers.getController(DataController.class);
					if(dc.systemCfg.cityCode == null || dc.systemCfg.cityCode.length() == 0)
						return;
					
					HouseImageGotter.QueryInfo imgInfo = mImageGotter.getImage(
							dc.systemCfg.cityCode, 
							DetailPage.this.id, 
							false, 
							true);
					if(imgInfo != null && imgInfo.imgs != null) {
						int groupIndex = imgInfo.imgs.getSortedGroupIndex(position);
						// A group index of -1 leaves the date gallery where it is.
						if(groupIndex != -1) {
							int dateOffset = groupIndex - mGalleryImageDate.getSelectedItemPosition();
							if(dateOffset == -1) //只往前滑一格
								setGalleryNextItemWithAnimation(mGalleryImageDate, false);
							else if(dateOffset == 1) 
								setGalleryNextItemWithAnimation(mGalleryImageDate, true);
							else if(dateOffset != 0)//超过一格时直接绘制
								mGalleryImageDate.setSelection(groupIndex, true);
						}
					}
				}
				//滑动时间Gallery
				else if(adapterView == mGalleryImageDate) {
					// Redraws the date labels so the new selection gets the large white style from
					// getView. The image gallery is moved only when the user touched the date
					// gallery.
					mImageDateAdapter.notifyDataSetChanged();
					if(!mBDateClicked)
						return;
					
					DataController dc = (DataController)app.controllers.getController(DataController.class);
					if(dc.systemCfg.cityCode == null || dc.systemCfg.cityCode.length() == 0)
						return;
					
					HouseImageGotter.QueryInfo imgInfo = mImageGotter.getImage(
							dc.systemCfg.cityCode, 
							DetailPage.this.id, 
							false, 
							false);
					if(imgInfo != null && imgInfo.imgs != null) {
						Vector<ImageList.SortedItem> groups = imgInfo.imgs.getSortedItems();
						
						// dstPos is the position of the first image in the chosen group, the sum
						// of the sizes of all earlier groups. With group sizes 3, 2 and 4,
						// choosing group 2 gives 3+2 = 5. The image gallery indexes imgs.getAll(),
						// so this relies on that list following the same group order.
						int dstPos = 0;
						for(int i = 0;i < position;i++)
							dstPos += groups.elementAt(i).items.size();
						
						
						int offset = dstPos - mGalleryImage.getSelectedItemPosition();
						if(offset == 0)
							return;
						else if(offset == -1) {
							setGalleryNextItemWithAnimation(mGalleryImage, false);
						}
						else if(offset == 1) {
							setGalleryNextItemWithAnimation(mGalleryImage, true);
						}
						else
							mGalleryImage.setSelection(dstPos, true);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		
		// Only records which gallery was touched. Returning false leaves the touch to the gallery
		// itself.
		OnTouchListener galleryTouchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v == mGalleryImageDate)
					mBDateClicked = true;
				else
					mBDateClicked = false;
				return false;
			}
		};
		mGalleryImage.setOnItemSelectedListener(itemSelectListener);
		mGalleryImageDate.setOnItemSelectedListener(itemSelectListener);
		mGalleryImage.setOnTouchListener(galleryTouchListener);
		mGalleryImageDate.setOnTouchListener(galleryTouchListener);
		mGalleryImageDate.setAdapter(mImageDateAdapter);
		mGalleryImage.setAdapter(mImageAdapter);
		
		mProgressImage = (ProgressBar)findViewById(R.id.imageProgress);
		mTextViewImage = (TextView)findViewById(R.id.imageNoticeText);
		
		mBtnImageLeft = (ImageButton)findViewById(R.id.imgBtnLeft);
		mBtnImageRight = (ImageButton)findViewById(R.id.imgBtnRight);
		
		
		mProgressImage.setOnClickListener(btnClickedListener);
		mTextViewImage.setOnClickListener(btnClickedListener);
		mBtnImageLeft.setOnClickListener(btnClickedListener);
		mBtnImageRight.setOnClickListener(btnClickedListener);
		
		backBtn.setOnClickListener(btnClickedListener);
		captureBtn.setOnClickListener(btnClickedListener);
		helpBtn.setOnClickListener(btnClickedListener);
		feedbackBtn.setOnClickListener(btnClickedListener);
		
		name.setText("");
		address.setText("");
		// Placeholder count until showDetail fills in the real value.
		count.setText("0" + context.getString(R.string.picUnit) );
		
		// 监听未确认信息控制器事件，他将通知正在等待的值更新
		EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(DetailPage.this.getContext());
		DataController dc = (DataController)app.controllers.getController(DataController.class);
		// If registration fails the trace is printed and the page works without unconfirmed-count
		// updates.
		try {
			dc.addExcuteListener(controlListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes the page's listeners from the controller and from the image gotter; the activity
	 * calls it when it is destroyed.
	 */
	public void destroy() {
		EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(getContext());
		DataController dc = (DataController)app.controllers.getController(DataController.class);
		dc.removeListener(controlListener);
		setImageGotter(null);
	}
	
	@Override
	protected void finalize() throws Throwable {
		EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(getContext());
		DataController dc = (DataController)app.controllers.getController(DataController.class);
		dc.removeListener(controlListener);
		super.finalize();
	}
	
	

	@Override
	public void setDefaultUiStyle(Context context) {
	}
	
	
	
	/**
	 * Swaps the image source. The list listener and the download listener come off the old gotter
	 * and its downloader, then go onto the new one. Passing the current gotter returns early, so
	 * no listener is added twice. Passing null detaches the page and hides the image area through
	 * updateImageLayout.
	 */
	public void setImageGotter(HouseImageGotter imageGotter) {
		if(mImageGotter == imageGotter)
			return;
		else if(mImageGotter != null) {
			//移除对图片列表的获取事件监听
			mImageGotter.unRegistEventListener(mImageListEventListener);
			//移除对图片下载的获取事件监听
			ImageLoadAndDownloader imgDownloadder = mImageGotter.getImageDownloadder();
			if(imgDownloadder != null)
				imgDownloadder.removeEventListener(mImageLoadListener);
			mImageGotter = null;
		}
		if(imageGotter != null) {
			mImageGotter = imageGotter;
			mImageGotter.registEventListener(mImageListEventListener);
			ImageLoadAndDownloader imgDownloadder = mImageGotter.getImageDownloadder();
			if(imgDownloadder != null)
				imgDownloadder.addEventListener(mImageLoadListener);
		}
		updateImageLayout();
	}
	
	/**
	 * true hides both galleries and shows the progress bar and notice text. false shows the
	 * galleries and hides the arrows until the next item selection shows them again. In both cases
	 * the notice is reset to sit below the progress bar: addRule with 0 clears CENTER_IN_PARENT.
	 * updateImageLayout therefore adds the centring back after calling this for the empty case.
	 */
	private void showImageListDownloaddingText(boolean bShow) {
		if(bShow) {
			mGalleryImageDate.setVisibility(View.GONE);
			mGalleryImage.setVisibility(View.GONE);
			changeLeftAndRightImgBtnVisibility(mGalleryImage.getSelectedItemPosition());
			mProgressImage.setVisibility(View.VISIBLE);
			mTextViewImage.setVisibility(View.VISIBLE);
			
		}
		else {
			mGalleryImageDate.setVisibility(View.VISIBLE);
			mGalleryImage.setVisibility(View.VISIBLE);
			mBtnImageLeft.setVisibility(View.GONE);
			mBtnImageRight.setVisibility(View.GONE);
			mProgressImage.setVisibility(View.GONE);
			mTextViewImage.setVisibility(View.GONE);
		}
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTextViewImage.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		lp.addRule(RelativeLayout.BELOW, mProgressImage.getId());
		mTextViewImage.setLayoutParams(lp);
	}
	
	/**
	 * Shows an arrow only where there is a neighbour. With 3 images, index 0 shows only the right
	 * arrow, index 1 shows both, and index 2 shows only the left. Index -1 (no selection), no id,
	 * or one image or fewer hides both.
	 */
	private void changeLeftAndRightImgBtnVisibility(int index) {
		if(index == -1 || id == null || id.length() == 0) {
			mBtnImageLeft.setVisibility(View.GONE);
			mBtnImageRight.setVisibility(View.GONE);
		}
		else {
			int count = mImageAdapter.getCount();
			if(count <= 1) {
				mBtnImageLeft.setVisibility(View.GONE);
				mBtnImageRight.setVisibility(View.GONE);
			}
			else {
				if(index < count - 1)
					mBtnImageRight.setVisibility(View.VISIBLE);
				else
					mBtnImageRight.setVisibility(View.GONE);
				if(index > 0)
					mBtnImageLeft.setVisibility(View.VISIBLE);
				else
					mBtnImageLeft.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Picks the image area's state from the stored query. It hides the whole area when there is no
	 * id, gotter, city code or query. RUNNING shows the progress bar and wait text. SUCCESS shows
	 * either the galleries or, for zero images, a centred "no picture" notice. FAILED shows an
	 * error that the notice's click handler retries.
	 */
	public void updateImageLayout() {
		Context context = getContext();
		if(id == null || id.length() == 0 || mImageGotter == null) {
			mLayoutImage.setVisibility(View.GONE);
			return;
		}
		EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(getContext());
		DataController dc = (DataController)app.controllers.getController(DataController.class);
		if(dc.systemCfg.cityCode == null || dc.systemCfg.cityCode.length() == 0) {
			mLayoutImage.setVisibility(View.GONE);
			return;
		}
		
		if(id == null || id.length() == 0) {
			mLayoutImage.setVisibility(View.GONE);
			return;
		}
		
		// false as the last argument, unlike the calls in showDetail and in the retry click.
		HouseImageGotter.QueryInfo imgInfo = mImageGotter.getImage(
				dc.systemCfg.cityCode, 
				id, 
				false, 
				false);
		if(imgInfo == null) {
			mLayoutImage.setVisibility(View.GONE);
			return;
		}
		
		switch(imgInfo.status) {
		case QueryInfo.STATUS_RUNNING:
			mLayoutImage.setVisibility(View.VISIBLE);
			showImageListDownloaddingText(true);
			mTextViewImage.setText(R.string.loaddingPleaseWait);
			break;
		case QueryInfo.STATUS_SUCCESS:
			mLayoutImage.setVisibility(View.VISIBLE);
			// Same notice area as loading, but the spinner is hidden and the text is re-centred.
			if(imgInfo.imgs.count() <= 0) { //这个社区图片数量为0
				this.showImageListDownloaddingText(true);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mTextViewImage.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				mTextViewImage.setLayoutParams(lp);
				mProgressImage.setVisibility(View.GONE);
				mTextViewImage.setVisibility(View.VISIBLE);
				mTextViewImage.setText(R.string.noPicture);
			}
			else //有图片，正常显示
				this.showImageListDownloaddingText(false);
			
			this.updateImageGallerys();
			break;
		case QueryInfo.STATUS_FAILED:
			mLayoutImage.setVisibility(View.VISIBLE);
			showImageListDownloaddingText(true);
			// Builds the error text. For example, ERR_NET_ERROR gives the failure text, then ", ",
			// then the check-network text. Other codes add the query's errMessage, if any, before
			// the retry hint.
			StringBuffer sb = new StringBuffer();
			sb.delete(0,sb.length());
			sb.append( context.getString(R.string.commImageGetFailed) );
			switch(imgInfo.errCode) {
			case Protocal.ERR_NET_ERROR:
				sb.append(", " + context.getString(R.string.pleaseCheckNetworkAndClickAgain) );
				mTextViewImage.setText(sb.toString());
				break;
			case Protocal.ERR_UNKNOWN:
			case Protocal.ERR_CANNOT_RESOLVEDATA:
			default:
				if(imgInfo.errMessage != null)
					sb.append(imgInfo.errMessage);
				sb.append(", " + context.getString(R.string.clickToRetry) );
				mTextViewImage.setText(sb.toString());
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Makes both galleries call getCount and getView again, and those query the gotter afresh.
	 */
	private void updateImageGallerys() {
		mImageAdapter.notifyDataSetChanged();
		mImageDateAdapter.notifyDataSetChanged();
	}
	
	private HouseImageGotter.OnHaImgListEventListener mImageListEventListener = new HouseImageGotter.OnHaImgListEventListener() {
		
		// List events arrive for every community. Only those whose ha matches the shown id update
		// this page.
		@Override
		public void onQueryStart(HouseImageGotter imgGotter, QueryInfo info) {
			if(DetailPage.this.id != null && info.ha.equals(DetailPage.this.id))
				updateImageLayout();
		}
		
		@Override
		public void onQueryRemoved(HouseImageGotter imgGotter, String city, String ha,
				QueryInfo info) {
			if(DetailPage.this.id != null && info.ha.equals(DetailPage.this.id))
				updateImageLayout();
		}
		
		@Override
		public void onQueryFinished(HouseImageGotter imgGotter, QueryInfo info) {
			if(DetailPage.this.id != null && info.ha.equals(DetailPage.this.id))
				updateImageLayout();
		}
	};
	
	/**
	 * Any load event or a clear redraws both galleries, so finished images replace their
	 * placeholders. Removals are ignored.
	 */
	private ImageLoadAndDownloader.EventListener mImageLoadListener = new ImageLoadAndDownloader.EventListener() {
		@Override
		public void onImageRemoved(ImageInfo imgInfo) {
			
		}
		
		@Override
		public void onImageEvent(ImageInfo imgInfo) {
			updateImageGallerys();
		}
		
		@Override
		public void onClear() {
			updateImageGallerys();
		}
	};
	
	/**
	 * One item per sorted date group, labelled with the group's dateTime or unknownDate. The
	 * selected item is 16sp opaque white and the rest are 13sp white with 0x88 alpha. Lookup
	 * exceptions are printed and the recycled view is returned as it is.
	 */
	private BaseAdapter mImageDateAdapter = new BaseAdapter() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_gallery_date_item, null);
			}
			
			TextView tv = (TextView)convertView;
			if(position == mGalleryImageDate.getSelectedItemPosition() ) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setTextColor(0xFFFFFFFF);
			}
			else {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				tv.setTextColor(0x88FFFFFF);
			}

			try {
				EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(getContext());
				DataController dc = (DataController)app.controllers.getController(DataController.class);
				
				QueryInfo imgInfo = mImageGotter.getImage(
						dc.systemCfg.cityCode, 
						id, 
						false, 
						false);
				if(imgInfo == null || imgInfo.imgs == null)
					tv.setText("");
				
				ImageList.SortedItem sItm = imgInfo.imgs.getSortedItems().elementAt(position);
				
				if(sItm.dateTime != null && sItm.dateTime.length() != 0)
					tv.setText(sItm.dateTime);
				else
					tv.setText(R.string.unknownDate);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		// Zero unless the gotter, id, city code and a non-empty image list are all present.
		// Otherwise the count is the number of sorted groups, not the number of images.
		@Override
		public int getCount() {
			if(mImageGotter == null || id == null || id.length() == 0)
				return 0;
			
			EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(getContext());
			DataController dc = (DataController)app.controllers.getController(DataController.class);
			if(dc.systemCfg.cityCode == null || dc.systemCfg.cityCode.length() == 0)
				return 0;
			
			int res = 0;
			QueryInfo imgInfo = mImageGotter.getImage(
					dc.systemCfg.cityCode, 
					id, 
					false, 
					false);
			if(imgInfo != null && imgInfo.imgs != null && imgInfo.imgs.count() > 0) {
				return imgInfo.imgs.getSortedItems().size();
			}
			return res;
		}
	};
	
	private BaseAdapter mImageAdapter = new BaseAdapter() {
		// One item per image in imgs.getAll(). Each view shows the downloader's state for that
		// image's largeUrl.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context cx = getContext();
			if(convertView == null) {
				LayoutInflater inflater = (LayoutInflater)cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.layout_comm_gallery_item, null);
			}
			
			EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(getContext());
			DataController dc = (DataController)app.controllers.getController(DataController.class);
			if(dc.systemCfg.cityCode == null || dc.systemCfg.cityCode.length() == 0)
				return convertView;
			
			if(id == null || id.length() == 0)
				return convertView;
			
			if(mImageGotter != null) {
				HouseImageGotter.QueryInfo imgInfo = mImageGotter.getImage(
						dc.systemCfg.cityCode, 
						id, 
						false,
						false);
				ImageLoadAndDownloader imgDownloadder = mImageGotter.getImageDownloadder();
				if(imgInfo != null && imgDownloadder != null) {
					if(imgInfo.imgs == null) {
						setEmptyContent(convertView);
						return convertView;
					}
						
					// position indexes getAll(), while getCount reports imgs.size().
					ImageItem itm = imgInfo.imgs.getAll().elementAt(position);
					ImageLoadAndDownloader.ImageInfo imi = imgDownloadder.getImage(itm.largeUrl);
					TextView text = (TextView)convertView.findViewById(R.id.text);
					ProgressBar progress = (ProgressBar)convertView.findViewById(R.id.progress);
					ImageView img = (ImageView)convertView.findViewById(R.id.img);
					
					// Three display states. Loadding shows a spinner and wait text with no image.
					// A null status or Downloadded hides the spinner and shows the held drawable,
					// and if no drawable is held (bmp null or get() returns null) it asks the
					// downloader to refresh that URL. Any other status keeps the spinner and shows
					// a failure text, with a separate message for a socket timeout.
					if(imi.status == ImageLoadAndDownloader.EDownloadType.Loadding) {
						progress.setVisibility(View.VISIBLE);
						text.setVisibility(View.VISIBLE);
						text.setText(R.string.loaddingPleaseWait);
						img.setImageDrawable(null);
					}
					else if(imi.status == null || imi.status == ImageLoadAndDownloader.EDownloadType.Downloadded) {
						progress.setVisibility(View.INVISIBLE);
						text.setVisibility(View.INVISIBLE);
						text.setText(R.string.loaddingPleaseWait);
						Drawable drawable = null;
						if(imi.bmp != null)
							drawable = imi.bmp.get();
						img.setImageDrawable(drawable);
						if(drawable == null)
							imgDownloadder.refreshImage(imi.url);
					}
					else {
						progress.setVisibility(View.VISIBLE);
						text.setVisibility(View.VISIBLE);
						if(imi.exception != null && imi.exception instanceof SocketTimeoutException)
							text.setText(R.string.loadFailedBecauseNetErr);
						else
							text.setText(R.string.loaddingFailed);
						
						Drawable drawable = null;
						
						if(imi.bmp != null)
							drawable = imi.bmp.get();
						img.setImageDrawable(drawable);
					}
				}
				else
					setEmptyContent(convertView);
			}
			else
				setEmptyContent(convertView);
			
			return convertView;
		}
		
		// Placeholder for a missing image: no drawable, spinner visible and the picNotExist text.
		// The text's visibility is left as it was.
		private void setEmptyContent(View convertView) {
			TextView text = (TextView)convertView.findViewById(R.id.text);
			ProgressBar progress = (ProgressBar)convertView.findViewById(R.id.progress);
			ImageView img = (ImageView)convertView.findViewById(R.id.img);
			img.setImageDrawable(null);
			progress.setVisibility(View.VISIBLE);
			text.setText(R.string.picNotExist);
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		// Zero in the same cases as the date adapter. Otherwise the count is the total number of
		// images across all groups.
		@Override
		public int getCount() {
			if(mImageGotter == null || id == null || id.length() == 0)
				return 0;
			
			EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(getContext());
			DataController dc = (DataController)app.controllers.getController(DataController.class);
			if(dc.systemCfg.cityCode == null || dc.systemCfg.cityCode.length() == 0)
				return 0;
			
			int res = 0;
			QueryInfo imgInfo = mImageGotter.getImage(
					dc.systemCfg.cityCode, 
					id, 
					false, 
					false);
			if(imgInfo != null && imgInfo.imgs != null && imgInfo.imgs.count() > 0) {
				return imgInfo.imgs.size();
			}
			return res;
		}
	};
	
	public void setOnItemClickedListener(OnItemClickedListener listener) {
		this.listener = listener;
	}

	/**
	 * Switches the page to a community. Only when an earlier non-empty id differs from the new one
	 * does it remove that community's query and downloaded large images, recreate the download
	 * threads and refresh the galleries. Showing the same id again keeps its cached images. A null
	 * id leaves an empty page and starts no requests.
	 */
	public void showDetail(String id) {
		EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(getContext());
		DataController dc = (DataController)app.controllers.getController(DataController.class);
		
		//删除已经保存的图片信息
		if(this.id != null && this.id.length() != 0 && !this.id.equals(id)) {
			if(mImageGotter != null) {
				ImageLoadAndDownloader imgDownloadder = mImageGotter.getImageDownloadder();
				
				QueryInfo info = mImageGotter.removeImage(dc.systemCfg.cityCode, 
						this.id, 
						false);
				if(info != null && info.imgs != null && imgDownloadder != null) {
					Vector<ImageItem> imgItms = info.imgs.getAll();
					if(imgItms != null && !imgItms.isEmpty()) {
						for(ImageItem cii: imgItms)
							imgDownloadder.removeImage(cii.largeUrl, false);
					}
				}
				//重建下载线程
				imgDownloadder.createMostDownloadThreads();
			}
			updateImageGallerys();
		}
		// Clears the text fields and shows the "getting" placeholder for the unconfirmed count
		// until the controller reports back. It blanks this.id, so it follows the check above.
		clearData();
		
		contentScroll.scrollTo(0,0);
		// Assigned before the requests so that listener callbacks, which compare against this.id,
		// match the new community.
		this.id = id;
		mBDateClicked = false;
		mBtnImageLeft.setVisibility(View.GONE);
		mBtnImageRight.setVisibility(View.GONE);
		// Both galleries go back to their first item for the new community.
		mGalleryImage.setSelection(0);
		mGalleryImageDate.setSelection(0);

		if(id != null) {
			CommunityData.HaData data = null;
			CommunityData tdata = dc.getCommListData();
			if(tdata != null)
				data = tdata.getDataById(id);
			if(data != null) {
				if(data.name != null)
					name.setText(data.name);
				if(data.address != null)
					address.setText(data.address);
				// Only a non-negative count replaces the "0" placeholder set by clearData.
				if(data.imageCount >= 0)
					count.setText(Integer.toString(data.imageCount) + context.getString(R.string.picUnit) );
				// The notice is hidden for a community with isPassedComm and shown otherwise.
				if(data.isPassedComm)
					noticeText.setVisibility(View.GONE);
				else
					noticeText.setVisibility(View.VISIBLE);
			}
			//开始获取未确认张数
			dc.getCommunityConfirmInfo(context, id);
			//开始获取图片列表
			try {
				if(mImageGotter != null)
					mImageGotter.getImage(
							dc.systemCfg.cityCode, 
							id, 
							false, 
							true);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			updateImageLayout();
		}
	}
	
	/**
	 * A null text shows as empty.
	 */
	public void setUnconfirmedText(String text) {
		if(text == null)
			unconfirmed.setText("");
		else
			unconfirmed.setText(text);
	}
	
	public String getCommunityId() {
		return id;
	}
	
	/**
	 * The capture and feedback callbacks receive the current id and the name as shown on screen.
	 */
	public interface OnItemClickedListener {
		public void onCaptureClicked(String id, String name);
		public void onBackClicked();
		public void onFeedbackClicked(String id, String name);
	}

	/**
	 * Stores the id and the shown texts under dp_ keys, with the notice kept as its visibility
	 * constant.
	 */
	@Override
	public void saveOnBackgroundKill(Bundle data) {
		data.putString("dp_id", id);
		data.putString("dp_name", name.getText().toString());
		data.putString("dp_address", address.getText().toString());
		data.putString("dp_count", count.getText().toString());
		data.putString("dp_unconfirmed", unconfirmed.getText().toString());
		data.putInt("dp_shownotice", noticeText.getVisibility() );
	}

	/**
	 * Restores only the id and the texts. The notice defaults to VISIBLE when its key is missing.
	 * Images, confirm info and the gotter are not requested or restored here.
	 */
	@Override
	public void resumeOnRecreate(Bundle data) {
		id = data.getString("dp_id");
		name.setText(data.getString("dp_name"));
		address.setText(data.getString("dp_address"));
		count.setText(data.getString("dp_count"));
		unconfirmed.setText(data.getString("dp_unconfirmed"));
		noticeText.setVisibility(data.getInt("dp_shownotice", View.VISIBLE) );
	}

	//切换到相邻的一项
	private void setGalleryNextItemWithAnimation(Gallery gallery, boolean next) {
		// Posts a one-step move through mGalleryHandler instead of calling onKeyDown directly, so
		// it is safe to call from inside the gallery's own selection callback.
		Message msg = mGalleryHandler.obtainMessage();
		msg.obj = gallery;
		msg.what = EVENT_GALLERY_SHOW_NEXT;
		if(next)
			msg.arg1 = 1;
		else
			msg.arg1 = 0;
		msg.sendToTarget();
	}
	
	/**
	 * Resets the fields to placeholders: an empty id, zero pictures and "getting" for the
	 * unconfirmed count until controlListener reports.
	 */
	private void clearData() {
		id = "";
		name.setText("");
		address.setText("");
		count.setText("0" + context.getString(R.string.picUnit) );
		unconfirmed.setText(context.getString(R.string.getting) );
	}
	
	/**
	 * 控制器事件监听器，更新未确认张数
	 */
	private ControlListener controlListener = new ControlListener() {
		@Override
		public void onExcuteResult(ExcuteResult result) {
			// Both codes carry the community id, and a result for any other id is ignored. A
			// failure, or a success without info, shows 0 plus the picture unit. A success shows
			// info.unconfirmed plus the unit.
			if(result.optCode == OperationCodes.DataController.optCode_confirmRefreshFailed) {
				String id = (String) result.getValue("id");
				if(id != null && id.equals(DetailPage.this.id))
					unconfirmed.setText("0" + context.getString(R.string.picUnit));
			}
			else if(result.optCode == OperationCodes.DataController.optCode_confirmRefreshSuccesses) {
				String id = (String) result.getValue("id");
				ConfirmInfo info = (ConfirmInfo) result.getValue("info");
				//确保是同一个社区相关的消息
				if(id != null && id.equals(DetailPage.this.id)) {
					if(info == null)
						unconfirmed.setText("0" + context.getString(R.string.picUnit));
					else
						unconfirmed.setText( Integer.toString(info.unconfirmed) + context.getString(R.string.picUnit) );
				}
			}
		}
	};
	
}

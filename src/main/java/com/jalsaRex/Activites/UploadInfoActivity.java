/*
 * Shows the user's upload history in three lists by check status (passed, waiting for check,
 * refused), either as community records or as picture records, with the mode set once from the
 * launching intent or from saved state. Records come from the UploadInfoManager held by
 * DataController. Both the manager's load callbacks and the three status buttons end in
 * updateList, which refreshes the button counts, highlights the selected button, then starts a
 * first load or binds cached data and swaps between the list and a notice view. The status field
 * is shared by the click handlers and updateList, so whatever it holds decides which list is
 * shown, read and refreshed. In community mode a group click opens capture for that community; in
 * picture mode a child click opens UploadInfoDetail for that picture.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evmeTra.R;
import com.lib.Logger;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.widgets.NoticeView;
import com.mobclick.android.MobclickAgent;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Data.NetPicStatus;
import com.jalsaRex.Data.UploadInfo;
import com.jalsaRex.Data.UploadInfoDataList;
import com.jalsaRex.Data.UploadInfoManager;
import com.jalsaRex.Data.UploadInfoPic;
import com.jalsaRex.Data.UploadInfoPicGroup;
import com.jalsaRex.widgets.UploadInfoList;

public class UploadInfoActivity extends Activity{
	
	/**
	 * Intent extra flag: true opens picture history; false or absent opens community history.
	 */
	public static final String Key_isPicList="isPic";
	
	private Button btn_back=null;
	
	private ImageButton btn_refresh=null;
	
	private TextView title=null;
	
	private Button btn_pass=null; 
	private Button btn_unpass=null;
	private Button btn_refuse=null;
	
    private UploadInfoList listPassed=null;
    private UploadInfoList listUnPassed=null;
    private UploadInfoList listWaitCheck=null;

	//是否显示小区数据还是上传照片历史记录
	private boolean isCommData=true;
	
	/**
	 * Selected check status; it picks the visible list, the list the click handlers read from, and
	 * the only (type, status) pair updateList renders.
	 */
	private byte status=UploadInfoDataList.CheckStatus_passed;
	
	private NoticeView notice=null;
	
	/**
	 * Shared manager from DataController holding data and loading flags per (type, status);
	 * updateList reads it and the footer and refresh buttons ask it to load.
	 */
	private UploadInfoManager infos=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.uploadinfo);     
        // init looks up the views and the manager used by every later step, so it must come first.
        init();
        // Default tab; on recreation resume may overwrite it with the saved status.
        status=UploadInfoDataList.CheckStatus_passed;
		if(savedInstanceState!=null){
			// Restores isCommData, title and status, then renders the restored tab straight
			// through updateList instead of showListByStatus.
			resume(savedInstanceState);
			this.updateList(this.getListManagerType(),status);
		}else{
			Intent intent=this.getIntent();
			if(intent!=null){
				// showUploadInfoActivity puts the negation of its isCommunity argument here, so
				// isCommData is its negation again.
				isCommData=!intent.getBooleanExtra(Key_isPicList,false);
			}else{
				isCommData=true;
			}
			// A fresh start opens the passed tab; showListByStatus sets list visibility and may
			// trigger the first load.
			this.showListByStatus(UploadInfoDataList.CheckStatus_passed);
		}
		if(isCommData){
			title.setText(this.getString(R.string.commHistory));
			// Only the waiting list shows the extra item button, whose click opens
			// ModiCommActivity below.
			this.listWaitCheck.showMoreButton(true);
		}else{
			title.setText(this.getString(R.string.picHistory));
			this.listPassed.showCaptureImage(false);
			this.listUnPassed.showCaptureImage(false);
			this.listWaitCheck.showCaptureImage(false);
		}
		// Which listeners are attached depends on isCommData, so this runs after the mode is
		// settled.
		this.initItemClickListener();
		if(this.isCommData){
			// Only community mode can reach the modify screen, so only it listens for modify
			// results.
			this.setCommModifyListener();
		}
		
	}
	
	/**
	 * 初始化列表项的点击事件
	 */
	private void initItemClickListener(){
		// Community lists show communities as groups, so groups are clickable; picture lists show
		// pictures as children, so children are clickable.
		if(this.isCommData){
			ExpandableListView.OnGroupClickListener groupListener=new ExpandableListView.OnGroupClickListener() {	
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					UploadInfo info=null;
					// Maps the status to the list shown for it: unpassed uses listWaitCheck and
					// refused uses listUnPassed, as in showListByStatus.
					switch(status){
						case UploadInfoDataList.CheckStatus_passed:{
							info=(UploadInfo) listPassed.getItemAt(groupPosition);
							break;
						}
						case UploadInfoDataList.CheckStatus_unpassed:{
							info=(UploadInfo) listWaitCheck.getItemAt(groupPosition);
							break;
						}
						case UploadInfoDataList.CheckStatus_refused:{
							info=(UploadInfo) listUnPassed.getItemAt(groupPosition);
							break;
						}
					}
					// A status outside the three cases leaves info null, and the click does
					// nothing.
					if(info!=null){
						DataController dc=(DataController)EvmeTraApplication.getEvmeTraApplication(UploadInfoActivity.this).controllers
										  .getController(DataController.class);
						dc.startCapture(info.commCode, info.commName, info.cityCode, UploadInfoActivity.this,false);
					}
					// Returning false keeps the default expand and collapse behaviour of the
					// group.
					return false;
				}
			};
			this.listPassed.setOnGroupClickListener(groupListener);
			this.listWaitCheck.setOnGroupClickListener(groupListener);
			// The modification result comes back through checkModifyListener, which redraws this
			// list.
			this.listWaitCheck.setOnItemBtnClickedListener( new UploadInfoList.onItemBtnClickedListener() {
				@Override
				public void onItemBtnClicked(UploadInfo info, int index) {					
					ModiCommActivity.showModifyActivity(UploadInfoActivity.this, info);
				}
			});
		}else{
			ExpandableListView.OnChildClickListener childListener=new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					
					UploadInfoList list=null;
					switch(status){
						case UploadInfoDataList.CheckStatus_passed:{
							list=listPassed;
							break;
						}
						case UploadInfoDataList.CheckStatus_unpassed:{
							list=listWaitCheck;					
							break;
						}
						case UploadInfoDataList.CheckStatus_refused:{		
							list=listUnPassed;
							break;
						}
					}
					// The adapter's data resolves group and child positions to one picture; a null
					// result is only logged.
					UploadInfoPic info=(UploadInfoPic)list.adapter.data.
									   getPicinfoFromGroup(groupPosition, childPosition);
					
					if(info!=null){
						Logger.v(UploadInfoActivity.class,"item selected: "+
								info.commName+"---->"+childPosition+"---->"+info.imageUrl);
						// The subtitle is the community name and a space, then the picture name,
						// then for refused pictures a newline and the check reason, e.g. name "A",
						// picture "P1", reason "blurry" gives "A P1\nblurry".
						StringBuffer sb=new StringBuffer();
						if(info.commName!=null&&info.commName.length()!=0){
							sb.append(info.commName);
							sb.append(" ");
						}
						sb.append(list.createPicName(UploadInfoActivity.this, childPosition));
						if(status==UploadInfoDataList.CheckStatus_refused&&
						   info.checkReason!=null&&info.checkReason.length()!=0){
							if(sb.length()!=0){
								sb.append("\n");
							}
							sb.append(info.checkReason);
						}
						if(info.imageUrl==null){
							UploadInfoDetail.show(UploadInfoActivity.this,UploadInfoActivity.this.getString(R.string.uploadPicDetail), 
								  				  sb.toString(), "");
						}else if(info.imageUrl.indexOf("http://")==-1){
							UploadInfoDetail.show(UploadInfoActivity.this,UploadInfoActivity.this.getString(R.string.uploadPicDetail),
												  sb.toString(), "http://"+info.imageUrl);
						}else{
							UploadInfoDetail.show(UploadInfoActivity.this,UploadInfoActivity.this.getString(R.string.uploadPicDetail), 
												  sb.toString(), info.imageUrl);
						}
					}else{
						Logger.v(UploadInfoActivity.class,"item selected: null");
					}
					// Returning false lets the list go on with its default child click handling.
					return false;
				}
			};
			
			this.listPassed.setOnChildClickListener(childListener);
			this.listUnPassed.setOnChildClickListener(childListener);
			this.listWaitCheck.setOnChildClickListener(childListener);
		}
	}
	
	/**
	 * Each manager callback just re-renders; updateList skips anything not for the current type
	 * and status, so results for hidden tabs only refresh the button counts and highlight.
	 */
	private UploadInfoManager.OnLoadResultListener listener=new UploadInfoManager.OnLoadResultListener(){
		@Override
		public void onDownloadSuccess(byte type, byte status,
									  UploadInfoDataList list,
									  UploadInfoDataList appendList,
									  boolean isAppend) {
			UploadInfoActivity.this.updateList(type, status);
		}
	
		@Override
		public void onDownloadFailed(byte type, byte status,
				UploadInfoDataList data, boolean isAppend) {
			UploadInfoActivity.this.updateList(type, status);
		}
		
		@Override
		public void onAboutToRefresh(byte type, byte status, boolean isAppend) {
			UploadInfoActivity.this.updateList(type, status);
		}
	};

	/**
	 * 初始化控件数据
	 */
	private void init(){
		this.title=(TextView)this.findViewById(R.id.title);
		
		this.btn_back=(Button)this.findViewById(R.id.backbtn);
		this.btn_back.setOnClickListener(btnClickListener);
		
		this.btn_refresh=(ImageButton)this.findViewById(R.id.refreshBtn);
		this.btn_refresh.setOnClickListener(btnClickListener);
		
		this.btn_pass=(Button)this.findViewById(R.id.btn_sb_passed);
		this.btn_pass.setOnClickListener(btnClickListener);
		
		this.btn_unpass=(Button)this.findViewById(R.id.btn_sb_unpass);
		this.btn_unpass.setOnClickListener(btnClickListener);
		
		this.btn_refuse=(Button)this.findViewById(R.id.btn_sb_refused);
		this.btn_refuse.setOnClickListener(btnClickListener);
		
		this.listPassed=(UploadInfoList) this.findViewById(R.id.listPassed);
		this.listUnPassed=(UploadInfoList)this.findViewById(R.id.listUnPassed);
		this.listWaitCheck=(UploadInfoList)this.findViewById(R.id.listWaitCheck);
		this.notice=(NoticeView)this.findViewById(R.id.notice);
		

		// Footer button of any list asks the manager for more of the current tab, passing true
		// where first loads and refresh pass false.
		View.OnClickListener footClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infos.refreshList(getListManagerType(),status,true);
			}
		};
		
		this.listPassed.getFooter().setOnButtonClickedListener(footClickListener);
		this.listUnPassed.getFooter().setOnButtonClickedListener(footClickListener);
		this.listWaitCheck.getFooter().setOnButtonClickedListener(footClickListener);
		// listUnPassed hides the capture image in both modes; the other two hide it in picture
		// mode only.
		this.listUnPassed.showCaptureImage(false);
		
		EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(this);
		DataController dc=(DataController)app.controllers.getController(DataController.class);
		infos=dc.getUploadInfos();
		// The listener stays registered until onDestroy clears it with null.
		infos.setOnDownloadResultListener(this.listener);
	}
	
	/**
	 * Non-null means the listener was created and handed to DataController; delCommModityListener
	 * unregisters it and resets it to null.
	 */
	private ControlListener checkModifyListener=null;
	
	private void setCommModifyListener(){
		// The null check keeps the listener from being created and registered twice.
		if(this.checkModifyListener==null){
			this.checkModifyListener=new ControlListener() {
				@Override
				public void onExcuteResult(ExcuteResult result) {
					
					// DataController reports many operations to this listener; only a successful
					// community modification redraws the waiting list.
					if(result.optCode==OperationCodes.DataController.optCode_modifyCommunity){
						Boolean success=(Boolean)result.getValue("success");
						if(success&&listWaitCheck!=null&&listWaitCheck.adapter!=null){
							listWaitCheck.adapter.notifyDataSetChanged();
						}
					}
				}
			};
			EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(this);
			DataController dc=(DataController)app.controllers.getController(DataController.class);
			try{
				dc.addExcuteListener(this.checkModifyListener);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private void delCommModityListener(){
		if(this.checkModifyListener!=null){
			EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(this);
			DataController dc=(DataController)app.controllers
							  .getController(DataController.class);
			// Unregistered on destroy so the controller stops calling into the finished activity.
			dc.removeListener(this.checkModifyListener);
			this.checkModifyListener=null;
		}
	}
		
	/**
	 * Back and Refresh, plus the three status tabs, which switch lists through showListByStatus.
	 */
	private View.OnClickListener btnClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v){
			int id=v.getId();
			if(id==R.id.backbtn){
				exit();
			}else if(id==R.id.refreshBtn){
				refresh();
			}else if(id==R.id.btn_sb_passed){
				showListByStatus(UploadInfoDataList.CheckStatus_passed);
			}else if(id==R.id.btn_sb_unpass){
				showListByStatus(UploadInfoDataList.CheckStatus_unpassed);
			}else if(id==R.id.btn_sb_refused){
				showListByStatus(UploadInfoDataList.CheckStatus_refused);
			}
		}
	};
	
	/**
	 * 按当前数据类型在三个按钮上显示对应的数量
	 */
	private void initBtnText(){
		EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(this);
		CaptureDataController cdc=(CaptureDataController)app.controllers
								  .getController(CaptureDataController.class);
		// If the status object is null the button labels keep their current text.
		NetPicStatus pics=cdc.getUserPicStatus();
		if(pics!=null){
			int pass=0;
			int unpass=0;
			int refused=0;
			
			// Picture and community counts are separate counters in the same status object.
			if(!isCommData){
				pass=pics.getData(NetPicStatus.Type_passed);
				unpass=pics.getData(NetPicStatus.Type_waitForConfirm);
				refused=pics.getData(NetPicStatus.Type_refused);
			}else{
				pass=pics.getData(NetPicStatus.Type_comm_passed);
				unpass=pics.getData(NetPicStatus.Type_comm_waitForConfirm);
				refused=pics.getData(NetPicStatus.Type_comm_refused);
			}

			// Labels read as text plus "(count)", e.g. "Passed(12)"; setSubTitleBtnTextColor finds
			// the count by these parentheses.
			btn_pass.setText( new StringBuilder(getString(R.string.passed)).append("(").append(pass).append(")").toString());
			btn_unpass.setText(new StringBuilder(getString(R.string.checking)).append("(").append(unpass).append(")").toString() );
			btn_refuse.setText(new StringBuilder(getString(R.string.unpassed)).append("(").append(refused).append(")").toString() );			
		}
	}
	
	/**
	 * Selected button: whole text white with no shadow. Others: white shadow, label and ")" blue,
	 * count red; for "Passed(12)", index1 is 7 and index2 is 9, so "12" is red.
	 */
	private void setSubTitleBtnTextColor(Button btn,boolean checked){
		if(btn!=null){
			if(checked){
				StringBuffer sb=new StringBuffer(btn.getText().toString());
				SpannableString str=new SpannableString(sb.toString());
				ForegroundColorSpan blue=new ForegroundColorSpan(0xffffffff);
				str.setSpan(blue, 0, sb.length(),0);
				btn.setShadowLayer(0, 0f, 0f, 0);
				btn.setText(str);			
			}else{
				btn.setShadowLayer(1, 0, 1f, 0xffffffff);
				StringBuffer sb=new StringBuffer(btn.getText().toString());
				
				int index1=sb.indexOf("(")+1;
				int index2=sb.indexOf(")");
				SpannableString str=new SpannableString(sb.toString());
				ForegroundColorSpan blue=new ForegroundColorSpan(getResources().getColor(R.color.blueSpinner));
				ForegroundColorSpan red=new ForegroundColorSpan(getResources().getColor(R.color.red));
				str.setSpan(blue, 0, index1,0);
				str.setSpan(red, index1, index2,0);
				str.setSpan(blue, index2, sb.length(),0);				
				btn.setText(str);
			}
		}
	}
	
	/**
	 * Community mode reads Type_comm lists and picture mode reads Type_pic lists from the manager.
	 */
	private byte getListManagerType(){
		return this.isCommData?UploadInfoDataList.Type_comm:
				  UploadInfoDataList.Type_pic;
	}

	/**
	 * 更新按钮状态；若类型与状态是当前列表，则请求数据或显示已有数据
	 */
	private void updateList(byte type ,byte status){
		
		// Counts are set before coloring because the coloring re-spans whatever text the buttons
		// hold now.
		this.initBtnText();
		this.setSelectedBtnPic(this.status);
		
		// Results for any other type or status stop here after the button update.
		if(this.isSameType(type, status)){
			// The first request for a pair starts a load instead of rendering; the manager's
			// callbacks then call back into updateList.
			if(infos.isFirstGet(type, status)){
				this.infos.refreshList(type, status,false);
			}else{
				UploadInfoDataList data=infos.get(type, status);
				boolean isLoadding=this.infos.isInfoLoadding(type, status);
				
				UploadInfoList aimList=null;
				switch(status){
					case UploadInfoDataList.CheckStatus_passed:{
						aimList=listPassed;
						break;
					}
					case UploadInfoDataList.CheckStatus_refused:{
						aimList=listUnPassed;
						break;
					}
					case UploadInfoDataList.CheckStatus_unpassed:{
						aimList=listWaitCheck;
						break;
					}
				}
				
				if(data!=null){
					aimList.setListData(data);
				}else{
					aimList.setListData(null);
				}
				
				// Empty states: while loading, a spinner and wait text; after a load, null data
				// asks for a manual refresh and an empty list shows no-data text.
				if(data==null||data.isEmpty()){//如果数据为空，就显示“正在载入”、“无数据”……状态框
					
					if(isLoadding){
						aimList.setVisibility(View.GONE);
						aimList.showFooter(false);
						aimList.showFooterProgress(false);
						notice.show(true);
						notice.showProgress(true);
						notice.setText(getString(R.string.loaddingPleaseWait));
					}else{
						aimList.setVisibility(View.GONE);
						notice.show(true);
						notice.showProgress(false);
						
						if(data==null){
							notice.setText(this.getString(R.string.getFailedPleaseRefreshManual));
						}else{
							notice.setText(this.getString(R.string.noData));
						}
					}
				}else{//反之显示数据
					
					aimList.setVisibility(View.VISIBLE);
					notice.show(false);
					
					aimList.showFooterProgress(false);
	
					// More pages remain. For example, total 25 with 20 loaded shows the footer,
					// plus its spinner while a load is running. The total counts pictures, not
					// their community groups.
					int loaded=data.count();
					if(data.getType()==UploadInfoDataList.Type_pic){
						loaded=0;
						for(UploadInfoPicGroup g:data.getGroup()){
							loaded+=g.imageCount;
						}
					}
					if(data.getTotalCount()>loaded){
						aimList.showFooter(true);
						if(isLoadding){
							aimList.showFooterProgress(true);
						}else{
							aimList.showFooterProgress(false);
						}
					}else{
						aimList.showFooter(false);
					}
				}
				
				
			}
		}
	}

	/**
	 * 判断是否是当前列表
	 */
	private boolean isSameType(byte type ,byte status){
		// True only for the current mode's type and the selected status.
		return (this.getListManagerType()==type)&&(status==this.status);
	}

	public void showListByStatus(byte status){
		// Set before updateList so isSameType accepts the new tab.
		this.status=status;
		if(status==UploadInfoDataList.CheckStatus_passed){
            this.listPassed.setVisibility(View.VISIBLE);
            this.listUnPassed.setVisibility(View.GONE);
            this.listWaitCheck.setVisibility(View.GONE);
		}else if(status==UploadInfoDataList.CheckStatus_unpassed){//待审核
			this.listPassed.setVisibility(View.GONE);
            this.listUnPassed.setVisibility(View.GONE);
            this.listWaitCheck.setVisibility(View.VISIBLE);
		}else if(status==UploadInfoDataList.CheckStatus_refused){//已拒绝
			this.listPassed.setVisibility(View.GONE);
            this.listUnPassed.setVisibility(View.VISIBLE);
            this.listWaitCheck.setVisibility(View.GONE);			
		}  
		this.updateList(this.getListManagerType(),status);
	}
	
	/**
	 * The selected tab gets the "block click" background and white text; the other two get normal
	 * backgrounds and colored counts.
	 */
	private void setSelectedBtnPic(byte status){
		if(status==UploadInfoDataList.CheckStatus_passed){
			this.btn_pass.setBackgroundResource(R.drawable.bg_block_left_click);
			this.btn_unpass.setBackgroundResource(R.drawable.bg_select_mid_normal);
			this.btn_refuse.setBackgroundResource(R.drawable.bg_select_right_normal);
			this.setSubTitleBtnTextColor(this.btn_pass, true);
			this.setSubTitleBtnTextColor(this.btn_unpass, false);
			this.setSubTitleBtnTextColor(this.btn_refuse, false);
		}else if(status==UploadInfoDataList.CheckStatus_unpassed){//待审核
			this.btn_pass.setBackgroundResource(R.drawable.bg_select_left_normal);
			this.btn_unpass.setBackgroundResource(R.drawable.bg_block_mid_click);
			this.btn_refuse.setBackgroundResource(R.drawable.bg_select_right_normal);
			this.setSubTitleBtnTextColor(this.btn_pass, false);
			this.setSubTitleBtnTextColor(this.btn_unpass, true);
			this.setSubTitleBtnTextColor(this.btn_refuse, false);
		}else if(status==UploadInfoDataList.CheckStatus_refused){//已拒绝
			this.btn_pass.setBackgroundResource(R.drawable.bg_select_left_normal);
			this.btn_unpass.setBackgroundResource(R.drawable.bg_select_mid_normal);
			this.btn_refuse.setBackgroundResource(R.drawable.bg_block_right_click);
			this.setSubTitleBtnTextColor(this.btn_pass, false);
			this.setSubTitleBtnTextColor(this.btn_unpass, false);
			this.setSubTitleBtnTextColor(this.btn_refuse, true);
		}  
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the manager's listener stops its callbacks from reaching this finished
		// activity.
		if(this.infos!=null){
			this.infos.setOnDownloadResultListener(null);
		}
		this.listener=null;
		this.delCommModityListener();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Back is consumed and routed through exit, like the back button; other keys take the
		// default handling.
		boolean returnValue=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.exit();
		}else{
			returnValue=super.onKeyDown(keyCode, event);
		}		
		return returnValue;
	}

	private void setTitle(String text){
		// A null saved title becomes empty text.
		if(text==null){
			this.title.setText("");
		}else{
			this.title.setText(text);
		}
	}
	
	private void refresh(){
		byte type=this.getListManagerType();
		// A tab that is already loading gets no second request.
		if(!this.infos.isInfoLoadding(type, status)){
			this.infos.refreshList(type, status,false);
		}
	}
	
	private void exit(){
		EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(this);
		DataController dc=(DataController)app.controllers
						  .getController(DataController.class);
		// User info is refreshed before the activity finishes, on both the back button and the
		// Back key.
		dc.refreshUserInfo();		
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys read back by resume; "uia_type" holds the selected status, not the list type.
		outState.putBoolean("uia_is_comm", this.isCommData);
		outState.putString("uia_title", this.title.getText().toString());
		outState.putByte("uia_type", this.status);
		super.onSaveInstanceState(outState);
	}
	
	private void resume(Bundle data){
		// A missing mode flag falls back to community mode; a missing status key reads as 0.
		this.isCommData=data.getBoolean("uia_is_comm",true);
		setTitle(data.getString("uia_title"));
		Byte savedStatus =data.getByte("uia_type");
		if(savedStatus!=null){
			this.status=savedStatus;
		}
	}
	
	/**
	 * 显示小区或者照片的上传记录，isCommunity 取反后作为 Key_isPicList 传入
	 * @param context
	 * @param isCommunity
	 */
	public static void showUploadInfoActivity( Context context,boolean isCommunity){

		// A failed start is printed and swallowed, so callers see no exception.
		try{
			Intent intent=new Intent();
			intent.setClass(context, UploadInfoActivity.class);
			intent.putExtra(Key_isPicList, !isCommunity);
			context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// MobclickAgent is told of pause and resume in pairs, matching the activity lifecycle.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

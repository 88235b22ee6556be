/*
 * A two-level list of pictures waiting to be sent: commList has one row per group (count and
 * thumbnail), and picList shows the pictures of the group picked from it, inside a ViewChanger. A
 * listener on CaptureDataController keeps both lists in step with the controller's CaptureMap as
 * pictures are added, change send status, are deleted or groups are renamed. currentCommid records
 * which group fills picList, and every event handler compares incoming ids with it. optCommId and
 * deleteCommId/deleteCapId carry the target of a confirmation dialog from the button click to the
 * dialog's callbacks. listVersion mirrors the map version so resumeOnRecreate reuses saved rows
 * only when the map has not changed since saveOnBackgroundKill.
 */
package com.jalsaRex.Pages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeTra.R;
import com.lib.Data.SerialObject;
import com.lib.camera.CaptureInfo;
import com.lib.camera.CaptureMap;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.toolkit.StringToolkit;
import com.lib.toolkit.SystemFunctionToolkit;
import com.lib.widgets.ViewChanger;
import com.jalsaRex.Activites.CapturePreviewActivity;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Data.ui.ComplexPicListData;
import com.jalsaRex.Data.ui.ComplexPicListItem;
import com.jalsaRex.Interfaces.UiInterface;
import com.jalsaRex.widgets.ComplexPicList;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * 等待上传的图片列表
 *
 */
public class WaitUploadListView extends LinearLayout implements UiInterface{
	
	/**
	 * Holds whichever of commList or picList is displayed; init empties it and showNext picks the
	 * list to show.
	 */
	private ViewChanger changer = null;
	private ComplexPicList commList = null;
	private ComplexPicList picList = null;
	private TextView title = null;
	private Button backBtn = null;
	
	/**
	 * Group whose pictures fill picList. It is null while the group list is shown, is set when a
	 * group row is clicked, and is set to "" when the open group loses its last picture.
	 */
	private String currentCommid = null;
	/**
	 * Group targeted by commList's cancel dialog. Both dialog buttons read it later and set it
	 * back to null once their action has run. It is saved and restored across recreation.
	 */
	private String optCommId = "";
	
	private CaptureDataController captureController = null;
	private OnClickListener backListener = null;
	
	/**
	 * Picture targeted by picList's cancel dialog, kept in fields because the dialog callbacks run
	 * after onBtnClicked has returned.
	 */
	private String deleteCommId = "";
	private String deleteCapId = "";
	
	/**
	 * CaptureMap version the rows were built from, or -1 when there was no map.
	 */
	private int listVersion = -1;
	
	public WaitUploadListView(Context context, AttributeSet attr){
		super(context, attr);
		init(context);
	}
	
	public WaitUploadListView(Context context){
		super(context);
		init(context);
	}
	
	public void setBackClickedListener(OnClickListener listener){
		this.backListener = listener;
	}
	
	/**
	 * Runs from both constructors before any other use. It inflates the layout into this view,
	 * binds the children, fetches the controller once into captureController and wires the
	 * listeners.
	 */
	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.unupload_list, this, true);
		this.changer = (ViewChanger)findViewById(R.id.listContent);
		this.commList = (ComplexPicList)findViewById(R.id.commList);
		this.picList = (ComplexPicList)findViewById(R.id.picList);
		this.title = (TextView)findViewById(R.id.title);
		this.backBtn = (Button)findViewById(R.id.backbtn);
		
		// Clears any children the layout put in the changer, so only later showNext calls decide
		// which list appears.
		changer.removeAllViews();
		
		captureController = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext()).controllers
				.getController(CaptureDataController.class);
		
		// If registering the listener throws, the trace is printed and the view still works, but
		// without live updates from the controller.
		try {
			captureController.addExcuteListener(new ControlListener() {
				
				@Override
				public void onExcuteResult(ExcuteResult result) {
					// Results without an optCode payload are ignored; codes not listed below fall
					// through the switch untouched.
					if(result == null)return;
					
					switch (result.optCode) {
					// A new picture triggers a full rescan through updateList, which also
					// refreshes listVersion.
					case OperationCodes.CaptureDataController.optCode_netPicAdded:{
						updateList();
					}break;
					case OperationCodes.CaptureDataController.optCode_netPicSendStatucChanged:{
						// The version is taken before the rows change, so a later save records the
						// map state these rows match.
						updateListVersion();
						CaptureInfo capInfo = (CaptureInfo)result.getValue("capInfo");
						commUnUploadItemChanged(capInfo);
					}break;
					case OperationCodes.CaptureDataController.optCode_netPicDeleted:{
						updateListVersion();
						String commId = (String)result.getValue("commId");
						String capId = (String)result.getValue("captureId");
						// A picture is dropped from picList only when it belongs to the open
						// group; the group row is adjusted in every case.
						if(commId != null && capId != null && currentCommid != null && commId.equals(currentCommid)){
							picList.remove(capId, true);
						}
						updataCommListByDeletePic(commId, capId);
					}break;
					case OperationCodes.CaptureDataController.optCode_modifyCommName:{
						String commId = (String)result.getValue("commId");
						String commName = (String)result.getValue("name");
						// The title becomes the bare new name here, without the suffix that
						// OnItemClicked appends.
						if(currentCommid != null && currentCommid.equals(commId)){
							title.setText(commName);
						}
						ComplexPicListData data = commList.get(commId);
						if(data != null){
							data.title = commName;
							commList.refresh();
						}
					}break;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back first leaves the picture list. Only when the group list is already showing
				// is the click passed to the external listener.
				if(!backToMainList() && backListener != null)
					backListener.onClick(v);
			}
		});
		
		initCommItemClickEvent();
		initPicItemClickEvent();
	}
	
	/**
	 * Rebuilds group rows from the map, adding them without refresh and refreshing once at the
	 * end. For the open group it adds only pictures missing from picList, so rows that are already
	 * there keep their current data.
	 */
	public void updateList(){
		
		CaptureMap captureMap = captureController.getCaptureInfoMap();
		updateListVersion();
		if(captureMap != null){
			String[] commIds = captureMap.getAllBelongToId();
			if(commIds == null)return;
			int len = commIds.length;
			for(int i = 0; i < len; i++){
				
				HashMap<String, CaptureInfo> picmap = captureMap.getCommunityPics(commIds[i]);
				if(picmap != null && picmap.size() != 0){
					// The thumbnail comes from the first HashMap value, so which picture
					// represents a group depends on the map's iteration order.
					CaptureInfo pic = picmap.values().iterator().next();
					
					// The subtitle is the picture count with the 张 suffix; for example, 3 pictures
					// give "3张".
					ComplexPicListData spd = new ComplexPicListData(pic.belongTo, captureMap.getCommunityName(pic.belongTo),
							picmap.size() + "张", null);
					spd.imageFilePath = pic.path;
					spd.useImageFile = true;
					setListItemButtom(spd);
					commList.addItem(spd, false);
				}
				
				if(currentCommid != null && commIds[i].equals(currentCommid)){
					//更新这个当前的列表
					Iterator<CaptureInfo> itor = picmap.values().iterator();
					while(itor.hasNext()){
						CaptureInfo capInfo = itor.next();
						if(picList.get(capInfo.id) == null){
							ComplexPicListData data = new ComplexPicListData(capInfo.id, capInfo.name, "", null);
							data.imageFilePath = capInfo.path;
							data.useImageFile = true;
							setPicItemData(capInfo, data);
							picList.addItem(data, false);
							
						}
						picList.refresh();
					}
				}
				
			}
			
			commList.refresh();
		}
	}
	
	/**
	 * Gives a group row the send and cancel drawables only where none are set yet, and always
	 * makes both buttons visible.
	 */
	private void setListItemButtom(ComplexPicListData data){
		if(data != null){
			if(data.imgBtn1 == null)
				data.imgBtn1 = this.getContext().getResources().getDrawable(R.drawable.btn_send);
			if(data.imgBtn2 == null)
				data.imgBtn2 = this.getContext().getResources().getDrawable(R.drawable.btn_cancel);
			data.showBtn1 = true;
			data.showBtn2 = true;
		}
	}
	
	/**
	 * Copies the current map version, or -1 when the controller has no map.
	 */
	private void updateListVersion(){
		CaptureMap captureMap = captureController.getCaptureInfoMap();
		if(captureMap != null)
			this.listVersion = captureMap.getVersion();
		else
			this.listVersion = -1;
	}
	
	/**
	 * A true argument shows the group list, and false shows the picture list.
	 */
	public void showCommList(boolean reset){
		if(reset){
			changer.showNext(commList, false);
		}else{
			changer.showNext(picList, true);
		}
	}
	
	private void initCommItemClickEvent(){
		commList.setOnItemClickListener(new ComplexPicList.OnItemClickListener() {
			
			@Override
			public void OnItemClicked(int viewIndex, ComplexPicListData data, ComplexPicListItem view) {
				// Rebuilds picList from the clicked group's pictures with resetList, replacing
				// what was there. A group with no pictures leaves the view and currentCommid
				// unchanged.
				CaptureMap captureMap = captureController.getCaptureInfoMap();
				
				HashMap<String, CaptureInfo> picmap = captureMap.getCommunityPics(data.id);
				
				if(picmap != null && picmap.size() != 0){
					currentCommid = data.id;

					//更新标题
					String titleStr = captureMap.getCommunityName(currentCommid)
							+ getContext().getString(R.string.waitForSendPicDetail);
					title.setText(titleStr);
					
					Iterator<CaptureInfo> itor = picmap.values().iterator();
					Vector<ComplexPicListData> items = new Vector<ComplexPicListData>();
					while(itor.hasNext()){
						CaptureInfo info = itor.next();
						ComplexPicListData item = new ComplexPicListData(info.id, info.name, "", null);
						item.imageFilePath = info.path;
						item.useImageFile = true;
						setPicItemData(info, item);
						items.add(item);
					}
					picList.resetList(items);
					
					showCommList(false);
				}
			}
			
			@Override
			public void onBtnClicked(int viewIndex, int btnIndex, 
					ComplexPicListItem view, Button target) {
				
				// Button 0 sends the whole group. The toast is built as: sending text, then " name
				// ", then picture text, then "," and the wait text.
				if(btnIndex == 0){
					//上传按钮
					CaptureDataController capCtroller = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext())
								.controllers.getController(CaptureDataController.class);
					String commId = view.getItemId();
					capCtroller.sendCommunityPic(commId);
					Context cxt = getContext();
					StringBuffer sb = new StringBuffer();
					sb.append(cxt.getString(R.string.senddingCommunity));
					sb.append(" " + view.getTitle() + " ");
					sb.append(cxt.getString(R.string.picture));
					sb.append("," + cxt.getString(R.string.pleaseWaitForAMoment));
					Toast.makeText(cxt, sb.toString(), Toast.LENGTH_LONG).show();
				}
				
				// Before the dialog opens, any picture in the group with couldCancelTransfer false
				// blocks cancelling, with a short toast and no dialog.
				if(btnIndex == 1){
					//取消按钮
					String commId = view.getItemId();
					optCommId = commId;
					
					final Context cxt = getContext();
					CaptureDataController capController = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(cxt)
								.controllers.getController(CaptureDataController.class);
					CaptureMap captureMap = capController.getCaptureInfoMap();
					HashMap<String, CaptureInfo> datas = captureMap.getCommunityPics(optCommId);
					// If the group has no map, the call on datas throws and the catch aborts the
					// click after printing the trace.
					try {
						Collection<CaptureInfo> subDatas = datas.values();
						if(subDatas != null){
							Iterator<CaptureInfo> itor = subDatas.iterator();
							while(itor.hasNext()){
								CaptureInfo info = itor.next();
								if(info == null)continue;
								if(info.couldCancelTransfer == false){
									String hinStr = cxt.getString(R.string.youGotMustUploadPic);
									Toast.makeText(cxt, hinStr, Toast.LENGTH_SHORT).show();
									return;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					
					// The dialog offers two actions: the positive button deletes the whole group,
					// and the negative button only cancels its transfers.
					AlertDialog dlg = SystemFunctionToolkit.createAlertDialog(getContext(), null, 
							captureMap.getCommunityName(commId), cxt.getString(R.string.areYouWantToCancelCommPic));
					dlg.setButton(DialogInterface.BUTTON_POSITIVE, cxt.getText(R.string.deleteAll), 
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The map and the group name are read again when the button is
							// pressed. If either is missing the callback returns early and
							// optCommId stays set.
							CaptureDataController capController = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext())
										.controllers.getController(CaptureDataController.class);
							CaptureMap captureMap = capController.getCaptureInfoMap();
							if(captureMap == null)return;
							String commName = captureMap.getCommunityName(optCommId);
							if(commName == null)return;
							
							Context cxt = getContext();
							StringBuffer sb = new StringBuffer();
							// On success the group row is removed. If that group is open, picList
							// is cleared and the view returns to the group list before the toast.
							if(capController.deleteCommunitySend(optCommId)){
								commList.remove(optCommId, true);
								if(optCommId.equals(currentCommid)){
									picList.clear();
									showCommList(true);
								}
								sb.append(cxt.getString(R.string.delettingCommunityPart1));
								sb.append(" " + commName + " ");
								sb.append(cxt.getString(R.string.delettingCommunityPart2));
								Toast.makeText(cxt, sb.toString(), Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(cxt, cxt.getString(R.string.commPicDeleteDidnotFinish), Toast.LENGTH_LONG).show();
							}
							optCommId = null;
						}
					});
					dlg.setButton(DialogInterface.BUTTON_NEGATIVE, cxt.getString(R.string.cancelAllTrans),
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CaptureDataController capController = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext())
									.controllers.getController(CaptureDataController.class);
							CaptureMap captureMap = capController.getCaptureInfoMap();
							
							if(captureMap == null)return;
							String commName = captureMap.getCommunityName(optCommId);
							if(commName == null)return;
							
							
							Context cxt = getContext();
							StringBuffer sb = new StringBuffer();
							// Only the transfers are cancelled; this callback leaves both lists
							// unchanged and just reports the outcome.
							if(capController.cancelCommunitySend(optCommId)){
								sb.append(cxt.getString(R.string.cancellingCommunityPart1));
								sb.append(" " + commName + " ");
								sb.append(cxt.getString(R.string.cancellingCommunityPart2));
								Toast.makeText(cxt, sb.toString(), Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(cxt, cxt.getString(R.string.commPicCancelDidnotFinish), Toast.LENGTH_LONG).show();
							}
							optCommId = null;
						}
					});
					dlg.show();
				}
			}
		});
	}
	
	/**
	 * Clicking a picture opens CapturePreviewActivity with the open group id and the picture id.
	 */
	private void initPicItemClickEvent(){
		picList.setOnItemClickListener(new ComplexPicList.OnItemClickListener() {
			
			@Override
			public void OnItemClicked(int viewIndex, ComplexPicListData data, ComplexPicListItem view) {
				Intent intent = new Intent();
				intent.setClass(getContext(), CapturePreviewActivity.class);
				intent.putExtra(CapturePreviewActivity.key_id_comm, currentCommid);
				intent.putExtra(CapturePreviewActivity.key_id_pic, data.id);
				getContext().startActivity(intent);
			}
			
			@Override
			public void onBtnClicked(int viewIndex, int btnIndex, ComplexPicListItem view, Button target) {
				CaptureDataController capCtroller = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext())
						.controllers.getController(CaptureDataController.class);
				String capId = view.getItemId();
				
				// Button 0 sends this one picture, and any other index opens the delete/cancel
				// dialog.
				if(btnIndex == 0){
					//上传
					capCtroller.sendCapture(currentCommid, capId);
				}else{
					//取消上传
					deleteCommId = currentCommid;
					deleteCapId = capId;
					Context cxt = getContext();
					StringBuffer sb = new StringBuffer();
					sb.append(cxt.getString(R.string.deleteCaptureInfo1));
					sb.append(" ");
					sb.append(view.getTitle());
					sb.append(" ");
					sb.append(cxt.getString(R.string.deleteCaptureInfo2));
					AlertDialog ad = SystemFunctionToolkit.createAlertDialog(getContext(), null, 
							capCtroller.getCaptureInfoMap().getCommunityName(deleteCommId), sb.toString());
					ad.setButton(DialogInterface.BUTTON_POSITIVE, cxt.getString(R.string.delectCapture), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CaptureDataController capCtroller = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext())
									.controllers.getController(CaptureDataController.class);
							// This callback does not edit the lists itself; picList and commList
							// change only in the controller listener.
							capCtroller.deleteCaptureAndCancelTranslate(deleteCommId, deleteCapId, true);
						}
					});
					
					// The cancel-send button is added only while the controller reports this
					// picture as sending, so otherwise the dialog offers just delete.
					if(capCtroller.isSenddingPic(deleteCapId)){
						ad.setButton(DialogInterface.BUTTON_NEGATIVE, cxt.getString(R.string.cancelCaptureSend), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CaptureDataController capCtroller = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext())
										.controllers.getController(CaptureDataController.class);
								capCtroller.cancelCaptureSend(deleteCommId, deleteCapId);
							}
						});
					}
					ad.show();
				}
			}
		});
	}
	
	/**
	 * Fills a picture row from its CaptureInfo. It sets drawables only where missing, sets both
	 * button flags and replaces the subtitle with the size text. A null argument leaves everything
	 * unchanged.
	 */
	private void setPicItemData(CaptureInfo info, ComplexPicListData data){
		if(info == null || data == null)return;
		
		Context cxt = getContext();
		
		if(data.imgBtn1 == null){
			data.imgBtn1 = cxt.getResources().getDrawable(R.drawable.btn_send);
		}
		
		if(data.imgBtn2 == null){
			data.imgBtn2 = cxt.getResources().getDrawable(R.drawable.btn_cancel);
		}
		
		// An unsent picture shows the send button; one being sent or already sent hides it. Any
		// other status leaves the flag as it was.
		if(info.status == CaptureInfo.Status_unUpload){
			data.showBtn1 = true;
		}else if(info.status == CaptureInfo.Status_uploadding){
			data.showBtn1 = false;
		}else if(info.status == CaptureInfo.Status_uploaded){
			data.showBtn1 = false;
		}
		
		// The cancel button is visible exactly when the transfer may be cancelled.
		if(info.couldCancelTransfer){
			data.showBtn2 = true;
		}else{
			data.showBtn2 = false;
		}
		data.subTitle = getFileSizeString(info);
	}	
	
	private String getFileSizeString(CaptureInfo info){
		StringBuffer sb = new StringBuffer();
		
		
		sb.append(StringToolkit.getStandardFileLengthStr(info.fileLength));
		
		if(info.isSourceFileExist() && info.exif_src.fileSize > 0){
			sb.append("--");
			sb.append(StringToolkit.getStandardFileLengthStr(info.exif_src.fileSize, StringToolkit.EnumDataSizeUnit.MBYTE));
		}
		
		return sb.toString();
	}
	
	/**
	 * Applies one picture's status change to both lists; a null info or a missing map changes
	 * nothing.
	 */
	private void commUnUploadItemChanged(CaptureInfo info){
		if(info == null)return;
		
		CaptureMap captureMap = captureController.getCaptureInfoMap();
		
		if(captureMap == null)return;
		
		// An unsent picture adds the community row if missing and adds or updates the picture row
		// when its community is shown. A sent picture is removed. One being sent only updates a
		// row that already exists.
		if(info.status == CaptureInfo.Status_unUpload){
			HashMap<String, CaptureInfo> list = captureMap.getCommunityPics(info.belongTo);
			// A group row is created only if absent, with its count taken from the map at this
			// moment.
			if(commList.get(info.belongTo) == null){
				ComplexPicListData data = new ComplexPicListData(info.belongTo, captureMap.getCommunityName(info.belongTo),
						list.size() + "张", null);
				data.imageFilePath = info.path;
				data.useImageFile = true;
				setListItemButtom(data);
				commList.addItem(data, true);
			}
			
			// The picture row is updated in place or created only when its group is the one
			// currently open.
			if(info.belongTo.equals(currentCommid)){
				ComplexPicListData picData = picList.get(info.id);
				if(picData == null){
					picData = new ComplexPicListData(info.id, info.name, getFileSizeString(info), null);
				}
				setPicItemData(info, picData);
				
				
				// This repeats setPicItemData's flag logic. Inside this branch the status is
				// always unUpload, so showBtn1 ends true.
				if(info.status == CaptureInfo.Status_unUpload){
					picData.showBtn1 = true;
				}else if(info.status == CaptureInfo.Status_uploadding){
					picData.showBtn1 = false;
				}else if(info.status == CaptureInfo.Status_uploaded){
					picData.showBtn1 = false;
				}
				if(info.couldCancelTransfer){
					picData.showBtn2 = true;
				}else{
					picData.showBtn2 = false;
				}
				
				// addItem is used both for a new row and for one fetched from picList, with the
				// flag true.
				picList.addItem(picData, true);
			}
		}else if(info.status == CaptureInfo.Status_uploaded){
			// A sent picture leaves picList, and its group row is then adjusted like a deletion.
			picList.remove(info.id, true);
			updataCommListByDeletePic(info.belongTo, info.id);
		}else if(info.status == CaptureInfo.Status_uploadding){
			ComplexPicListData data = picList.get(info.id);
			if(data != null){
				setPicItemData(info, data);
				picList.refresh();
			}
		}
	}
	
	/**
	 * Adjusts the group row after a picture leaves. It treats the map as still holding that
	 * picture, so a size of 1 means it was the last one. The shown count is size minus one,
	 * floored at 0; for example, 4 entries give "3张".
	 */
	private void updataCommListByDeletePic(String belongTo, String capId){
		if(belongTo == null || capId == null)return;
		CaptureDataController capController = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(getContext())
				.controllers.getController(CaptureDataController.class);
		CaptureMap captureMap = capController.getCaptureInfoMap();
		HashMap<String, CaptureInfo> pics = captureMap.getCommunityPics(belongTo);
		CaptureInfo info = pics.get(capId);
		
		// For the open group, the decision uses picList's count, which the caller has already
		// reduced. An empty picList removes the group row and returns to the group list.
		if(currentCommid != null && currentCommid.length() != 0 && belongTo.equals(currentCommid)){
			if(picList.getCount() == 0){
				commList.remove(currentCommid, true);
				picList.clear();
				currentCommid = "";
				showCommList(true);
			}
			// When no groups remain, the external back listener is called with this view as the
			// source, and the method returns.
			if(commList.getCount() == 0){
				if(this.backListener != null)
					this.backListener.onClick(this);
				return;
			}
		}else{
			// For any group that is not open, a map with at most one entry, or no map, means the
			// group row goes away.
			if (pics == null || pics.size() == 1){
				commList.remove(belongTo, true);
				if(commList.getCount() == 0){
					if(this.backListener != null)
						this.backListener.onClick(this);
					return;
				}
			}
		}

		ComplexPicListData data = commList.get(belongTo);
		if(data != null){
			int currentPicNum = pics.size() - 1;
			if(currentPicNum < 0)
				currentPicNum = 0;
			data.subTitle = Integer.toString(currentPicNum) + "张";
			// The thumbnail is replaced by the first other picture's path, and the zoomed path and
			// picture are cleared. The row is then re-added through addItem instead of a plain
			// refresh.
			if(data.id.equals(info.belongTo)){
				data.zoomedFilePath = "";
				data.useImageFile = true;
				data.pic = null;
				for(CaptureInfo item : pics.values()){
					if(!item.path.equals(info.path)){
						data.imageFilePath = item.path;
						break;
					}
				}
				commList.addItem(data, true);
				return;
			}
			commList.refresh();
		}
	}
	
	/**
	 * Builds the group rows the same way updateList does, but leaves picList alone, then always
	 * shows the group list.
	 */
	@Override
	public void setDefaultUiStyle(Context context) {
		
		//初始化一些列表的基本数据
		CaptureMap captureMap = captureController.getCaptureInfoMap();
		updateListVersion();
		if(captureMap != null){
			String[] commIds = captureMap.getAllBelongToId();
			if(commIds != null){
				int len = commIds.length;
				for(int i = 0; i < len; i++){
					
					HashMap<String, CaptureInfo> picmap = captureMap.getCommunityPics(commIds[i]);
					if(picmap != null && picmap.size() != 0){
						CaptureInfo pic = picmap.values().iterator().next();
						
						ComplexPicListData spd = new ComplexPicListData(pic.belongTo, captureMap.getCommunityName(pic.belongTo),
								picmap.size() + "张", null);
						spd.imageFilePath = pic.path;
						spd.useImageFile = true;
						setListItemButtom(spd);
						commList.addItem(spd, false);
					}
					
				}
				
				commList.refresh();
			}
		}
		changer.showNext(commList, true);
	}
	
	
	/**
	 * Nothing is needed here; setup happens in init and setDefaultUiStyle.
	 */
	@Override
	public void initUi(Context context){}
	
	/**
	 * All keys use the wulv_ prefix. wulv_showComm is written only when the group list is
	 * displayed, so a missing value reads back as false. Both lists' row data and selection
	 * positions go into one SerialObject.
	 */
	@Override
	public void saveOnBackgroundKill(Bundle holder) {
		holder.putString("wulv_id", currentCommid);
		holder.putString("wulv_title", title.getText().toString());
		if(optCommId != null)
			holder.putString("wulv_commOptId", optCommId);
		if(changer.getCurrentView() == commList)
			holder.putBoolean("wulv_showComm", true);
		holder.putInt("wulv_version", this.listVersion);
		
		SerialObject datas = new SerialObject();
		HashMap<String, ComplexPicListData> idMap = new HashMap<String, ComplexPicListData>();
		Vector<ComplexPicListData> items = new Vector<ComplexPicListData>();
		commList.getAllData(idMap, items);
		datas.put("wulv_comm_map", idMap);
		datas.put("wulv_comm_item", items);
		datas.put("wulv_comm_index", commList.getSelectedItemPosition());
		
		HashMap<String, ComplexPicListData> pic_idMap = new HashMap<String, ComplexPicListData>();
		Vector<ComplexPicListData> pic_items = new Vector<ComplexPicListData>();
		picList.getAllData(pic_idMap, pic_items);
		datas.put("wulv_pic_map", pic_idMap);
		datas.put("wulv_pic_item", pic_items);
		datas.put("wulv_pic_index", picList.getSelectedItemPosition());
		
		holder.putSerializable("wulv_data", datas);
	}
	
	/**
	 * The saved rows are reused only when the map exists and its version equals the saved one.
	 * Otherwise, or when no row data was saved, the view is rebuilt from the map through
	 * setDefaultUiStyle.
	 */
	@Override
	public void resumeOnRecreate(Bundle holder) {
		currentCommid = holder.getString("wulv_id");
		
		SerialObject datas = (SerialObject)holder.getSerializable("wulv_data");
		this.listVersion = holder.getInt("wulv_version", -1);
		this.optCommId = holder.getString("wulv_commOptId");
		CaptureMap caps = this.captureController.getCaptureInfoMap();
		if(caps == null || this.listVersion != caps.getVersion()){
			setDefaultUiStyle(getContext());
			return;
		}
		
		if(datas != null){
			
			boolean showCommList = holder.getBoolean("wulv_showComm", false);
			
			HashMap<String, ComplexPicListData> idMap = (HashMap<String, ComplexPicListData>)datas.get("wulv_comm_map", 
					new HashMap<String, ComplexPicListData>());
			Vector<ComplexPicListData> items = (Vector<ComplexPicListData>)datas.get("wulv_comm_item", 
					new Vector<ComplexPicListData>());
			int commIndex = (Integer)datas.get("wulv_comm_index", 0);
			commList.repleaseData(idMap, items);
			commList.setSelection(commIndex);
			
			HashMap<String, ComplexPicListData> pic_idMap = (HashMap<String, ComplexPicListData>)datas.get("wulv_pic_map", 
					new HashMap<String, ComplexPicListData>());
			Vector<ComplexPicListData> pic_items = (Vector<ComplexPicListData>)datas.get("wulv_pic_item", 
					new Vector<ComplexPicListData>());
			int picIndex = (Integer)datas.get("wulv_pic_index", 0);
			// Picture rows whose buttons are visible get their drawables from resources again,
			// while group rows are restored exactly as saved.
			Drawable imgbtn1 = getContext().getResources().getDrawable(R.drawable.btn_send);
			Drawable imgbtn2 = getContext().getResources().getDrawable(R.drawable.btn_cancel);
			for(ComplexPicListData data : pic_items){
				if(data.showBtn1){
					data.imgBtn1 = imgbtn1;
				}
				if(data.showBtn2){
					data.imgBtn2 = imgbtn2;
				}
			}
			picList.repleaseData(pic_idMap, pic_items);
			picList.setSelection(picIndex);
			
			if(showCommList){
				changer.showNext(commList, true);
			}else{
				changer.showNext(picList, true);
			}
		}else{
			setDefaultUiStyle(getContext());
		}
		
	}
	
	/**
	 * Returns true after leaving the picture list for the group list. It returns false when no
	 * group was open, which lets the back button forward the click.
	 */
	public boolean backToMainList(){
		if(currentCommid != null){
			picList.clear();
			currentCommid = null;
			title.setText(this.getContext().getString(R.string.waitForSendComm));
			showCommList(true);
			
			return true;
		}
		
		return false;
	}
	
}// end of WaitUploadListView

/*
 * Shows one captured picture in one of two modes. In view-only mode the two buttons become delete
 * and back, and a confirmed delete ends the screen with RESULT_OK and the picture's ids and path.
 * In capture mode the buttons send the capture or delete it through CaptureDataController. The
 * picture's ids, path, title and mode arrive as intent extras under the key_* constants, and the
 * same keys carry the saved state. In capture mode the title, progress bar and send button follow
 * the controller's CaptureInfo for commid/picId, first from initData and then from each
 * send-status event the listener receives.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeTra.R;
import com.lib.camera.CaptureInfo;
import com.lib.camera.CaptureMap;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.toolkit.Graphics.ImageToolkit;
import com.lib.toolkit.SystemFunctionToolkit;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Interfaces.UiInterface;
import com.jalsaRex.widgets.ScaleableImageView;

public class CapturePreviewActivity extends Activity implements UiInterface {
	
	private String imagePath="";
	private String title_str ="";
	private String commid = "";
	private String picId = "";
	
	/**
	 * These keys name three things: the intent extras read in onCreate, the extras of the
	 * view-only deletion result, and the saved-state entries, so a change here affects all three.
	 */
	public static String key_id_comm = "commId";
	public static String key_id_pic = "picId";
	public static String key_is_view_only = "isViewOnly";
	public static String key_path_img = "image_path";
	public static String key_title = "title";
	
	private ScaleableImageView image = null;
	private ProgressBar progress = null;
	private TextView title = null;
	private Button sendBtn= null;
	private Button delBtn = null;
	/**
	 * Owned by this activity and recycled in onDestroy; in view-only mode initData shows an
	 * existing value instead of decoding the file again.
	 */
	private Bitmap bmp = null;
	
	/**
	 * Set once from the extras or the saved state; it decides the button labels, what both click
	 * handlers do, which branch of initData runs, and whether listener events are handled.
	 */
	private boolean isViewOnly = false;
	private ControlListener listener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds the content, or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture_view_layout);
		// The views are looked up before any data branch because initData and the mode setup below
		// write to them.
		initUiControl();
		
		Intent inte= getIntent();
		
		// Whenever there is an intent its extras are used, even after recreation, so the saved
		// state is read only when getIntent returns null.
		if(inte!=null){
			// String extras that are missing come back as null, replacing the "" defaults; later
			// code checks imagePath and title_str for null for this reason.
			isViewOnly = inte.getBooleanExtra(key_is_view_only, false);
			commid = inte.getStringExtra(key_id_comm);
			picId = inte.getStringExtra(key_id_pic);
			imagePath = inte.getStringExtra(key_path_img);
			title_str = inte.getStringExtra(key_title);
			initData(false);
		}else if(savedInstanceState!=null){
			resumeOnRecreate(savedInstanceState);
		}else{
			Toast.makeText(this, getString(R.string.noCaptureData), Toast.LENGTH_LONG).show();
			finish();
		}
		
		Log.v("mylog","cpa is ViewOnly: "+isViewOnly);
		
		// The relabelling matches the click handlers: in view-only mode sendBtn asks to delete and
		// delBtn goes back.
		if(isViewOnly){
			progress.setVisibility(View.GONE);
			sendBtn.setText(getString(R.string.delete));
			delBtn.setText(getString(R.string.back));
		}else{
			
			CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(CaptureDataController.class);
			CaptureMap map = cdc.getCaptureInfoMap();
			if(map!=null){
				CaptureInfo info = map.getCaptureInfo(commid, picId);
				// When the controller marks the transfer as not cancellable, the delete button is
				// hidden, so neither the delete nor the cancel-send dialog can be opened from
				// here.
				if(info!=null && !info.couldCancelTransfer){
					delBtn.setVisibility(View.GONE);
				}
			}
		}
		initListener();
	}
	private void initUiControl() {
		image = (ScaleableImageView)findViewById(R.id.img);
		progress = (ProgressBar)findViewById(R.id.progress);
		title = (TextView)findViewById(R.id.title);
		sendBtn = (Button)findViewById(R.id.sendBtn);
		delBtn = (Button)findViewById(R.id.deleteBtn);
		
		image.setRelativeScaleValue(0.5f,5.0f);
		
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isViewOnly){//删除预览图片
					deletePreviewPicture();
					
				}else{
					CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(CapturePreviewActivity.this).controllers.getController(CaptureDataController.class);
					// The screen stays open after the request; the title, progress bar and send
					// button then change through the send-status listener.
					cdc.sendCapture(commid, picId);
				}
			}
		});
		delBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isViewOnly){
					 // Back returns RESULT_CANCELED with no data, unlike the confirmed delete,
					 // which sends the ids and path.
					 setResult(RESULT_CANCELED);
                     finish();
				}else{
					deletePicture();
				}
			}
		});
	}
	
	/**
	 * Nothing is deleted here. On confirmation the result Intent carries commid, picId and
	 * imagePath, each only when it is non-null, and the receiver acts on them. If the toolkit
	 * returns no dialog, the screen closes with RESULT_CANCELED. The negative button has no
	 * listener, so it only dismisses the dialog.
	 */
	private void deletePreviewPicture(){
		AlertDialog ad = SystemFunctionToolkit.createAlertDialog(this, null,
				getString(R.string.delectCapture),
				getString(R.string.areYouWantToDeleteCommPic));
        if(ad==null){
        	 setResult(RESULT_CANCELED);
             finish();
        }else{
          
            ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sure), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent data = new Intent();
					if(commid!=null)
						data.putExtra(key_id_comm, commid);
					if(picId!=null)
						data.putExtra(key_id_pic, picId);
					if(imagePath!=null)
						data.putExtra(key_path_img,imagePath);
					
					setResult(RESULT_OK,data);
					finish();
				}
			});
            ad.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),(DialogInterface.OnClickListener)null);
            ad.show();
            
        }
	}
	
	/**
	 * Capture mode only. With no map or no CaptureInfo the screen just closes. Otherwise the
	 * message reads deleteCaptureInfo1, then the name, then deleteCaptureInfo2. When the name is
	 * null the file name is cut from the path: for "/sdcard/cap/a.jpg" lastIndexOf gives 11 and
	 * substring(12) gives "a.jpg", and a path with no slash is used whole.
	 */
	private void deletePicture() {
		CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(CaptureDataController.class);
		CaptureMap map = cdc.getCaptureInfoMap();
		
		if(map==null){
			this.finish();
			return;
		}
		
		CaptureInfo info= map.getCaptureInfo(commid, picId);
		if(info==null)
			finish();
		else{
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.deleteCaptureInfo1)).append(" ");
			if(info.name!=null)
				sb.append(info.name);
			else{
				int index = info.path.lastIndexOf("/");
				if(index==-1)
					sb.append(info.path);
				else
					sb.append(info.path.substring(index+1));
			}
			sb.append(" ").append(getString(R.string.deleteCaptureInfo2));
			
			AlertDialog ad = SystemFunctionToolkit.createAlertDialog(this, null,
					cdc.getCaptureInfoMap().getCommunityName(commid),
					sb.toString());
			
			// Confirming calls deleteCaptureAndCancelTranslate with true and closes the screen
			// without waiting for a result.
			ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.delectCapture), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(CapturePreviewActivity.this).controllers.getController(CaptureDataController.class);
					
					cdc.deleteCaptureAndCancelTranslate(commid, picId, true);
					finish();
				}
			});
			// The cancel-send button exists only while this picture is being sent. It stops the
			// transfer but keeps the screen open, and the listener then updates the title and
			// progress bar.
			if(cdc.isSenddingPic(picId)){
				ad.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancelCaptureSend), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(CapturePreviewActivity.this).controllers.getController(CaptureDataController.class);
						cdc.cancelCaptureSend(commid,picId);
					}
				});
			}
			ad.show();
		}
	}
	/**
	 * When fromSavedInstance is true, the capture-mode file check and decode are skipped; the saved
	 * state holds no pixels, so resumeOnRecreate passes false and the picture is decoded again.
	 */
	private void initData(boolean fromSavedInstance){
		// View-only mode never touches the controller. The title comes from the extra, and the
		// picture is scaled through createEqualScaledBitmap with 600 and 800. Any exception while
		// decoding is logged and the image stays empty.
		if(isViewOnly){
			if(title_str!=null)
				title.setText(title_str);
			if(bmp!=null)
				image.setImageBitmap(bmp);
			else{
				try{
					if(imagePath!=null){
						bmp = ImageToolkit.createEqualScaledBitmap(imagePath, 600,800);
						image.setImageBitmap(bmp);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
		}else{
			CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(CaptureDataController.class);
			CaptureMap map = cdc.getCaptureInfoMap();
			
			// Capture mode expects the controller's map to be loaded and to hold this
			// commid/picId; without the map there is no capture info.
			CaptureInfo info = map == null ? null : map.getCaptureInfo(commid, picId);
			if(!fromSavedInstance){
				// The return stops the method before info is used, so a missing record or a
				// missing file only shows a toast and closes the screen.
				if(info==null || !info.isCaptureFileExist()){
					Toast.makeText(this, getString(R.string.noCaptureData), Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				// Capture mode decodes the file at full size, unlike the scaled decode in
				// view-only mode.
				bmp = BitmapFactory.decodeFile(info.path);
				image.setImageBitmap(bmp);
			}
			setTitleText(info);
			changeProgrossShowStatus(info);
			
			// Sending is offered only while the capture is Status_unUpload; in any other state the
			// send button is hidden.
			if(info.status == CaptureInfo.Status_unUpload){
				sendBtn.setVisibility(View.VISIBLE);
			}else{
				sendBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The listener is registered in both modes, and its reference is kept so onDestroy can remove
	 * it. If addExcuteListener throws, the exception is only logged and the screen gets no live
	 * updates.
	 */
	private void initListener(){
		CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(CapturePreviewActivity.this).controllers.getController(CaptureDataController.class);
		try {
			// Event 24 carries the updated CaptureInfo under "capInfo". The title, progress and
			// send button are refreshed the same way as in initData, in capture mode and for this
			// picture only.
			cdc.addExcuteListener(listener = new ControlListener() {
				@Override
				public void onExcuteResult(ExcuteResult result) {
					switch(result.optCode){
					case OperationCodes.CaptureDataController.optCode_netPicSendStatucChanged:
						CaptureInfo info = (CaptureInfo)result.getValue("capInfo");
						if(isViewOnly || info == null || !info.id.equals(picId))
							break;
						changeProgrossShowStatus(info);
						setTitleText(info);
						if(info.status == CaptureInfo.Status_unUpload){
							sendBtn.setVisibility(View.VISIBLE);
						}else{
							sendBtn.setVisibility(View.GONE);
						}
						
						break;
					}
				}		
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The title has up to three lines. For a picture named a.jpg, uploading in community X, the
	 * text is the picPreview string, then "X--a.jpg", then the sendding string. A null info
	 * empties the title.
	 */
	private void setTitleText(CaptureInfo info){
		if(info==null)
			title.setText("");
		else{
			CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(CapturePreviewActivity.this).controllers.getController(CaptureDataController.class);
			CaptureMap map = cdc.getCaptureInfoMap();
			StringBuffer sb = new StringBuffer();
			sb.append(getString(R.string.picPreview)).append("\n");
			sb.append(map.getCommunityName(commid));
			sb.append("--").append(info.name);
			if(info.status == CaptureInfo.Status_uploadding)
				sb.append("\n").append(getString(R.string.sendding));
			title.setText(sb.toString());
		}
	}
	/**
	 * The progress bar is visible only for Status_uploadding; every other status, and a null info,
	 * hides it.
	 */
	private void changeProgrossShowStatus(CaptureInfo info){
		if(info==null){
			progress.setVisibility(View.GONE);
		}else{
			if(info.status == CaptureInfo.Status_uploadding)
				progress.setVisibility(View.VISIBLE);
			else
				progress.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The fields are written into outState before super stores the view state.
		saveOnBackgroundKill(outState);
		super.onSaveInstanceState(outState);
	}
	/**
	 * Both UiInterface hooks are left empty; the views are set up by initUiControl instead.
	 */
	@Override
	public void initUi(Context context) {
		
		
	}
	@Override
	public void setDefaultUiStyle(Context context) {
		
		
	}
	@Override
	public void saveOnBackgroundKill(Bundle data) {
		Log.v("mylog","cpa is save: ");
		data.putString(key_id_comm, commid);
		data.putString(key_id_pic, picId);
		data.putBoolean(key_is_view_only, isViewOnly);
		if(imagePath!=null)
			data.putString(key_path_img, imagePath);
		if(title_str!=null)
			data.putString(key_title, title_str);
		// The picture's pixels are not stored: megabytes would pass the saved state's size limit.
		// The picture is decoded again from its path.
	}
	@Override
	public void resumeOnRecreate(Bundle data) {
		if(data!=null){
			Log.v("mylog","cpa is resume: ");
			commid= data.getString(key_id_comm);
			picId = data.getString(key_id_pic);
			isViewOnly = data.getBoolean(key_is_view_only, false);
			imagePath = data.getString(key_path_img);
			title_str = data.getString(key_title);
			// The same fields as in onCreate's extras branch are restored, and the picture is
			// decoded again because no pixels were saved.
			initData(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		CaptureDataController cdc = (CaptureDataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(CaptureDataController.class);
		// Removing the listener stops the controller from calling into this finished activity.
		cdc.removeListener(listener);
		if(bmp!=null){
			// Recycling frees the bitmap's pixel memory right away; afterwards the bitmap cannot
			// be drawn, which is acceptable only because the activity is being destroyed.
			bmp.recycle();
			bmp=null;
			System.gc();
		}
		super.onDestroy();
	}
}

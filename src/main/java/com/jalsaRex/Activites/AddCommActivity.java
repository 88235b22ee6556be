/*
 * Runs the screen for adding a new community. The user types a name, address and description, sees
 * city and district filled in from the current GPS address, and captures photos that appear in a
 * gallery. On submit, DataController.addCommunity runs and its outcome arrives later through
 * actionListener, which shows a result dialog. Confirming a success tags the photos with the new
 * id and hands them to CaptureDataController. Form text, result text, success flag, id and photo
 * list are saved in onSaveInstanceState and restored in onCreate after initUi has built the views
 * and the adapter that restoring writes into.
 */
package com.jalsaRex.Activites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.evmeTra.R;
import com.lib.GPS.AddressInfo;
import com.lib.Logger;
import com.lib.camera.CaptureFileData;
import com.lib.camera.CaptureFileList;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.toolkit.InputMethodToolkit;
import com.lib.toolkit.SystemFunctionToolkit;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Data.CommunicateAddResult;
import com.jalsaRex.Interfaces.UiInterface;
import com.jalsaRex.conditions.SearchCondition;

import java.io.File;
import java.util.Vector;

/**添加新小区
 */
@SuppressLint("NewApi")
public class AddCommActivity extends Activity implements UiInterface{

	private EditText nameEdit = null;
	private EditText addressEdit = null;
	private EditText commDescEdit = null;
	private EditText cityNameEdit = null;
	private EditText districtEdit = null;
	private Button btn = null;
	private Spinner type = null;
	
	/**
	 * Null means no add result has been received yet; resumeOnRecreate re-shows the result dialog
	 * only when this is non-null.
	 */
	private String resultText = null;
	/**
	 * Server id of the newly added community, set on success; sendCommpicOnAddSuccess returns
	 * early when it is null.
	 */
	private String id = "";
	private boolean success = false;
	/**
	 * Progress dialog shown while the add request runs; destroyAddDlg closes it before any new
	 * dialog replaces it.
	 */
	private ProgressDialog addDlg = null;
	/**
	 * Cancelled and cleared at the start of showResultDialog whenever it is set.
	 */
	private AlertDialog ad = null;
	
	/**
	 * Holds the captured photos in its list; many methods read that list, so it must exist before
	 * any of them run.
	 */
	private ImageAdapter imageAdapter = null;
	private Gallery gallery = null;
	private Button captureBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUi must run before resumeOnRecreate, which writes into the edit fields, the spinner
		// and imageAdapter.list.
		initUi(this);
		if(savedInstanceState!=null){
			resumeOnRecreate(savedInstanceState);
		}
		// Temporary GPS is started for this screen; the back button and the result dialog buttons
		// stop it through stopGps.
		DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		dc.startTempGps();
	
		// Runs after any restore, so a recreated screen with saved photos shows its gallery.
		setCapBtnPosition();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The state is written before super so it goes into the same bundle that onCreate later
		// passes to resumeOnRecreate.
		saveOnBackgroundKill(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		// Unregisters the listener registered in initUi, so the controller no longer reports add
		// results to this finished instance.
		dc.removeListener(actionListener);
		super.onDestroy();
	}

	@Override
	public void initUi(Context context) {
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.add_comm);
		Button backBtn =  (Button)findViewById(R.id.backbtn);
		nameEdit = (EditText)findViewById(R.id.edit_name);
		addressEdit = (EditText)findViewById(R.id.edit_addr);
		cityNameEdit = (EditText)findViewById(R.id.edit_city);
		districtEdit = (EditText)findViewById(R.id.edit_district);
		commDescEdit = (EditText)findViewById(R.id.edit_commDescription);
		type = (Spinner)findViewById(R.id.spinerType);
		btn =  (Button)findViewById(R.id.btn_add);
		gallery = (Gallery)findViewById(R.id.pictureView);
		captureBtn = (Button)findViewById(R.id.btn_capture);
		
		DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		// Each of city and district falls back to the "unknown" string when there is no address or
		// that part of it is null.
		AddressInfo address = dc.getCurrentAddress();
		if(address == null){
			this.cityNameEdit.setText(this.getString(R.string.unknown));
			this.districtEdit.setText(this.getString(R.string.unknown));
		}
		else{
			if(address.cityName!= null){
				this.cityNameEdit.setText(address.cityName);
			}
			else{
				this.cityNameEdit.setText(this.getString(R.string.unknown));
			}
			if(address.districtName!= null){
				this.districtEdit.setText(address.districtName);
			}
			else{
				this.districtEdit.setText(this.getString(R.string.unknown));
			}
		}
		// One listener serves the back, add and capture buttons and dispatches on the clicked
		// view's id.
		View.OnClickListener btnListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(AddCommActivity.this).controllers.getController(DataController.class);
				if(id == R.id.backbtn){
					// Leaving by the back button cancels any running add, deletes the captured
					// photos, finishes and stops the temporary GPS.
					dc.stopAddCommunity();
					clearPic();
					AddCommActivity.this.finish();
					stopGps();	
				}
				else if(id == R.id.btn_add){
					addComm();
				}
				else if(id == R.id.btn_capture){
					capture();
				} 
			}
		};	
		this.captureBtn.setOnClickListener(btnListener);
		backBtn.setOnClickListener(btnListener);
		btn.setOnClickListener(btnListener);

		// If registration throws, the error is printed and the screen stays usable but receives no
		// add results.
		try {
			dc.addExcuteListener(actionListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Spinner entries are a prompt at index 0 followed by the type descriptions shifted up by
		// one; with 3 descriptions the array has 4 entries and position 2 shows types[1].
		String[] types = SearchCondition.haclCodeDesc;
		int len = types.length;
		String[] typesAll = new String[len + 1];
		typesAll[0] = getString(R.string.pleaseSelectType);
		for(int i = 0 ; i < len ; i ++){
			typesAll[i + 1] = types[i];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_gray_text, typesAll);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.type.setAdapter(adapter);
		this.type.setSelection(0);
		// initUi runs once per instance, so the adapter and the gallery click handler are set up
		// here on first creation.
		if (this.imageAdapter == null) {
			this.imageAdapter = new ImageAdapter();
			this.gallery.setAdapter(this.imageAdapter);
			this.gallery.setOnItemClickListener(viewClickListener);
		}
	}
	
	private void stopGps(){
		DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		dc.stopTempGps();
	}
	
	private void setCapBtnPosition(){
		// Only the gallery's visibility changes: hidden while there are no photos, shown
		// otherwise.
		if(this.imageAdapter.list.isEmpty()){
			this.gallery.setVisibility(View.GONE);
		}
		else{
			this.gallery.setVisibility(View.VISIBLE);
		}
	}
	
	private void capture(){
		// A community name is required before capturing; photos are taken under the group "temp"
		// because the server id is not known until the add succeeds.
		String name = this.nameEdit.getText().toString();
		if(name ==null || name.length() ==0 ){
			Toast.makeText(this, this.getString(R.string.pleaseEnterCommName), Toast.LENGTH_SHORT).show();
			return;
		}
		DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		dc.startCapture("temp" , name , this , true);	
	}
	
	/**
	 * Opens the tapped photo in the preview screen in view-only mode, with its list position sent
	 * as the picture id; processPreviewActivityResult later uses that position to delete it.
	 */
	private AdapterView.OnItemClickListener viewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			CaptureFileData data = imageAdapter.list.get(position);
			if(data!=null){
				Intent intent = new Intent();
				intent.setClass(AddCommActivity.this, CapturePreviewActivity.class);
				intent.putExtra(CapturePreviewActivity.key_id_comm, data.belongTo);
				intent.putExtra(CapturePreviewActivity.key_id_pic, Integer.toString(position));
				intent.putExtra(CapturePreviewActivity.key_is_view_only, true);
				intent.putExtra(CapturePreviewActivity.key_path_img, data.path);
				intent.putExtra(CapturePreviewActivity.key_title, nameEdit.getText().toString());
				AddCommActivity.this.startActivityForResult(intent, ActivityCodes.CapturePreview);	
			}
		}
	};
	
	/**
	 * Checks run in order: name, then address, then at least one photo. Each failure shows a toast
	 * and returns without contacting the controller.
	 */
	private void addComm(){
		String name = nameEdit.getText().toString();
		String addr = addressEdit.getText().toString();
		String description = commDescEdit.getText().toString();
		if(name ==null || name.length() ==0 ){
			Toast.makeText(this, getString(R.string.pleaseEnterCommName), Toast.LENGTH_LONG).show();
			return;
		}
		if(addr ==null || addr.length() ==0 ){
			Toast.makeText(this, getString(R.string.pleaseEnterCommAddress), Toast.LENGTH_LONG).show();
			return;
		}
		// Rebuilds the adapter only if it is somehow absent, so the size check below never
		// dereferences null.
		if (this.imageAdapter == null) {
			this.imageAdapter = new ImageAdapter();
			this.gallery.setAdapter(this.imageAdapter);
			this.gallery.setOnItemClickListener(viewClickListener);
		}
		if(this.imageAdapter.list.size() == 0)
			Toast.makeText(this, getString(R.string.pleaseCaptureBeforeAddComm), Toast.LENGTH_SHORT).show();
		else
		{	
			DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
			// Clearing the old text makes a recreate during the upload show the progress dialog
			// instead of a stale result, because resumeOnRecreate checks resultText before
			// isAddingCommunicate.
			resultText = null;
			this.showAddingDlg();
			// The outcome is not returned here; it arrives later in actionListener.onExcuteResult
			// as a success or failure operation code.
			dc.addCommunity(name, addr, null, description , dc.getLastestAddressInfo());
		}
	}
		
	/**
	 * Closes the progress dialog, then builds the result dialog on the parent activity when this
	 * screen is hosted in one. Success offers one button that uploads the photos and leaves.
	 * Failure offers OK, which just closes the dialog so the user can retry, and Back, which
	 * deletes the photos and leaves.
	 */
	private void showResultDialog(boolean success , String text){
		destroyAddDlg();
		if(this.ad!=null){
			this.ad.cancel();
			this.ad = null;
		}
		Activity act = getParent();
		AlertDialog ad;
		if(act == null)
			ad = SystemFunctionToolkit.createAlertDialog(this, null, getString(R.string.addCommunity), text);
		else
			ad  = SystemFunctionToolkit.createAlertDialog(act, null, getString(R.string.addCommunity), text);
		if(success){
			ad.setButton(DialogInterface.BUTTON_NEGATIVE , getString(R.string.sure), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Photos are sent before finish while imageAdapter still holds the captured
					// list, tagged with the id stored by the success callback.
					sendCommpicOnAddSuccess(id , nameEdit.getText().toString() );
					finish();
					stopGps();
				}
			});
		}
		else{
			ad.setButton(DialogInterface.BUTTON_POSITIVE , getString(R.string.sure), ((DialogInterface.OnClickListener)null));
			ad.setButton(DialogInterface.BUTTON_NEGATIVE  , getString(R.string.back), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clearPic();
					finish();
					stopGps();
				}
			});
		}
		
		ad.show();
	}
	
	@Override
	public void setDefaultUiStyle(Context context) {
	}

	@Override
	public void saveOnBackgroundKill(Bundle data) {
		// Description and the city and district fields are not saved here; only name, address,
		// result text, spinner position, photos, id and success survive.
		data.putString("addcomm_name",this.nameEdit.getText().toString());
		data.putString("addcomm_addr",this.addressEdit.getText().toString());
		data.putString("addcomm_result",this.resultText);
		data.putInt("addcomm_type",this.type.getSelectedItemPosition());
		// The photo list is stored only when non-empty; resumeOnRecreate treats a missing entry as
		// no photos.
		if(!this.imageAdapter.list.isEmpty())
			data.putSerializable("add_comm_items", this.imageAdapter.list);
		if(this.id !=null)
			data.putString("addcomm_id",this.id);
		data.putBoolean("addcomm_success", this.success);
	}

	@Override
	public void resumeOnRecreate(Bundle data) {
		String name = data.getString("addcomm_name");
		String addr = data.getString("addcomm_addr");
		// Restored photos are appended to the empty list that initUi has just created.
		CaptureFileList list = (CaptureFileList) data.getSerializable("add_comm_items");
		if(list!=null){
			this.imageAdapter.list.append(list);
			this.imageAdapter.notifyDataSetChanged();
		}
		if(name!=null)
			this.nameEdit.setText(name);
		if(addr!=null)
			this.addressEdit.setText(addr);
		this.resultText = data.getString("addcomm_result");
		this.type.setSelection(data.getInt("addcomm_type"));
		DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		// A result the controller recorded takes precedence over the bundle, because it may have
		// arrived while no listener was registered. The message is rebuilt using the name read
		// from the bundle.
		CommunicateAddResult result = dc.getLastCommunityAddResult();
		if(result!=null){
			this.success = result.success;
			this.id = result.id;
			StringBuffer sb = new StringBuffer();
			if(success){
				sb.append(getString(R.string.communityUploadSuccessPart1)).append(name).append(getString(R.string.communityUploadSuccessPart2)).append(getString(R.string.beginToUploadCommPic));
				this.resultText = sb.toString();
			}
			else{
				sb.append(getString(R.string.communityUploadFailedPart1)).append(name).append(getString(R.string.communityUploadFailedPart2)).append("\n"+result.resultCode+" :").append(result.description);
				this.resultText = sb.toString();
			}
			this.showResultDialog(this.success, this.resultText);
		}
		else{
			// Without a controller result, the saved state decides: re-show the saved result, or
			// re-show progress if the add is still running, or show nothing.
			this.id = data.getString("addcomm_id");
			this.success = data.getBoolean("addcomm_success");
			if(this.resultText != null){
				this.showResultDialog(this.success, this.resultText);
			}
			else if(dc.isAddingCommunicate()){
				this.showAddingDlg();
			}
		}
	}

	/**
	 * Handles only the add-failure and add-success codes; any other operation code falls through
	 * the switch without effect. Name, code, description and id are read from the result's value
	 * map.
	 */
	private ControlListener actionListener = new ControlListener() {
		
		@Override
		public void onExcuteResult(ExcuteResult result) {
			StringBuffer sb = null;
			switch(result.optCode){
				// adding the community failed
				case OperationCodes.DataController.optCode_addCommunityFalied:
					AddCommActivity.this.success = false;
					sb = new StringBuffer();
					sb.append(getString(R.string.communityUploadFailedPart1)).append(result.getValue("name")).append(getString(R.string.communityUploadFailedPart2)).append("\n"+result.getValue("code")+" :").append(result.getValue("desc"));
					AddCommActivity.this.resultText = sb.toString();
					AddCommActivity.this.showResultDialog(false , resultText);
					break;
				// adding the community succeeded
				case OperationCodes.DataController.optCode_addCommunitySuccess:
					AddCommActivity.this.success = true;
					AddCommActivity.this.id = (String) result.getValue("id");
					sb = new StringBuffer();
					sb.append(getString(R.string.communityUploadSuccessPart1)).append(result.getValue("name")).append(getString(R.string.communityUploadSuccessPart2)).append(getString(R.string.beginToUploadCommPic));
					AddCommActivity.this.resultText = sb.toString();
					AddCommActivity.this.showResultDialog(true, resultText);
					break;
			}
		}
	};
	
	/**
	 * Both the cancel button and the back key call stopAddCommunity. onKey returns false, so back
	 * still gets its default dialog handling, and the soft keyboard is hidden before the dialog
	 * shows.
	 */
	private void showAddingDlg(){
		destroyAddDlg();
		String name = this.nameEdit.getText().toString();
		addDlg = new ProgressDialog(this);
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.uploaddingCommPart1)).append(name).append(getString(R.string.uploaddingCommPart2));
		

		addDlg.setTitle(getString(R.string.addCommunity));
		addDlg.setMessage(sb.toString());
		addDlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(AddCommActivity.this).controllers.getController(DataController.class);
				dc.stopAddCommunity();
			}
		});
	
		addDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(AddCommActivity.this).controllers.getController(DataController.class);
					dc.stopAddCommunity();
				}
				return false;
			}
		});
		InputMethodToolkit.hideInputKeyboard( this.getWindow().getDecorView());
		addDlg.show();	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
			clearPic();
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Empties the photo list with clear(true), refreshes the gallery and then requests garbage
	 * collection; a null adapter or list makes this a no-op.
	 */
	private void clearPic(){
		if(imageAdapter!=null && this.imageAdapter.list!=null){
			this.imageAdapter.list.clear(true);
			this.imageAdapter.notifyDataSetChanged();
			System.gc();
		}
	}
	
	/**
	 * Hides and then cancels the dialog, printing and ignoring any cancel error. Nulling the field
	 * makes repeated calls harmless.
	 */
	private void destroyAddDlg(){
		if(this.addDlg!=null){
			this.addDlg.hide();
			try{
				this.addDlg.cancel();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			this.addDlg = null;
		}
	}
	
	/**
	 * Stamps every photo with the new community id and name, then hands the whole list to
	 * CaptureDataController with the account credentials. The city code comes from the latest
	 * address, or from the system configuration when there is none.
	 */
	private void sendCommpicOnAddSuccess(String id , String name){
		Logger.v(this, "send pic after comm add success: " + id + " , " + name);
		if(id==null || name ==null )
			return ;
		if(this.imageAdapter.list.isEmpty())
			return ;
		
		Vector<CaptureFileData> datas = this.imageAdapter.list.getAll();
		for(CaptureFileData data : datas ){
			data.belongTo = id;
			data.belongToName = name;
		}
		
		DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		CaptureDataController cdc = (CaptureDataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(CaptureDataController.class);
		AddressInfo addr = dc.getLastestAddressInfo();
		if(addr != null)
			cdc.addCapturedFile(name, this.imageAdapter.list, addr.cityCode, true , dc.account.userName , dc.account.getPassword(true) , addr , false);
		else
			cdc.addCapturedFile(name, this.imageAdapter.list, dc.systemCfg.cityCode, true , dc.account.userName , dc.account.getPassword(true) , addr , false);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A return with no data intent skips both the GPS restart and the result processing.
		if(data == null){
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		// The temporary GPS is restarted on every return that carries data, whichever screen it
		// comes from.
		dc.startTempGps();
		
		// 21: result of the capture screen, 22: result of the preview screen
		if(requestCode == ActivityCodes.Capture){
			processCaptureActivityResult(requestCode, resultCode, data);
		}
		else if(requestCode == ActivityCodes.CapturePreview){
			processPreviewActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void processPreviewActivityResult(int requestCode, int resultCode, Intent data){
		// Only RESULT_OK removes a photo. For example, tapping the third photo sends "2", so list
		// index 2 has its file deleted and its entry removed. Parse or index errors are printed
		// and skipped.
		if(resultCode == Activity.RESULT_OK){
			try{
				String picId = data.getStringExtra(CapturePreviewActivity.key_id_pic);
				int position =  Integer.parseInt(picId);
				CaptureFileData pic = this.imageAdapter.list.get(position);
				if(pic.path !=null){
					File file = new File(pic.path);
					if(file.exists() && file.isFile()){
						file.delete();
					}
				}
				this.imageAdapter.list.remove(position);
				this.imageAdapter.notifyDataSetChanged();
				setCapBtnPosition();
			}
			catch(Exception e ){
				e.printStackTrace();
			}
		}	
	}
	
	private void processCaptureActivityResult(int requestCode, int resultCode, Intent data) {
		// The "captureInfos" extra carries a path to a saved capture list; a null or empty path
		// adds nothing.
		String savedPath= data.getStringExtra("captureInfos");
		Logger.v(AddCommActivity.class, "captured temp comm: " + savedPath);
		if (savedPath == null || savedPath.length() == 0)
			return;
		// The list file is loaded off the main thread, and onPostExecute merges the result into
		// the adapter on the UI thread.
		new AsyncTask<String, Void, CaptureFileList>() {
			@Override
			protected CaptureFileList doInBackground(String... params) {
				return CaptureFileList.load(params[0]);
			}

			@Override
			protected void onPostExecute(CaptureFileList result) {
				if (result != null) {
					// The current selection index is kept and reapplied so that appending the new
					// photos does not move the gallery's selection.
					int sel = gallery.getSelectedItemPosition();
					imageAdapter.list.append(result);
					gallery.setSelection(sel, true);
					imageAdapter.notifyDataSetChanged();
					setCapBtnPosition();
				}
				super.onPostExecute(result);
			}
		}.execute(savedPath);
	}

	/**
	 * getItem returns the position rather than the photo, so callers such as the click listener
	 * read imageAdapter.list directly.
	 */
	private class ImageAdapter extends BaseAdapter {
		public CaptureFileList list = new CaptureFileList();

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			CaptureFileData data = list.get(position);
			if (view == null) {
				LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout)(inf.inflate(R.layout.gallery_image, null , false));
				// A new item is sized at 75% of the gallery's current height in width and fills
				// the full height.
				layout.setLayoutParams(new Gallery.LayoutParams((int)(gallery.getHeight()*0.75),  ViewGroup.LayoutParams.MATCH_PARENT));
				ImageView img = (ImageView) layout.findViewById(R.id.image);
				// The image is reloaded from its file path each time a view is bound, for both new
				// and recycled views.
				img.setImageURI(Uri.parse("file://" + data.path));
				view = layout;
			} else {
				LinearLayout layout = (LinearLayout)view;
				ImageView img = (ImageView) layout.findViewById(R.id.image);
				img.setImageURI(Uri.parse("file://" + data.path));
			}
			view.setBackgroundResource(R.drawable.galleryitem1);
			return view;
		}
	}

}

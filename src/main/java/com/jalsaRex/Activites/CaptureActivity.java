/*
 * Runs one picture capture for the calling activity and returns the outcome in its result intent.
 * startCarmaraActivityForResult packs a CameraParam into the intent, and onCreate unpacks it,
 * starts temporary GPS and opens the system camera app on a temporary file. onActivityResult takes
 * the capture address and hands off to compressImage, which scales the picture off the main
 * thread. Then, depending on the configured send type, it either saves at once or waits for a
 * button. Saving runs saveCaptureToFile on a worker thread, which posts UI work back through
 * noticeHandler; closeActivity then sets the result, hands the pictures to CaptureDataController
 * and finishes. saveOnBackgroundKill and resumeOnRecreate carry the state across process
 * recreation.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeTra.R;
import com.lib.GPS.AddressInfo;
import com.lib.GPS.FromatedPoint;
import com.lib.camera.CameraParam;
import com.lib.camera.CaptureFileData;
import com.lib.camera.CaptureFileList;
import com.lib.toolkit.GeneralToolkit;
import com.lib.toolkit.Graphics.ImageToolkit;
import com.lib.toolkit.exif.PictureInfo;
import com.lib.toolkit.exif.PictureInfoGotter;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Configure.SystemConfigure;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Interfaces.UiInterface;
import com.jalsaRex.widgets.ScaleableImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

public class CaptureActivity extends Activity implements UiInterface {

	/**
	 * The result codes CaptureActivity passes to setResult.
	 */
	public static final int resultCode_back_ok = 1;
	public static final int resultCode_back_cancel = 2;

	/**
	 * Result-intent extra keys set in closeActivity: key_capture_Param carries a config path
	 * string, key_capture_Pictures the capture list path, and Key_saved_picsinfo the info file
	 * written by saveCaptureToFile.
	 */
	public static final String key_capture_Param = "captureParam";
	public static final String key_capture_Pictures = "capturePictures";
	public static final String Key_saved_picsinfo = "captureInfos";

	public static final int MODE_CAPTURE = 1;
	public static final int MODE_VIEW = 2;
	
	/**
	 * Starting intent, reused as the result intent by closeActivity; it is not restored by
	 * resumeOnRecreate, so after recreation closeActivity builds a fresh one.
	 */
	private Intent lastIntent = null;

	private CameraParam param = null;
	private TextView title = null;
	private ScaleableImageView image = null;
	/**
	 * Scaled picture on screen; assigned on a worker thread in compressImage and released on the
	 * main thread by handler message 2 or discardAll.
	 */
	private Bitmap aimPic = null;
	/**
	 * Every picture saved in this session; serialized into the saved state and written to
	 * savedInfoPath on each save.
	 */
	private CaptureFileList pictures = new CaptureFileList();
	/**
	 * File the camera app writes into; startCamera makes a new one on each launch.
	 */
	private String tmpPath = "";
	private String userName = "";
	private String passWord = "";
	
	private PictureInfo exif = null;

	private Button btn_save = null;
	private Button btn_sure = null;
	private Button btn_sureNotAsk = null;
	private Button btn_cancel = null;
	private Button btn_saveNotAsk = null;

	/**
	 * When true, processDataOnFinish and showSaveNotice do nothing, and only the save and cancel
	 * buttons stay visible.
	 */
	private boolean isCaptureOnly = false;
	
	
	/**
	 * Set by saveCaptureToFile; put into the result only when it is non-null and pictures is not
	 * empty.
	 */
	public String savedInfoPath = null;

	/**
	 * Address taken when the camera returns; if non-null, its city name picks the city code in
	 * processDataOnFinish, else param.cityCode is used.
	 */
	private AddressInfo capAddress = null;

	/**
	 * start the capture activity for result
	 * @param lastAct
	 * start activity
	 * @param intent
	 * @param param
	 * title must set
	 * @param captureOnly
	 * this function will neither upload nor add data to database.
	 *  it offers the possibility to save the data and return to the application behind
	 * @return
	 */
	public static boolean startCarmaraActivityForResult(Activity lastAct,
			Intent intent, CameraParam param, boolean captureOnly) {
		// Returns false without starting anything when lastAct or param is null; the caller's
		// result arrives under ActivityCodes.Capture.
		boolean ret = false;
		if ((lastAct != null) && (param != null)) {
			if (intent == null) {
				intent = new Intent();
			}
			intent.setClass(lastAct, CaptureActivity.class);
			intent.putExtra("acp_isCaptureOnly", captureOnly);
			Bundle data = new Bundle();
			putCameraToBundle(data, param);
			intent.putExtras(data);
			// start
			lastAct.startActivityForResult(intent, ActivityCodes.Capture);

			ret = true;
		}
		return ret;
	}

	/**
	 * Built during construction on the main thread, so messages sent from worker threads run on
	 * the UI: 1 shows msg.obj as a toast, 0 refreshes the title, 2 clears the image view and
	 * recycles aimPic.
	 */
	private Handler noticeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String info = (String) msg.obj;
				if (info != null) {
					Toast.makeText(CaptureActivity.this, info,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 0:
				setTitleText();
				break;
			case 2:
				image.setImageBitmap(null);
				if (aimPic != null) {
					aimPic.recycle();
					aimPic = null;
				}
				System.gc();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * put CameraParam into bundle
	 * @param bundle
	 * @param param
	 * the information from the controller
	 */
	public static void putCameraToBundle(Bundle bundle, CameraParam param) {
		// These keys must match getCameraFromBundle, which also reads them back from saved state
		// in resumeOnRecreate.
		if (bundle != null && param != null) {
			bundle.putString("id", param.id);
			bundle.putBoolean("autoFocus", param.autoFocus);
			bundle.putInt("picWidth", param.picWidth);
			bundle.putInt("picHeight", param.picHeight);
			bundle.putString("title", param.title);
			bundle.putString("cityCode", param.cityCode);
			bundle.putString("savedPath", param.savedPath);
		}
	}
	/**
	 * get CameraParam from bundle
	 * @param bundle
	 * @return
	 */
	public static CameraParam getCameraFromBundle(Bundle bundle) {
		// Returns null only for a null bundle; missing keys fall back to autoFocus true and a 600
		// by 800 picture size, with null strings.
		CameraParam param = null;
		if (bundle != null) {
			param = new CameraParam();
			
			param.id = bundle.getString("id");
			param.autoFocus = bundle.getBoolean("autoFocus", true);
			param.picWidth = bundle.getInt("picWidth", 600);
			param.picHeight = bundle.getInt("picHeight", 800);
			param.title = bundle.getString("title");
			param.cityCode = bundle.getString("cityCode");
			param.savedPath = bundle.getString("savedPath");
		}
		
		return param;
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent interIntent = getIntent();

		// show ui
		initUI();
		
		DataController dc = (DataController) EvmeTraApplication
		.getEvmeTraApplication(this).controllers.getController(DataController.class);

		// Started before the camera opens so a position is ready when it returns; onActivityResult
		// and onDestroy stop it.
		dc.startTempGps();

		// get current user name
		userName = dc.account.userName;
		// Read once here and passed to CaptureDataController when the activity finishes.
		passWord = dc.account.getPassword(true);

		// A null bundle means a first launch; after recreation the camera is not reopened and
		// state comes from the bundle.
		if (savedInstanceState == null) {

			lastIntent = getIntent();
			
			param = getCameraFromBundle(lastIntent.getExtras());
			isCaptureOnly = interIntent.getBooleanExtra("acp_isCaptureOnly", false);

			// getExtras returns null for an intent without extras, which lands here; the activity
			// closes without setting a result.
			if (param == null) {
				Toast.makeText(CaptureActivity.this, "camara init failed, Close camara!", Toast.LENGTH_LONG).show();
				try {
					File file = new File("camera.cfg");
					file.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				CaptureActivity.this.finish();
				return;
			}

			// start capture
			setDefaultUiStyle(this);

			startCamera();
		} else {

			// resume from system killing by resources
			resumeOnRecreate(savedInstanceState);
		}

		// Runs after both first launch and recreation, since isCaptureOnly is set on either path.
		if (isCaptureOnly) {
			btn_save.setText(getString(R.string.save));
			btn_sure.setVisibility(View.GONE);
			btn_sureNotAsk.setVisibility(View.GONE);
			btn_saveNotAsk.setVisibility(View.GONE);
		}

	}

	/**
	 * initilize ui here
	 */
	private void initUI() {
		// Must come before setContentView, or Android throws when the feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.camera_layout);

		title = (TextView) findViewById(R.id.title);
		image = (ScaleableImageView) findViewById(R.id.img);
		btn_sure = (Button) findViewById(R.id.sureBtn);
		btn_sureNotAsk = (Button) findViewById(R.id.sureAndNotAskAgain);
		btn_cancel = (Button) findViewById(R.id.cancelBtn);
		// The reCaptureBtn view serves as the save button and captureBtn as save-and-don't-ask,
		// matching the texts set below.
		btn_save = (Button) findViewById(R.id.reCaptureBtn);
		btn_saveNotAsk = (Button) findViewById(R.id.captureBtn);

		btn_sure.setText(getString(R.string.sendNow));
		btn_sureNotAsk.setText(getString(R.string.uploadAndNotAskAgain));
		btn_cancel.setText(getString(R.string.cancel2));
		btn_save.setText(getString(R.string.saveToWaidUpload));
		btn_saveNotAsk.setText(getString(R.string.saveAndNotAskAgain));

		// One listener dispatches on view id; the don't-ask variants store sendType in the
		// configuration, so the next compressImage runs that action without waiting for a button.
		View.OnClickListener cl = new View.OnClickListener() {

			public void onClick(View v) {
				// which is selected
				DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(CaptureActivity.this)
						.controllers.getController(DataController.class);

				switch (v.getId()) {
				case R.id.sureAndNotAskAgain:
					// set to the next time supposed to upload
					dc.systemCfg.sendType = SystemConfigure.PicSendType_sendNow;
					dc.saveConfigure();

					// close
					saveAndExitInBackground(false, true, false);
					break;
				case R.id.sureBtn:
					// close
					saveAndExitInBackground(false, true, false);
					break;
				case R.id.reCaptureBtn:
					saveAndExitInBackground(true, false, true, false);

					break;
				case R.id.captureBtn:
					// set to the next time supposed to save
					dc.systemCfg.sendType = SystemConfigure.PicSendType_addToWaitSend;
					dc.saveConfigure();

					saveAndExitInBackground(true, false, true, false);
					break;
				case R.id.cancelBtn:
					// Deletes every saved picture and returns the cancel result code.
					exit();
					break;

				default:
					break;
				}
			}
		};
		btn_save.setOnClickListener(cl);
		btn_sureNotAsk.setOnClickListener(cl);
		btn_sure.setOnClickListener(cl);
		btn_cancel.setOnClickListener(cl);
		btn_saveNotAsk.setOnClickListener(cl);
	}

	private void onSizeDialogReturned(Object param) {
		// The array length picks the closeActivity overload: three flags or two.
		boolean[] p = (boolean[]) param;
		if (p.length == 3) {
			closeActivity(p[0], p[1], p[2]);
		} else {
			closeActivity(p[0], p[1]);
		}
	}

	/**
	 * @param isCancel
	 * @param sendNowIfSaved
	 * @param sendNow
	 */
	private void saveAndExitInBackground(boolean isCancel,
			boolean sendNowIfSaved, boolean sendNow) {

		// The flags travel through execute and are copied into task fields in doInBackground;
		// AsyncTask makes them visible to onPostExecute, which runs on the main thread.
		new AsyncTask<Boolean, Integer, Boolean>() {

			private boolean isCancel = false;
			private boolean sendNowIfSaved = false;
			private boolean sendNow = false;

			private ProgressDialog dialog = null;

			/**
			 * @see android.os.AsyncTask#doInBackground(Params[])
			 */
			@Override
			protected Boolean doInBackground(Boolean... params) {
				// get property
				isCancel = params[0];
				sendNowIfSaved = params[1];
				sendNow = params[2];

				// start progressdialog
				this.publishProgress(0);

				// true makes saveCaptureToFile post message 2, which releases the bitmap once it
				// is written.
				return saveCaptureToFile(true);
			}

			/**
			 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
			 */
			@Override
			protected void onProgressUpdate(Integer... values) {
				try {
					if (values != null && values.length != 0) {
						dialog = ProgressDialog.show(CaptureActivity.this,
								getString(R.string.app_name),
								getString(R.string.savingdata));
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// Consuming the back key keeps the dialog up until the save
								// finishes.
								return keyCode == KeyEvent.KEYCODE_BACK;
							}

						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onProgressUpdate(values);
			}

			/**
			 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
			 */
			@Override
			protected void onPostExecute(Boolean result) {
				try {
					if (dialog != null) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog = null;
				// Example: sure button and a write that throws gives result false, so
				// closeActivity(false, false) records the picture and shows the save notice.
				if (sendNowIfSaved) {
					closeActivity(isCancel, result);
				} else {
					closeActivity(isCancel, sendNow);
				}
				super.onPostExecute(result);
			}

		}.execute(isCancel, sendNowIfSaved, sendNow);
	}

	private void saveAndExitInBackground(boolean isCancel,
			boolean ignoreSavePicIfCancel, boolean sendNow,
			boolean savePicIfCancel) {

		// Same flow as the three-flag variant; afterwards, when ignoreSavePicIfCancel is set, the
		// save result takes the place of savePicIfCancel as closeActivity's third flag.
		new AsyncTask<Boolean, Integer, Boolean>() {

			private boolean isCancel = false;
			private boolean ignoreSavePicIfCancel = false;
			private boolean sendNow = false;
			private boolean savePicIfCancel = false;

			private ProgressDialog dialog = null;

			/**
			 * @see android.os.AsyncTask#doInBackground(Params[])
			 */
			@Override
			protected Boolean doInBackground(Boolean... params) {
				// get property
				isCancel = params[0];
				ignoreSavePicIfCancel = params[1];
				sendNow = params[2];
				savePicIfCancel = params[3];

				// start progressdialog
				this.publishProgress(0);

				return saveCaptureToFile(true);
			}

			/**
			 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
			 */
			@Override
			protected void onProgressUpdate(Integer... values) {
				try {
					if (values != null && values.length != 0) {
						dialog = ProgressDialog.show(CaptureActivity.this,
								getString(R.string.app_name),
								getString(R.string.savingdata));
						dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								return keyCode == KeyEvent.KEYCODE_BACK;
							}

						});
						dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onProgressUpdate(values);
			}

			/**
			 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
			 */
			@Override
			protected void onPostExecute(Boolean result) {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog = null;
				if (ignoreSavePicIfCancel) {
					closeActivity(isCancel, sendNow, result);
				} else {
					closeActivity(isCancel, sendNow, savePicIfCancel);
				}
				super.onPostExecute(result);
			}

		}.execute(isCancel, sendNow, ignoreSavePicIfCancel, savePicIfCancel);
	}

	/**
	 * start camera
	 */
	public void startCamera() {
		
		// Temporary GPS is restarted for each capture, since onActivityResult stopped it.
		DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this)
		.controllers.getController(DataController.class);
		dc.startTempGps();
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// get captured image
		tmpPath = getTmpCapturePath();
		// EXTRA_OUTPUT makes the camera app write the full picture to tmpPath; request code 1 is
		// the one onActivityResult matches.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + tmpPath));
		
		startActivityForResult(intent, 1);
	}

	/**
	 * get a temporal path for save captured pic
	 * @return
	 */
	private String getTmpCapturePath() {
		StringBuffer sb = new StringBuffer();

		DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this)
				.controllers.getController(DataController.class);

		// Adds a slash only when the base path has one or more characters and does not already end
		// in one; the name is the current time in hex, e.g. 1000 ms gives base + "/3e8_0.jpg".
		sb.append(DataController.capturePathSrc);
		int len = DataController.capturePathSrc.length();
		if (len != 0) {
			int index = DataController.capturePathSrc.lastIndexOf("/");
			if (index != DataController.capturePathSrc.length() - 1) {
				sb.append("/");
			}
		}
		sb.append(Long.toHexString(System.currentTimeMillis()));
		sb.append("_0.jpg");
		return sb.toString();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// GPS is stopped and the address taken before the request code is checked, so this runs
		// for any result.
		DataController dc = (DataController) EvmeTraApplication
				.getEvmeTraApplication(this).controllers.getController(DataController.class);

		// get current position at capture time
		dc.stopTempGps();
		capAddress = dc.getLastestAddressInfo();

		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// scale the image
				compressImage();

			} else {
				// delete the tmp capture
				File file = new File(tmpPath);
				// A cancelled capture leaves the activity open when earlier pictures exist, and
				// returns cancel when nothing was captured.
				if (file.exists()) {
					if (file.isFile()) {
						file.delete();
					}
				}
				if (aimPic == null && (pictures == null || pictures.getAll().size() == 0)) {
					closeActivity(true, false);
				}
				
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The picture at tmpPath scaled down for display and sending.
	 */
	private Bitmap scaleCapturedPicture() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the dimensions, no pixels; an undecodable file leaves both at -1, which takes
		// the first branch.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(tmpPath, options);

		// Portrait or square pictures use width by height; landscape ones pass the two sizes
		// swapped, so e.g. a 3264 by 2448 picture with the default 600 by 800 passes 800 and 600.
		if (options.outHeight >= options.outWidth) {
			// compress
			return ImageToolkit.createEqualScaledBitmap(tmpPath, param.picWidth, param.picHeight);
		} else {
			return ImageToolkit.createEqualScaledBitmap(tmpPath, param.picHeight, param.picWidth);
		}
	}

	/**
	 * scale the image and display it
	 */
	private void compressImage() {
		new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected void onPreExecute() {
				try {
					// Shows managed dialog 0, built by onCreateDialog; onPostExecute removes it so
					// it is rebuilt next time.
					CaptureActivity.this.showDialog(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			@Override
			protected Integer doInBackground(Integer... params) {

				// Scaling and EXIF reading run on the worker thread; onPostExecute reads aimPic on
				// the main thread.
				aimPic = scaleCapturedPicture();

				exif = null;
				PictureInfoGotter pig = new PictureInfoGotter();
					
				exif = pig.getInfo(tmpPath);
				return null;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// cancel dialog
				try {
					CaptureActivity.this.dismissDialog(0);
					
					CaptureActivity.this.removeDialog(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// set to imageview
				Log.v("mylog", "set pic: " + String.valueOf(aimPic));
				image.setImageBitmap(aimPic);

				setTitleText();

				DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(CaptureActivity.this).controllers.getController(DataController.class);

				// 1: send now, 2: save without sending
				if (dc.systemCfg.sendType == SystemConfigure.PicSendType_sendNow) {
					saveAndExitInBackground(false, false, true);
				} else if (dc.systemCfg.sendType == SystemConfigure.PicSendType_addToWaitSend) {
					saveAndExitInBackground(true, false, false, true);
				}

				super.onPostExecute(result);
			}

		}.execute(0);
	}

	/**
	 * the function can be overrided based on the ui the user want to use
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		// Only id 0 yields a dialog; any other id returns null.
		switch (id) {
		case 0: {

			dlg = ProgressDialog.show(this, getString(R.string.Notice),
					getString(R.string.createScalePicture));

			dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_BACK;
				}

			});
		}
			break;
		default:
			break;
		}

		return dlg;
	}

	/**
	 * save the captured picture to file and record its information
	 */
	private boolean saveCaptureToFile(boolean freeMemory) {

		boolean ret = true;

		// Runs on a worker thread, so all UI work goes through noticeHandler; with no bitmap
		// nothing is done and true is returned.
		if (aimPic != null) {
			// creat a new file name
			String fileName = creatFileName();

			String path = param.savedPath;
			int index = fileName.indexOf(".");
			if (path.lastIndexOf("/") != path.length()) {
				path += "/";
			}
			path += fileName;

			CaptureFileData cfd = null;
			// The record id is param.id, "_" and the name without its extension: id "A1" and
			// "yyyyMMdd_HHmmss.jpg" give "A1_yyyyMMdd_HHmmss".
			if (index == -1) {
				cfd = new CaptureFileData(param.id + "_" + fileName, param.id,
						fileName, path);
			} else {
				cfd = new CaptureFileData(param.id + "_"
						+ fileName.substring(0, index), param.id, fileName, path);
			}
			
			cfd.addition = capAddress;
			
			if (exif != null) {
				cfd.exif = exif;
			}

			DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(
					this).controllers.getController(DataController.class);
			// Latitude and longitude are only set when a location is known.
			FromatedPoint loc = dc.getLastestLocation();

			if (loc != null) {
				cfd.latitude = loc.latitude;
				cfd.longitude = loc.longitude;
			}

			// The record is added and the list written before the bitmap is saved, so a failed
			// write still leaves an entry while returning false.
			pictures.addItem(cfd);

			// The info file is rewritten with the whole list on every save.
			savedInfoPath = GeneralToolkit.createFileUnderApplactionFloderInStorageCard(
					CaptureActivity.this, "camFiles.info", false);
			pictures.save(savedInfoPath);

			try {
				ImageToolkit.SaveBitmapToFile(aimPic, path);
			} catch (Exception e1) {
				StringBuffer sb = new StringBuffer();
				sb.append(getString(R.string.file));
				sb.append(" ");
				sb.append(path);
				sb.append(" ");
				sb.append(getString(R.string.saveFailed));
				sb.append(": \n");
				sb.append(e1.toString());

				Message msg = noticeHandler.obtainMessage();
				msg.what = 1;
				msg.obj = sb.toString();
				msg.sendToTarget();

				ret = false;

				e1.printStackTrace();
			}

			// Sent after the write, since message 2 recycles the bitmap being saved.
			if (freeMemory) {
				Message msg = noticeHandler.obtainMessage();
				msg.what = 2;
				msg.sendToTarget();
			}
			Message msg = noticeHandler.obtainMessage();
			msg.what = 0;
			msg.sendToTarget();
		}

		return ret;
	}

	/**
	 * discard all pics and delete them from disk
	 */
	public void discardAll() {
		image.setImageBitmap(null);
		if (aimPic != null) {
			aimPic.recycle();
		}
		aimPic = null;

		// delete from disk
		Vector<CaptureFileData> datas = pictures.getAll();
		int len = datas.size();
		String[] paths = new String[len];
		int i = 0;
		for (CaptureFileData data : datas) {
			paths[i] = data.path;
			i++;
		}
		// delete all
		GeneralToolkit.deleteFiles(paths);

		// clear exist
		pictures.clear();

		setTitleText();
	}

	/**
	 * creat pic name
	 * @return
	 */
	private String creatFileName() {
		// Builds yyyyMMdd_HHmmss.jpg with two-digit fields; Calendar.MONTH counts from 0, hence
		// the +1; two saves in the same second get the same name.
		StringBuffer str = new StringBuffer();
		Calendar rightNow = Calendar.getInstance();
		String tmp = String.valueOf(rightNow.get(Calendar.YEAR));

		str.append(tmp);
		tmp = String.valueOf(rightNow.get(Calendar.MONTH) + 1);

		if (tmp.length() < 2) {
			tmp = "0" + tmp;
		}
		str.append(tmp);
		tmp = String.valueOf(rightNow.get(Calendar.DATE));
		if (tmp.length() < 2) {
			tmp = "0" + tmp;
		}
		str.append(tmp);
		str.append("_");
		tmp = String.valueOf(rightNow.get(Calendar.HOUR_OF_DAY));
		if (tmp.length() < 2) {
			tmp = "0" + tmp;
		}
		str.append(tmp);
		tmp = String.valueOf(rightNow.get(Calendar.MINUTE));
		if (tmp.length() < 2) {
			tmp = "0" + tmp;
		}
		str.append(tmp);
		tmp = String.valueOf(rightNow.get(Calendar.SECOND));
		if (tmp.length() < 2) {
			tmp = "0" + tmp;
		}
		str.append(tmp + ".jpg");

		return str.toString();
	}

	/**
	 * exit and back to last activity
	 */
	public void exit() {
			// Used by the cancel button and the back key.
			discardAll();
			closeActivity(true, false);
	}

	/**
	 * @param isCancel
	 * @param sendNow
	 * @param savePicIfCancel
	 */
	private void closeActivity(boolean isCancel, boolean sendNow,
			boolean... savePicIfCancel) {
		if (lastIntent == null) {
			lastIntent = new Intent();
		}
		// Replaced by one of the two setResult calls below.
		setResult(Activity.RESULT_CANCELED);
		lastIntent
				.putExtra(
						key_capture_Param,
						getApplication().getFilesDir().getAbsolutePath()
								+ "camera.cfg");

		if (pictures != null) {
			lastIntent.putExtra(key_capture_Pictures, pictures.getPath());
		}
		
		lastIntent.putExtra("sendNow", sendNow);
		lastIntent.putExtra("isCaptureOnly", isCaptureOnly);
		
		setIntent(lastIntent);

		if (isCancel) {
			setResult(CaptureActivity.resultCode_back_cancel, lastIntent);
		} else {
			setResult(CaptureActivity.resultCode_back_ok, lastIntent);
		}
		if (!isCancel) {
			processDataOnFinish(sendNow);
			
			if (!sendNow) {
				showSaveNotice();
			}
			
			if (pictures != null && savedInfoPath != null && !pictures.isEmpty()) {
				if (savedInfoPath != null) {					
					lastIntent.putExtra(Key_saved_picsinfo, savedInfoPath);
				}
			}
		} else {
			// Called with two flags, the varargs array is empty, so the temporary file is deleted;
			// a true first element hands the pictures over as on the ok path.
			if (savePicIfCancel != null) {
				if (savePicIfCancel.length > 0 && savePicIfCancel[0]) {
					
					if (pictures != null && savedInfoPath != null && !pictures.isEmpty()) {
						if (savedInfoPath != null) {					
							lastIntent.putExtra(Key_saved_picsinfo, savedInfoPath);
						}
					}
					
					processDataOnFinish(sendNow);
					if (!sendNow) {
						showSaveNotice();
					}
					
				} else {
					// delete the tmp file
					deleteTmpfileAsync();
				}
			} else {
				deleteTmpfileAsync();
			}
		}

		finish();

	}

	/**
	 * delete the temporary capture file in a background thread
	 */
	private void deleteTmpfileAsync() {
		new Thread() {
			// Copied when the thread is created, so a later change to tmpPath does not change what
			// is deleted.
			private String path = tmpPath;

			/**
			 * @see java.lang.Thread#run()
			 */
			@Override
			public void run() {
				try {
					// Deletion waits 100 ms; a failed sleep is printed and the delete still runs.
					sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (path != null) {
					// delete
					GeneralToolkit.deleteFiles(path);
				}
			};
		}.start();
	}

	/**
	 * stop the temporary gps on destroy
	 */
	@Override
	protected void onDestroy() {
		// Also stops GPS when the activity closes before the camera returns.
		DataController dc = (DataController) EvmeTraApplication.getEvmeTraApplication(this)
				.controllers.getController(DataController.class);
		dc.stopTempGps();

		super.onDestroy();
	}

	/**
	 * @param sendNow
	 */
	private void processDataOnFinish(boolean sendNow) {
		// Hands the whole list to CaptureDataController; the city code comes from the capture
		// address when known, else from param.
		if (!isCaptureOnly) {
			DataController dc = (DataController) EvmeTraApplication
					.getEvmeTraApplication(this).controllers
					.getController(DataController.class);

			// stop gps
			dc.stopTempGps();

			// store files
			CaptureDataController cdc = (CaptureDataController) EvmeTraApplication
					.getEvmeTraApplication(this).controllers
					.getController(CaptureDataController.class);

			if (capAddress != null) {
				cdc.addCapturedFile(param.title, pictures,
						dc.citiesInfo.getCityCode(capAddress.cityName),
						sendNow, userName, passWord, capAddress, true);
			} else {
				cdc.addCapturedFile(param.title, pictures, param.cityCode,
						sendNow, userName, passWord, capAddress, true);
			}

		}
	}

	/**
	 * show the tips of the capture if capture it
	 */
	private void showSaveNotice() {
		// Only the first picture's name appears in the toast.
		if (!isCaptureOnly && pictures != null && !pictures.isEmpty()) {
			CaptureFileData fileData = pictures.get(0);
			if (fileData != null) {
				StringBuffer sb = new StringBuffer();

				sb.append(getString(R.string.picture));
				sb.append(" ");
				if (param.title != null) {
					sb.append(param.title);
				}

				if (fileData.fileName != null) {
					sb.append(fileData.fileName);
					sb.append(" ");
				}
				sb.append(getString(R.string.saved));

				Toast.makeText(CaptureActivity.this, sb.toString(),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOver = false;

		// Back always discards every picture and returns the cancel result code; other keys get
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			isOver = true;
		} else {
			isOver = super.onKeyDown(keyCode, event);
		}

		return isOver;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		saveOnBackgroundKill(outState);
		super.onSaveInstanceState(outState);
	}

	public void initUi(Context context) {

	}

	public void setDefaultUiStyle(Context context) {
		setTitleText();
	}

	private void setTitleText() {
		if (param.title != null) {
			title.setText(param.title);
		}
	}

	/**
	 * The displayed bitmap is not stored, only that there is one: its pixels (a 600x800 picture is
	 * about 1.9 MB) would pass the saved state's size limit. resumeOnRecreate scales it again from
	 * tmpPath.
	 */
	public void saveOnBackgroundKill(Bundle data) {
		data.putString("title", title.getText().toString());
		data.putString("tmpPath", tmpPath);
		data.putBoolean("acp_isCaptureOnly", isCaptureOnly);
		
		// The list goes in whole as a Serializable and is restored as one object by
		// resumeOnRecreate.
		data.putSerializable("pictures", pictures);
		putCameraToBundle(data, param);

		if (aimPic != null) {
			data.putBoolean("hasAimPic", true);
		}
	}

	public void resumeOnRecreate(Bundle data) {
		// Called from onCreate after initUI, so the views exist; lastIntent stays null after this.
		title.setText(data.getString("title"));
		tmpPath = data.getString("tmpPath");
		isCaptureOnly = data.getBoolean("acp_isCaptureOnly", false);
		param = getCameraFromBundle(data);
		pictures = (CaptureFileList) data.getSerializable("pictures");

		if (data.getBoolean("hasAimPic", false)) {
			// Scales again from tmpPath synchronously on the main thread, not in a background
			// task.
			aimPic = scaleCapturedPicture();

			image.setImageBitmap(aimPic);
		}
	}
}

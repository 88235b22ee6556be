/*
 * Runs the app's main tabbed screen. A radio group switches a ViewChanger among five views: a
 * community list, a community detail, a pending-upload list, a charge page and a system page.
 * mainPage, subPage and pageMap track which view is showing. On creation it builds the UI and
 * registers listeners on the app-wide login, capture, update and function controllers, then either
 * restores the saved pages or opens the main page and schedules an update check. Controller
 * results drive dialogs, toasts and two floating labels, a picture count and a balance. After a
 * successful bound login it fetches a notice and rebuilds the capture map in the background, and
 * onDestroy detaches the listeners and destroys the pages.
 */
package com.jalsaRex.Activites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evmeTra.R;
import com.lib.Data.SerialObject;
import com.lib.Logger;
import com.lib.camera.CaptureMap;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.toolkit.SystemFunctionToolkit;
import com.lib.widgets.FlowTextView;
import com.lib.widgets.FytTabRadio;
import com.lib.widgets.ViewChanger;
import com.mobclick.android.MobclickAgent;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.CaptureDataController;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.FunctionController;
import com.jalsaRex.Controllers.LoginController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Controllers.UpdateController;
import com.jalsaRex.Data.NetPicStatus;
import com.jalsaRex.Interfaces.UiInterface;
import com.jalsaRex.Pages.ChargePage;
import com.jalsaRex.Pages.CityListPage;
import com.jalsaRex.Pages.DetailPage;
import com.jalsaRex.Pages.SystemPage;
import com.jalsaRex.Pages.WaitUploadListView;
import com.jalsaRex.protocals.Protocal_Notice;
import com.jalsaRex.widgets.ExitDialog;
import com.jalsaRex.widgets.NotificationWidget;

import java.util.HashMap;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements UiInterface{
	/**
	 * Static, so it outlives a recreated activity within the same process; once true, askForNotice
	 * does nothing. It is set back to false only when building or showing the notice widget
	 * throws.
	 */
	private static boolean isNoticeShowned=false;
	/**
	 * Stops overlapping notice requests: set before the request and cleared in both result
	 * callbacks.
	 */
	private static boolean isGettingNotice=false;
	
	/**
	 * The picture-count label and the balance label, placed at 46% and 75% of the parent width in
	 * initUi; both are changed only through setFlowTextString.
	 */
	private FlowTextView captureFlowText=null,chargeFlowText=null;
	/**
	 * Shows one page at a time; changeToPages hands it the chosen view through showNext.
	 */
	private ViewChanger contentView=null;
	/**
	 * The pages are created lazily and stay null until first shown or restored after a background
	 * kill.
	 */
	private CityListPage page_main=null;
	private WaitUploadListView unUploadList=null;
	private ChargePage page_charge=null;
	private SystemPage page_system=null;
	private DetailPage page_detail=null;
	/**
	 * For each Page, the SubPage currently open on it; no entry means the page's own root view.
	 * Only a changeToPages call with its replace flag set to true alters this map.
	 */
	private HashMap<Page,SubPage> pageMap=new HashMap<Page,SubPage>();
	private FytTabRadio radioMain=null;
	/**
	 * Current sub page and main page; changeToPages compares its arguments with these to skip
	 * switching to what is already showing.
	 */
	private SubPage subPage=null;
	private Page mainPage=null;
	/**
	 * Kept in a field so the yes handler and the catch block in showLogout can cancel the same
	 * dialog.
	 */
	private AlertDialog exitConfirmDlg=null;
	
	/**
	 * Carries mainPage and subPage through a save and restore; resumeOnRecreate clears it once the
	 * page has been reopened.
	 */
	public SerialObject serialData=null;
	/**
	 * Non-null from a capture request until onActivityResult cancels it; while set, further
	 * capture clicks on the detail page are ignored.
	 */
	private ProgressDialog cameraDlg=null;
	
	/**
	 * The listener instances are kept so onDestroy can remove exactly the objects that were
	 * registered.
	 */
	private ControlListener updateListener=null;
	private ControlListener functionListener=null;
	private ControlListener loginListener=null;
	private ControlListener captureListener=null;
	private NotificationWidget notification=null;
	
	Protocal_Notice notice=null;
	/**
	 * Created on the main thread in init; a login cancel posts to it so showLogin runs later from
	 * the message queue rather than inside the controller callback.
	 */
	private Handler cancelLogHandler=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which initUi calls; Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initUi must run before init, because init updates the count label that initUi looks up.
		initUi(this);
		init();
		
		// A non-null bundle means the system recreated the activity, so saved pages are restored
		// instead of the default page being shown.
		if(savedInstanceState!=null)
		{
			resumeOnRecreate(savedInstanceState);
		}else{
			setDefaultUiStyle(this);
			// Waits 500 ms off the main thread, then asks for an update check with both flags
			// false, but only if the update controller reports no earlier check.
			new Thread(){
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(MainActivity.this!=null)
					{
						UpdateController uc=(UpdateController)EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(UpdateController.class);
						if(uc.getCheckedCount()==0)
						{
							uc.checkUpdate(false,false);
						}
					}
				};
			}.start();
		}
	}
	
	private void askForNotice()
	{
		// Acts only when no notice has been shown in this process and no request is pending.
		if(!isNoticeShowned && !isGettingNotice)
		{
			isGettingNotice=true;
			// No request is made while a notice widget is already on screen.
			if(notification==null)
			{
				notice=new Protocal_Notice();
				notice.setOnNoticeResultListener(new Protocal_Notice.OnNoticeActionListener() {
					
					@Override
					public void onNoticeReturned(final Protocal_Notice.NoticeInfo info) {
						if(info!=null)
						{
							if(notification==null)
							{
								// Marked as shown before the stored-id check, so a notice already
								// seen on an earlier run still blocks further requests in this
								// process.
								isNoticeShowned=true;
								// each notice id is shown only once
								if(info.id!=null && info.id.length()!=0)
								{
									// The "notice" preferences store every seen id with value 0,
									// and the default of -1 means unseen. commit() writes
									// synchronously before the widget is built.
									SharedPreferences sp=MainActivity.this.getSharedPreferences("notice", Context.MODE_PRIVATE);
									if(sp.getInt(info.id, -1)==-1)
									{
										sp.edit().putInt(info.id, 0).commit();
									}else{
										// This returns before isGettingNotice is cleared below;
										// later calls are already stopped by isNoticeShowned being
										// true.
										return;
									}
								}
								try {
									StringBuffer sb=new StringBuffer();
									sb.append(info.intro);
									final String url=info.url;
									// The widget's last argument is true only when the notice
									// carries a url.
									if(info.url!=null)
									{
										notification=new NotificationWidget(MainActivity.this,
												getString(R.string.gonggao),
												sb.toString(),
												true);
									}
									else
									{
										notification=new NotificationWidget(MainActivity.this,
												getString(R.string.gonggao),
												sb.toString(),
												false);
									}
									notification.setOnButtonClickedListener(new NotificationWidget.OnButtonClickListener() {
										
										@Override
										public void onViewDetailClicked() {
											// Opens the notice url in WebDescActivity, then
											// discards the widget in the same way as the other
											// button does.
											if(url!=null)
											{
												WebDescActivity.show(
														MainActivity.this,
														getString(R.string.gonggao),
														"",
														url,
														true);
											}
											if(notification!=null)
											{
												notification.destroy();
												notification=null;
												System.gc();
											}
										}
										
										@Override
										public void onKnownClicked() {
											if(notification!=null)
											{
												notification.destroy();
												notification=null;
												System.gc();
											}
										}
									});
									notification.show();
								} catch (Exception e) {
									// Clearing the flag lets a later successful login request the
									// notice again.
									isNoticeShowned=false;
									e.printStackTrace();
								}
								
							}
						}
						isGettingNotice=false;
					}
					
					@Override
					public void onNoticeGetFailed(int code, String desc) {
						// On failure isNoticeShowned is left false, so the next successful login
						// retries.
						if(notification!=null)
						{
							notification.destroy();
							notification=null;
							System.gc();
						}
						isGettingNotice=false;
					}
				});
				notice.getNotice(MainActivity.this);
			}
		}
	}
	
	public void init()
	{
		// An image downloader is created on the data controller each time the activity
		// initialises.
		DataController dc=(DataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		dc.createImageDownlader();
		cancelLogHandler=new Handler(){
    		public void handleMessage(Message msg) {
    			LoginController lc=(LoginController)EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(LoginController.class);
    			lc.setCurrentAct(MainActivity.this);
        		lc.showLogin();
    			super.handleMessage(msg);
    		};
    	};
    	setLoginListener();
    	setRadioCheckChangedListener();
    	setCaptureControllerListener();
    	setUpdateControlListener();
    	setFunctionListener();
    	
    	// Before the capture map is built the count label is hidden by passing 0.
    	CaptureDataController cdc=(CaptureDataController) EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(CaptureDataController.class);
    	CaptureMap cm=cdc.getCaptureInfoMap();
		if(cm!=null)
		{
			setCapFlowText(cdc.getCaptureInfoMap().getCount());
		}else{
			setCapFlowText(0);
		}
	}
	
	private void setFunctionListener()
	{
		// The null check stops a second registration if this method runs again on the same
		// instance.
		if(functionListener==null)
    	{
    		FunctionController fc=(FunctionController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(FunctionController.class);
    		functionListener=new ControlListener(){

    			@Override
    			public void onExcuteResult(ExcuteResult result) {
    				// The two failure codes share one toast and the two success codes share
    				// another; any other code is ignored.
    				switch (result.optCode) {
    				case OperationCodes.FunctionController.code_feedback_comm_failed:
    				case OperationCodes.FunctionController.code_feedback_system_failed:
    					Toast.makeText(MainActivity.this,getString(R.string.feedbackcommfailed), Toast.LENGTH_SHORT).show();
    					break;
    				case OperationCodes.FunctionController.code_feedback_comm_success:
    				case OperationCodes.FunctionController.code_feedback_system_success:
    					Toast.makeText(MainActivity.this,getString(R.string.feedbackcommsucc), Toast.LENGTH_SHORT).show();
    					break;
    				default:
    					break;
    				}
    			}};
    		try {
				fc.addExcuteListener(functionListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}
	
	private void setRadioCheckChangedListener() {
		RadioGroup rg=(RadioGroup) findViewById(R.id.states);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab passes a null sub page and no replace flag, so pageMap is kept. For
				// example, with main mapped to comm_detail, tapping charge and then capture
				// reopens page_detail, not the list.
				switch (checkedId) {
				case R.id.radiobtn_capture:
					
					changeToPages(Page.main, null);
					break;
				case R.id.radiobtn_waitsend:
					
					changeToPages(Page.waitSend, null);
					break;
				case R.id.radiobtn_charge:
					
					changeToPages(Page.charge, null);
					break;
				case R.id.radiobtn_system:
					
					changeToPages(Page.system, null);
					break;
				default:
					break;
				}
			}
		});
	}

	private void setCaptureControllerListener() {
		CaptureDataController cdc=(CaptureDataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(CaptureDataController.class);
		try {
			cdc.addExcuteListener(captureListener=new ControlListener(){

				@Override
				public void onExcuteResult(ExcuteResult result) {
					// Three capture events update the labels; any other code is ignored.
					switch (result.optCode) {
					case OperationCodes.CaptureDataController.optCode_netPicUserStatusUpdated:
						Integer waitCount=(Integer) result.getValue("waitForUpdated");
						// The pending count is optional in the result; when absent the picture
						// label keeps its current text.
						if(waitCount!=null)
						{
							setCapFlowText(waitCount);
						}
						
						CaptureDataController cdc=(CaptureDataController) EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(CaptureDataController.class);
						NetPicStatus info=cdc.getUserPicStatus();
						if(info!=null)
						{
							// The label shows the sum of the two balances: 2.5 and 1.0 give "3.5"
							// plus the money unit. A zero, negative or missing status hides the
							// label, and the null first argument leaves the picture label alone.
							float value=info.balance+info.balanceha;
							Logger.v(MainActivity.class, "set account info_3 : "+value);
							if(value>0)
							{
								setFlowTextString(null, value+getString(R.string.moneyUnit), true);
							}else{
								setFlowTextString(null, "", true);
							}
						}else{
							Logger.v(MainActivity.class, "set account info_4 : null");
							setFlowTextString(null, "",true);
						}
						break;
					case OperationCodes.CaptureDataController.optCode_netPicAdded:
						cdc=(CaptureDataController) EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(CaptureDataController.class);
						setCapFlowText(cdc.getCaptureInfoMap().getCount());
						break;
					case OperationCodes.CaptureDataController.optCode_netPicDeleted:
						cdc=(CaptureDataController) EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(CaptureDataController.class);
						// Shows one fewer than the map's current count; a result of 0 or below
						// hides the label through setCapFlowText.
						setCapFlowText(cdc.getCaptureInfoMap().getCount()-1);
						break;
					default:
						break;
					}
				}
				
			});
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		// Item ids 0, 1 and 2 match those added in onPrepareOptionsMenu.
		case 0:
			DataController dc=(DataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
			// Only sets the configuration flag and shows a toast; nothing is removed here.
			dc.systemCfg.cleanCacheOnexit=true;
			Toast.makeText(this,getString(R.string.clearCacheInfo), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			showLogout();
			break;
		case 2:
			final ExitDialog dialog=new ExitDialog();
			dialog.show(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared, so clearing first stops items from piling
		// up.
		menu.clear();
		menu.add(0, 0, 1,getString(R.string.clearCache));
		menu.add(0, 1, 2, getString(R.string.logout));
		menu.add(0, 2, 3, getString(R.string.exit));
		return super.onPrepareOptionsMenu(menu);
	}
	
	private void setCapFlowText(int count)
	{
		// Zero or a negative count hides the label; 5 becomes "5" followed by the picture unit.
		if(count<1)
		{
			setFlowTextString("", null,true);
		}else{
			StringBuffer sb=new StringBuffer();
			sb.append(Integer.toString(count));
			sb.append(getString(R.string.picUnit));
			setFlowTextString(sb.toString(),null,true);
		}
	}

	private void setLoginListener()
	{
		LoginController lc=(LoginController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(LoginController.class);
		// The controller is given this activity before the listener is attached.
		lc.setCurrentAct(this);
		try {
			lc.addExcuteListener(loginListener=new ControlListener(){

				@Override
				public void onExcuteResult(ExcuteResult result) {
					switch(result.optCode)
					{
					case OperationCodes.LoginController.optCode_logIn:
						boolean isSuccess=(Boolean) result.getValue("success");
						Boolean binded=(Boolean) result.getValue("binded");
						Integer ic=(Integer) result.getValue("code");
						// The result code defaults to 0 when the result has none.
						int code=0;
						if(ic!=null)
						{
							code=ic;
						}
						String text=(String)result.getValue("desc");
						// Only a successful login with binded set to true goes on to the notice
						// and capture-map rebuild; every other result shows a failure dialog.
						if(isSuccess && binded!=null && binded)
						{
							if(page_main!=null)
							{
								page_main.setSubTitleText(getString(R.string.gettingCommData));
							}
							askForNotice();
							rebuildCaptureMap();
						}else{
							// client version too old, a newer one must be downloaded
							if(code==3043)
							{
								// Every way out of this dialog ends the app: the positive button
								// first opens productUrl in a browser, while the negative button
								// and the back key exit directly.
								AlertDialog dlg=SystemFunctionToolkit.createAlertDialog(MainActivity.this,
										null,
										getString(R.string.Notice), 
										getString(R.string.longinFailed)+": "+getString(R.string.mustToDownloadLastestVersion));
								dlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sure), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										SystemFunctionToolkit.showWebBrowser(MainActivity.this, getString(R.string.productUrl));
										exitNow();
									}
								});
								dlg.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										exitNow();
									}
								});
								dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
									
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode,
											KeyEvent event) {
										boolean result=false;
										if(keyCode==KeyEvent.KEYCODE_BACK)
										{
											exitNow();
											result=true;
										}
										return result;
									}
								});
								dlg.show();
							}else{
								// For other failures the controller's description is shown; both
								// OK and back reopen the login screen.
								AlertDialog dlg=SystemFunctionToolkit.createAlertDialog(MainActivity.this,
										null,
										getString(R.string.Notice), 
										getString(R.string.longinFailed)+": "+text);
								dlg.setButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										LoginController lc=(LoginController)EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(LoginController.class);
										lc.showLogin();
									}
								});
								dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
									
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode,
											KeyEvent event) {
										boolean result=false;
										if(keyCode==KeyEvent.KEYCODE_BACK)
										{
											LoginController lc=(LoginController)EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(LoginController.class);
											lc.showLogin();
											result=true;
										}
										return result;
									}
								});
								try {
									dlg.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}
						break;
					case OperationCodes.LoginController.optCode_cancel:
						// Routed through the handler so the login screen is shown from the main
						// message queue.
						cancelLogHandler.sendEmptyMessage(0);
						break;
					case OperationCodes.LoginController.optCode_logOut:
						// Logout replaces this screen with LoginActivity and finishes this one.
						Intent intent=new Intent();
						intent.setClass(MainActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
						break;
					}
				}
				
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void rebuildCaptureMap()
	{
		// AsyncTask runs onPreExecute before doInBackground, which is what lets doInBackground
		// read cdc set there.
		new AsyncTask<Integer, Integer, Integer>(){
			ProgressDialog dlg=null;
			DataController dc=null;
			CaptureDataController cdc=null;
			@Override
			protected Integer doInBackground(Integer... params) {
				// Reloads the map from files under capturePathZoom, then clears files the map does
				// not use and resets picture status, all off the main thread.
				CaptureMap map=cdc.getCaptureInfoMap();
				map.rebuildFromFile(DataController.capturePathZoom);
				map.clearUselessFile();
				map.resetPicStatus();
				return null;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				dlg.cancel();
				dlg=null;
				
				// The label is updated only for a non-zero count; a count of 0 leaves it as it
				// was.
				int count=cdc.getCaptureInfoMap().getCount();
				if(count!=0)
				{
					StringBuffer sb=new StringBuffer();
					sb.append(Integer.toString(count));
					sb.append(getString(R.string.picUnit));
					setFlowTextString(sb.toString(), null, true);
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				// Controllers are looked up on the main thread and kept in the task's fields for
				// the background step.
				EvmeTraApplication app=(EvmeTraApplication)MainActivity.this.getApplicationContext();
				dc=(DataController)app.controllers.getController(DataController.class); 
				cdc=(CaptureDataController)app.controllers.getController(CaptureDataController.class);
				dlg=new ProgressDialog(MainActivity.this);
				dlg.setTitle(getString(R.string.app_name));
				dlg.setMessage(getString(R.string.readingCapture));
				// Consuming back keeps the progress dialog up until the rebuild finishes.
				dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return keyCode==KeyEvent.KEYCODE_BACK;
					}
				});
				dlg.show();
				super.onPreExecute();
			}}.execute(0);
	}
	
	private void exitNow()
	{
		EvmeTraApplication app=EvmeTraApplication.getEvmeTraApplication(this);
		// The application-level exit runs before this activity finishes.
		app.exit();
		finish();
	}
	private void setUpdateControlListener()
	{
		// The null check prevents registering the update listener twice.
		if(updateListener==null)
		{
			updateListener=new ControlListener(){
	
				@Override
				public void onExcuteResult(ExcuteResult result) {
					switch (result.optCode) {
					case OperationCodes.UpdateController.code_update_getinfo_failed:
						// Code 0, 1 or 2 picks the message; for any other code only the
						// description after " : " is shown. Nothing is shown when showNotice is
						// false.
						int code=(Integer)result.getValue("code");
						String desc=(String)result.getValue("desc");
						StringBuffer sb=new StringBuffer();
						boolean showFailNotice=(Boolean)result.getValue("showNotice");
						if(showFailNotice)
						{
							if(code==0)
							{
								sb.append(getString(R.string.getPackageInfoFailed));
							}else if(code==1){
								sb.append(getString(R.string.getUpdateInfoFailed));
							}else if(code==2){
								sb.append(getString(R.string.cannotDownloadUpdateFile));
							}
							if(desc!=null)
							{
								sb.append(" : ");
								sb.append(desc);
							}
							AlertDialog ad=SystemFunctionToolkit.createAlertDialog(
									MainActivity.this,
									null,
									getString(R.string.updateFailed), 
									sb.toString());
							ad.setButton(getString(R.string.sure), (DialogInterface.OnClickListener)null);
							ad.show();
						}
						break;
					case OperationCodes.UpdateController.code_update_getinfo_success:
						boolean hasNew=(Boolean)result.getValue("hasNew");
						String newDesc=(String) result.getValue("desc");
						String url=(String) result.getValue("url");
						boolean showNotice=(Boolean) result.getValue("showNotice");
						// With no new version a toast appears only when showNotice is true;
						// otherwise the result passes silently.
						if(!hasNew)
						{
							if(showNotice)
							{
								Toast.makeText(
										MainActivity.this,
										getString(R.string.yourAppWasLastestVersion),
										Toast.LENGTH_LONG).show();
							}
							
							break;
						}
						// Built as app name, the new-version text and a newline, followed by the
						// release description when there is one.
						StringBuffer updateMsg=new StringBuffer();
						updateMsg.append(getString(R.string.app_name));
						updateMsg.append(getString(R.string.hasNewVersion));
						updateMsg.append("\n");
						if(newDesc != null)
						{
							updateMsg.append(newDesc);
						}					
						UpdateController uc=(UpdateController)EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(UpdateController.class);
						// The url is stored on the controller before the dialog opens, so the yes
						// button's startDownload needs no arguments.
						uc.setDownloadUrl(url);
						AlertDialog updateDlg=SystemFunctionToolkit.createAlertDialog(MainActivity.this,
								null,
								getString(R.string.autoupdate), 
								updateMsg.toString());
						updateDlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UpdateController uc=(UpdateController)EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(UpdateController.class);
								uc.startDownload();
							}
						});
						updateDlg.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UpdateController uc=(UpdateController)EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(UpdateController.class);
								uc.cancelOperation();
							}
						});
						updateDlg.show();
						break;
					}
				}};
				UpdateController uc=(UpdateController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(UpdateController.class);
				try {
					uc.addExcuteListener(updateListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
	}
	
	private void changeToPages(Page page,SubPage subPage,boolean... repleaseSubPage)
    {
    	// A call is skipped only when both the page and the sub page argument equal the current
    	// ones. On main with detail open, changeToPages(main, null) still proceeds, because null
    	// differs from comm_detail.
    	if(page==null ||(mainPage==page && this.subPage==subPage))
    	{
    		return;
    	}
    	View view=null;
    	// Without the replace flag, the sub page comes from pageMap and the argument is used only
    	// in the check above.
    	this.subPage=pageMap.get(page);
    	mainPage=page;
    	// With the flag true, the entry for this page is replaced by the argument, or removed when
    	// the argument is null, which closes the sub page.
    	if(repleaseSubPage!=null && repleaseSubPage.length>0 && repleaseSubPage[0])
    	{
    		pageMap.remove(page);
    		if(subPage!=null)
    		{
    			pageMap.put(page, subPage);
    		}
    		this.subPage=subPage;
    	}
    	// On main, any stored sub page shows the detail view; otherwise the community list is
    	// shown.
    	if(page==Page.main)
    	{
    		if(this.subPage!=null)
    		{
    			if(page_detail==null)
    			{
    				createCommunityDetailPage();
    			}
    			view=page_detail;
    		}else{
    			if(page_main==null)
    	    	{
    	    		createMainPage();
    	    	}
        		view=page_main;
    		}
    		
    	}else if(page==Page.waitSend)
    	{
    		if(unUploadList==null)
    		{
    			createUnUploadList();
    			// The default style is applied only when the list is first created.
    			unUploadList.setDefaultUiStyle(this);
    		}
    		view=unUploadList;
    	}else if(page==Page.charge)
    	{
    		// Called on every switch to charge; createChargePage builds the page only once.
    		createChargePage();
    		view=page_charge;
    	}else if(page==Page.system)
    	{
    		if(page_system==null)
    		{
    			page_system=new SystemPage(this);
    		}
    		view=page_system;
    	}
    		
    	contentView.showNext(view, true);
    }
	
	private void createMainPage()
	{
		if(page_main==null)
    	{
    		page_main=new CityListPage(this);
    		// Adding a community starts AddCommActivity for a result; onActivityResult then starts
    		// a capture for the chosen community.
    		page_main.setOnAddCommunityClickedListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent inte=new Intent();
					inte.setClass(MainActivity.this, AddCommActivity.class);
					startActivityForResult(inte, ActivityCodes.AddCommActivity_capture);
				}
			});
    		page_main.setOnShowCommunityDetailListener(new CityListPage.OnShowCommunityDetailListener() {
				
				@Override
				public void onShowCommDetail(String id) {
					// The replace flag records comm_detail in pageMap, and changeToPages creates
					// page_detail before showDetail is called on it.
					changeToPages(Page.main, SubPage.comm_detail, true);
	        		page_detail.showDetail(id);
				}
			});
    	}
	}
	
	private void showLogout()
	{
		try {
			// The update controller is released before the confirmation appears, so this happens
			// even when the user answers no.
			UpdateController uc=(UpdateController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(UpdateController.class);
			uc.release();
			exitConfirmDlg=SystemFunctionToolkit.createAlertDialog(
					this,
					null,
					getString(R.string.app_name), 
					getString(R.string.askForLogout));
			exitConfirmDlg.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Detaching the charge page's logout click stops a second logout from
						// being started while this one runs.
						if(page_charge!=null)
						{
							page_charge.setOnLogOutClickListener(null);
						}
						exitConfirmDlg.cancel();
						exitConfirmDlg=null;
						ProgressDialog dlg=new ProgressDialog(MainActivity.this);
						dlg.setTitle(getString(R.string.app_name));
						dlg.setMessage(getString(R.string.logoutPleaseWait));
						// The progress dialog consumes back and is not dismissed here; the login
						// listener's optCode_logOut case starts LoginActivity and finishes this
						// activity.
						dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								return keyCode==KeyEvent.KEYCODE_BACK;
							}
						});
						LoginController lc=(LoginController)EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(LoginController.class);
						lc.logOut();
						dlg.show();
					}});
			exitConfirmDlg.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), (DialogInterface.OnClickListener)null);
			exitConfirmDlg.show();
		} catch (Exception e) {
			e.printStackTrace();
			// If anything above throws, a half-built confirmation is cancelled and the field
			// cleared.
			if(exitConfirmDlg!=null)
			{
				exitConfirmDlg.cancel();
				exitConfirmDlg=null;
			}
		}
	}
	
	private void createChargePage()
	{
		if(page_charge==null)
    	{
    		page_charge=new ChargePage(this);
    		page_charge.setOnLogOutClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showLogout();
				}
			});
    		page_charge.setOnCharedAreaClickedListener(new ChargePage.OnChargeAreaClickedListener() {
				
				@Override
				public void onPhoneNumberClicked() {
					// Rebinding asks for confirmation first, then opens BindActivity with "rebind"
					// set to true. onActivityResult handles no case for this request beyond
					// cancelling cameraDlg.
					AlertDialog ad=SystemFunctionToolkit.createAlertDialog(
							MainActivity.this,
							null,
							getString(R.string.app_name), 
							getString(R.string.askForRebindPhone));
					ad.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.sure), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent();
							intent.setClass(MainActivity.this, BindActivity.class);
							intent.putExtra("rebind", true);
							startActivityForResult(intent, ActivityCodes.ModifyPhoneNumber);
						}
					});
					ad.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener)null);
					ad.show();
				}
				
				@Override
				public void onChargedValueClicked() {
					Intent inte=new Intent();
					inte.setClass(MainActivity.this, ChargeInfoListActivity.class);
					startActivity(inte);
				}
			});
    	}
	}

	
	private void createCommunityDetailPage()
	{
		if(page_detail==null)
    	{
    		page_detail=new DetailPage(this);
    		DataController dc=(DataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
    		// The detail page loads community images through the data controller's gotter.
    		page_detail.setImageGotter(dc.getCommImageListGotter());
    		page_detail.setOnItemClickedListener(new DetailPage.OnItemClickedListener() {
				
				@Override
				public void onCaptureClicked(String id,String name) {
					
					// A capture starts only if no camera dialog is pending; onActivityResult
					// clears it when the capture returns.
					if(cameraDlg==null)
					{
						cameraDlg=new ProgressDialog(MainActivity.this);
						cameraDlg.setMessage(getString(R.string.preparingCamera));
						cameraDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
							
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								return keyCode==KeyEvent.KEYCODE_BACK;
							}
						});
						DataController dc=(DataController)EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(DataController.class);
						dc.setCurrentAct(MainActivity.this);
						dc.startCapture(id,name,null);
						cameraDlg.show();
					}
				}
				
				@Override
				public void onBackClicked() {
					// Clears the detail and closes the sub page with the replace flag. Checking
					// the main radio then calls changeToPages(main, null) again, which returns
					// early since nothing changed.
					page_detail.showDetail(null);
					changeToPages(Page.main, null,true);
					radioMain.setChecked(true);
				}

				@Override
				public void onFeedbackClicked(String id, String name) {
					FeedBackActivity.showCommunityFeedback(MainActivity.this, id, name);
				}
			});
    	}
	}
	
	private void createUnUploadList()
	{
		if(unUploadList==null)
    	{
    		unUploadList=new WaitUploadListView(this);
    		unUploadList.setBackClickedListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View arg0) {
    				// The back button acts only while the pending-upload page is the current page.
    				if(mainPage==Page.waitSend)
    				{
	    				changeToPages(Page.main,null);
	    				radioMain.setChecked(true);
    				}
    			}
    		});
    	}
	}
	
	/**
	 * Null text means leave the label as it is when ignoreEmpty is true, or clear and hide it when
	 * false. An empty string always hides the label, and any other text shows it.
	 */
	public void setFlowTextString(String captureText,String chargeText,boolean ignoreEmpty)
	{
		if(captureText==null)
		{
			if(!ignoreEmpty)
			{
				captureFlowText.setText("");
				captureFlowText.setVisibility(View.GONE);
			}
		}else{
			if(captureText.length()==0){
				captureFlowText.setVisibility(View.GONE);
				captureFlowText.setText("");
			}else{
				captureFlowText.setVisibility(View.VISIBLE);
				captureFlowText.setText(captureText);
			}
		}
		
		if(chargeText==null)
		{
			if(!ignoreEmpty)
			{
				chargeFlowText.setText("");
				chargeFlowText.setVisibility(View.GONE);
			}
		}else{
			if(chargeText.length()==0){
				chargeFlowText.setVisibility(View.GONE);
				chargeFlowText.setText("");
			}else{
				chargeFlowText.setVisibility(View.VISIBLE);
				chargeFlowText.setText(chargeText);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session resume here is paired with the pause in onPause.
		MobclickAgent.onResume(this);
		
		DataController dc=(DataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		// Both controllers are pointed at this instance each time it comes to the front.
		dc.setCurrentAct(this);
		
		CaptureDataController cc=(CaptureDataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(CaptureDataController.class);
		cc.setCurrentAct(this);
		// Settings and the phone number are read again on every resume, so changes made while
		// another activity was in front appear on return.
		if(page_system!=null)
		{
			page_system.setPicSizeBox(dc);
			page_system.setSendTypeTextBySendType(dc.systemCfg.sendType);
		}
		if(page_charge!=null && dc.account.phoneNumber!=null)
		{
			page_charge.numberText.setText(dc.account.phoneNumber);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// Back always returns true here, so the system never handles it: it closes a sub page,
		// returns to main, or shows the exit dialog on main.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			SubPage sp=pageMap.get(mainPage);
			if(sp!=null)
			{
				changeToPages(mainPage, null,true);
			}else{
				if(mainPage!=Page.main)
				{
					if(mainPage==Page.waitSend)
					{
						// The upload list gets the first chance to handle back; if it returns
						// true, nothing else happens.
						if(unUploadList.backToMainList())
						{
							return true;
						}
					}
					// Passing main's stored sub page with the replace flag keeps it, so returning
					// from another tab reopens an open detail page.
					changeToPages(Page.main, pageMap.get(Page.main),true);
					radioMain.setChecked(true);
				}else{
					ExitDialog dialog=new ExitDialog();
					dialog.show(this);
				}
			}
			result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Page state is written before the framework saves its own state into the same bundle.
		saveOnBackgroundKill(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void saveOnBackgroundKill(Bundle data) {
		serialData=new SerialObject();
		Log.v("mylog", "save page info");
		// Page and SubPage are enums, which are serializable, so they can travel inside the
		// SerialObject.
		serialData.put("pageMain", mainPage);
		serialData.put("pageSub", subPage);
		Log.v("mylog", "save page main");
		if(page_main!=null){
			// The has flags tell resumeOnRecreate which pages to rebuild; each page writes its own
			// state into the same bundle.
			data.putBoolean("hasMain", true);
			page_main.saveOnBackgroundKill(data);
		}
		Log.v("mylog", "save page detail");
		if(page_detail!=null){
			data.putBoolean("hasDetail", true);
			page_detail.saveOnBackgroundKill(data);
		}
		Log.v("mylog", "save page upload list");
		if(unUploadList!=null){
			data.putBoolean("hasUnUploadList", true);
			unUploadList.saveOnBackgroundKill(data);
		}
		Log.v("mylog", "save serial");
		data.putSerializable("serialData", serialData);
	}

	@Override
	public void resumeOnRecreate(Bundle data) {
		serialData=(SerialObject) data.getSerializable("serialData");
		// Only pages that existed at save time are recreated and given back their saved state.
		if(data.getBoolean("hasMain",false) && page_main==null)
		{
			createMainPage();	
			page_main.resumeOnRecreate(data);
		}
		if(data.getBoolean("hasDetail",false) && page_detail==null)
		{
			createCommunityDetailPage();	
			page_detail.resumeOnRecreate(data);
		}
		if(data.getBoolean("hasUnUploadList",false) && unUploadList==null)
		{
			createUnUploadList();	
			unUploadList.resumeOnRecreate(data);
		}
		
		// restore the saved page once the views are ready
		Handler h=new Handler(){
			public void handleMessage(Message msg) {
				if(serialData!=null){
					changeToPages(
							(Page)serialData.get("pageMain",Page.main),
							(SubPage)serialData.get("pageSub",null));
				}
				serialData=null;
				super.handleMessage(msg);
			}};
		Message msg=h.obtainMessage();
		// A 10 ms delayed message on the main thread reopens the saved page, or main if none was
		// stored, after onCreate has returned. serialData is cleared afterwards.
		h.sendMessageDelayed(msg, 10);
	}

	@Override
	public void initUi(Context context) {
		// Lays out the main screen and looks up the tab radio, the page container and both labels.
		setContentView(R.layout.main);
		radioMain=(FytTabRadio) findViewById(R.id.radiobtn_capture);
		contentView=(ViewChanger)findViewById(R.id.contentView);
		captureFlowText=(FlowTextView) findViewById(R.id.captureFlowTitle);
		chargeFlowText=(FlowTextView)findViewById(R.id.chargeFlowTitle);
		captureFlowText.setXPercentOfParent(0.46f);
		chargeFlowText.setXPercentOfParent(0.75f);
		
		CaptureDataController cdc=(CaptureDataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(CaptureDataController.class);
		DataController dc=(DataController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(DataController.class);
		dc.setCurrentAct(this);
		// Both labels start hidden; then the balance label is set from the capture controller's
		// status, using the same rule as the capture listener.
		setFlowTextString(null,null,false);
		NetPicStatus info=cdc.getUserPicStatus();
		if(info!=null)
		{
			float value=info.balance+info.balanceha;
			if(value>0)
			{
				setFlowTextString(null, value+getString(R.string.moneyUnit), true);
			}else{
				setFlowTextString(null, "",true);
			}
			Logger.v(MainActivity.class, "set account info_1 : "+value);
		}else{
			Logger.v(MainActivity.class, "set account info_2 : null");
			setFlowTextString(null, "",true);
		}
	}

	@Override
	public void setDefaultUiStyle(Context context) {
		// The first start opens the community list with no sub page.
		changeToPages(Page.main,null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   		// Any returning activity cancels the camera dialog, whatever the request code.
   		if(cameraDlg!=null)
		{
			cameraDlg.cancel();
			cameraDlg=null;
		}
		switch (requestCode) {
			case ActivityCodes.AddCommActivity_capture:
				// The id and name are packed into a message bundle, and the capture starts 300 ms
				// later on the main thread.
				if(data!=null)
				{
					final String id=data.getStringExtra("id");
					final String name=data.getStringExtra("name");
					
					Handler handler=new Handler(){
			    		public void handleMessage(Message msg) {
			    			Bundle data=msg.getData();
			    			DataController dc=(DataController)EvmeTraApplication.getEvmeTraApplication(MainActivity.this).controllers.getController(DataController.class);
							dc.setCurrentAct(MainActivity.this);
							dc.startCapture(data.getString("id"),data.getString("name"),null);
			        		
			    			super.handleMessage(msg);
			    		};
			    	};
			    	Message msg=handler.obtainMessage();
			    	Bundle bund=new Bundle();
			    	bund.putString("id", id);
			    	bund.putString("name", name);
			    	msg.setData(bund);
			    	handler.sendMessageDelayed(msg,300);
					
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		// removeListener is called on the update controller even though setUpdateControlListener
		// may have left updateListener unregistered.
		UpdateController uc=(UpdateController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(UpdateController.class);
		// The update, function, login and capture listeners registered in onCreate are detached
		// here and the update and function fields cleared.
		uc.removeListener(updateListener);
		updateListener=null;
		
		FunctionController fc=(FunctionController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(FunctionController.class);
		if(functionListener!=null)
		{
			fc.removeListener(functionListener);
		}
		functionListener=null;
		LoginController lc=(LoginController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(LoginController.class);
		lc.removeListener(loginListener);
		CaptureDataController cdc=(CaptureDataController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(CaptureDataController.class);
		cdc.removeListener(captureListener);
		// The pages' own listeners on the app-wide controllers go with the activity.
		if(page_main!=null)
		{
			// The pages are destroyed after the controller listeners are removed.
			page_main.destroy();
		}
		if(page_detail!=null)
		{
			page_detail.destroy();
		}
		if(page_charge!=null)
		{
			page_charge.destroy();
		}
		if(page_system!=null)
		{
			page_system.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause is paired with the resume in onResume.
		MobclickAgent.onPause(this);
	} 
	
	/**
	 * The four tabs; each maps to one radio button in setRadioCheckChangedListener.
	 */
	private enum Page {
		main,
		waitSend,
		charge,
		system
	}
	
	/**
	 * The only sub page, opened on Page.main for a single community.
	 */
	private enum SubPage {
		comm_detail
	}
}

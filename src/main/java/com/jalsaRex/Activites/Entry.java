/*
 * Launch screen: it shows the entry layout and sets up MobclickAgent analytics. After a delay of
 * 200 ms it registers a listener on InitController and starts application init with this activity
 * as the current one. Depending on the init result, the listener either opens LoginActivity and
 * closes this screen, or logs in directly with the stored account's user name and password. The
 * Back key is consumed while the screen is shown, and onDestroy removes the listener.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.evmeTra.R;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.toolkit.SystemFunctionToolkit;
import com.mobclick.android.MobclickAgent;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.InitController;
import com.jalsaRex.Controllers.LoginController;
import com.jalsaRex.Controllers.OperationCodes;

/**
 * Launch screen. Starts GPS once per process, guarded by app.isStarted, runs application init at
 * each launch, then hands off to login.
 */
public class Entry extends Activity{
	/**
	 * Kept so onDestroy can remove the same listener from InitController.
	 */
	private ControlListener initListener = null;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.entry);
            
            EvmeTraApplication app = (EvmeTraApplication)this.getApplicationContext();
            if(!app.isStarted){
            	app.initGps();//初始化GPS管理器
            }
          
            startUMengStatysAnalytics();
            
            //延迟跳转
            if(!SystemFunctionToolkit.checkAndExitSDCardNotExist(this)){
           // The Handler is created on the main thread, so handleMessage runs there after the
           // delay. The listener is added before initApplication is called, so a result sent
           // during that call still reaches it.
           Handler h= new Handler() {
				@Override
				public void handleMessage(Message msg) {
					InitController init = (InitController)EvmeTraApplication.getEvmeTraApplication(Entry.this).controllers.getController(InitController.class);
					try {
						init.addExcuteListener(initListener = new ControlListener() {
							
							@Override
							public void onExcuteResult(ExcuteResult result) {
								switch(result.optCode){
								case OperationCodes.InitController.optCode_showLoginWnd:
									showLogInAct();
									break;
								case OperationCodes.InitController.optCode_showMainWnd:
									DataController dc = (DataController)EvmeTraApplication.getEvmeTraApplication(Entry.this).controllers.getController(DataController.class);
									LoginController lc = (LoginController)EvmeTraApplication.getEvmeTraApplication(Entry.this).controllers.getController(LoginController.class);
									// Entry passes itself as the context for the login, with the
									// user name and the getPassword(false) value from the stored
									// account.
									lc.Login(Entry.this, dc.account.userName, dc.account.getPassword(false));
									break;
								}
								
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					EvmeTraApplication app = (EvmeTraApplication)Entry.this.getApplicationContext();
					// A later Entry in the same process runs init again, since only init sends
					// the 61 or 62 that moves this screen on.
					init.setCurrentAct(Entry.this);
					init.initApplication();
	            	// Because isStarted is set here, later Entry screens in the same process skip
	            	// initGps but still run init.
	            	app.isStarted = true;
					super.handleMessage(msg);
				}
			};
			h.sendMessageDelayed(h.obtainMessage(), 200);
            }
        }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true consumes Back, so startup cannot be left through that key.
    	if(keyCode ==KeyEvent.KEYCODE_BACK){
    		
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    private void startUMengStatysAnalytics(){
    	MobclickAgent.setDebugMode( false );//不输出调试信息
        MobclickAgent.setAutoLocation(true);
        //进入后台多长时间（毫秒）后算作一次新的session
        MobclickAgent.setSessionContinueMillis(600000);
        //捕获友盟未捕获异常
        MobclickAgent.onError(this);
        MobclickAgent.setUpdateOnlyWifi( false );
		MobclickAgent.updateAutoPopup = false;
		MobclickAgent.setDefaultReportPolicy(this, 0);
		MobclickAgent.updateOnlineConfig(this);
    }
    
    private void showLogInAct(){
    	Intent init = new Intent();
		init.setClass(this, LoginActivity.class);
		startActivity(init);
		// Finishing means Back from the login screen does not return here.
		finish();
    }
    
    @Override
    protected void onDestroy() {
    	InitController init = (InitController)EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(InitController.class);
    	init.removeListener(initListener);
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	 super.onPause();
    	 MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	 MobclickAgent.onResume(this);
    }
    
}

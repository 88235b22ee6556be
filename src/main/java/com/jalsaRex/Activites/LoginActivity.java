/*
 * Login screen that checks the user name and password inputs and passes them to LoginController.
 * Its register button switches to RegistActivity, and the Back key and the menu open ExitDialog
 * instead of closing the screen. onCreate runs initUi (window feature, content view, view lookups)
 * before init wires the click listener. It then fills the fields from DataController's stored
 * account on first creation, or from the bundle written by saveOnBackgroundKill after recreation.
 * onPause and onResume forward to MobclickAgent for analytics.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evmeTra.R;
import com.lib.Data.AccountConfigure;
import com.lib.toolkit.InputMethodToolkit;
import com.mobclick.android.MobclickAgent;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.DataController;
import com.jalsaRex.Controllers.LoginController;
import com.jalsaRex.Interfaces.UiInterface;
import com.jalsaRex.widgets.ExitDialog;

/**
 * 登陆页面.
 */
public class LoginActivity extends Activity implements UiInterface
{
    // EditText用户名
    private EditText user = null;
    
    // EditText密码
    private EditText pass = null;
    
    // Button登陆
    private Button logInBtn = null;
    
    // Button注册
    private Button registBtn = null;
    
    // 菜单索引号
    private final static int MEUN_ROOT = 0;
    
    // 退出菜单
    private static final int MENU_ITEM_EXIT = MEUN_ROOT + 0x30001;
    
    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initUi must run before init and before the branch below, because both use the views that
        // initUi looks up.
        super.onCreate(savedInstanceState);
        // 初始化界面
        initUi(this);
        // 初始化控制
        init();
        
        // A null bundle means first creation and prefills the stored account; otherwise the text
        // typed before the activity was killed is restored.
        if (savedInstanceState == null)
        { // 首次创建
            setDefaultUiStyle(this);
        }
        else
        { // activity被销毁后重建
            resumeOnRecreate(savedInstanceState);
        }
        
        // 隐藏键盘
        if (user.hasFocus())
            InputMethodToolkit.hideInputKeyboard(user);
        else if (pass.hasFocus())
            InputMethodToolkit.hideInputKeyboard(pass);
    }
    
    
 // 初始化控制
    private void init()
    {
        View.OnClickListener cl = new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Any click from a view other than these two buttons is ignored.
                switch (v.getId())
                {
                    case R.id.btn_homepage_login:// 登陆
                        logIn();
                        break;
                    case R.id.registBtn:// 注册
                        regist();
                        break;
                }
            }
        };
        
        // 设置监听
        logInBtn.setOnClickListener(cl);
        registBtn.setOnClickListener(cl);
    }
    
    /**
     * 登陆 
     */
    private void logIn()
    {
        // 获取输入参数
        String user = this.user.getText().toString();
        String pass = this.pass.getText().toString();
        
        // 判断参数是否为空
        if (user != null && user.length() != 0)
        { // 用户名不为空
            // The user name is checked first, so with both fields empty only the account prompt
            // appears.
            if (pass != null && pass.length() != 0)
            { // 密码不为空
                // 隐藏键盘
                if (this.user.hasFocus())
                    InputMethodToolkit.hideInputKeyboard(this.user);
                else if (this.pass.hasFocus())
                    InputMethodToolkit.hideInputKeyboard(this.pass);
                
                // 发送登录请求
                LoginController lc = (LoginController) EvmeTraApplication.getEvmeTraApplication(this).controllers.getController(LoginController.class);
                // Receives the activity itself as context; whatever follows a successful login
                // happens inside LoginController.
                lc.Login(this, user, pass);
                
            }
            else
            { // 密码为空
                Toast.makeText(this, this.getString(R.string.pleaseEnterLandPassword), android.widget.Toast.LENGTH_SHORT).show();
            }
        }
        else
        { // 用户名为空
            Toast.makeText(this, this.getString(R.string.pleaseEnterAccount), android.widget.Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 注册
     */
    private void regist()
    {
        // 进入注册界面
        Intent inte = new Intent();
        inte.setClass(this, RegistActivity.class);
        startActivity(inte);
        // Finishing removes the login screen from the back stack once registration opens.
        finish();
    }
    
    /** 退出 */
    private void exit()
    {
        // 显示退出窗口
        new ExitDialog().show(this);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // After opening the exit dialog, the selection is still passed on to super, whose
            // return value is used.
            case MENU_ITEM_EXIT:
            { // 退出
                exit();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // 组建菜单
        menu.clear();
        // The menu is cleared and rebuilt on every preparation, so the exit item is never added
        // twice.
        menu.add(0, MENU_ITEM_EXIT, 0, this.getString(R.string.exit));
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean r = false;
        
        // 拦截系统按键
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                // Back never closes the screen directly: it opens the exit dialog and consumes the
                // key. Other keys go to super.
                exit();
                r = true;
                break;
            }
        }
        
        if (!r)
        {
            r = super.onKeyDown(keyCode, event);
        }
        
        return r;
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // 保存用户输入
        saveOnBackgroundKill(outState);
        
        // The typed input is written into the bundle before the base class saves its own state.
        super.onSaveInstanceState(outState);
    }
    
    /** {@inheritDoc} */
    @Override
    public void initUi(Context context)
    {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        this.setContentView(R.layout.login);
        
        user = (EditText) this.findViewById(R.id.uerEdit);
        pass = (EditText) this.findViewById(R.id.passEdit);
        logInBtn = (Button) this.findViewById(R.id.btn_homepage_login);// 登陆按钮
        registBtn = (Button) this.findViewById(R.id.registBtn);// 注册按钮
        
    }
    
    /** {@inheritDoc} */
    @Override
    public void setDefaultUiStyle(Context context)
    {
        // 获取数据
        EvmeTraApplication app = EvmeTraApplication.getEvmeTraApplication(LoginActivity.this);
        DataController dc = (DataController) app.controllers.getController(DataController.class);
        AccountConfigure account = dc.account;
        // 显示数据(username and password)
        user.setText(account.userName);
        // The password field is prefilled from the stored account through getPassword(false).
        pass.setText(account.getPassword(false));
    }
    
    /** {@inheritDoc} */
    @Override
    public void saveOnBackgroundKill(Bundle data)
    {
        data.putString("user", user.getText().toString());
        // The "user" and "pass" keys are read back by resumeOnRecreate.
        data.putString("pass", pass.getText().toString());
    }
    
    /** {@inheritDoc} */
    @Override
    public void resumeOnRecreate(Bundle data)
    {
        // The fields are restored from the same keys that saveOnBackgroundKill wrote.
        user.setText(data.getString("user"));
        pass.setText(data.getString("pass"));
    }
    

  /** 友盟统计 */
    @Override
    protected void onPause() {
        super.onPause();
        // The analytics agent is told about the pause after the base class handles it.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent is told about the resume after the base class handles it.
        MobclickAgent.onResume(this);
    }
    
}

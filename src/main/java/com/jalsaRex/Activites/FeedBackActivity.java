/*
 * Collects a feedback text and submits it through the shared FunctionController, either as system
 * feedback or as community feedback tied to an id and name from the launching intent. onCreate
 * reads the mode from the saved state or the intent, registers a ControlListener on the
 * controller, and then redraws from the status the controller already holds, so a send started
 * before the activity was recreated still shows its progress or its result. Submitting opens a
 * progress dialog, and the listener's success or failure codes replace it with a result dialog.
 * Dismissing a result resets the controller's status object, and onDestroy removes the listener.
 */
package com.jalsaRex.Activites;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeTra.R;
import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.controller.ControlListener;
import com.lib.toolkit.InputMethodToolkit;
import com.jalsaRex.EvmeTraApplication;
import com.jalsaRex.Controllers.FunctionController;
import com.jalsaRex.Controllers.OperationCodes;
import com.jalsaRex.Data.FeedbackStatus;

/**
 * 用于发送反馈信息（系统反馈，寻找俱乐部反馈）的activity
 * 
 */
public class FeedBackActivity extends Activity
{
    // 界面元素
    // 输入框
    private EditText textContent = null;

    // 返回按钮
    private Button backBtn = null;

    // 提交按钮
    private Button commitBtn = null;

    // 标题
    private TextView title = null;

    // 提示框
    private ProgressDialog dialog = null;

    /**
     * Holds at most one result dialog, because createResultDialog cancels the previous one through
     * destroyResultDialog before building a new one.
     */
    private AlertDialog resultDialog = null;

    // 是否是系统反馈
    private boolean isSystemFeedback = true;

    // 寻找俱乐部反馈的俱乐部id
    private String id = null;

    // 寻找俱乐部反馈的俱乐部名字
    private String name = null;

    // 反馈listener
    private ControlListener listener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	
        super.onCreate(savedInstanceState);
        // 不显示标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to run before setContentView, or Android throws, so these two
        // calls must keep this order.
        setContentView(R.layout.feedback);

        // 初始化界面元素
        initUi();

        // 获取相关参数
        if (savedInstanceState != null)
        { // activity被销毁后重建
            // On recreation the values come from the keys written in onSaveInstanceState ("id",
            // "name"), which differ from the intent extra keys "hacode" and "haname".
            isSystemFeedback = savedInstanceState.getBoolean("isSystem");
            id = savedInstanceState.getString("id");
            name = savedInstanceState.getString("name");
        } else
        { // 首次进入activity
            Intent intent = this.getIntent();
            // A missing extra defaults to system feedback; showCommunityFeedback sets it to false
            // and supplies hacode and haname.
            isSystemFeedback = intent.getBooleanExtra("isSystem", true);
            id = intent.getStringExtra("hacode");
            name = intent.getStringExtra("haname");
        }

        // 设置标题栏
        if (isSystemFeedback)
        { // 反馈系统信息
            title.setText(this.getString(R.string.feedback));
        } else
        { // 反馈俱乐部信息
            // With a null name the prefix is dropped and the title is only the find-community
            // string.
            if (name != null)
                title.setText(name + " " + this.getString(R.string.findcommerr));
            else
                title.setText(this.getString(R.string.findcommerr));
        }

        // 初始化反馈
        initFeedback();

        // 根据反馈状态更新界面
        initUiByFeedbackStatus();

    }

    /**
     * 初始化界面
     */
    private void initUi()
    {
        textContent = (EditText) this.findViewById(R.id.inputText);
        backBtn = (Button) this.findViewById(R.id.backbtn);
        commitBtn = (Button) this.findViewById(R.id.commitBtn);
        title = (TextView) this.findViewById(R.id.title);

        // 设置监听
        View.OnClickListener listener = new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // One listener serves both buttons, and any id other than backbtn is treated as
                // the commit button.
                if (v.getId() == R.id.backbtn)
                { // 返回
                    FeedBackActivity.this.finish();
                } else
                { // 发送反馈
                    String text = textContent.getText().toString();
                    // Empty input never reaches the controller; the else branch below shows a
                    // prompt toast instead.
                    if (text != null && text.length() != 0)
                    { // 输入框有内容输入
                        EvmeTraApplication app = (EvmeTraApplication) FeedBackActivity.this
                                .getApplicationContext();
                        FunctionController fc = (FunctionController) app.controllers.getController(FunctionController.class);

                        // 判断是否有其他正在发送的消息
                        if (isSystemFeedback)
                        { // 系统反馈
                            // Refuses a second submission while the controller's status for the
                            // same kind is still sending. System and community statuses are
                            // checked separately, so one kind can be sent while the other is
                            // pending.
                            if (fc.getSysFeedbackStatus().status == FeedbackStatus.STATUS_SENDDING)
                            { // 上一条反馈未发送完
                                Toast.makeText(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.systemHasOhterFeedback),
                                        android.widget.Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // 提交反馈信息
                            showDialog();
                            // The progress dialog is opened before the request is issued, so its
                            // cancel button is available for the whole send.
                            fc.sendSystemFeedback(text);
                        } else
                        { // 俱乐部反馈
                            if (fc.getCommFeedbackStatus().status == FeedbackStatus.STATUS_SENDDING)
                            { // 上一条反馈未发送完
                                Toast.makeText(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.systemHasOhterFeedback),
                                        android.widget.Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // 提交反馈信息
                            showDialog();
                            // Community feedback carries the id taken from the intent or the saved
                            // state.
                            fc.sendCommunityFeedback(id, text);
                        }

                        // 清除焦点
                        textContent.clearFocus();

                        // 隐藏键盘
                        InputMethodToolkit.hideInputKeyboard(textContent);
                    } else
                    { // 输入框无任何输入
                        Toast t = Toast.makeText(FeedBackActivity.this, FeedBackActivity.this.getString(R.string.pleaseEnterCommitText),
                                Toast.LENGTH_SHORT);
                        DisplayMetrics dm = new DisplayMetrics();
                        FeedBackActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Keeps the toast's gravity and x offset but replaces its y offset with
                        // half the display height minus 10. For example, an 800-pixel-high display
                        // gives an offset of 390.
                        t.setGravity(t.getGravity(), t.getXOffset(), dm.heightPixels / 2 - 10);
                        t.show();
                    }
                }
            }
        };

        backBtn.setOnClickListener(listener);
        commitBtn.setOnClickListener(listener);
    }

    /**
     * 初始化反馈控制
     */
    private void initFeedback()
    {
        // Registers this activity's result listener on the controller; it must run before
        // initUiByFeedbackStatus opens any dialog that the listener later closes.
        EvmeTraApplication app = (EvmeTraApplication) this.getApplicationContext();
        FunctionController fc = (FunctionController) app.controllers.getController(FunctionController.class);

        // 初始化listener
        if (listener == null)
        {
            // The listener is created only once per activity instance, but addExcuteListener below
            // still runs on every call.
            listener = new ControlListener()
            {
                @Override
                public void onExcuteResult(ExcuteResult result)
                {
                    try
                    {
                        // Only the four feedback codes are handled, and other operation codes from
                        // the same controller fall through untouched. Both failure codes share one
                        // branch and both success codes share another, and the dialog wording
                        // follows this activity's mode.
                        switch (result.optCode)
                        {
                        case OperationCodes.FunctionController.code_feedback_comm_failed: // 失败
                        case OperationCodes.FunctionController.code_feedback_system_failed:
                        {
                            cancelDialog();
                            // "code" and "message" may each be absent, so the suffix is built from
                            // whatever exists. For example, code 500 with no message gives ":
                            // 500", and neither value gives an empty string.
                            Integer code = (Integer) result.getValue("code");
                            String msg = (String) result.getValue("message");

                            StringBuffer sb = new StringBuffer();
                            if (code != null)
                                sb.append(code);

                            if (msg != null)
                                sb.append(" " + msg);

                            if (sb.length() != 0)
                                sb.insert(0, ": ");

                            createResultDialog(false, sb.toString());

                            break;
                        }

                        case OperationCodes.FunctionController.code_feedback_comm_success: // 成功
                        case OperationCodes.FunctionController.code_feedback_system_success:
                        {
                            cancelDialog();

                            createResultDialog(true, null);

                            break;
                        }
                        }
                    } catch (Exception e)
                    {
                        // A failed cast on code or message lands here, and the result is printed
                        // and dropped.
                        e.printStackTrace();
                    }
                }

            };
        }

        // 添加listener
        try
        {
            // A registration failure is only printed; the activity then gets no result callbacks,
            // but the status stored in the controller is still shown when the activity is created.
            fc.addExcuteListener(listener);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 根据反馈改变UI
    private void initUiByFeedbackStatus()
    {
        // 获取反馈数据
        EvmeTraApplication app = (EvmeTraApplication) this.getApplicationContext();
        FunctionController fc = (FunctionController) app.controllers.getController(FunctionController.class);
        FeedbackStatus fs;
        if (isSystemFeedback)
            fs = fc.feedbackStatus_system;
        else
            fs = fc.feedbackStatus_comm;

        // 改变UI
        StringBuffer sb = new StringBuffer();
        // Redraws from the stored status: sending reopens the progress dialog, and failed or
        // succeeded shows the result dialog. Any other status value leaves the screen as is.
        // errcode is always appended and errMsg only when present.
        switch (fs.status)
        {
        case FeedbackStatus.STATUS_SENDDING: // 正在发送
            showDialog();
            break;
        case FeedbackStatus.STATUS_SEND_FAILED: // 发送失败
        {
            sb.append(fs.errcode);
            if (fs.errMsg != null)
                sb.append(" " + fs.errMsg);

            if (sb.length() != 0)
                sb.insert(0, ": ");

            createResultDialog(false, sb.toString());
            break;
        }
        case FeedbackStatus.STATUS_SEND_SUCCESS: // 发送完成
        {
            // This method is only called from onCreate, where the progress dialog is still null,
            // so cancelDialog does nothing here.
            cancelDialog();

            createResultDialog(true, null);
            break;
        }
        }
    }

    /**
     * 创建结果提示框
     */
    private void createResultDialog(boolean isSuccess, String message)
    {
        // Cancels any earlier result dialog first, so two result dialogs never stack.
        destroyResultDialog();
        resultDialog = new AlertDialog.Builder(this).create();

        // 设置标题
        if (isSystemFeedback)
        {
            resultDialog.setTitle(R.string.feedback);
        } else
        {
            resultDialog.setTitle(R.string.findcommerr);
        }

        // 设置内容及响应
        StringBuffer text = new StringBuffer();
        // For community feedback the name is prefixed directly, with no separator, to the success
        // or failure text.
        if (!isSystemFeedback)
            text.append(this.name);

        if (isSuccess)
        {
            text.append(this.getString(R.string.feedbackcommsucc));
            text.append("!");

            // 设置响应
            resultDialog.setButton(this.getString(R.string.sure), new android.content.DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // 重置发送数据
                    EvmeTraApplication app = (EvmeTraApplication) FeedBackActivity.this.getApplicationContext();
                    FunctionController fc = (FunctionController) app.controllers.getController(FunctionController.class);
                    // Resetting the stored status before finishing stops a feedback screen opened
                    // later from replaying this success through initUiByFeedbackStatus.
                    if (isSystemFeedback)
                        fc.feedbackStatus_system.reset();
                    else
                        fc.feedbackStatus_comm.reset();
                    resetFeedbackStatus();

                    // 结束activity
                    FeedBackActivity.this.finish();
                }
            });

            // 设置返回键监听
            resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    boolean r = false;

                    // On the success dialog, Back acts like the OK button by resetting and
                    // finishing. Other keys return false, so the dialog handles them normally.
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        // 重置发送数据
                        resetFeedbackStatus();

                        // 结束activity
                        FeedBackActivity.this.finish();
                        r = true;
                    }
                    return r;
                }

            });
        } else
        {
            // The message is appended with ": " and "!" only when it is non-empty; otherwise the
            // text ends without "!".
            text.append(this.getString(R.string.feedbackcommfailed));

            if (message != null && message.length() != 0)
            {
                text.append(": ");
                text.append(message);
                text.append("!");
            }

            // 设置响应
            resultDialog.setButton(this.getString(R.string.sure), new android.content.DialogInterface.OnClickListener()
            {

                // On failure, OK resets the status and closes only the dialog, so the activity and
                // the typed text stay for a resubmission.
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // 重置发送数据
                    resetFeedbackStatus();
                    destroyResultDialog();
                }
            });

            // 设置返回键监听
            resultDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    boolean r = false;

                    // Back on the failure dialog mirrors the OK button and consumes the key.
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        // 重置发送数据
                        resetFeedbackStatus();
                        destroyResultDialog();
                        r = true;
                    }
                    return r;
                }

            });
        }

        resultDialog.setMessage(text.toString());

        try
        {
            // Any exception from show is printed, and the dialog stays unshown while still
            // referenced by resultDialog.
            resultDialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 重置已发送数据
     */
    private void resetFeedbackStatus()
    {
        EvmeTraApplication app = (EvmeTraApplication) this.getApplicationContext();
        FunctionController fc = (FunctionController) app.controllers.getController(FunctionController.class);
        if (isSystemFeedback)
            fc.feedbackStatus_system.reset();
        else
            fc.feedbackStatus_comm.reset();
    }

    /**
     * 销毁结果对话框
     */
    private void destroyResultDialog()
    {
        try
        {
            if (resultDialog != null)
            {
                resultDialog.cancel();
                resultDialog = null;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Clears the field even when cancel throws, so the next createResultDialog never reuses a
        // half-cancelled dialog.
        resultDialog = null;
    }

    /**
     * 创建和显示进度条
     */
    private void showDialog()
    {
        // Only one progress dialog exists at a time; while one is open, further calls do nothing.
        if (dialog == null)
        { // 未创建dialog
            try
            {
                dialog = new ProgressDialog(this);
                // Uses the title text that onCreate sets before initUiByFeedbackStatus can call
                // this method.
                dialog.setTitle(title.getText()); // 标题
                dialog.setMessage(this.getString(R.string.feedbackcommitting)); // 内容

                // The cancel action sits on BUTTON_POSITIVE and stops the send instead of just
                // dismissing the dialog.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                cancelCommit();
                            }

                        }

                );

                // 设置返回键监听
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        boolean r = false;
                        // Back also stops the send and consumes the key, so the progress dialog
                        // never closes while the request keeps running unnoticed.
                        if (keyCode == KeyEvent.KEYCODE_BACK)
                        {
                            cancelCommit();
                            r = true;
                        }
                        return r;
                    }

                });

                dialog.show(); // 显示dialog
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取消数据发送
     */
    private void cancelCommit()
    {
        EvmeTraApplication app = (EvmeTraApplication) this.getApplicationContext();
        FunctionController fc = (FunctionController) app.controllers.getController(FunctionController.class);
        // Stops the send of the matching kind, closes both dialogs, and leaves the activity open
        // with its input.
        if (isSystemFeedback)
            fc.stopSendSystemFeedback(true);
        else
            fc.stopSendCommunityFeedback(true);

        // 结束提示框
        cancelDialog();
        destroyResultDialog();
    }

    /**
     * 取消进度条
     */
    private void cancelDialog()
    {
        // Ignores a null dialog, so result handlers can call it when no progress is shown.
        // Clearing the field lets showDialog create a fresh dialog next time.
        if (dialog != null)
        {
            try
            {
                dialog.cancel();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            dialog = null;
        }
    }

    // 静态方法：显示系统反馈
    public static void showSystemFeedback(Context context)
    {
        Intent intent = new Intent();
        intent.setClass(context, FeedBackActivity.class);
        // No hacode or haname is set, so id and name stay null in system mode.
        intent.putExtra("isSystem", true);
        context.startActivity(intent);
    }

    // 静态方法：显示俱乐部反馈
    public static void showCommunityFeedback(Context context, String hacode, String haname)
    {
        Intent intent = new Intent();
        intent.setClass(context, FeedBackActivity.class);
        // These extra keys must match the ones onCreate reads on first creation.
        intent.putExtra("isSystem", false);
        intent.putExtra("hacode", hacode);
        intent.putExtra("haname", haname);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy()
    {
        EvmeTraApplication app = (EvmeTraApplication) this.getApplicationContext();
        FunctionController fc = (FunctionController) app.controllers.getController(FunctionController.class);
        // The controller is reached through the application object, so the listener is removed
        // here to stop callbacks into a destroyed activity.
        fc.removeListener(listener);
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // 保存反馈参数，供重建时恢复
        outState.putBoolean("isSystem", isSystemFeedback);
        // These keys are the ones read back in onCreate's recreation branch.
        outState.putString("id", id);
        outState.putString("name", name);
    }

}

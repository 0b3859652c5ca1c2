/*
 * Shows the account menu screen. On creation it fills a user-info label and shows or hides the
 * quit button from the shared global sign-in state. It also schedules a one-shot timer that only
 * writes log lines. The click handlers close the screen, open the settings or help screens, or
 * sign out by clearing global.isSignin and opening the login screen. The timer is cancelled in
 * onDestroy, so if the screen closes within five seconds the task never runs.
 */
package com.calnotix.video.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.video.R;
import com.calnotix.video.base.BaseActivity_Event;
import com.calnotix.video.common.global;
import com.calnotix.video.user.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

public class OperateActivity extends BaseActivity_Event {
    private TextView userInfoText;
    private Button quitBtn;

    // 退出程序定时器
    private Timer exitapptimer = null;
    private TimerTask exitapptimertask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();

        // 延时5秒执行，仅输出日志
        exitapptimer = new Timer();
        // The task field is null on a fresh instance, so each new activity builds its own task
        // here; the Timer runs it on its own background thread, which is why the second log line
        // is posted back to the UI thread.
        if(exitapptimertask == null){
            exitapptimertask = new TimerTask() {
                public void run() {
                    Log.d("onPause", "TimerTask");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d("onPause", "runOnUiThread");
                        }
                    });
                }
            };
        }
        // Fires once, 5 * 1000 = 5000 ms after creation; no repeat period is given.
        exitapptimer.schedule(exitapptimertask, 5 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer thread and drops the pending task, so nothing fires after the activity
        // is gone.
        exitapptimer.cancel();
    }

    /**
     * 初始化
     */
    private void setupView(){
        setContentView(R.layout.activity_operate);
        userInfoText = findViewById(R.id.userInfoText);
        quitBtn = findViewById(R.id.quitBtn);

        // Reads the process-wide sign-in flag each time the view is built; the quit button is
        // shown only to a signed-in user.
        if(global.isSignin){
            userInfoText.setText("Uid:" + global.uid + "\n" + getResources().getString(R.string.phoneNumber) + global.phoneNumber);
            quitBtn.setVisibility(View.VISIBLE);
        }else{
            userInfoText.setText(R.string.notLogin);
            quitBtn.setVisibility(View.GONE);
        }
    }

    public void back_operate(View view){
        finish();
    }

    /**
     * 个人信息
     * @param view
     */
    public void userInfo(View view){
        if(!global.isSignin){
        }else{
        }
    }

    /**
     * 点击 设置
     * @param view
     */
    public void linkSetting(View view){
        startActivity(new Intent(OperateActivity.this, SettingActivity.class));
    }

    /**
     * 点击 关于我们
     * @param view
     */
    public void linkAbout(View view){
    }

    /**
     * 点击 帮助
     * @param view
     */
    public void linkHelp(View view){
        startActivity(new Intent(OperateActivity.this, HelpActivity.class));
    }

    /**
     * 点击 退出
     * @param view
     */
    public void quit(View view){
        // The flag is cleared before LoginActivity starts so any screen reading global.isSignin
        // sees the user as signed out; finish() takes this screen off the back stack.
        global.isSignin = false;
        finish();
        startActivity(new Intent(OperateActivity.this, LoginActivity.class));
    }
}

/*
 * Full-screen camera recording screen. onResume fetches the shared CameraController and sets up
 * the preview and guide lines. The startOrStopRecord button handler toggles recording through
 * startRecord and stopRecord, and the controller reports back through recordComplete with elapsed
 * seconds and status strings. The mIsRecordingVideo flag records whether a recording is running,
 * and leaving the foreground stops any recording and finishes the activity.
 */
package com.calnotix.video;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.video.camera.CameraController;
import com.calnotix.video.common.AutoFitTextureView;
import com.calnotix.video.common.errorlog;
import com.calnotix.video.common.global;
import com.calnotix.video.common.utils;

public class MainActivity extends AppCompatActivity implements CameraController.recordSecondListener{

    private AutoFitTextureView mTextureview;
    private ImageView mVideoRecodeBtn;
    private LinearLayout secondWrap;
    private TextView secondText;

    private CameraController mCameraController;

    private LinearLayout mVerticalLinear;
    private LinearLayout lineLeft;
    private LinearLayout lineRight;

    /**
     * True from just before startRecordingVideo is called until stopRecord runs; onPause and
     * onDestroy read it to decide whether the controller must be stopped.
     */
    private boolean mIsRecordingVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView below, otherwise the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Since onPause finishes the activity, every visible period starts here with a fresh
        // controller lookup and view setup.
        mCameraController = CameraController.getmInstance(this);

        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A running recording is stopped with "stop" before the activity finishes, and the flag is
        // cleared first.
        if (mIsRecordingVideo) {
            mIsRecordingVideo = false;
            mCameraController.stopRecordingVideo("stop");
        }

        // The activity is finished whenever it pauses, so it never lives on in the background.
        finish();
    }

    private void initView() {
        mTextureview = (AutoFitTextureView) findViewById(R.id.textureview);
        mVideoRecodeBtn = (ImageView) findViewById(R.id.video_recode_btn);
        secondWrap = (LinearLayout) findViewById(R.id.secondWrap);
        secondText = (TextView) findViewById(R.id.secondText);

        mVerticalLinear = (LinearLayout) findViewById(R.id.vertical_linear);
        lineLeft = (LinearLayout) findViewById(R.id.lineLeft);
        lineRight = (LinearLayout) findViewById(R.id.lineRight);
        // Screen width places the two guide lines at two-fifths and three-fifths across; the
        // division runs first, so 1080 px gives 1080/5 = 216, then margins 432 and 648.
        int width = getResources().getDisplayMetrics().widthPixels;

        RelativeLayout.LayoutParams leftLine = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLine.setMargins(width/5*2, 0, 0, 0);
        lineLeft.setLayoutParams(leftLine);

        RelativeLayout.LayoutParams rightLine = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLine.setMargins(width/5*3, 0, 0, 0);
        lineRight.setLayoutParams(rightLine);

        // InitCamera runs only after every view has been looked up.
        mCameraController.InitCamera(mTextureview);
    }

    public void startOrStopRecord(View view) {
        if (mIsRecordingVideo) {

            errorlog.writelog("MainActivity StopRecord-----"+ utils.getIPAddress(getApplicationContext()));
            stopRecord("stop");

            Toast.makeText(this, "录像结束", Toast.LENGTH_SHORT).show();
        } else {
            errorlog.writelog("MainActivity StartRecord-----"+utils.getIPAddress(getApplicationContext()));

            startRecord("stop");

            // startRecord may return without raising the flag (low memory) or lower it again on
            // failure, so this toast appears only when recording really began.
            if (mIsRecordingVideo) {
                Toast.makeText(this, "录像开始", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startRecord(String operation) {
        // Recording is refused while utils.getAvailMemory reports less than 500; the button and
        // flag are left untouched then.
        long availMemory = utils.getAvailMemory();
        long requiredMemory = 500;

        if (availMemory < requiredMemory) {
            Toast.makeText(this, "剩余内存不足，可能造成数据丢失，请更换手机录制", Toast.LENGTH_LONG).show();
            return;
        }
        mVideoRecodeBtn.setImageDrawable(getResources().getDrawable(R.drawable.stop_video));

        // The flag is raised before the controller call, so the failure branch must call
        // stopRecord to lower it and restore the start icon.
        mIsRecordingVideo = true;
        if (!mCameraController.startRecordingVideo(secondText, operation)) {
            stopRecord("stop");
            Toast.makeText(this, "录像失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The timer panel is shown only after the controller confirms the start.
        secondWrap.setVisibility(View.VISIBLE);
    }

    private void stopRecord(String operation) {
        // Clears the flag, stops the controller with the given operation ("stop" for a user stop,
        // "pause" for the segment split), resets the icon and hides the timer.
        mIsRecordingVideo = false;
        mCameraController.stopRecordingVideo(operation);

        mVideoRecodeBtn.setImageDrawable(getResources().getDrawable(R.drawable.start_video));
        secondWrap.setVisibility(View.GONE);
    }

    @Override
    public void recordComplete(int seconds, String currentLocation, String availableMemory) {
        // Work is posted with runOnUiThread. The checks run in order: a "notGPS" location beats an
        // "isNotMemory" memory state, which beats the 300-second mark; only otherwise is the time
        // shown.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both abort branches stop the GPS timer, show a toast, wait one second, then stop
                // the recording; exceptions are swallowed.
                if(currentLocation.equals("notGPS")){
                    try{
                        mCameraController.stopRecordGPSTimer();
                        Toast.makeText(MainActivity.this, "未获取到地址信息", Toast.LENGTH_SHORT).show();

                        Thread.sleep(1000);
                        stopRecord("stop");
                    } catch (Exception e){}
                } else if(availableMemory.equals("isNotMemory")) {
                    try{
                        mCameraController.stopRecordGPSTimer();
                        Toast.makeText(MainActivity.this, "剩余内存不足，可能造成数据丢失，请更换手机录制", Toast.LENGTH_SHORT).show();

                        Thread.sleep(1000);
                        stopRecord("stop");
                    } catch (Exception e){}
                } else if(seconds == 300) {
                    // split the recording into a new segment every 300 seconds
                    global.currentIndex++;
                    // At 300 seconds the recording stops with "pause" and a new one starts with
                    // "pause"; startRecord runs even if the stop step threw, and it repeats the
                    // memory check.
                    try{
                        mCameraController.stopRecordGPSTimer();
                        stopRecord("pause");
                    } catch (Exception e){}

                    startRecord("pause");
                } else {
                    String mutes= "";
                    String residue = "";
                    // Formats as [h:]mm:ss, with no hour part when it is zero. For 3725 s: hour 1,
                    // minute 125/60 = 2, second 5, giving "1:02:05"; 65 s gives "01:05".
                    int hour = seconds / 3600;
                    if(hour != 0){
                        mutes = String.valueOf(hour) + ":";
                    }

                    int minute = seconds % 3600 / 60;
                    if(minute < 10){
                        mutes = mutes + "0" + minute + ":";
                    } else {
                        mutes = mutes + minute + ":";
                    }

                    int second = seconds % 3600 % 60;
                    if(second < 10){
                        residue = residue + "0" + second;
                    } else {
                        residue = residue + second;
                    }

                    secondText.setText(mutes+residue);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag check keeps the controller from being stopped a second time after onPause
        // already stopped it.
        if(mIsRecordingVideo) {
            mIsRecordingVideo = false;
            mCameraController.stopRecordingVideo("stop");
        }

        finish();
    }
}

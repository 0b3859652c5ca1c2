/*
 * Shows a fullscreen task screen that keeps the display on and offers three handlers, each
 * launching another activity: the main camera activity, the upload screen or the card screen. Each
 * handler starts a new activity without finishing this one, so returning from it lands back here.
 */
package com.calnotix.video.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnotix.video.MainActivity;
import com.calnotix.video.R;

public class TaskActivity extends Activity {

    private ImageView mVideoRecodeBtn;
    private boolean mIsRecordingVideo;
    private TextView secondText;
    private LinearLayout mVerticalLinear;
    private LinearLayout secondWrap;
    private CameraController mCameraController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//去除状态栏
        setContentView(R.layout.activity_task);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The View parameter is the clicked view and is ignored.
     */
    public void openCamera(View view){
        Intent i = new Intent(TaskActivity.this,MainActivity.class);
        startActivity(i);
    }

    public void upload(View view){
        Intent i = new Intent(TaskActivity.this,UploadActivity.class);
        startActivity(i);
    }

    public void moveToCard(View view){
        Intent i = new Intent(TaskActivity.this,CardActivity.class);
        startActivity(i);
    }

    /**
     * Returning without calling super discards the back press, so back does nothing on this
     * screen.
     */
    public void onBackPressed() {
        return;
    }


}

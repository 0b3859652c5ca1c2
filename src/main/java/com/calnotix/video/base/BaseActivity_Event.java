/*
 * Base activity that records global.language when an instance is created. On each resume it
 * recreates itself if that global value has changed since then, and the new instance records the
 * current value. Lifecycle calls are logged.
 */
package com.calnotix.video.base;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.video.common.global;

public class BaseActivity_Event extends AppCompatActivity {

    String language = global.language;

    @Override
    protected void onResume() {
        Log.d("BaseActivity_Event", "onResume");
        // 每次启动activity都判断一下如果参数与之前不一样则重新创建活动
        if (!language.equals(global.language)) {
            this.recreate();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("BaseActivity_Event", "onPause");
        super.onPause();
    }

    @Override
    public void recreate() {
        Log.d("BaseActivity_Event", "recreate");
        super.recreate();
    }

}

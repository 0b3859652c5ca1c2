/*
 * Help screen activity whose onCreate only runs the AppCompat base setup and sets no layout.
 */
package com.calnotix.video.setting;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

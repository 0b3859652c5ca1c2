/*
 * Lets the user switch the app language between Chinese and English. setupView labels the language
 * button from global.language. changeLanguage_setting opens a CommonDialog item list tagged
 * "changeLanguage", with this activity as the itemDialogListener. selectComplete saves the chosen
 * code to the settings file, updates global.language, applies it and recreates the activity so the
 * layout is rebuilt in the new language.
 */
package com.calnotix.video.setting;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnotix.video.R;
import com.calnotix.video.base.BaseActivity_Event;
import com.calnotix.video.common.errorlog;
import com.calnotix.video.common.file;
import com.calnotix.video.common.global;
import com.calnotix.video.common.utils;
import com.calnotix.video.utils.CommonDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity_Event implements CommonDialog.itemDialogListener {
    private Button setLanguage, example, saveBtn;
    private TextView languageText, settingTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }

    private void setupView(){
        setContentView(R.layout.activity_setting);
        setLanguage = findViewById(R.id.setLanguage);

        // 初始语言为本地配置语言
        if(global.language.equals("cn")){
            setLanguage.setText("中文");
        }else{
            // Every language code other than "cn" is labelled English here.
            setLanguage.setText("English");
        }
    }

    /**
     * 切换语言
     * @param view
     */
    public void changeLanguage_setting(View view){
        // Each JSONObject is paired by position with the label array below: index 0 "中文" carries
        // lang "cn", index 1 "English" carries lang "en".
        ArrayList<JSONObject> mList = new ArrayList<>();
        try{
            JSONObject obj1 = new JSONObject();
            obj1.put("lang", "cn");
            mList.add(obj1);
            JSONObject obj2 = new JSONObject();
            obj2.put("lang", "en");
            mList.add(obj2);
            CommonDialog.showItemDialog(this, R.string.dialog_tip7, new String[]{"中文", "English"}, mList, "changeLanguage");
        }catch (Exception e){
            // JSONObject.put can throw JSONException; such failures are logged and no dialog
            // appears.
            errorlog.writelog("SettingActivity-----changeLanguage_setting()-----" + e.toString());
        }
    }

    @Override
    public void selectComplete(JSONObject obj, String type) {
        Log.d("selectComplete---", "type---" + type);
        Log.d("selectComplete---", "args---" + obj.toString());
        try{
            // The tag must equal the one passed to showItemDialog; selections with any other tag
            // are ignored.
            if(type.equals("changeLanguage")){
                if(obj.getString("lang").equals("cn")){
                    // The file is written before global.language changes, so if writing throws,
                    // the catch below skips both the in-memory update and the recreate.
                    file.writeSettingFile("cn"); // 把切换的语言写到配置文件
                    global.language = "cn";
                }else if(obj.getString("lang").equals("en")){
                    file.writeSettingFile("en"); // 把切换的语言写到配置文件
                    global.language = "en";
                }
                // A lang outside "cn"/"en" changes nothing but still reapplies the current
                // language and recreates; recreate() reruns onCreate, so setupView relabels the
                // button from the updated global.language.
                utils.setLanguage(this); // 设置语言
                recreate(); // 重新绘制页面
            }
        }catch (Exception e){
            Log.d("setting selectComplete", e.toString());
            errorlog.writelog("SettingActivity-----selectComplete()-----" + e.toString());
        }
    }

    /**
     * 左上角返回键
     * @param view
     */
    public void back_setting(View view){
        Log.d("back","---返回");
        finish();
    }
}

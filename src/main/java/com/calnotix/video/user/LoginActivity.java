/*
 * Runs the login screen, with two ways in: online and offline. Online login sends the username to
 * the server and gets back the matching accounts. With several matches the user picks one in a
 * dialog that calls back into selectComplete. The chosen account is then logged in and its project
 * authorization is checked, and the account is saved to a tab-separated record file on the SD
 * card. Offline login checks the typed name and password against that same record file instead of
 * the server. Results live in the static fields of global. Waits inside a call use a nested
 * Looper.loop that ends when a message reaches a MyHandler, whose handleMessage throws.
 */
package com.calnotix.video.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnotix.video.R;
import com.calnotix.video.base.BaseActivity_Event;
import com.calnotix.video.camera.TaskActivity;
import com.calnotix.video.common.errorlog;
import com.calnotix.video.common.file;
import com.calnotix.video.common.global;
import com.calnotix.video.common.urls;
import com.calnotix.video.common.utils;
import com.calnotix.video.setting.OperateActivity;
import com.calnotix.video.utils.CommonDialog;
import com.calnotix.video.utils.DocumentsUtils;
import com.calnotix.video.utils.Permission;
import com.calnotix.video.utils.Request;
import com.calnotix.video.utils.StorageUtils;
import com.calnotix.video.utils.UpdateVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog listener so that a row picked in CommonDialog's account chooser comes back
 * through selectComplete with the tag it was opened with.
 */
public class LoginActivity extends BaseActivity_Event implements CommonDialog.itemDialogListener{
    private AutoCompleteTextView username;//账号
    private ImageButton clearUsername;//清除账号按钮
    private EditText password;//密码
    private ImageButton clearPassword;//清除密码按钮
    private Button loginBtn;
    /**
     * Raw list of usernames read from the record file, deduplicated in getSignUserInfo and shared
     * with the autocomplete adapter.
     */
    private ArrayList usernameArray = new ArrayList();

    /**
     * Static and replaced before each nested Looper.loop. Whatever message reaches it makes
     * handleMessage throw, which ends the loop running on the thread that created it.
     */
    public static Handler mHandler;
    private TextView version;//版本号
    private TextView changeLanguageBtn;     //语言切换

    /**
     * Request code passed to the storage permission request in onCreate.
     */
    public static final int REQUEST_CODE_SELECT             = 100;  //请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the service addresses from global.serverVersion before any request in this screen
        // can use them.
        urls.initUrls(global.serverVersion);     //初始化服务地址
        utils.getAppVersionCode(LoginActivity.this);
        // Resets the signed-in flag so that each visit to this screen starts signed out; only a
        // successful online or offline login sets it back to true.
        global.isSignin = false;

        Permission.getPermission(this,LoginActivity.this);//获取权限
        init();

        // Defaults to "cn" when unset, so the equals calls here and in changeLanguage never run on
        // null.
        if (global.language == null) {
            global.language = "cn";
        }
        // The button always shows the label of the language it switches to, so "cn" shows the
        // English label.
        if (global.language.equals("cn")) {
            changeLanguageBtn.setText("Switch to English");
        } else {
            changeLanguageBtn.setText("切换为中文");
        }

        // The permission request is asynchronous and its boolean result is not used here, so
        // onCreate carries on without waiting.
        verifyStoragePermissions(LoginActivity.this, REQUEST_CODE_SELECT);
        // The directory-tree picker opens only when an external SD card path exists and no tree
        // URI has been saved for it yet. The picker's result comes back through onActivityResult
        // under code 8000.
        String extSDPath = StorageUtils.getSDCardDir(this);
        if (extSDPath != null) {
            if (TextUtils.isEmpty(DocumentsUtils.getTreeUri(this,extSDPath))){
                showOpenDocumentTree(extSDPath);
            }
        }
    }

    //初始化
    private void init() {
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_login);

        //账号
        username = (AutoCompleteTextView) findViewById(R.id.username);
        clearUsername = (ImageButton) findViewById(R.id.clearUsername);

        //密码
        password = (EditText) findViewById(R.id.password);
        clearPassword = (ImageButton) findViewById(R.id.clearPassword);
        loginBtn = (Button) findViewById(R.id.loginBtn);
        version = (TextView) findViewById(R.id.version);
        changeLanguageBtn = (TextView) findViewById(R.id.changeLanguageBtn);

        //当前版本号
        version.setText(global.version);

        // Logs entry into init through the app's error log helper.
        errorlog.writelog("LoginActivity-----init()");
        //获取保存的登陆用户信息
        getSignUserInfo();

        //添加监听事件
        addListener();

        //获取语言
        utils.getLanguage(LoginActivity.this);

        // Starts the three-second watchdog thread after the views are bound, because that thread
        // reads loginBtn.
        isErrorRefresh();
    }

    /**
     * 显示用户选择的回调
     * @param
     */
    @Override
    public void selectComplete(JSONObject JSONData, String para) {
        // Only the "selectUser" tag is handled. JSONData is one of the objects built in
        // showUserDialog, carrying username, password and uid. Any exception, such as a missing
        // key, is swallowed.
        try {
            if (para.equals("selectUser")) {
                //loading提示
                CommonDialog.showLoadDialog(LoginActivity.this, R.string.dialog_tip4);
                // loginEvent runs on whichever thread delivers this callback, and it sets up that
                // thread's Looper itself if needed.
                loginEvent(JSONData.getString("username"), JSONData.getString("password"), JSONData.getString("uid"));
            }
        } catch (Exception e) {}
    }

    /**
     * 点击x，清除账号
     */
    public void clearUsernameFun(View v){
        // Clearing the text hides the x button; the text watcher in addListener shows it again
        // once the field is non-empty.
        username.setText("");
        clearUsername.setVisibility(View.GONE);
    }

    /**
     * 点击x，清除密码
     */
    public void clearPasswordFun(View v){
        password.setText("");
        clearPassword.setVisibility(View.GONE);
    }

    /**
     * 获取保存的登陆用户信息
     */
    private void getSignUserInfo(){
        // Two files are read. The per-server record file holds one tab-separated line per account,
        // in the order username, password, id, name, birthday, gender, city, country, state,
        // email, phone. signuser.txt holds only "username\tpassword" of the last login.
        File signInFile = new File("/sdcard/VideoCollector/config/signuser_"+global.serverVersion+".txt");
        File signUserFile = new File("/sdcard/VideoCollector/config/signuser.txt");
        //获取全部用户记录
        if (signInFile.exists()) {
            String line1;
            try {
                FileReader read = new FileReader(signInFile);
                BufferedReader bf = new BufferedReader(read);
                while ((line1 = bf.readLine()) != null) {
                    // Only the first field is used for autocomplete. A blank line splits to a
                    // single empty string, so it adds an empty name.
                    String[] lineContent1 = line1.trim().split("\t");
                    String username1 = lineContent1[0];
                    usernameArray.add(username1);
                }
                read.close();
            } catch (Exception e) {
                Log.e("signIn getSignFile", e.toString());
            }
        }
        //中间，把所有items内容重新整理一下
        if (usernameArray.size() > 0) {
            // Passing through a HashSet removes duplicate names but loses file order. For example,
            // [a, b, a] becomes a and b in hash order.
            Set set = new HashSet();
            set.addAll(usernameArray);
            usernameArray.clear();
            usernameArray.addAll(set);
        }
        //自动补全功能
        ArrayAdapter adapter = new ArrayAdapter(LoginActivity.this, android.R.layout.simple_dropdown_item_1line, usernameArray);
        username.setAdapter(adapter);
        // A threshold of 1 makes suggestions appear after the first typed character.
        username.setThreshold(1);   //设置用户名字符串多少个起开始提示

        // 读取单条用户记录
        if (signUserFile.exists()){
            String line;
            try {
                FileReader read = new FileReader(signUserFile);
                BufferedReader bf = new BufferedReader(read);
                // Each line overwrites both fields, so the last line wins. A line with no tab
                // throws on index 1; the throw is caught below and leaves the username already
                // set.
                while ((line = bf.readLine()) != null) {
                    String[] lineContent = line.trim().split("\t");
                    username.setText(lineContent[0]);
                    password.setText(lineContent[1]);
                    //默认显示清除账号、密码按钮
                    clearUsername.setVisibility(View.VISIBLE);
                    clearPassword.setVisibility(View.VISIBLE);
                }
                read.close();
            } catch (Exception e) {
                Log.e("signIn getSignFile", e.toString());
            }
        }
    }

    /**
     * 添加监听事件
     */
    private void addListener(){
        //AutoCompleteTextView
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //x按钮初始化
                if (!s.toString().equals("")) {
                    clearUsername.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        //EditText
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //x按钮初始化
                if (!s.toString().equals("")) {
                    clearPassword.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * 正常登陆方法
     * @param view
     */
    public void login(View view) {
        //获取服务版本号
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        mHandler = new MyHandler();
        UpdateVersion.tryGetServerVersion(LoginActivity.this);
        try {
            Looper.loop();
        } catch (Exception n) {
            Log.e("loopException",n.toString());
        }
        // The login runs only when the permission check passes; otherwise nothing further happens
        // in this method.
        if (Permission.checkPermissionBack(LoginActivity.this,LoginActivity.this)){
            // These locals shadow the fields but look up the same views by id.
            AutoCompleteTextView username = (AutoCompleteTextView) findViewById(R.id.username);
            EditText password = (EditText) findViewById(R.id.password);
            String usernameStr = username.getText().toString();
            String passwordStr = password.getText().toString();

            //账号、密码信息不能为空
            if (usernameStr.equals("") || passwordStr.equals("")) {
                utils.toast(LoginActivity.this, R.string.toast_tip1, "long");
            } else {
                //loading提示
                CommonDialog.showLoadDialog(LoginActivity.this, R.string.dialog_tip4);
                //检测用户状态
                checkUserStatus(usernameStr, passwordStr);
            }
        }
    }

    /**
     * 离线登陆方法
     * @param view
     */
    public void offlineLogin(View view) {
        //loading提示
        CommonDialog.showLoadDialog(LoginActivity.this, R.string.dialog_tip4);
        // Offline login follows the same permission and empty-field gate as online login but never
        // contacts the server.
        if (Permission.checkPermissionBack(LoginActivity.this,LoginActivity.this)){
            errorlog.writelog("offlineLogin");
            AutoCompleteTextView username = (AutoCompleteTextView) findViewById(R.id.username);
            EditText password = (EditText) findViewById(R.id.password);
            String usernameStr = username.getText().toString();
            String passwordStr = password.getText().toString();

            //账号、密码信息不能为空
            if (usernameStr.equals("") || passwordStr.equals("")) {
                utils.toast(LoginActivity.this, R.string.toast_tip1, "long");
            } else {
                offlineLoginin(usernameStr, passwordStr);
            }
        }
    }

    /**
     * 离线登陆检测逻辑
     * @param username
     * @param password
     */
    private void offlineLoginin(String username, String password){
        // Reads the per-server record file written by loginEvent and collects every line whose
        // first field equals the typed username. For example, two "alice" lines with ids 7 and 9
        // give two maps and lead to the chooser.
        File signInFile = new File("/sdcard/VideoCollector/config/signuser_"+global.serverVersion+".txt");
        if (signInFile.exists()){
            String s;
            try{
                ArrayList userList = new ArrayList();
                FileReader read = new FileReader(signInFile);
                BufferedReader bf = new BufferedReader(read);
                while ((s = bf.readLine()) != null) {
                    Map userMap = new HashMap();
                    String[] sString = s.trim().split("\t");
                    // A line needs more than two fields to be considered. The map keeps the id
                    // (field 2) and the display name (field 3).
                    if (sString.length>2 && sString[0].equals(username)){
                        userMap.put("id", sString[2]);
                        userMap.put("name", sString[3]);
                        userList.add(userMap);
                    }
                }
                read.close();
                // The branches go by the number of matches: none shows a toast, one logs in
                // directly, and more than one hides the loading dialog and opens the offline
                // chooser.
                if (userList.size() == 0){
                    CommonDialog.hideLoadDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LoginActivity.this, "无登陆记录", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                if (userList.size() == 1){
                    offlineSignin(username,password,(String)((Map)userList.get(0)).get("id"));
                }
                if (userList.size() > 1){
                    //隐藏loading
                    CommonDialog.hideLoadDialog();
                    checkUserAlert(username, password, userList,String.valueOf(userList.size()));
                }
            } catch (Exception e){
                Log.e("offlinegetSignFile", e.toString());
                //隐藏loading
                CommonDialog.hideLoadDialog();
                // Any read failure, including a matching line too short for index 3, ends here
                // with the same "no record" toast.
                Toast.makeText(LoginActivity.this, "无登陆记录", Toast.LENGTH_SHORT).show();
            }
        } else {
            CommonDialog.hideLoadDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, "无登陆记录", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 离线登陆逻辑
     * @param username
     * @param password
     * @param id
     */
    private void offlineSignin( String username, String password, String id){
        // Scans the record file for the line whose id field equals the given id, then compares its
        // username and password with the ones typed. A match sets the globals, creates the data
        // directories, rewrites signuser.txt and opens TaskActivity. Lines with other ids only
        // hide the loading dialog.
        String line;
        File signInFile = new File("/sdcard/VideoCollector/config/signuser_"+global.serverVersion+".txt");
        try {
            FileReader read = new FileReader(signInFile);
            BufferedReader bf = new BufferedReader(read);
            while ((line = bf.readLine()) != null) {
                String[] lineContent = line.trim().split("\t");
                if (lineContent.length>2 && lineContent[2].equals(id)){
                    if (lineContent[0].equals(username) && lineContent[1].equals(password)) {
                        //同步全局变量
                        global.userName = username;
                        global.uid = id;
                        // Indices 4 through 10 need all eleven fields. A shorter matching line
                        // throws into the catch, which shows the "no record" toast.
                        String birthday = lineContent[4];
                        String gender = lineContent[5];
                        String city_id = lineContent[6];
                        String country_id = lineContent[7];
                        String state_id = lineContent[8];
                        String email = lineContent[9];
                        global.phoneNumber = lineContent[10];
                        // initDir must run after global.uid is set, because the per-user directory
                        // path is built from it.
                        initDir();
                        global.isSignin = true;
                        // Marks the session as offline so later screens can tell it apart from a
                        // server login.
                        global.isOfflineStatus = true;

                        //更新signuser.txt信息
                        File userfile = new File("/sdcard/VideoCollector/config/signuser.txt");
                        try {
                            // Opened with append false, so signuser.txt is replaced by this single
                            // "username\tpassword" line that getSignUserInfo prefills next time.
                            FileWriter writerBak = new FileWriter(userfile, false);
                            String temp = username + "\t" + password + "\n";
                            writerBak.write(temp);
                            writerBak.close();
                        }catch (IOException e){}

                        //隐藏loading
                        CommonDialog.hideLoadDialog();
                        //标记已经登陆
                        global.isSignin = true;
                        startActivity(new Intent(LoginActivity.this, TaskActivity.class));
                        // Finishing removes the login screen from the back stack once TaskActivity
                        // is started.
                        finish();
                    }else{
                        //隐藏loading
                        CommonDialog.hideLoadDialog();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }else{
                    //隐藏loading
                    CommonDialog.hideLoadDialog();
                }
            }
            read.close();
        } catch (Exception n){
            Log.e("offlineSignin", n.toString());
            //隐藏loading
            CommonDialog.hideLoadDialog();
            Toast.makeText(LoginActivity.this, "无登陆记录", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测用户状态
     * @param username
     * @param password
     */
    private void checkUserStatus(final String username, final String password){
        // The network request runs on a new thread. The response must carry code 200 and
        // data.count as a string: "0" means no account, "1" logs in with the first account's id,
        // and any other count opens the chooser.
        new Thread() {
            public void run() {
                try {
                    //POST提交服务请求
                    String logins_result = Request.checkUserInfo(username);

                    //返回信息
                    JSONObject logins_result_json = new JSONObject(logins_result);
                    Log.d("loginin---", "code: " + logins_result_json.getInt("code"));

                    if (logins_result_json.getInt("code") == 200) {
                        Log.d("loginin---","code:OK");
                        JSONObject logins_result_user = logins_result_json.getJSONObject("data");
                        String count = logins_result_user.getString("count");
                        Log.d("loginin---","count---"+count);
                        if (count.equals("0")) {
                            //隐藏loading
                            CommonDialog.hideLoadDialog();
                            Log.d("loginin---","登录失败:请先注册");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    utils.toast(LoginActivity.this, R.string.toast_tip12, "long");
                                }
                            });
                        }else{
                            JSONArray JSONInfo = logins_result_user.getJSONObject("account").getJSONArray("info");
                            System.out.println("loginin---" + JSONInfo);
                            Log.d("loginin---",""+JSONInfo);
                            if (count.equals("1")) {
                                String uid = JSONInfo.getJSONObject(0).getString("id");
                                Log.d("loginin---","count:"+uid);
                                //登录操作
                                loginEvent(username, password, uid);
                            } else {
                                //隐藏loading
                                CommonDialog.hideLoadDialog();
                                // The loading dialog is hidden before the chooser opens.
                                // showUserDialog then prepares a Looper on this worker thread and
                                // blocks in it.
                                showUserDialog(username, password, JSONInfo, count);
                            }
                        }
                    } else {
                        // A non-200 reply passes the server's msg text to the loading dialog
                        // handler with what 3, the form this class uses for loading text.
                        Message msg1sign = Message.obtain();
                        msg1sign.what = 3;
                        msg1sign.obj = logins_result_json.getString("msg");
                        CommonDialog.refreshLoadDialogHandler.sendMessage(msg1sign);
                    }
                } catch (Exception n) {
                    // Any failure, whether from the network, JSON parsing or a missing key, ends
                    // in the network error toast.
                    Log.d("loginin exception", n.toString());
                    //隐藏loading
                    CommonDialog.hideLoadDialog();
                    Log.d("loginin---","登录失败:请检查网络环境");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            utils.toast(LoginActivity.this, R.string.toast_tip13, "long");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 离线登陆检测逻辑(同模拟离线登陆信息)---选择提示框
     * @param username
     * @param password
     * @param userList
     * @param count
     */
    private void checkUserAlert( String username, String password, ArrayList userList, String count){
        // Builds the rows for the offline chooser. The array is sized from count, which the caller
        // derives from userList.size(). Display names are map keys, so a repeated name maps to the
        // id of its last record: two records named "Li" with ids 7 and 9 leave {"Li": "9"}.
        Map<String, String> strMap = new HashMap<String,String>();
        String[] items = new String[Integer.parseInt(count)];
        for (int i = 0; i < userList.size(); i++){
            Map strings = (Map)userList.get(i);
            String id = (String)strings.get("id");
            items[i] = (String)strings.get("name");
            strMap.put(items[i], id);
        }
        // Prepares a Looper only if this thread has none. Looper.loop then keeps this thread
        // dispatching messages while the dialog is shown.
        if (Looper.myLooper() == null ){
            Looper.prepare();
        }
        showOfflineUserSelectDialog(LoginActivity.this, getResources().getString(R.string.dialog_tip1),
                items, strMap, username, password);
        Looper.loop();
    }

    /**
     * 离线登陆检测逻辑---选择提示框回调
     * @param context
     * @param dialogTitle
     * @param items
     * @param strMap
     */
    private void showOfflineUserSelectDialog(final Context context, String dialogTitle, final String[] items, final Map<String, String> strMap,
                                             final String username, final String password) {
        // The dialog is 1/1.3 of the screen width and a third of its height, with a title a
        // fifteenth of the height tall. On a 1080 by 1920 screen that is 830 by 640 with a
        // 128-pixel title.
        final AlertDialog showDialog = new AlertDialog.Builder(context).create();
        showDialog.setCancelable(true);
        showDialog.show();

        Window window = showDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.item_dialog);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            window.setLayout(((int) (width / 1.3)), height / 3);
            TextView itemDialogTitle = (TextView) window.findViewById(R.id.itemDialogTitle);
            itemDialogTitle.setHeight(height / 15);
            ListView itemList = (ListView) window.findViewById(R.id.itemList);
            itemDialogTitle.setText(dialogTitle);
            itemList.setAdapter(new ArrayAdapter(context, R.layout.item_center, R.id.itemWrap, items));
            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The tapped position indexes items, and strMap turns that name back into the
                    // record id passed to offlineSignin.
                    offlineSignin(username,password,strMap.get(items[position]));
                    showDialog.dismiss();
                }
            });
        }
    }

    /**
     * 用户选择框
     * @param JSONInfo
     * @param count
     */
    private void showUserDialog(String username, String password, JSONArray JSONInfo, String count){
        // Builds one JSONObject per server account holding its name, its uid and the typed
        // credentials. CommonDialog gets these objects with the tag "selectUser", and the picked
        // one returns through selectComplete. items is sized from the count string, so the loop
        // fills it only as far as the JSON array reaches.
        try{
            ArrayList dataList = new ArrayList();
            String[] items = new String[Integer.parseInt(count)];
            for (int i = 0; i < JSONInfo.length(); i++) {
                JSONObject userData = new JSONObject();
                String uid = JSONInfo.getJSONObject(i).getString("id");
                items[i] = JSONInfo.getJSONObject(i).getString("name");
                userData.put("name", items[i]);
                userData.put("uid", uid);
                userData.put("username", username);
                userData.put("password", password);
                dataList.add(userData);
            }
            // Called from the checkUserStatus worker thread, which has no Looper yet. It gets one
            // here, and Looper.loop keeps that thread dispatching messages from then on.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            CommonDialog.showItemDialog(LoginActivity.this, R.string.dialog_tip1, items, dataList, "selectUser");
            Looper.loop();

        } catch (JSONException e) {
            // A missing id or name field in the account list ends here with the network error
            // toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    utils.toast(LoginActivity.this, R.string.toast_tip13, "long");
                }
            });
        }
    }

    /**
     * 登陆操作
     * @param username
     * @param password
     * @param uid
     */
    private void loginEvent(final String username, final String password, final String uid) {
        // Sends the login request. On code 200 it reads token and user_info into the globals. If
        // the profile is not complete ("isDonePersonInfo" other than "1"), it opens the
        // registration web view and returns. Otherwise it checks project authorization in a nested
        // loop, then saves the account to both files and opens TaskActivity.
        Log.d("loginEvent---","uid: "+uid);
        errorlog.writelog("LoginActivity-----loginEvent()");
        String authRequestResult;
        try {
            //POST提交服务请求
            authRequestResult = Request.login(username, password, uid);

            //返回信息
            JSONObject authRequestResultJSON = new JSONObject(authRequestResult);
            Log.d("loginEvent---", "code: " + authRequestResultJSON.getInt("code"));

            if (authRequestResultJSON.getInt("code") == 200) {
                Log.d("loginEvent---","code:OK");
                errorlog.writelog("LoginActivity-----loginEvent()-----success");
                JSONObject authRequestResultJSONData = authRequestResultJSON.getJSONObject("data");
                JSONObject authRequestResultJSONDataUser = authRequestResultJSONData.getJSONObject("user_info");
                String isDonePersonInfoLogin = authRequestResultJSONDataUser.getString("isDonePersonInfo");
                global.uid = authRequestResultJSONDataUser.getString("id");
                global.signtoken = authRequestResultJSONData.getString("token");
                global.phoneNumber = authRequestResultJSONDataUser.getString("mobile");
                global.userName = authRequestResultJSONDataUser.getString("name");

                String birthday = authRequestResultJSONDataUser.getString("birthday");
                String gender = authRequestResultJSONDataUser.getString("gender");
                String city_id = authRequestResultJSONDataUser.getString("city_id");
                String country_id = authRequestResultJSONDataUser.getString("country_id");
                String state_id = authRequestResultJSONDataUser.getString("state_id");
                String email = authRequestResultJSONDataUser.getString("email");
                String mobile = authRequestResultJSONDataUser.getString("mobile");

                if (!isDonePersonInfoLogin.equals("1")){
                    errorlog.writelog("LoginActivity-----loginEvent()-----toRegisterWebView");
                    //隐藏loading
                    CommonDialog.hideLoadDialog();
                    // The token and uid are packed into the registration type string. For example,
                    // token "abc" and uid "5" give "login&token=abc&uid=5".
                    global.registerType = "login&token=" + global.signtoken + "&uid=" + global.uid;
                    startActivity(new Intent(LoginActivity.this, RegisterWebView.class));
                    return;
                }else{
                    // On the worker thread this creates a Looper. The no-argument MyHandler binds
                    // to the current thread's Looper, so authorize's messages end the loop on this
                    // same thread.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    mHandler = new MyHandler();
                    {
                        Message msgLoading = Message.obtain();
                        msgLoading.what = 3;
                        msgLoading.obj = getResources().getString(R.string.dialog_tip22);   //loading提示
                        CommonDialog.refreshLoadDialogHandler.sendMessage(msgLoading);
                    }
                    // authorize starts its own thread and returns at once. The loop below is what
                    // makes loginEvent wait for it.
                    authorize();
                }
                try {
                    // Ends when authorize sends its message to mHandler and handleMessage throws.
                    // In the branch where authorize opens AuthorizeWebView, it sends nothing to
                    // mHandler.
                    Looper.loop();
                } catch (Exception n) {
                    Log.e("loopException",n.toString());
                }
                errorlog.writelog("LoginActivity-----loginEvent()-----successStatus");
                initDir();
                File signInFile = new File("/sdcard/VideoCollector/config/signuser_"+global.serverVersion+".txt");
                File signUserFile = new File("/sdcard/VideoCollector/config/signuser.txt");
                String s;
                Map signUsers;
                signUsers = new HashMap();
                String[] sString;
                // Merges the existing records, keyed by id (field 2). Lines with fewer than eleven
                // fields are kept as they are, keyed by the whole line. The current account then
                // replaces its own entry: if ids 5 and 8 are stored and 5 logs in with a new
                // password, 8 stays unchanged and 5 is rewritten.
                if (signInFile.exists()){
                    try {
                        FileReader read = new FileReader(signInFile);
                        BufferedReader bf = new BufferedReader(read);
                        while ((s = bf.readLine()) != null) {
                            sString = s.trim().split("\t");
                            if (sString.length < 11) {
                                signUsers.put(s, s.trim());
                                continue;
                            }
                            signUsers.put(sString[2], sString[0] + "\t" + sString[1] + "\t" + sString[2] + "\t" + sString[3] + "\t" + sString[4] + "\t" + sString[5] + "\t" +
                                                sString[6] + "\t" + sString[7] + "\t" + sString[8] + "\t" + sString[9] + "\t" + sString[10]);
                        }
                        read.close();
                    } catch (Exception e) {}
                }
                String signuserid = global.uid;
                signUsers.put(signuserid, username + "\t" + password + "\t" + global.uid + "\t" + global.userName + "\t" + birthday + "\t" + gender + "\t" +
                                      city_id + "\t" + country_id + "\t" + state_id + "\t" + email + "\t" + mobile);
                try {
                    FileWriter writer = new FileWriter(signInFile, false);
                    // The file is rewritten from a HashMap, so line order follows hash order
                    // rather than the old file order.
                    for (Object key : signUsers.keySet()) {
                        sString = ((String) signUsers.get(key)).split("\t");
                        if (key.equals(signuserid)) {
                            // For the current account, the username and password are taken from
                            // this login and the other fields from the entry just put in the map.
                            String _temp = username + "\t" + password + "\t" + sString[2] + "\t" + sString[3] + "\t" + sString[4] + "\t" + sString[5] + "\t" +
                                           sString[6] + "\t" + sString[7] + "\t" + sString[8] + "\t" + sString[9] + "\t" + sString[10] + "\n";
                            writer.write(_temp);
                        } else {
                            String _temp = signUsers.get(key) + "\n";
                            writer.write(_temp);
                        }
                    }
                    writer.close();
                } catch (Exception e) {
                    Log.e("signIn signFile", e.toString());
                }

                try {
                    // signuser.txt is overwritten with only this login's credentials, which
                    // prefill the form next time.
                    FileWriter writer = new FileWriter(signUserFile, false);
                    String temp = "";
                    temp += username + "\t" + password + "\n";
                    writer.write(temp);
                    writer.close();
                } catch (IOException r) {}
                //隐藏loading
                CommonDialog.hideLoadDialog();
                //标记已经登陆
                global.isSignin = true;
                startActivity(new Intent(LoginActivity.this, TaskActivity.class));
            } else {
                errorlog.writelog("LoginActivity-----loginEvent()----fail");
                // A non-200 login reply shows the server's msg text in the loading dialog.
                Message msg1sign = Message.obtain();
                msg1sign.what = 3;
                msg1sign.obj = authRequestResultJSON.getString("msg");
                CommonDialog.refreshLoadDialogHandler.sendMessage(msg1sign);
            }
        } catch (Exception e) {
            errorlog.writelog("LoginActivity-----loginEvent()-----error");
            // Any exception, such as a network failure or a missing JSON field, shows the network
            // error text.
            Message msg1sign = Message.obtain();
            msg1sign.what = 3;
            msg1sign.obj = getResources().getString(R.string.toast_tip13);
            CommonDialog.refreshLoadDialogHandler.sendMessage(msg1sign);
        }
    }

    /**
     * 授权操作
     */
    private void authorize(){
        // An empty project number shows a toast and a loading text, but the request below still
        // runs with the empty value.
        if (global.projectNum.equals("")) {
            runOnUiThread(new Runnable() {
                public void run() {
                    utils.toast(LoginActivity.this, R.string.toast_tip19, "short");//错误提示
                }
            });
            errorlog.writelog("ProjectIntroActivity-----authorize()-----项目编号为空");
            Message msgLoading = Message.obtain();
            msgLoading.what = 3;
            msgLoading.obj = getResources().getString(R.string.dialog_tip6);    //loading提示
            CommonDialog.refreshLoadDialogHandler.sendMessage(msgLoading);
        }
        // The worker thread ends loginEvent's nested loop by sending any message to mHandler: once
        // on a null result, once on code 200 (after hiding the loading dialog with what 1), and
        // once on an exception. Any other code opens AuthorizeWebView under request code 11 and
        // sends no message.
        new Thread() {
            public void run() {
                String authRequestResult;
                try {
                    //POST提交服务请求
                    authRequestResult = Request.isAuthorize(global.uid, global.projectNum);
                    if (authRequestResult == null) {
                        errorlog.writelog("ProjectIntroActivity-----authorize()-----error");
                        // obtainMessage sets mHandler as the target, so the message runs
                        // handleMessage on the thread that created mHandler.
                        Message loadingFinish = mHandler.obtainMessage();
                        mHandler.sendMessage(loadingFinish);

                        Message msgLoading = Message.obtain();
                        msgLoading.what = 3;
                        msgLoading.obj = getResources().getString(R.string.toast_tip20);//loading提示
                        CommonDialog.refreshLoadDialogHandler.sendMessage(msgLoading);
                        return;
                    }
                    //返回信息
                    JSONObject authRequestResultJSON = new JSONObject(authRequestResult);
                    Log.d("xxx", "code: " + authRequestResultJSON.getInt("code"));
                    if (authRequestResultJSON.getInt("code") == 200) {
                        Log.d("xxx", "code:OK");
                        errorlog.writelog("ProjectIntroActivity-----authorize()-----isAuthorize");
                        Message msgLoading = Message.obtain();
                        msgLoading.what = 1;
                        CommonDialog.refreshLoadDialogHandler.sendMessage(msgLoading);//隐藏loading

                        Message loadingFinish = mHandler.obtainMessage();
                        mHandler.sendMessage(loadingFinish);
                    } else {
                        errorlog.writelog("ProjectIntroActivity-----authorize()-----not authorize");
                        Intent authIntent = new Intent(LoginActivity.this, AuthorizeWebView.class);
                        startActivityForResult(authIntent, 11);
                    }
                } catch (Exception e) {
                    Log.d("ToSign", "Exception---" + e);
                    errorlog.writelog("ProjectIntroActivity-----authorize()-----error"+e.toString());
                    Message loadingFinish = mHandler.obtainMessage();
                    mHandler.sendMessage(loadingFinish);

                    Message msgLoading = Message.obtain();
                    msgLoading.what = 3;
                    msgLoading.obj = getResources().getString(R.string.dialog_tip6);//loading提示
                    CommonDialog.refreshLoadDialogHandler.sendMessage(msgLoading);
                }
            }
        }.start();
    }

    /**
     * A signal rather than a message processor. Every message makes handleMessage throw, which
     * breaks out of the Looper.loop running on the handler's thread, and the callers catch it to
     * continue. The no-argument constructor binds the handler to the creating thread's Looper.
     */
    private static class MyHandler extends Handler {
        public MyHandler() {
        }
        public void handleMessage(Message msg) {
            throw new RuntimeException();
        }
    }

    /**
     * 新用户注册
     * @param view
     */
    public void register(View view){
        // Tells the registration web view to open in plain registration mode, unlike the
        // "login&token=..." form set in loginEvent.
        global.registerType = "register";
        startActivity(new Intent(LoginActivity.this, RegisterWebView.class));
    }

    /**
     * 切换语言
     * @param view
     */
    public void changeLanguage(View view) {
        // Switches between "cn" and "en" and saves the choice through file.writeSettingFile. Any
        // other value is left unchanged, though the language is still applied and the screen
        // recreated.
        if (global.language.equals("cn")) {
            file.writeSettingFile("en");
            global.language = "en";
        } else if (global.language.equals("en")) {
            file.writeSettingFile("cn");
            global.language = "cn";
        }
        utils.setLanguage(LoginActivity.this);
        // recreate runs onCreate again, so the switch button label and every resource string pick
        // up the new language.
        recreate();
    }

    /**
     * 忘记密码
     * @param view
     */
    public void forgetPwd(View view) {
        Intent intent = new Intent(LoginActivity.this,ForgetPwd.class);
        // Passes the currently typed account to the password reset screen under the "account"
        // extra.
        intent.putExtra("account", username.getText().toString());
        startActivity(intent);
    }

    /**
     * 跳转到系统设置界面
     * @param view
     */
    public void moreOperate_login(View view) {
        startActivity(new Intent(LoginActivity.this, OperateActivity.class));
    }

    @Override
    public void onBackPressed(){}//重写去除返回键

    /**
     * 授权访问外置SD卡目录
     * @param extSDPath
     */
    private void showOpenDocumentTree(String extSDPath) {
        // On Android N and later, when the path resolves to a storage volume, the picker intent
        // gets read, write, persistable and prefix grant flags, and on O and later it also starts
        // at that volume's URI. In every other case a plain tree picker intent is used. Code 8000
        // is the one onActivityResult accepts.
        Uri rootUri = null;
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StorageManager sm = (StorageManager) getSystemService(STORAGE_SERVICE);
            StorageVolume volume = sm.getStorageVolume(new File(extSDPath));
            if (volume != null) {
                rootUri = Uri.parse(DocumentsUtils.changeToUri(extSDPath));
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                int flagOfFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
                intent.addFlags(flagOfFlags);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, rootUri);
                }
            }
        }

        if (intent == null) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        }
        Log.d("ss", "startActivityForResult...");
        startActivityForResult(intent, 8000);
    }

    /**
     * 初始化全部信息目录
     */
    private void initDir() {
        //根目录加歌获取日期
        global.currentDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        // The day folder is named from the current date as eight digits, year, month and day. Each
        // user's data goes under that folder as DATEDIR plus uid.
        file.DATEDIR = "/sdcard/VideoCollector/allVideo/" + global.currentDate + "/";
        File _date = new File(file.DATEDIR);
        if (!_date.exists() || !_date.isDirectory()) {
            // mkdirs also creates missing parents; its boolean result is not checked.
            _date.mkdirs();
        }
        //当前用户数据存放目录
        file.UIDDIR = file.DATEDIR + global.uid + "/";
        File _uid = new File(file.UIDDIR);
        if (!_uid.exists() || !_uid.isDirectory()) {
            _uid.mkdirs();
        }
    }

    /**
     * 开启GPS定位
     * @param context
     */
    public static final void openGPS(Context context) {
        // Static helper that sends a broadcast through a PendingIntent to the system settings
        // widget provider class. A cancelled PendingIntent only prints its stack trace.
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings","com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * 服务出错后3秒强制刷新
     */
    private void isErrorRefresh() {
        // After a three-second sleep on a background thread, an empty login button label is taken
        // as a failed screen. The activity then finishes and TaskActivity is opened.
        errorlog.writelog("LoginActivity-----isErrorRefresh()");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    if (loginBtn.getText().toString().trim().equals("")) {
                        finish();
                        Intent intent = new Intent(LoginActivity.this, TaskActivity.class);
                        startActivity(intent);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void getUidVideoCount(){
    }
    /**
     * AAOS 重新授权TF卡写权限
     * @param activity
     * @param code
     * @return
     */
    private boolean verifyStoragePermissions(Activity activity, int code) {
        // Below Android M it returns true without asking. From M on, it requests both read and
        // write external storage if either is missing and returns false; the answer arrives
        // asynchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionWrite = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionRead = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionWrite != PackageManager.PERMISSION_GRANTED
                    || permissionRead != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, code);

                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode != 8000 || resultData == null) {
            return;
        }

        Uri treeUri = resultData.getData();
        if (treeUri == null) {
            return;
        }

        String strTreeUri = treeUri.toString();
        if (strTreeUri.contains("downloads")) {
            Toast.makeText(this,"请授权TF卡读写权限！",Toast.LENGTH_SHORT).show();
            return;
        }

        // The tree URI is saved against the SD card path, so the check in onCreate finds it and
        // does not open the picker again.
        DocumentsUtils.saveTreeUri(this, StorageUtils.getSDCardDir(this), treeUri);
        // Only the read and write bits are kept from the returned flags, since those are the ones
        // takePersistableUriPermission accepts. The grant then survives restarts.
        int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Log.d("SSS", "save tree uri = " + treeUri);
        //长久保存这个树URI权限。
        getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
    }
}

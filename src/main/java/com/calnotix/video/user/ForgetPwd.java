/*
 * Lets a user reset a forgotten password. It validates an account that must be a mobile number or
 * an email address, requests a verification code by SMS or email, then submits the new password
 * with that code. On success it rewrites the locally stored credentials. Each network call runs on
 * its own thread and reports its outcome through CommonDialog.refreshLoadDialogHandler. Meanwhile
 * the click handler waits in a nested Looper.loop() on the UI thread; the worker's finally block
 * posts to mHandler, whose MyHandler throws, and that exception unwinds the nested loop so the
 * click handler can return.
 */
package com.calnotix.video.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnotix.video.R;
import com.calnotix.video.common.errorlog;
import com.calnotix.video.common.global;
import com.calnotix.video.common.utils;
import com.calnotix.video.utils.CommonDialog;
import com.calnotix.video.utils.Request;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// 修改密码的类
public class ForgetPwd extends AppCompatActivity {
    private TextView forgetPwdTitle; //修改密码标题
    private Button goBackBtn; // 返回
    private TextView accountText; //账号
    private EditText accountInput; //账号输入框
    private ImageButton clearAccount; //清空账号
    private TextView newPwd; //新密码
    private EditText newPwdInput; //新密码输入框
    private TextView confirmPwd; // 确认密码
    private EditText confirmPwdInput; // 确认密码输入框
    private TextView verifiCode; //验证码
    private EditText verifiCodeInput; // 验证码输入框
    private Button sendVerifiCode; // 发送验证码
    private Button saveBtn; //保存修改的密码

    /**
     * Shared between the click handlers and the worker threads: each send or save replaces it with
     * a fresh MyHandler on the calling thread, and the worker's finally block posts one empty
     * message to it to end the nested loop. Because it is static, any instance of this screen
     * replaces the same handler.
     */
    public static Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

    }

    /**
     * Binds the views and their click handlers, then pre-fills the account box from the launching
     * intent's account extra; a missing extra gives null, which setText shows as an empty box.
     */
    private void init(){
        setContentView(R.layout.activity_forgetpwd);
        goBackBtn = findViewById(R.id.goBackBtn);
        forgetPwdTitle = findViewById(R.id.forgetPwdTitle);
        accountText = findViewById(R.id.account);
        accountInput = findViewById(R.id.accountInput);
        clearAccount = findViewById(R.id.clearAccount);
        newPwd = findViewById(R.id.newPwd);
        newPwdInput = findViewById(R.id.newPwdInput);
        confirmPwd = findViewById(R.id.confirmPwd);
        confirmPwdInput = findViewById(R.id.confirmPwdInput);
        verifiCode = findViewById(R.id.verifiCode);
        verifiCodeInput = findViewById(R.id.verifiCodeInput);
        sendVerifiCode = findViewById(R.id.sendVerifiCode);
        saveBtn = findViewById(R.id.saveBtn);

        goBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        clearAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAccountFun();
            }
        });

        sendVerifiCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerfiCode();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        errorlog.writelog("ForgetPwd-----init()");
        Intent intent = getIntent();
        String account = intent.getStringExtra("account");
        accountInput.setText(account);
    }

    private boolean isMobileFormat(String value) {
        boolean status = false;

        // Eleven digits in total: a leading 1, a second digit from 3 to 9, then nine more.
        // String.matches needs the whole value to match, so 13812345678 passes while 12812345678
        // or any 12-digit value fails.
        String mobileNumRegExp = "[1][3456789]\\d{9}";

        if (value.matches(mobileNumRegExp)) {

            status = true;

        }

        return status;

    }


    private boolean isMobileNO(String value){
        boolean status = false;
        // Any run of digits, including none, so an empty string also counts as numeric; the caller
        // rejects empty input before relying on this.
        String ismobile="[0-9]*";
        Pattern p1 = Pattern.compile(ismobile);
        Matcher m1 = p1.matcher(value);

        status = m1.matches();
        return status;
    }


    private boolean isEmail(String value) {
        boolean status = false;
        // Local part of letters, digits, underscore, hyphen or dot, then either a bracketed dotted
        // numeric prefix or one or more dot-terminated labels, ending in a 2 to 4 letter suffix or
        // 1 to 3 digits. At least one label followed by a dot is needed after the @, so a bare
        // host name without any dot fails.
        String EMAIL_PATTERN = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}" +
                "\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\" +
                ".)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p1 = Pattern.compile(EMAIL_PATTERN);
        Matcher m1 = p1.matcher(value);
        status = m1.matches();
        return status;
    }
    // 验证account格式
    private boolean verilidateAccount(String account){
        // Checks run in order and the first failure shows its toast: empty input, then all digits
        // but not a valid mobile pattern (so 12345 gets toast_tip3 rather than the generic
        // message), then neither mobile nor email. The empty test must come first because
        // isMobileNO treats an empty string as numeric.
        if (account.equals("")) {
            utils.toast(this, R.string.toast_tip2, "short");
            return false;
        }else if (isMobileNO(account) && !isMobileFormat(account)){
            utils.toast(this,R.string.toast_tip3,"short");
            return false;
        }
        else if (!isMobileFormat(account) && !isEmail(account)) {
            utils.toast(this,R.string.toast_tip4,"short");
            return false;
        }
        return true;
    }

    private void clearAccountFun(){
        accountInput.setText("");
    }
    //发送验证码
    private void sendVerfiCode(){
        // Once validated, the account is exactly one of mobile or email, since a mobile match
        // contains no @, so exactly one request is started below.
        final String account = accountInput.getText().toString().trim();
        if (verilidateAccount(account)){
            // Looper.prepare throws if the thread already has a looper, hence the check; the UI
            // thread already has one, so prepare runs only on a thread without a looper.
            if(Looper.myLooper() == null) {
                Looper.prepare();
            }
            // Created before the request thread starts, so the worker's finally block finds this
            // handler.
            mHandler = new MyHandler();
            if (isMobileFormat(account)) {
                //短信验证码
                getVerfiCode(account, "sms");
            }
            if (isEmail(account)) {
                //邮箱验证号
                getVerfiCode(account, "email");
            }
            try {
                // Blocks here, still dispatching other messages for this thread, until the worker
                // posts to mHandler and MyHandler throws; that exception is the normal way out and
                // is caught and logged below.
                Looper.loop();
            }catch (Exception e){
                errorlog.writelog("ForgetPwd-----sendVerfiCode()-----" + e.toString());
                Log.e("loopException", e.toString());
            }
        }
    }
    // 保存
    private void save(){
        // Validation runs in this order: account, then both password fields non-empty
        // (toast_tip5), then code non-empty (toast_tip6), then the two passwords equal
        // (toast_tip7). Only then is the request sent, with the same nested-loop wait as
        // sendVerfiCode.
        String account = accountInput.getText().toString().trim();
        String newp = newPwdInput.getText().toString().trim();
        String confirmPwd = confirmPwdInput.getText().toString().trim();
        String verifiCode = verifiCodeInput.getText().toString().trim();
        if (verilidateAccount(account)){
            if (!newp.equals("") && !confirmPwd.equals("")) {
                if (verifiCode.equals("")) {
                    utils.toast(this, R.string.toast_tip6, "short");
                    return;
                }else if (!newp.equals(confirmPwd)) {
                    utils.toast(this, R.string.toast_tip7, "short");
                    return;
                }
                if(Looper.myLooper() == null) {
                    Looper.prepare();
                }
                mHandler = new MyHandler();
                // Both password values are sent, although they are equal by this point.
                changePassword(account, newp, confirmPwd, verifiCode);
                try {
                    Looper.loop();
                }catch (Exception e){
                    errorlog.writelog("ForgetPwd-----save()-----" + e.toString());
                    Log.e("loopException", e.toString());
                }

            } else {
                utils.toast(this, R.string.toast_tip5, "short");
                return;
            }
        }
    }
    //请求验证码接口, type: sms or email
    private void getVerfiCode(final String account, final String type){
        // Shows the loading dialog on the caller's thread, then makes the request on a new thread
        // so the UI thread is free to run its nested loop. A code of "200" in the JSON reply posts
        // toast_tip8 as what 3; any other code, or a reply that is not JSON or lacks code or msg,
        // posts toast_tip9 the same way.
        CommonDialog.showLoadDialog(this, R.string.getVerfiCode);
        new Thread(){
            @Override
            public void run() {
                try{
                    String verfiCodeResult = Request.getVerfidateCode(account, type);
                    JSONObject verfiCodeJson = new JSONObject(verfiCodeResult);
                    String isup = verfiCodeJson.getString("code");
                    // The result is unused, but getString throws JSONException when msg is absent,
                    // so such a reply takes the failure branch even with code 200.
                    verfiCodeJson.getString("msg");
                    Log.d("请求成功verfiCodeSms isupok", isup);
                    if (isup.equals("200")) {
                        Message msg_ = Message.obtain();
                        msg_.what = 3;
                        msg_.obj = ForgetPwd.this.getResources().getString(R.string.toast_tip8);
                        CommonDialog.refreshLoadDialogHandler.sendMessage(msg_);
                        errorlog.writelog("ForgetPwd-----getVerfiCode()-----success");
                    } else {
                        Message msg_ = Message.obtain();
                        msg_.what = 3;
                        msg_.obj = ForgetPwd.this.getResources().getString(R.string.toast_tip9);
                        CommonDialog.refreshLoadDialogHandler.sendMessage(msg_);
                        errorlog.writelog("ForgetPwd-----getVerfiCode()-----fail");
                    }
                } catch (JSONException j){
                    j.printStackTrace();
                    Message msg_ = Message.obtain();
                    msg_.what = 3;
                    msg_.obj = ForgetPwd.this.getResources().getString(R.string.toast_tip9);
                    CommonDialog.refreshLoadDialogHandler.sendMessage(msg_);
                    errorlog.writelog("ForgetPwd-----getVerfiCode()-----JsonException" + j.toString());
                    Log.d("getVerfiCode J---", j + "");
                }catch (Exception e) {
                    e.printStackTrace();
                    // Other failures, such as the request itself throwing, send no dialog message
                    // and instead hide the dialog and show a long toast on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonDialog.hideLoadDialog();
                            utils.toast(ForgetPwd.this, R.string.toast_tip9, "long");
                        }
                    });
                    errorlog.writelog("ForgetPwd-----getVerfiCode()-----Exception" + e.toString());
                    Log.d("getVerfiCode I---", e + "");
                } finally {
                    // Runs on every outcome so the UI thread's nested loop always ends; the
                    // message targets mHandler, whose handleMessage throws on the UI thread, not
                    // on this worker.
                    Message msg = mHandler.obtainMessage();
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    // 更换密码接口
    private void changePassword(final String account, final String newPwd, final String confirmPwd, final String verifiCode){
        // Uses the same threading and reply handling as getVerfiCode. On code 200 the local
        // credential files are updated first, then toast_tip10 is posted and the screen finishes;
        // any other code, a parse failure or an exception posts toast_tip11.
        CommonDialog.showLoadDialog(this, R.string.changePassword);
        new Thread(){
            @Override
            public void run() {
                try{
                    String changePwd = Request.changePassword(account, newPwd, confirmPwd, verifiCode);
                    JSONObject changePasswordJson = new JSONObject(changePwd);
                    String isup = changePasswordJson.getString("code");
                    changePasswordJson.getString("msg");
                    Log.d("请求成功changePwd isupok", isup);
                    if (isup.equals("200")) {
                        errorlog.writelog("ForgetPwd-----changePassword()-----success");
                        // Runs before finish, and changeFilePassword catches its own file errors,
                        // so the success message is still posted.
                        changeFilePassword(account, newPwd);
                        Message msg_ = Message.obtain();
                        msg_.what = 3;
                        msg_.obj = ForgetPwd.this.getResources().getString(R.string.toast_tip10);
                        CommonDialog.refreshLoadDialogHandler.sendMessage(msg_);
                        finish();
                    } else {
                        Message msg_ = Message.obtain();
                        msg_.what = 3;
                        msg_.obj = ForgetPwd.this.getResources().getString(R.string.toast_tip11);
                        CommonDialog.refreshLoadDialogHandler.sendMessage(msg_);
                        errorlog.writelog("ForgetPwd-----changePassword()-----fail");
                    }
                } catch (JSONException j){
                    j.printStackTrace();
                    Message msg_ = Message.obtain();
                    msg_.what = 3;
                    msg_.obj = ForgetPwd.this.getResources().getString(R.string.toast_tip11);
                    CommonDialog.refreshLoadDialogHandler.sendMessage(msg_);
                    errorlog.writelog("ForgetPwd-----changePassword()-----JsonException" + j.toString());
                    Log.d("changePassword---", j + "");
                }catch (Exception e) {
                    e.printStackTrace();
                    Message msg_ = Message.obtain();
                    msg_.what = 3;
                    msg_.obj = ForgetPwd.this.getResources().getString(R.string.toast_tip11);
                    CommonDialog.refreshLoadDialogHandler.sendMessage(msg_);
                    errorlog.writelog("ForgetPwd-----changePassword()-----Exception" + e.toString());
                    Log.d("changePassword----", e + "");
                } finally {
                    Log.d("changePassword---", "finally");
                    // As in getVerfiCode, this post is what lets the waiting save handler return.
                    Message msg = mHandler.obtainMessage();
                    mHandler.sendMessage(msg);
                }
            }
        }.start();
    }
    /**
     * Updates the stored password for the account in two tab-separated files. The versioned file
     * keeps all accounts, but lines without a tab are dropped; because entries pass through a
     * HashMap, line order may change and identical lines collapse to one. The plain file is
     * replaced by a single account and password line, and only when some line's first field equals
     * the account.
     */
    private void changeFilePassword(String account,String newPassword){
        File signInFile = new File("/sdcard/VideoCollector/config/signuser_" + global.serverVersion + ".txt");
        File signUserFile = new File("/sdcard/VideoCollector/config/signuser.txt");
        Map<String,String> accountMap = new HashMap<>();
        boolean flag = false;
        if(signInFile.exists()){
            try {
                FileReader fr = new FileReader(signInFile);
                BufferedReader br = new BufferedReader(fr);
                String line;
                while ((line=br.readLine())!=null){
                    // Splits only at the first tab, so u\told\tx gives name u and rest old\tx. The
                    // whole trimmed line is the map key, so two lines with the same name but
                    // different fields both survive.
                    String[] lines = line.trim().split("\t", 2);
                    if (lines.length == 2) {
                        accountMap.put(line.trim(), lines[1]);
                    }
                }
                fr.close();
                FileWriter signInFileWriter = new FileWriter(signInFile,false);
                for(String key:accountMap.keySet()){
                    // values holds the fields after the name, with values[0] the stored password;
                    // more than nine of them means at least ten, so indices 0 to 9 are valid.
                    String[] values = accountMap.get(key).split("\t");
                    String name = key.split("\t")[0];
                    if(name.equals(account)){
                        // With ten or more stored fields, values[0] is replaced by the new
                        // password, values[1] to values[9] are kept and anything past values[9] is
                        // dropped. With fewer, only the account and new password are written, so
                        // u\told\tx becomes u\tnew.
                        if(values.length>9) {
                            signInFileWriter.write(account + "\t" + newPassword + "\t" + values[1] + "\t" + values[2] + "\t" + values[3] + "\t" + values[4] + "\t" + values[5] + "\t" + values[6] + "\t" + values[7] + "\t" + values[8] + "\t" + values[9] + "\n");
                        }
                        else{
                            signInFileWriter.write(account + "\t" + newPassword + "\n");
                        }
                    }
                    else{
                        // Other accounts with ten or more fields are rebuilt from the name and
                        // values[0] to values[9]; shorter ones are written back as the original
                        // trimmed line.
                        if(values.length>9){
                            signInFileWriter.write(name + "\t" + values[0] + "\t" + values[1] + "\t" + values[2] + "\t" + values[3] + "\t" + values[4] + "\t" + values[5] + "\t" + values[6] + "\t" + values[7] + "\t" + values[8] + "\t" + values[9]+ "\n");
                        }
                        else{
                            signInFileWriter.write(key + "\n");
                        }
                    }
                }
                signInFileWriter.close();
            }catch (Exception e) {
                Log.e("signIn signFile", e.toString());
                errorlog.writelog("ForgetPwd-----changeFilePassword()-----" + e.toString());
            }
        }
        if(signUserFile.exists()){
            try {
                FileReader fr = new FileReader(signUserFile);
                BufferedReader br = new BufferedReader(fr);
                String line;
                while ((line=br.readLine())!=null){
                    // Stops at the first line whose first field is the account; flag then decides
                    // whether the file is rewritten.
                    String[] lines = line.trim().split("\t");
                    if(lines[0].equals(account)) {
                        flag = true;
                        break;
                    }
                }
                fr.close();
                if(flag){
                    // Opening with append false truncates the file, so afterwards it holds only
                    // the updated account's line.
                    FileWriter signUserFileWriter = new FileWriter(signUserFile, false);
                    signUserFileWriter.write(account + "\t" + newPassword + "\n");
                    signUserFileWriter.close();
                }
            }catch (IOException e){
                errorlog.writelog("ForgetPwd-----changeFilePassword()-----IOException" + e.toString());
            }
        }

    }
    /**
     * Its only job is to throw: a message handled while Looper.loop() runs on the UI thread
     * surfaces as an exception out of loop(), which ends the nested wait in sendVerfiCode or save.
     */
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            throw new RuntimeException();
        }
    }

}

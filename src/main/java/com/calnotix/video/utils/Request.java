/*
 * Builds the JSON bodies or query strings for the account and project endpoints and sends them
 * through NetWork. It returns the server's raw response text for the caller to parse. Endpoint
 * URLs come from urls, and the language, user id and version come from global. Each method catches
 * its own exceptions and logs them to Logcat and errorlog. The POST methods return null when the
 * body can't be built or the request fails.
 */
package com.calnotix.video.utils;

import android.util.Log;

import com.calnotix.video.common.errorlog;
import com.calnotix.video.common.global;
import com.calnotix.video.common.urls;

import org.json.JSONObject;

public class Request {

    /**
     * 检查账号
     */
    public static String checkUserInfo(String username){
        String checkUserInfoUrl = urls.getCheckUserInfoUrl();
        JSONObject jsonObject = null;
        String result = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("username", username);
            // Null is returned both when the JSON can't be built and when NetWork.post fails, so
            // callers can't tell these apart.
            result = NetWork.post(checkUserInfoUrl, jsonObject);
        } catch (Exception e) {
            Log.e("checkUserInfo", e.toString());
            errorlog.writelog("Request-----checkUserInfo()-----" + e.toString());
        }
        return result;
    }

    /**
     * 登录
     */
    public static String login(String username,String password,String deviceId){
        String loginUrl = urls.getLoginUrl();
        JSONObject jsonObject = null;
        String result = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("password",password);
            // The device id goes to the server under the key "uid".
            jsonObject.put("uid",deviceId);
            result = NetWork.post(loginUrl, jsonObject);
        } catch (Exception e) {
            Log.e("login", e.toString());
            errorlog.writelog("Request-----login()-----" + e.toString());
        }
        return result;
    }

    /**
     * 获取验证码
     * @param target 手机号或邮箱
     * @param type "sms" 短信 或 "email" 邮箱
     */
    public static String getVerfidateCode(String target,String type){
        // Only "sms" and "email" choose an endpoint. Any other type leaves the URL empty and posts
        // a body with no fields.
        String codeUrl = "";
        if(type.equals("sms"))
        {
            codeUrl = urls.getSmsUrl();
        } else if (type.equals("email")) {
            codeUrl = urls.getEmailUrl();
        }
        JSONObject jsonObject = null;
        String result = null;
        try {
            jsonObject = new JSONObject();
            if (type.equals("sms"))
            {
                jsonObject.put("mobile",target);
            }
            else if (type.equals("email")){
                jsonObject.put("email",target);
                // Email requests always carry the fixed purpose "forget_pwd" and the current
                // global.language. SMS requests send only the mobile number.
                jsonObject.put("type","forget_pwd");
                jsonObject.put("lang",global.language);
            }
            result = NetWork.post(codeUrl, jsonObject);
        } catch (Exception e) {
            Log.e("getVerfidateCode", e.toString());
            errorlog.writelog("Request-----getVerfidateCode()-----" + e.toString());
        }
        return result;
    }

    /**
     * 修改密码
     * @param pwdNew 新密码
     * @param pwdConfirm 确认新密码
     * @param code 验证码
     */
    public static String changePassword(String username,String pwdNew,String pwdConfirm,String code){
        // pwdNew and pwdConfirm are not compared here; both go to the server as they are.
        String forgetPwdUrl = urls.getForgetPwdUrl();
        JSONObject jsonObject = null;
        String result = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("pwd_new",pwdNew);
            jsonObject.put("pwd_new_confirm",pwdConfirm);
            jsonObject.put("code",code);
            result = NetWork.post(forgetPwdUrl, jsonObject);
        } catch (Exception e) {
            Log.e("changePassword", e.toString());
            errorlog.writelog("Request-----changePassword()-----" + e.toString());
        }
        return result;
    }

    /**
     * 是否授权
     */
    public static String isAuthorize(String uid,String proNo){
        String IsAuthorizeUrl = urls.getIsAuthorizeUrl();
        JSONObject jsonObject = null;
        String result = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            jsonObject.put("project_no",proNo);
            // The uid and project number are sent exactly as passed; no local check is made.
            result = NetWork.post(IsAuthorizeUrl, jsonObject);
        } catch (Exception e) {
            Log.e("isAuthorize", e.toString());
            errorlog.writelog("Request-----isAuthorize()-----" + e.toString());
        }
        return result;
    }

    /**
     * 获取项目信息
     */
    public static String getProjectInfos(){
        String projectInfosUrl = urls.getProjectInfosUrl();
        String result = null;
        try {
          // The values are appended as they are, with no URL encoding. Because NetWork.get catches
          // its own failures, this usually returns "" rather than null when the request fails.
          result = NetWork.get(projectInfosUrl + "?user_id=" + global.uid
                    + "&lang=" + global.language
                    + "&version=" + global.version);
        } catch (Exception e) {
            Log.e("getProjectInfos", e.toString());
            errorlog.writelog("Request-----getProjectInfos()-----" + e.toString());
        }
        return result;
    }

    /**
     * 加入项目
     * @param recommendCode 推荐id
     * @param pro_no 项目标志
     */
    public static String joinPro(Integer project_Id,Integer userId,String recommendCode,String pro_no,String version,String lang){
        String joinProUrl = urls.getJoinProUrl();
        JSONObject jsonObject = null;
        String result = null;
        try {
            jsonObject = new JSONObject();
            // org.json removes a key when put is given null, so a null project_Id or userId is
            // left out of the body instead of being sent as null.
            jsonObject.put("pro_id", project_Id);
            jsonObject.put("user_id", userId);
            jsonObject.put("recommend_code", recommendCode);
            jsonObject.put("pro_no",pro_no);
            jsonObject.put("version",version);
            jsonObject.put("lang",lang);
            result = NetWork.post(joinProUrl, jsonObject);
        } catch (Exception e) {
            Log.e("joinPro", e.toString());
            errorlog.writelog("Request-----joinPro()-----" + e.toString());
        }
        return result;
    }
}

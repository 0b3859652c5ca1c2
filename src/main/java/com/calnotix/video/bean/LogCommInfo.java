/*
 * Holds the common fields of one log event as Strings: phone, user, mobile number, project number
 * and event time, plus the event's content. Every field starts as null, and each getter and setter
 * keeps the field's underscore-prefixed name.
 */
package com.calnotix.video.bean;

public class LogCommInfo {
    private String _phoneId;//	String	手机标识
    private String _dataTimeStr;//	String	日志事件发生时间
    private String _userId;//	String	用户标识
    private  String _userMoible;//	String	用户手机号码
    private String _projectNum;//	String	项目号码
    /**
     * Typed as Object, so the content may be any value, including null; readers must cast it to
     * whatever type was stored.
     */
    private Object _content;//	Object	日志事件内容

    public String get_phoneId() {
        return _phoneId;
    }

    public void set_phoneId(String _phoneId) {
        this._phoneId = _phoneId;
    }

    public String get_dataTimeStr() {
        return _dataTimeStr;
    }

    public void set_dataTimeStr(String _dataTimeStr) {
        this._dataTimeStr = _dataTimeStr;
    }

    public String get_userId() {
        return _userId;
    }

    public void set_userId(String _userId) {
        this._userId = _userId;
    }

    public String get_userMoible() {
        return _userMoible;
    }

    public void set_userMoible(String _userMoible) {
        this._userMoible = _userMoible;
    }

    public String get_projectNum() {
        return _projectNum;
    }

    public void set_projectNum(String _projectNum) {
        this._projectNum = _projectNum;
    }

    public Object get_content() {
        return _content;
    }

    public void set_content(Object _content) {
        this._content = _content;
    }
}

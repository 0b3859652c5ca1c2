/*
 * Holds mutable process-wide state as public static fields: version and region strings, login
 * session data for the current user, selection indexes and object lists. Other classes read and
 * write these fields directly; urls builds query strings from language, registerType, projectNum,
 * signtoken and uid, and fileUtil uses uid as a folder name.
 */
package com.calnotix.video.common;

import com.calnotix.video.bean.ObjectBean;

import java.util.ArrayList;

public class global {
	/**
	 * 服务器版本
	 */
	public static String version = "1.0.0";
	
	/**
	 * app版本
	 */
	public static String packageVersionCode = "1.0.0";
	
	/**
	 * 数据库服务器版本
	 */
	public static String serverVersion = "cn";
	
	/**
	 * 项目编号
	 */
	public static String projectNum = "LS100442029614";

	/**
	 * 注册方式,区分中国用手机号还是海外用邮箱注册
	 */

	public static String registerType = "";

	public static boolean isOfflineStatus = false;

	public static String userName = "";
	
	public static String language = "cn";
	
	public static boolean isSignin =false;
	
	public static String phoneNumber="";
	
	public static String signtoken = "";

	/**
	 * Empty until set elsewhere; fileUtil.getExistSubFiles matches subdirectories against this
	 * exact value.
	 */
	public static String uid = "";
	
	public static String phoneId = "";

	public static ArrayList<Integer> selectImagePosition = new ArrayList();

	public static String tfRootPath = "";
	public static String currentDateTime = "";
	public static String currentDate = "";

	public static int currentIndex = 0;
	public static int currentNo = 0;

	public static ArrayList<ObjectBean> objectList = new ArrayList<>();

	public static ArrayList<ObjectBean> angleList = new ArrayList<>();//视角对象列表数据


}

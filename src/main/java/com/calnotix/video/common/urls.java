package com.calnotix.video.common;

/**
 * Holds the service base addresses and assembles endpoint URLs from them. initUrls picks the
 * region's root, output JSON path and APK path, so it must run before the getters. Otherwise
 * rootUrl keeps its initial value and outputjson and updataDownUrl stay empty. The auth and user
 * endpoints follow rootUrl, while the data and upload endpoints use fixed roots that no region
 * setting changes.
 */
public class urls {

	public static String data_rootUrl = "http://203.0.113.10:8899";
	public static String upload_rootUrl = "http://203.0.113.10:8787";

	public static String updataHkUrl = "https://download-hk.service.example/";
	public static String updataCnUrl = "https://download-cn.service.example/";

	public static String hk_rooturl="https://hk.service.example";
    public static String fra_rooturl = "https://fra.service.example";
    public static String cn_rootUrl = "https://cn.service.example";//应用服务器地址,中国
	public static String mum_rooturl = "https://mum.service.example";
	public static String test_rooturl = "http://test.service.example:9500";

    public static String rootUrl = cn_rootUrl ;//应用服务器地址,默认为中国

	public static String updataDownUrl = "";
	public static String updataDownCn = "download/VideoCollecter_cn.apk";
	public static String updataDownHk = "download/VideoCollecter_hk.apk";
	public static String updataDownMum = "download/VideoCollecter_mum.apk";
	public static String updataDownFra = "download/VideoCollecter_fra.apk";

	public static String outputjson = "";
	public static String outputjsoncn = "download/VideoCollecter_cn_output.json";
	public static String outputjsonhk = "download/VideoCollecter_hk_output.json";
	public static String outputjsonmum = "download/VideoCollecter_mum_output.json";
	public static String outputjsonfra = "download/VideoCollecter_fra_output.json";

	/**
	 * Switching on a null region throws NullPointerException. "test" uses the test root but the cn
	 * output and download paths, and any unrecognised region falls back to the cn settings.
	 */
	public static void initUrls(String region)
	{
		switch (region) {
			case "cn": {
				rootUrl = cn_rootUrl;
				outputjson = outputjsoncn;
				updataDownUrl = updataDownCn;
			}
				break;
			case "fra": {
				rootUrl = fra_rooturl;
				outputjson = outputjsonfra;
				updataDownUrl = updataDownFra;
			}
				break;
			case "hk": {
				rootUrl = hk_rooturl;
				outputjson = outputjsonhk;
				updataDownUrl = updataDownHk;
			}
				break;
			case "mum": {
				rootUrl = mum_rooturl;
				outputjson = outputjsonmum;
				updataDownUrl = updataDownMum;
			}
				break;
			case "test": {
				rootUrl = test_rooturl;
				outputjson = outputjsoncn;
				updataDownUrl = updataDownCn;
			}
				break;
			default: {
				rootUrl = cn_rootUrl;
				outputjson = outputjsoncn;
				updataDownUrl = updataDownCn;
			}
		}
	}

	public static String getRootUrl()
	{
		return rootUrl;
	}

	public static String getOutputJson()
	{
		return outputjson;
	}

	public static String getUpdataDownUrl()
	{
		return updataDownUrl;
	}

    /**
     * The language query parameter is read from global each time, so a later change to
     * global.language shows up in the next URL built.
     */
    public static String getCheckUserInfoUrl()//用户验证接口
    {
        return getRootUrl()+"/api/auth/account/check?lang="+global.language;
    }

	public static String getLoginUrl()//登录接口
	{
		return getRootUrl()+"/api/auth/login?lang="+global.language;
	}


    /**
     * 获取短信验证码
     */
	public static String getSmsUrl()
    {
        return getRootUrl()+"/api/user/sms";
    }

	public static String getEmailUrl()
	{
		return getRootUrl()+"/api/user/email";
	}

    /**
     * 忘记密码
     */
    public static String getForgetPwdUrl()
    {
        return getRootUrl()+"/api/user/pwd/forget";
    }

    /**
     * 注册接口
     */
    public static String getRegisterUrl()
    {
        // Inserts registerType, projectNum and language as-is after the "#" fragment, so they form
        // part of the fragment rather than a server query string.
        return  getRootUrl()+"/h5/#/pages/auth/auth?appid=APP_ID&type="+ global.registerType +"&authorize=no&project_no="+ global.projectNum +"&lang=" + global.language;
    }

    /**
     * 授权接口
     */
    public static String getAuthorizeUrl()
    {
        // Builds the authorize URL from signtoken and uid in global, so these must be set by login
        // before this is called, or the parameters come out empty.
        return  getRootUrl()+"/h5/#/pages/auth/auth?appid=APP_ID&type=login&token="+ global.signtoken+"&uid="+global.uid +"&project_no=" + global.projectNum +"&lang="+ global.language;
    }

    /**
     * 判断用户是否已经认证过
     */

    public static String getIsAuthorizeUrl()
    {
        return getRootUrl()+"/api/user/project/isauthed?appid=APP_ID&lang="+global.language;
    }

	/**
	 * Based on data_rootUrl, which initUrls never changes, so every region calls the same data
	 * host.
	 */
	public static String getJoinProUrl()
	{
		return data_rootUrl+"/file/joinpro";
	}


	public static String getDataStatusUrl()
	{
		return data_rootUrl+"/file/getdatastatus";
	}

	public static String getProjectInfosUrl()
	{
		return data_rootUrl+"/file/getprojectinfos";
	}

	/**
	 * Uses upload_rootUrl, a separate fixed host and port from the data endpoints.
	 */
	public static String getUploadUrl() {
		return upload_rootUrl+"/cvupload/upload";
	}
}

/*
 * Runs a web authorization page in a WebView and closes itself once the page navigates to a
 * completion URL. While loading, the WebViewClient callbacks report progress to CommonDialog's
 * shared load dialog by posting message codes to refreshLoadDialogHandler. File inputs on the page
 * are served by a camera-or-gallery dialog. The page's ValueCallback waits in uploadMessage or
 * uploadMessageAboveL until onActivityResult or a cancel hands it a result and clears it, while
 * cameraUri carries the photo's target file from the camera launch to its result. The istobacksign
 * flag lets the cleanup-and-finish step run once, although both onPageStarted and onPageFinished
 * check for the completion URL.
 */
package com.calnotix.video.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnotix.video.R;
import com.calnotix.video.common.errorlog;
import com.calnotix.video.common.file;
import com.calnotix.video.common.urls;
import com.calnotix.video.common.utils;
import com.calnotix.video.utils.CommonDialog;

import java.io.File;
import java.util.regex.Pattern;

public class AuthorizeWebView extends Activity {
    private WebView authorizeWebView;
    /**
     * Reset when a page starts or matches the completion URL, and set when a load error is
     * reported.
     */
    private boolean isError = false;
    /**
     * Request codes that let onActivityResult tell a camera result from a gallery result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CHOOSE = 2;
    /**
     * File URI given to the camera as EXTRA_OUTPUT; the camera result is read back from here, not
     * from the returned Intent.
     */
    private Uri cameraUri;
    /**
     * True until the completion URL is first seen; guards the cleanup-and-finish step against
     * running twice.
     */
    private Boolean istobacksign;
    private String loadurlstr;
    /**
     * Pending callbacks from the legacy openFileChooser path (one Uri) and from onShowFileChooser
     * (a Uri array); each is set when the page asks for a file and reset to null once a value is
     * delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown before setupView, which immediately posts an update for this dialog to the shared
        // handler.
        CommonDialog.showLoadDialog(this, R.string.dialog_tip2);
        setupView();
    }

    /**
     * 初始化
     */
    private void setupView(){
        istobacksign = true;
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        setContentView(R.layout.webview);
        // 绑定元素
        authorizeWebView = findViewById(R.id.holderWebView);
        // 配置webview
        setWebViewSettings();
        // Both clients are set before loadUrl so the first page's callbacks reach them.
        initWebClient(); // 配置WebChromeClient
        setWebClient(); // 配置WebViewClient
        // Code 2 with the dialog_tip3 text goes to the shared load-dialog handler before loading
        // starts.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = getResources().getString(R.string.dialog_tip3);
        CommonDialog.refreshLoadDialogHandler.sendMessage(message);

        loadurlstr = urls.getAuthorizeUrl();
        authorizeWebView.loadUrl(loadurlstr);
    }

    /**
     * WEBVIEW配置
     */
    private void setWebViewSettings() {
        // Clears cookies, the WebView databases and the cache so each authorization starts without
        // a session left from an earlier visit.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        authorizeWebView.clearCache(true);

        WebSettings webSetting = authorizeWebView.getSettings();
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDisplayZoomControls(true);
        // 支持缩放，默认为true。是下面那个的前提
        webSetting.setSupportZoom(true);
        // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setBuiltInZoomControls(true);
        // 设置此属性，可任意比例缩放
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        // Local file and content URLs may load, but pages loaded from file URLs cannot read other
        // files or other origins.
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setLoadsImagesAutomatically(true);
    }

    /**
     * 配置WEBVIEW客户端
     */
    private void initWebClient(){
        // 处理文件选择
        authorizeWebView.setWebChromeClient(new WebChromeClient() {
            // These openFileChooser overloads carry no @Override: they are the hidden callbacks
            // older WebView versions look up for an <input type=file>, one for each signature
            // those versions used.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            // Returning true takes ownership of filePathCallback, so it must get an onReceiveValue
            // call, from onActivityResultAboveL or the cancel listener, or the page keeps waiting.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
    }

    /**
     * 配置WEBVIEW客户端
     */
    private void setWebClient(){
        //  处理各种通知和请求事件
        authorizeWebView.setWebViewClient(new WebViewClient() {
            //  若返回值是true，则自己处理链接地址，否则转给webview来处理。
            //  如果要自己处理，则需要自己通过view.loadUrl来重新加载链接地址
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("xxxx", "shouldOverrideUrlLoading: " + url);
                // Every link, whatever its scheme or host, is loaded in this same WebView rather
                // than handed to another app.
                view.loadUrl(url);
                return true;
            }

            //获取当前页面标题
            private String getWebTitle(){
                // Title of the current back/forward entry, or "" when the history has no current
                // item.
                WebHistoryItem webHistoryItem = authorizeWebView.copyBackForwardList().getCurrentItem();
                String title = "";
                if (webHistoryItem != null) {
                    title = webHistoryItem.getTitle();
                }
                return title;
            }

            //  当网页开始访问时调用
            @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cleared on each page start so isError reflects only the current load.
                isError = false;
                super.onPageStarted(view, url, favicon);
                errorlog.writelog("AuthorizeWebview-----onPageStarted()");
                Log.d("xxxx", "onPageStarted: " + url);
                // matches() needs the whole URL to fit: "…/h5/#/pages/test/test?appid=18" matches,
                // while "…?appid=180" or the same URL with an extra trailing parameter does not;
                // the same check in onPageFinished acts only if this one has not.
                if(istobacksign && Pattern.compile("^.*?/h5/#/pages/test/test\\?appid=18$").matcher(url).matches()){
                    // 删除缓存的图片
                    file.deleteDirectory("/sdcard/VideoCollector/Images");
                    // Cleared before finish() so the matching check in onPageFinished, which can
                    // still fire for the same URL, does nothing.
                    istobacksign = false;
                    finish();
                }
            }

            // 在当主框架发生错误时或者子框架无法加载资源时调用
            @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                errorlog.writelog("AuthorizeWebview-----onReceivedError()");
                isError = true;
                Message message = Message.obtain();
                // Both main-frame and subresource failures send code 3 with the dialog_tip6 text.
                message.what = 3;
                message.obj = getResources().getString(R.string.dialog_tip6);
                CommonDialog.refreshLoadDialogHandler.sendMessage(message);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                errorlog.writelog("AuthorizeWebview-----onReceivedHttpError()");
                Log.d("onReceivedHttpError", "onReceivedHttpError");
                Message message = Message.obtain();
                // HTTP error responses, for the page or any resource it requests, send the same
                // code 3 update as network errors.
                message.what = 3;
                message.obj = getResources().getString(R.string.dialog_tip6);
                CommonDialog.refreshLoadDialogHandler.sendMessage(message);
            }

            // 网页加载结束时调用
            @Override public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String getWebTitle = getWebTitle();
                Message message = Message.obtain();
                // Code 1 carries no text; it is sent after every finished page, including one that
                // reported an error.
                message.what = 1;
                CommonDialog.refreshLoadDialogHandler.sendMessage(message);
                errorlog.writelog("AuthorizeWebview-----onPageFinished()");
                Log.d("xxxx", "onPageFinished: " + url);
                Log.d("xxxx", "getWebTitle: " + getWebTitle);
                if (istobacksign && Pattern.compile("^.*?/h5/#/pages/test/test\\?appid=18$").matcher(url).matches()) {
                    file.deleteDirectory("/sdcard/VideoCollector/Images");
                    istobacksign = false;
                    isError = false;
                    finish();
                }
            }
        });
    }

    /**
     * 上传图片，选择拍照或图库
     */
    private void openImageChooserActivity() { // 上传
        // Every file request, from any of the chooser callbacks, goes through the
        // camera-or-gallery dialog.
        selectImage();
    }

    /**
     * 调用相机使用
     */
    private void openCarcme(){
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp names the file, e.g. 1700000000000 gives
        // /sdcard/VideoCollector/Images/1700000000000.jpg, inside the directory the completion
        // step deletes.
        String fileName = "/sdcard/VideoCollector/Images/" + System.currentTimeMillis() + ".jpg";
        File file = new File(fileName);
        // For a new name only the parent directories are created; an existing file of that name is
        // removed so the camera writes a fresh one.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }else if (file.exists()) {
            file.delete();
        }
        cameraUri = Uri.fromFile(file);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(getImageByCamera, REQUEST_CAMERA);
    }

    /**
     * 调用相册使用
     */
    private void chosePicture(){
        // Any image MIME type is offered, and the chooser is given no title.
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        openAlbumIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(openAlbumIntent, null), REQUEST_CHOOSE);
    }

    /**
     * 返回相册图片
     */
    private Uri afterChosePic(Intent data){
        // Null data, as from a picker that returned nothing, yields null.
        if (data != null){
            Uri uri = data.getData();
            String path = uri == null ? null : uri.getPath();
            String type = uri == null ? null : getContentResolver().getType(uri);
            if(path!=null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG")
                    || "image/png".equals(type) || "image/jpeg".equals(type))){
                return data.getData();
            }else{
                utils.toast(this, R.string.toast_tip27, "short");
                return null;
            }
        }
        return null;
    }

    /**
     * 选择调用相机或者相册
     */
    private void selectImage() {
        final String item1 = "拍照";
        final String item2 = "图库";

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the index in the items array below: 0 is the camera item, 1 the gallery
                // item.
                if (which == 0) {
                    openCarcme();
                } else if (which == 1) {
                    chosePicture();
                }
            }
        };

        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // Choosing an item dismisses the dialog without cancelling it; only a cancel, such as the
        // back key, reaches ReOnCancelListener, which releases the waiting callback.
        builder.setOnCancelListener(new ReOnCancelListener());
        builder.setItems(new String[]{item1, item2}, onClickListener);
        builder.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent imgData) {
        // The array callback is answered first; the legacy callback is then answered only if one
        // is pending, otherwise the method returns early.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, imgData);
        }
        if(uploadMessage == null)
            return;
        Uri uri = null ;
        // A cancelled or failed capture or pick leaves uri null, and null is still delivered so
        // the page's request ends.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            uri = cameraUri ;
            Log.e("onActivityResult: ", uri.toString());
        } else if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK) {
            uri = afterChosePic(imgData) ;
        }
        uploadMessage.onReceiveValue(uri) ;
        // Cleared after delivery so a later result cannot call the same callback twice.
        uploadMessage = null;
        super.onActivityResult(requestCode, resultCode, imgData);
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            results = new Uri[]{cameraUri};
        } else if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK) {
            // Gallery URIs here are taken as-is from the data string, without the extension and
            // type checks that afterChosePic applies.
            if (data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // Delivered even when null, meaning nothing was chosen, then cleared.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null ;
    }

    /**
     * Answers any pending file request with null when the camera-or-gallery dialog is cancelled,
     * so the page is not left waiting.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }
}

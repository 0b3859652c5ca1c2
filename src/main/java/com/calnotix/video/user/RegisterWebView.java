/*
 * Hosts a web registration page in a WebView behind the shared loading dialog. It clears cookies
 * and cache, loads the register URL, and reports progress and main-frame errors through
 * CommonDialog.refreshLoadDialogHandler. When the page asks for a file, a two-item dialog offers
 * camera or gallery, and the chosen image URI goes back through whichever WebView callback made
 * the request. Reaching one specific page URL ends the flow: captured images are deleted and the
 * activity finishes.
 */
package com.calnotix.video.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.calnotix.video.R;
import com.calnotix.video.common.errorlog;
import com.calnotix.video.common.file;
import com.calnotix.video.common.urls;
import com.calnotix.video.common.utils;
import com.calnotix.video.utils.CommonDialog;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterWebView extends AppCompatActivity {
    private WebView regWebView;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_CHOOSE = 2;
    private Uri cameraUri;//照片的uri地址
    /**
     * Callback from the openFileChooser overloads, which takes a single Uri.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback from onShowFileChooser, which takes an array; each callback is answered once and
     * then cleared.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private String loadurlstr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display loading box
        CommonDialog.showLoadDialog(this, R.string.dialog_tip2);
        setupView();
    }
    private void setupView() {
        setContentView(R.layout.webview);

        regWebView = (WebView) findViewById(R.id.holderWebView);
        setWebViewSettings();
        initWebClient();
        setWebClient();
        // Sends dialog_tip3 to the loading dialog as what 2 before the load starts; onPageFinished
        // later sends what 1 with no text.
        Message regmsg = Message.obtain();
        regmsg.what = 2;
        regmsg.obj = getResources().getString(R.string.dialog_tip3);
        CommonDialog.refreshLoadDialogHandler.sendMessage(regmsg);
        String regurlstr = urls.getRegisterUrl();
        loadurlstr = regurlstr;
        regWebView.loadUrl(regurlstr);
    }

    private void setWebViewSettings(){
        // Removes cookies, the WebView databases and the cache so the registration page starts
        // with no earlier session state.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();

        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
        regWebView.clearCache(true);

        WebSettings settings = regWebView.getSettings();
        settings.setDomStorageEnabled(true);
        // JavaScript and DOM storage are on for the page's scripts; the flags below set zoom, wide
        // viewport, file and content access, and automatic image loading.
        settings.setJavaScriptEnabled(true);

        settings.setDisplayZoomControls(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowContentAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setLoadsImagesAutomatically(true);
    }

    // WebChromeClient类覆写openFileChooser方法，打开文件管理器选择图片
    private void initWebClient(){
        regWebView.setWebChromeClient(new WebChromeClient() {
            // These overloads carry no override annotation; the WebView finds them by name, and
            // each stores the single-Uri callback before showing the menu.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits to calling filePathCallback later, which
                // onActivityResultAboveL or the dialog cancel listener does.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
    }
    // 页面内跳转处理，重写WebViewClient的onReceivedError方法，防止出现找不到网页的情况
    private void setWebClient(){
        regWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView; returning true tells the WebView the
                // app has handled the navigation.
                Log.d("xxxx", "shouldOverrideUrlLoading: " + url);
                view.loadUrl(url);
                return true;
            }

            private String getWebTitle() {
                // Title of the current back-forward entry, or an empty string when there is no
                // entry yet; it is used only for logging.
                String value = "";
                //通过web构建历史结构，获取当前页的信息
                WebHistoryItem historyItem = regWebView.copyBackForwardList().getCurrentItem();
                //页面标题
                if(null != historyItem) {
                    value = historyItem.getTitle();
                }
                return value;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("xxxx", "onPageStarted: " + url);
                errorlog.writelog("RegisterWebview-----onPageStarted()");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other subresources are ignored; only a failed
                // page load shows dialog_tip6 as what 3 and closes the screen.
                if (!request.isForMainFrame()) {
                    return;
                }
                errorlog.writelog("RegisterWebview-----onReceivedError()");
                Log.d("onReceivedError","onReceivedError");
                Message regerr = Message.obtain();
                regerr.what = 3;
                regerr.obj = getResources().getString(R.string.dialog_tip6);
                CommonDialog.refreshLoadDialogHandler.sendMessage(regerr);
                finish();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP error status codes follow the same rule: only the main frame ends the
                // activity.
                if (!request.isForMainFrame()) {
                    return;
                }
                Log.d("onReceivedHttpError","onReceivedHttpError");
                errorlog.writelog("RegisterWebview-----onReceivedHttpError()");
                Message regerr = Message.obtain();
                regerr.what = 3;
                regerr.obj = getResources().getString(R.string.dialog_tip6);
                CommonDialog.refreshLoadDialogHandler.sendMessage(regerr);
                finish();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = getWebTitle();
                errorlog.writelog("RegisterWebview-----onPageFinished()");
                Log.d("xxxx", "onPageFinished: " + url);
                Log.d("xxxx", "getWebTitle: " + title);
                Message regmsg = Message.obtain();
                regmsg.what = 1;
                CommonDialog.refreshLoadDialogHandler.sendMessage(regmsg);

                // Matches a URL whose end is exactly /h5/#/pages/test/test?appid=18; any text
                // after the 18 prevents a match. On that page the camera image folder is deleted
                // and the activity closes.
                String urlregex = "^.*?/h5/#/pages/test/test\\?appid=18$";
                Pattern pa = Pattern.compile(urlregex);
                Matcher matcher = pa.matcher(url);
                if(matcher.matches()){
                    file.deleteDirectory("/sdcard/VideoCollector/Images");
                    finish();
                }
            }

        });
    }


    private void openImageChooserActivity() {
        // Both WebView chooser paths go through the same camera-or-gallery menu.
        selectImage();
    }


    //打开相机
    private void openCarcme() {
        //使用隐式意图，调用Android系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //根据时间戳创建新的图片文件
        File dirfile = new File("/sdcard/VideoCollector/Images/"+System.currentTimeMillis()+".jpg");
        // The file is named from the current time in milliseconds, so it normally does not exist
        // and only its parent folder is created; a file that already exists is deleted so the
        // camera writes a fresh one.
        if(!dirfile.exists()){
            dirfile.getParentFile().mkdirs();
        }
        else{
            if(dirfile.exists()){
                dirfile.delete();
            }
        }
        //通过FileProvider生成图片的uri
        cameraUri = FileProvider.getUriForFile(this,getPackageName()+".fileprovider",dirfile);
        // The content URI comes from FileProvider with authority package name plus .fileprovider;
        // it is kept in cameraUri because the camera result is read from there rather than from
        // the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }
    //打开相册并选择照片，这里使用了Intent.ACTION_GET_CONTENT这个action
    //还有一个Intent.ACTION_PICK也可以打开系统相册
    private void chosePicture() {
        // Wrapped in a chooser with no title, so the user picks which app supplies the image.
        Intent picIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        picIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(picIntent,null), REQUEST_CHOOSE);
    }

    //检查选择的图片格式（png/jpg），符合时返回对应的Uri
    private Uri afterChosePic(Intent data) {
        // Serves only the single-Uri callback. It accepts a URI whose path ends in .png, .PNG,
        // .jpg or .JPG, or whose content type is image/png or image/jpeg, but only when the path
        // is non-null. A content URI with an opaque path and type image/jpeg passes on the type; a
        // .gif path of type image/gif gets toast_tip27 and null.
        String imagePath;
        if (data!=null){
            Uri uri = data.getData();
            imagePath = uri == null ? null : uri.getPath();
            String type = uri == null ? null : getContentResolver().getType(uri);
            if(imagePath!=null && (imagePath.endsWith(".png") || imagePath.endsWith(".PNG") || imagePath.endsWith(".jpg") || imagePath.endsWith(".JPG")
                    || "image/png".equals(type) || "image/jpeg".equals(type))){
                return data.getData();
            }
            else{
                utils.toast(this,R.string.toast_tip27,"short");
                return null;
            }
        }
        else{
            return null;
        }

    }

    //弹出选择框
    private void selectImage() {
        // Index 0 opens the camera and 1 the gallery; the cancel listener covers back-press or
        // tapping outside, so the pending callback still gets an answer.
        String[] selMenu = {"拍照", "图库"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new ReOnCancelListener());

        builder.setItems(selMenu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        openCarcme();
                        break;
                    case 1:
                        chosePicture();
                        break;

                }

            }
        });
        builder.show();
    }

    //取消选则后，要将uploadMessage和uploadMessageAboveL置空
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            // Answers with null so the WebView closes its pending request and can open a chooser
            // again later.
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
    //最后要对返回的data和resultCode处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //onShowFileChooser传入的valueCallback需要一个Uri的数组，所以这里分开处理
        if (uploadMessageAboveL != null) {
            // The array callback is served first; if the single-Uri callback is also pending, the
            // code below handles the same result for it.
            onActivityResultAboveL(requestCode, resultCode, data);
        }
        if(uploadMessage == null){
            return;
        }
        // Stays null when the user cancelled or the request code is unknown; null is still
        // delivered so the callback is cleared.
        Uri result = null;
        //拍照
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            //cameraUri是之前拍照的图片uri地址
            result = cameraUri;
            Log.e("onActivityResult: ", result.toString());
        }
        //相册选择
        if (requestCode == REQUEST_CHOOSE && resultCode == RESULT_OK) {
            result = afterChosePic(data);
        }
        uploadMessage.onReceiveValue(result);
        uploadMessage = null;
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Unlike afterChosePic, the gallery result is not checked for image type: any data string
        // goes back as one URI, and a cancelled or empty result delivers null.
        Uri result[] = null;
        //拍照
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            //cameraUri是之前拍照的图片uri地址
            result = new Uri[]{cameraUri};
        }
        //相册选择
        if (requestCode == REQUEST_CHOOSE
                && resultCode == RESULT_OK
                && data != null) {
            String dataString = data.getDataString();
            if (dataString != null) {
                result = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(result);
        uploadMessageAboveL = null;
    }

}

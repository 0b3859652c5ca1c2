/*
 * Opens the register and authorize web pages and checks that each loads its url. Each page must
 * stay open on sub-resource load errors and on an intermediate page, and finish once the page at
 * DONE has loaded. File inputs are driven two ways: the newer onShowFileChooser with the camera
 * entry, and the older openFileChooser with the gallery entry, whose result is fed back to the
 * activity. A provider under the media authority answers only the type, so the picked uri has to
 * be handled without a file extension.
 */
package com.calnotix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.calnotix.video.common.global;
import com.calnotix.video.common.urls;
import com.calnotix.video.user.AuthorizeWebView;
import com.calnotix.video.user.RegisterWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WebViewTest extends AppTestBase {
    /**
     * The page path that ends a web view; once it has loaded, the activity finishes.
     */
    private static final String DONE = "/h5/#/pages/test/test?appid=18";
    /**
     * A gallery uri with no extension; Gallery reports image/jpeg for it.
     */
    private static final Uri PICTURE = Uri.parse("content://media/external/images/media/12");

    /** the gallery: its pictures' uris have no extension, only a type */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * A null cursor leaves nothing to read about the picture but its type.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** the page's file input on the older chooser, the gallery picked, and what the gallery hands back */
    private static Uri pick(Activity activity, Intent result) throws Exception {
        WebChromeClient chrome = shadowOf((WebView) activity.findViewById(R.id.holderWebView)).getWebChromeClient();
        // An array so the lambda can store the delivered uri; Uri.EMPTY shows nothing was
        // delivered yet.
        Uri[] picked = {Uri.EMPTY};
        // openFileChooser is not part of the public WebChromeClient API, so it is looked up on the
        // client's own class.
        Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
        open.setAccessible(true);
        open.invoke(chrome, (ValueCallback<Uri>) uri -> picked[0] = uri);
        // The chooser may be a framework or an appcompat AlertDialog; item 1 is the gallery.
        Dialog chooser = ShadowDialog.getLatestDialog();
        (chooser instanceof AlertDialog ? ((AlertDialog) chooser).getListView()
                : ((androidx.appcompat.app.AlertDialog) chooser).getListView()).performItemClick(null, 1, 1);
        // Answers the gallery's request with the given result, which the activity passes to the
        // page's callback.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        return picked[0];
    }

    /**
     * Checks the loaded url, then walks the page through load errors and page loads up to DONE,
     * and returns the finishing activity.
     */
    private Activity open(Class<? extends Activity> page, String url) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.holderWebView));
        assertEquals(url, web.getLastLoadedUrl());

        // a picture or an icon of the page that fails to load leaves the page open
        WebResourceRequest icon = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        web.getWebViewClient().onReceivedError(activity.findViewById(R.id.holderWebView), icon, null);
        web.getWebViewClient().onReceivedHttpError(activity.findViewById(R.id.holderWebView), icon, null);
        assertFalse(activity.isFinishing());

        // An intermediate page keeps the activity open; only the DONE path ends it.
        web.getWebViewClient().onPageFinished(activity.findViewById(R.id.holderWebView), urls.getRootUrl() + "/h5/#/pages/auth/auth");
        assertFalse(activity.isFinishing());
        web.getWebViewClient().onPageFinished(activity.findViewById(R.id.holderWebView), urls.getRootUrl() + DONE);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void registerLoadsItsPageOffersCameraOrGalleryAndClosesAtTheEnd() throws Exception {
        // Set before the page is built, since the register url carries type=register.
        global.registerType = "register";
        Activity activity = open(RegisterWebView.class, urls.getRegisterUrl());
        assertTrue(urls.getRegisterUrl().startsWith(server.url() + "/h5/#/pages/auth/auth?appid=APP_ID&type=register"));

        WebView web = activity.findViewById(R.id.holderWebView);
        // The newer chooser with a callback that does nothing; item 0 is the camera, which asks
        // for a photo written through the app's FileProvider and makes the Images folder.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) chooser).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("com.calnotix.video.fileprovider",
                camera.intent.<android.net.Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getAuthority());
        assertTrue(new File(ROOT + "Images").isDirectory());

        // Registers Gallery under the media authority so the picture's type can be resolved.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        assertEquals(PICTURE, pick(activity, new Intent().setData(PICTURE)));
        // An empty result delivers null to the page's callback.
        assertEquals(null, pick(activity, new Intent()));
    }

    @Test
    public void authorizeLoadsItsPageAndClosesAtTheEnd() throws Exception {
        // Set before the page is built, since the authorize url carries token, uid and project
        // number.
        global.uid = "1003";
        global.signtoken = "token1003";
        Activity activity = open(AuthorizeWebView.class, urls.getAuthorizeUrl());
        assertTrue(urls.getAuthorizeUrl().contains("token=token1003&uid=1003&project_no=" + global.projectNum));

        Robolectric.buildContentProvider(Gallery.class).create("media");
        assertEquals(PICTURE, pick(activity, new Intent().setData(PICTURE)));
        assertEquals(null, pick(activity, new Intent()));
    }
}

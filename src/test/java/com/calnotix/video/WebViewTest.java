package com.calnotix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.MediaStore;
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

public class WebViewTest extends AppTestBase {
    private static final String DONE = "/h5/#/pages/test/test?appid=18";

    private Activity open(Class<? extends Activity> page, String url) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.holderWebView));
        assertEquals(url, web.getLastLoadedUrl());

        web.getWebViewClient().onPageFinished(activity.findViewById(R.id.holderWebView), urls.getRootUrl() + "/h5/#/pages/auth/auth");
        assertFalse(activity.isFinishing());
        web.getWebViewClient().onPageFinished(activity.findViewById(R.id.holderWebView), urls.getRootUrl() + DONE);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void registerLoadsItsPageOffersCameraOrGalleryAndClosesAtTheEnd() {
        global.registerType = "register";
        Activity activity = open(RegisterWebView.class, urls.getRegisterUrl());
        assertTrue(urls.getRegisterUrl().startsWith(server.url() + "/h5/#/pages/auth/auth?appid=APP_ID&type=register"));

        WebView web = activity.findViewById(R.id.holderWebView);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) chooser).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals("com.calnotix.video.fileprovider",
                camera.intent.<android.net.Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getAuthority());
        assertTrue(new File(ROOT + "Images").isDirectory());
    }

    @Test
    public void authorizeLoadsItsPageAndClosesAtTheEnd() {
        global.uid = "1003";
        global.signtoken = "token1003";
        open(AuthorizeWebView.class, urls.getAuthorizeUrl());
        assertTrue(urls.getAuthorizeUrl().contains("token=token1003&uid=1003&project_no=" + global.projectNum));
    }
}

/*
 * Runs the version check from the login screen against the server, whose version and apk fields
 * each test sets. An equal version must post one message to LoginActivity.mHandler, which is
 * replaced by a counting handler. A newer version shows a dialog that can't be cancelled, and its
 * button downloads to APK. A download with no apk shows dialog_tip18 and leaves no file.
 */
package com.calnotix.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.calnotix.video.user.LoginActivity;
import com.calnotix.video.utils.UpdateVersion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class UpdateTest extends AppTestBase {
    /**
     * The file name carries the version the server offers, 2.0.0.
     */
    private static final File APK = new File(ROOT + "updataapk_2.0.0.apk");

    private LoginActivity activity;

    /**
     * Builds the login screen, starts the check and returns the latest dialog as soon as it has an
     * update button.
     */
    private Dialog updateDialog() throws InterruptedException {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UpdateVersion.tryGetServerVersion(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.updateBtn) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theSameVersionHandsOnToLogin() throws Exception {
        AtomicInteger handedOn = new AtomicInteger();
        // login(View) waits for this message in a nested Looper.loop(); it is counted here
        LoginActivity.mHandler = new Handler(Looper.getMainLooper(), msg -> handedOn.incrementAndGet() > 0);
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UpdateVersion.tryGetServerVersion(activity);
        waitFor(() -> handedOn.get() == 1);
        assertEquals(1, handedOn.get());
    }

    @Test
    public void aNewVersionIsDownloadedFromTheDialog() throws Exception {
        server.version = "2.0.0";
        server.apk = "the new apk".getBytes("UTF-8");
        Dialog dialog = updateDialog();
        assertEquals(activity.getString(R.string.update_title), ((TextView) dialog.findViewById(R.id.updateTitle)).getText().toString());
        assertEquals(activity.getString(R.string.update_now), ((TextView) dialog.findViewById(R.id.updateBtn)).getText().toString());
        // Not cancelable, so neither back nor an outside touch can skip the update.
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.updateBtn).performClick();
        // The download counts as done once the file reaches the apk's length; the contents are
        // compared after.
        waitFor(() -> APK.length() == server.apk.length);
        assertArrayEquals(server.apk, Files.readAllBytes(APK.toPath()));
    }

    @Test
    public void aFailedDownloadIsRemoved() throws Exception {
        server.version = "2.0.0";
        // A null apk makes the download fail.
        server.apk = null;
        updateDialog().findViewById(R.id.updateBtn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(activity.getString(R.string.dialog_tip18), ShadowToast.getTextOfLatestToast());
        assertFalse(APK.exists());
    }
}

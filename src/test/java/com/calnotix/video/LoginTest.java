/*
 * Exercises the login screen's online and offline paths against the server held by the test base.
 * The online checks open the loading dialog themselves, call the private checkUserStatus by
 * reflection and then wait for either a started activity or a toast. The offline checks fill the
 * two fields and call offlineLogin. Results are read back from the globals, the files under config
 * and the started intent.
 */
package com.calnotix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.calnotix.video.camera.TaskActivity;
import com.calnotix.video.common.fileUtil;
import com.calnotix.video.common.global;
import com.calnotix.video.common.urls;
import com.calnotix.video.user.AuthorizeWebView;
import com.calnotix.video.user.LoginActivity;
import com.calnotix.video.user.RegisterWebView;
import com.calnotix.video.utils.CommonDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LoginTest extends AppTestBase {
    /**
     * A saved account in its tab-separated form of eleven fields; the third field, 1001, is the
     * uid the online test expects in global.uid.
     */
    private static final String ZHANG_SAN = "13800000001\tpass1234\t1001\tZhang San\t1990-01-01\t1\t1\t1\t1\tzhangsan@example.com\t13800000001";
    private static final String ZHAO_LIU = "13800000004\tpass1234\t1004\tZhao Liu\t1990-01-01\t1\t1\t1\t1\tzhaoliu@example.com\t13800000004";

    private LoginActivity activity;

    /**
     * Returns the activity started by one online check, or null when the check ended with a toast
     * instead.
     */
    private Intent startedAfter(String username, String password) throws Exception {
        // Reset so that a toast left over from an earlier check can't end the wait at once.
        ShadowToast.reset();
        // login(View) waits for the version check in a nested Looper.loop(); what follows it is run here
        CommonDialog.showLoadDialog(activity, R.string.dialog_tip4);
        call(activity, "checkUserStatus", username, password);
        ShadowActivity shadow = shadowOf(activity);
        // Either outcome ends the wait; the caller tells them apart by whether the returned intent
        // is null.
        waitFor(() -> shadow.peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        return shadow.getNextStartedActivity();
    }

    private void offline(String username, String password) {
        // Resets toasts so the caller's getTextOfLatestToast reads only what this attempt showed.
        ShadowToast.reset();
        ((TextView) activity.findViewById(R.id.username)).setText(username);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        activity.offlineLogin(null);
    }

    @Test
    public void onlineLoginFollowsTheAccountItsPersonInfoAndItsProject() throws Exception {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // This account reaches TaskActivity and leaves signuser.txt with phone and password, and
        // signuser_cn.txt with the full record.
        Intent task = startedAfter("13800000001", "pass1234");
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        assertTrue(global.isSignin);
        assertEquals("1001", global.uid);
        assertEquals("13800000001\tpass1234", fileUtil.readFileStr(ROOT + "config/signuser.txt"));
        assertEquals(ZHANG_SAN, fileUtil.readFileStr(ROOT + "config/signuser_cn.txt"));
        // Recordings go under allVideo/<yyyyMMdd>/<uid> with today's date, so the test builds the
        // same name from the clock at run time.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        assertTrue(new File(ROOT + "allVideo/" + today + "/1001").isDirectory());

        // An unknown number starts nothing and shows toast_tip12.
        assertEquals(null, startedAfter("13900000000", "pass1234"));
        assertEquals(app.getString(R.string.toast_tip12), ShadowToast.getTextOfLatestToast());

        Intent register = startedAfter("13800000002", "pass1234");
        assertEquals(RegisterWebView.class.getName(), register.getComponent().getClassName());
        // registerType carries the account's token and uid on to the register page.
        assertEquals("login&token=token1002&uid=1002", global.registerType);

        // This account leads to the authorization page instead.
        Intent authorize = startedAfter("13800000003", "pass1234");
        assertEquals(AuthorizeWebView.class.getName(), authorize.getComponent().getClassName());

        // a short record beside the others: no saved account is lost
        saveAccounts("13900000000\told", ZHAO_LIU, ZHANG_SAN);
        // Logging in again rewrites the file; it must keep the same three records, in any order,
        // so the comparison uses sets.
        assertEquals(TaskActivity.class.getName(), startedAfter("13800000001", "pass1234").getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList("13900000000\told", ZHAO_LIU, ZHANG_SAN)),
                new HashSet<>(Files.readAllLines(new File(ROOT + "config/signuser_cn.txt").toPath())));
    }

    @Test
    public void anAccountCheckAnsweredWithAnotherCodeEndsWithItsMessage() throws Exception {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The /v0 path makes the account check come back with a code other than the one that logs
        // in, and its message ends up in the loading dialog.
        urls.rootUrl = server.url() + "/v0";
        CommonDialog.showLoadDialog(activity, R.string.dialog_tip4);
        call(activity, "checkUserStatus", "13800000001", "pass1234");
        waitFor(() -> CommonDialog.loadingDialogMessage.getText().toString().equals("no such service"));
        // Advances the clock one second, so a dismissal posted up to a second later has run before
        // the dialog is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(CommonDialog.loadingDialog.isShowing());
    }

    @Test
    public void offlineLoginChecksTheSavedAccounts() throws Exception {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        offline("13800000001", "pass1234");
        assertEquals("无登陆记录", ShadowToast.getTextOfLatestToast());

        // A record with only four fields counts as no record for that number, and no loading
        // dialog stays open.
        saveAccounts("13800000007\tpass1234\t1007\tQian Qi");
        offline("13800000007", "pass1234");
        assertEquals("无登陆记录", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonDialog.loadingDialog.isShowing());

        saveAccounts(ZHANG_SAN);
        // An empty password shows toast_tip1.
        offline("13800000001", "");
        assertEquals(app.getString(R.string.toast_tip1), ShadowToast.getTextOfLatestToast());
        offline("13800000009", "pass1234");
        assertEquals("无登陆记录", ShadowToast.getTextOfLatestToast());
        offline("13800000001", "wrong");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // A match logs in offline: uid from the record, isOfflineStatus set, TaskActivity started
        // and the login screen finishing.
        offline("13800000001", "pass1234");
        assertEquals(TaskActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", global.uid);
        assertTrue(global.isOfflineStatus);
        assertTrue(activity.isFinishing());
    }
}

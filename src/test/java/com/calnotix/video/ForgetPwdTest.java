/*
 * Exercises the forgot-password screen against the test back-end server: first its input checks by
 * their toasts, then a code request and a password change that must reach the server and both
 * saved account files, and last the failure path after the server is stopped.
 */
package com.calnotix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.calnotix.video.common.fileUtil;
import com.calnotix.video.user.ForgetPwd;
import com.calnotix.video.utils.CommonDialog;
import com.calnotix.video.utils.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class ForgetPwdTest extends AppTestBase {
    private ForgetPwd activity;

    /**
     * Fills all four fields, clicks the button and returns the latest toast; the reset first keeps
     * an older toast from being returned.
     */
    private String click(int button, String account, String newPwd, String confirm, String code) {
        ShadowToast.reset();
        ((TextView) activity.findViewById(R.id.accountInput)).setText(account);
        ((TextView) activity.findViewById(R.id.newPwdInput)).setText(newPwd);
        ((TextView) activity.findViewById(R.id.confirmPwdInput)).setText(confirm);
        ((TextView) activity.findViewById(R.id.verifiCodeInput)).setText(code);
        activity.findViewById(button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theAccountAndThePasswordsAreChecked() {
        // The account passed in the intent prefills the account field.
        activity = Robolectric.buildActivity(ForgetPwd.class, new Intent().putExtra("account", "13800000001")).setup().get();
        assertEquals("13800000001", ((TextView) activity.findViewById(R.id.accountInput)).getText().toString());

        // Each case leaves one input wrong: the first three use the send-code button with only the
        // account set, the rest the save button with a valid account.
        assertEquals(activity.getString(R.string.toast_tip2), click(R.id.sendVerifiCode, "", "", "", ""));
        assertEquals(activity.getString(R.string.toast_tip3), click(R.id.sendVerifiCode, "12345", "", "", ""));
        assertEquals(activity.getString(R.string.toast_tip4), click(R.id.sendVerifiCode, "someone", "", "", ""));
        assertEquals(activity.getString(R.string.toast_tip5), click(R.id.saveBtn, "13800000001", "", "new5678", "123456"));
        assertEquals(activity.getString(R.string.toast_tip6), click(R.id.saveBtn, "13800000001", "new5678", "new5678", ""));
        assertEquals(activity.getString(R.string.toast_tip7), click(R.id.saveBtn, "13800000001", "new5678", "other", "123456"));
    }

    @Test
    public void aCodeIsSentAndTheNewPasswordIsSavedEverywhere() throws Exception {
        write(ROOT + "config/signuser.txt", "13800000001\tpass1234\n");
        // a second user of the same account, a short record and a blank line are kept
        saveAccounts("13800000001\tpass1234\t1001\tZhang San\t1990-01-01\t1\t1\t1\t1\tzhangsan@example.com\t13800000001",
                "13800000001\tpass1234\t1009\tZhang San 2\t1990-01-01\t1\t1\t1\t1\tzhangsan@example.com\t13800000001",
                "13900000000\told", "");
        activity = Robolectric.buildActivity(ForgetPwd.class, new Intent().putExtra("account", "13800000001")).setup().get();

        // sendVerfiCode and save wait for their request in a nested Looper.loop(); the message that ends it is counted here
        AtomicInteger done = new AtomicInteger();
        // The nested loop ends on a message to this handler; returning true marks it handled, and
        // the counter tells how many requests have finished.
        ForgetPwd.mHandler = new Handler(Looper.getMainLooper(), msg -> done.incrementAndGet() > 0);
        // Called by reflection, as the screen's own button would call it.
        call(activity, "getVerfiCode", "13800000001", "sms");
        waitFor(() -> done.get() == 1);
        // The server keeps the code it issued per account, so the test can enter the right one.
        String code = server.codes.get("13800000001");
        assertEquals(6, code.length());

        call(activity, "changePassword", "13800000001", "new5678", "new5678", code);
        waitFor(() -> done.get() == 2);
        // A successful change closes the screen.
        assertTrue(activity.isFinishing());
        // The server now accepts the new password for user 1001.
        assertTrue(Request.login("13800000001", "new5678", "1001").contains("\"code\":200"));
        // The simple account file keeps only this account with the new password.
        assertEquals("13800000001\tnew5678", fileUtil.readFileStr(ROOT + "config/signuser.txt"));
        // Compared as sets, so line order does not matter: both users of the account get the new
        // password, the other account's short record is unchanged and no blank line remains.
        assertEquals(new HashSet<>(Arrays.asList("13800000001\tnew5678\t1001\tZhang San\t1990-01-01\t1\t1\t1\t1\tzhangsan@example.com\t13800000001",
                "13800000001\tnew5678\t1009\tZhang San 2\t1990-01-01\t1\t1\t1\t1\tzhangsan@example.com\t13800000001", "13900000000\told")),
                new HashSet<>(Files.readAllLines(new File(ROOT + "config/signuser_cn.txt").toPath())));

        // without the server the loading box goes with the toast
        server.stop();
        ShadowToast.reset();
        call(activity, "getVerfiCode", "13800000001", "sms");
        // The failed request still sends the message that ends the wait, here the third.
        waitFor(() -> done.get() == 3);
        assertEquals(activity.getString(R.string.toast_tip9), ShadowToast.getTextOfLatestToast());
        // On failure the loading box closes along with the toast.
        assertFalse(CommonDialog.loadingDialog.isShowing());
    }
}

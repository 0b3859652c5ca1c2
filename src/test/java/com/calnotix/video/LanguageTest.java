/*
 * Drives the language switch through two screens in order: the settings screen picks English from
 * its language dialog, then a fresh login screen switches back to Chinese. After each switch the
 * test checks the shared global.language, the value saved in config/setting.txt and the strings
 * the activities resolve, so the first assertions expect a Chinese start.
 */
package com.calnotix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.widget.ListView;
import android.widget.TextView;

import com.calnotix.video.common.fileUtil;
import com.calnotix.video.common.global;
import com.calnotix.video.setting.SettingActivity;
import com.calnotix.video.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class LanguageTest extends AppTestBase {

    @Test
    public void englishIsChosenInSettingsAndLoginSwitchesBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("账号和密码不能为空", login.getString(R.string.toast_tip1));
        // The controller is kept, not only its activity, because the switch recreates the settings
        // screen and setting.get() then returns the new instance, which the assertNotSame below
        // checks.
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity chinese = setting.get();
        assertEquals("中文", ((TextView) chinese.findViewById(R.id.setLanguage)).getText().toString());

        chinese.findViewById(R.id.setLanguage).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemList)).performItemClick(null, 1, 1);
        // Runs the work the item click posted, the recreation included, before anything is
        // checked.
        ShadowLooper.idleMainLooper();

        assertEquals("en", global.language);
        assertEquals("en", fileUtil.readFileStr(ROOT + "config/setting.txt"));
        assertNotSame(chinese, setting.get());
        assertEquals("English", ((TextView) setting.get().findViewById(R.id.setLanguage)).getText().toString());
        assertEquals("Account and password must not be empty", setting.get().getString(R.string.toast_tip1));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("切换为中文", ((TextView) login.findViewById(R.id.changeLanguageBtn)).getText().toString());
        // Called directly with a null View instead of a click on the button.
        login.changeLanguage(null);
        ShadowLooper.idleMainLooper();
        assertEquals("cn", global.language);
        assertEquals("cn", fileUtil.readFileStr(ROOT + "config/setting.txt"));
        assertEquals("账号和密码不能为空", login.getString(R.string.toast_tip1));
    }
}

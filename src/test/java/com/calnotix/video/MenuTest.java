/*
 * Checks the buttons of two menu screens by clicking each and reading the class of the activity it
 * started. The more screen is built twice: first with the globals of a guest, then with a
 * signed-in uid and phone number set before it is created. The second build shows the new values,
 * so the screen reads them when it is set up.
 */
package com.calnotix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calnotix.video.camera.CardActivity;
import com.calnotix.video.camera.TaskActivity;
import com.calnotix.video.camera.UploadActivity;
import com.calnotix.video.common.global;
import com.calnotix.video.setting.HelpActivity;
import com.calnotix.video.setting.OperateActivity;
import com.calnotix.video.setting.SettingActivity;
import com.calnotix.video.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends AppTestBase {

    /**
     * getNextStartedActivity also takes the intent off the queue, so each call sees only its own
     * click; if the click starts nothing, the null intent makes this throw and the test fails.
     */
    private static String opened(Activity activity, View button) {
        button.performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void moreShowsTheUserOrNotLoggedInAndQuitsToLogin() {
        Activity guest = Robolectric.buildActivity(OperateActivity.class).setup().get();
        assertEquals(guest.getString(R.string.notLogin), ((TextView) guest.findViewById(R.id.userInfoText)).getText().toString());
        assertEquals(View.GONE, guest.findViewById(R.id.quitBtn).getVisibility());
        // Menu entries are picked by their position in the screen, so reordering the layout
        // changes which screen each position opens.
        assertEquals(SettingActivity.class.getName(), opened(guest, child(guest, 3)));
        assertEquals(HelpActivity.class.getName(), opened(guest, child(guest, 5)));

        global.isSignin = true;
        global.uid = "1001";
        global.phoneNumber = "13800000001";
        Activity user = Robolectric.buildActivity(OperateActivity.class).setup().get();
        assertEquals("Uid:1001\n" + user.getString(R.string.phoneNumber) + "13800000001",
                ((TextView) user.findViewById(R.id.userInfoText)).getText().toString());
        // Quitting clears isSignin, finishes the screen and returns to login.
        assertEquals(LoginActivity.class.getName(), opened(user, user.findViewById(R.id.quitBtn)));
        assertFalse(global.isSignin);
        assertTrue(user.isFinishing());
    }

    @Test
    public void taskOpensRecordingUploadAndMove() {
        Activity task = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // Positions 0, 1 and 2 of the task screen open recording, upload and the card screen.
        assertEquals(MainActivity.class.getName(), opened(task, child(task, 0)));
        assertEquals(UploadActivity.class.getName(), opened(task, child(task, 1)));
        assertEquals(CardActivity.class.getName(), opened(task, child(task, 2)));
    }
}

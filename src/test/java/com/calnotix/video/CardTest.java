/*
 * Checks moving a user's recordings from /sdcard to a removable card through the card screen. With
 * a granted card every file is copied under VideoCollector, the source is deleted and the move
 * list is updated; without a card the screen shows its error toast and leaves the files where they
 * were.
 */
package com.calnotix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.provider.DocumentsContract;

import com.calnotix.video.camera.CardActivity;
import com.calnotix.video.common.fileUtil;
import com.calnotix.video.common.global;
import com.calnotix.video.utils.DocumentsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sdcard.SdCardDocumentsProvider;

public class CardTest extends AppTestBase {
    /**
     * A recording pair named as the camera names it, under the folder for its date and user.
     */
    private static final String VIDEO = "allVideo/20261201/1001/1001_20261201_101010_0";

    private void move() {
        write(ROOT + VIDEO + ".mp4", "video one");
        write(ROOT + VIDEO + ".txt", "2026-12-01 10:10:10\t31.23\t121.47\n");
        startOnUserFiles(CardActivity.class);
    }

    @Test
    public void everyFileIsCopiedToTheCardAndTheOriginalDeleted() throws Exception {
        File card = addCard();
        // The documents provider serves the card folder, and the saved tree Uri points the app at
        // its root 1234-5678:.
        Robolectric.buildContentProvider(SdCardDocumentsProvider.class).create(SdCardDocumentsProvider.AUTHORITY);
        DocumentsUtils.saveTreeUri(app, card.getPath(), DocumentsContract.buildTreeDocumentUri(SdCardDocumentsProvider.AUTHORITY, "1234-5678:"));

        move();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // A posted notification marks the end of the move.
        waitFor(() -> notifications.size() > 0);

        assertEquals("video one", fileUtil.readFileStr(card + "/VideoCollector/" + VIDEO + ".mp4"));
        assertTrue(new File(card + "/VideoCollector/" + VIDEO + ".txt").exists());
        assertFalse(new File(ROOT + VIDEO + ".mp4").exists() || new File(ROOT + VIDEO + ".txt").exists());
        // The move list holds the date and 1 for this single pair.
        assertEquals("20261201\t1", fileUtil.readFileStr(ROOT + "config/1001_cn_" + global.projectNum + "_moveList.txt"));
    }

    @Test
    public void withoutACardItStopsWithItsToast() throws Exception {
        move();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("检测到移动异常，请确认存储卡剩余空间。", ShadowToast.getTextOfLatestToast());
        // The failed move keeps the source video.
        assertTrue(new File(ROOT + VIDEO + ".mp4").exists());
    }
}

/*
 * Puts recordings of user 1001 on two dates, plus one of user 1002, under allVideo and starts
 * UploadActivity on them through startOnUserFiles. A full run sends the user's files and a log zip
 * to the uploads folder and deletes the local copies. It also writes per-date counts to the upload
 * list file and shows them, and a notification marks the end. An empty video, or a server salt
 * that rejects the hash, stops the run.
 */
package com.calnotix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.widget.ListView;

import com.calnotix.video.bean.UploadBean;
import com.calnotix.video.camera.UploadActivity;
import com.calnotix.video.common.fileUtil;
import com.calnotix.video.common.global;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UploadTest extends AppTestBase {
    /**
     * Paths without an extension, so .mp4 and .txt can be added; the name is uid, date, time and
     * index, joined by underscores.
     */
    private static final String DAY1 = ROOT + "allVideo/20261201/1001/1001_20261201_101010_0";
    private static final String DAY2 = ROOT + "allVideo/20261202/1001/1001_20261202_111111_0";

    @Test
    public void everyFileOfTheUserIsUploadedAndCountedPerDate() throws Exception {
        write(DAY1 + ".mp4", "video one");
        write(DAY1 + ".txt", "2026-12-01 10:10:10\t31.23\t121.47\n");
        write(DAY2 + ".mp4", "video two");
        // Another user's file, which must be neither sent nor deleted.
        write(ROOT + "allVideo/20261202/1002/1002_20261202_121212_0.mp4", "someone else's");

        UploadActivity activity = startOnUserFiles(UploadActivity.class);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        waitFor(() -> notifications.size() > 0);

        List<String> received = Arrays.asList(uploads.list());
        // Four files: two videos, one track and the log zip; the file of 1002 is not among them.
        assertEquals(4, received.size());
        assertTrue(received.containsAll(Arrays.asList(new File(DAY1 + ".mp4").getName(), new File(DAY1 + ".txt").getName(),
                new File(DAY2 + ".mp4").getName())));
        assertTrue(received.stream().anyMatch(name -> name.startsWith("1001_") && name.endsWith("_log.zip")));
        assertFalse(new File(DAY1 + ".mp4").exists() || new File(DAY1 + ".txt").exists() || new File(DAY2 + ".mp4").exists());
        assertTrue(new File(ROOT + "allVideo/20261202/1002/1002_20261202_121212_0.mp4").exists());
        // Counts are kept per user and project as tab-separated date and count lines.
        String counts = fileUtil.readFileStr(ROOT + "config/1001_cn_" + global.projectNum + "_uploadList.txt");
        assertTrue(counts, counts.contains("20261201\t1") && counts.contains("20261202\t1"));
        ListView list = activity.findViewById(R.id.uploadListView);
        // One row per date, each with one video.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1", ((UploadBean) list.getAdapter().getItem(0)).getItemUploadadNumber());
    }

    @Test
    public void anEmptyVideoOrARejectedHashStopsIt() throws Exception {
        // An empty video stops the upload before anything is sent.
        write(DAY1 + ".mp4", "");
        startOnUserFiles(UploadActivity.class);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("检测到文件异常，已停止上传。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, uploads.list().length);

        write(DAY1 + ".mp4", "video one");
        // A different salt makes the server reject the hash; the run ends with the network toast
        // after 11 toasts in all, and the video is kept.
        server.salt = "another salt";
        startOnUserFiles(UploadActivity.class);
        waitFor(() -> ShadowToast.showedToast("当前网络有问题，请稍后再试"));
        assertEquals(11, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("hash check failed"));
        assertTrue(new File(DAY1 + ".mp4").exists());
        assertEquals(0, uploads.list().length);
    }
}

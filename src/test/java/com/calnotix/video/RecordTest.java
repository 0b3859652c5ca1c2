/*
 * Records on MainActivity with a back camera added to Robolectric's camera shadow and a surface
 * handed to the preview's listener by hand. The recorder is read by reflection from the private
 * mMediaRecorder of CameraController's instance, so null means nothing is recording. Time is
 * advanced on the main looper to drive the seconds counter, the track lines and the 300-second
 * split. Location and free space are set through their shadows to reach the paths that stop a
 * recording.
 */
package com.calnotix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.calnotix.video.camera.CameraController;
import com.calnotix.video.common.file;
import com.calnotix.video.common.fileUtil;
import com.calnotix.video.common.global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class RecordTest extends AppTestBase {

    private static final String NO_STORAGE = "剩余内存不足，可能造成数据丢失，请更换手机录制";

    private MainActivity activity;

    /**
     * uid, date and UIDDIR are set before the activity is built, and the recorder's output path
     * must start with UIDDIR.
     */
    private MainActivity openCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        global.uid = "1001";
        global.currentDate = "20261210";
        file.UIDDIR = ROOT + "allVideo/20261210/1001/";
        new File(file.UIDDIR).mkdirs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextureView preview = main.findViewById(R.id.textureview);
        // The availability callback is called directly, with a 1080 by 1920 size, to open the
        // camera on the preview.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        return main;
    }

    private ShadowMediaRecorder recorder() throws Exception {
        Field field = CameraController.class.getDeclaredField("mMediaRecorder");
        field.setAccessible(true);
        MediaRecorder recorder = (MediaRecorder) field.get(CameraController.getmInstance(activity));
        // A null recorder is passed back as null rather than shadowed, which is how the tests see
        // that recording has stopped.
        return recorder == null ? null : shadowOf(recorder);
    }

    @Test
    public void recordsIntoTheUsersFolderWithItsTrackAndSplitsEvery300s() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // A last known GPS fix at 31.23, 121.47, which each track line must carry.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        activity = openCamera();

        activity.findViewById(R.id.video_recode_btn).performClick();
        String first = recorder().getOutputPath();
        assertTrue(first.startsWith(file.UIDDIR));
        // The second underscore-separated part of the file name is the date from
        // global.currentDate.
        assertEquals("20261210", new File(first).getName().split("_")[1]);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("00:05", ((TextView) activity.findViewById(R.id.secondText)).getText().toString());
        // The track sits beside the video with .txt in place of .mp4. After 5 seconds it holds the
        // fix five times, counted by splitting with limit -1 so that a match at the very end still
        // yields its empty last piece.
        String track = fileUtil.readFileStr(first.replace(".mp4", ".txt"));
        assertEquals(5, track.split("31.23\t121.47", -1).length - 1);

        // Another 295 seconds makes 300 in all: file _0 is closed, _1 is started in the same
        // folder and currentIndex becomes 1.
        ShadowLooper.idleMainLooper(295, TimeUnit.SECONDS);
        assertEquals(1, global.currentIndex);
        String second = recorder().getOutputPath();
        assertEquals(first.replace("_0.mp4", "_1.mp4"), second);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());

        // A second click stops recording: the recorder is set back to null and the counter is
        // hidden.
        activity.findViewById(R.id.video_recode_btn).performClick();
        assertEquals(null, recorder());
        assertEquals(View.GONE, activity.findViewById(R.id.secondWrap).getVisibility());
    }

    @Test
    public void withoutAFixOrStorageTheRecordingStops() throws Exception {
        // Without any fix, the recording stops within a second with the no-address toast.
        activity = openCamera();
        activity.findViewById(R.id.video_recode_btn).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("未获取到地址信息", ShadowToast.getTextOfLatestToast());
        assertEquals(null, recorder());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // A fix at 0, 0 is handed to the activity, so only storage can stop the next try.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        activity.findViewById(R.id.video_recode_btn).performClick();
        ShadowToast.reset();
        // registerStats takes total, free and available block counts; 100 free blocks of 1000 is
        // too little, so within a second the recording stops with NO_STORAGE.
        ShadowStatFs.registerStats("/sdcard", 1000, 100, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(NO_STORAGE, ShadowToast.getTextOfLatestToast());
        assertEquals(null, recorder());

        ShadowToast.reset();
        // With the low figures still registered, a new click is refused at once with the same
        // toast.
        activity.findViewById(R.id.video_recode_btn).performClick();
        assertTrue(ShadowToast.showedToast(NO_STORAGE));
        assertEquals(null, recorder());

        // the camera is gone: nothing is recorded and the screen says so
        ((TextureView) activity.findViewById(R.id.textureview)).getSurfaceTextureListener().onSurfaceTextureDestroyed(null);
        // Plenty of space again, so the failure toast can only come from the destroyed surface.
        ShadowStatFs.registerStats("/sdcard", 1000000, 500000, 500000);
        ShadowToast.reset();
        activity.findViewById(R.id.video_recode_btn).performClick();
        assertEquals("录像失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, recorder());
        assertEquals(View.GONE, activity.findViewById(R.id.secondWrap).getVisibility());
    }
}

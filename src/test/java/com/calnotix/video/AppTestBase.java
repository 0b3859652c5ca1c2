package com.calnotix.video;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.calnotix.video.common.file;
import com.calnotix.video.common.fileUtil;
import com.calnotix.video.common.global;
import com.calnotix.video.common.urls;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The device and the back-end stand-in that every test starts from; the app's own code does the rest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String ROOT = "/sdcard/VideoCollector/";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Application app;
    protected BackendServer server;
    protected File uploads;

    @Before
    public void setUpDevice() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Files left by an earlier test would change what the app finds on start.
        file.deleteDirectory(ROOT);
        uploads = temp.newFolder("uploads");
        server = new BackendServer(new File("stubs/backend/accounts.txt"), uploads);
        pointUrlsAt(server);
        setUpDevice(app);
        // These statics outlive a test in the same JVM, so they are reset before each one.
        global.language = "cn";
        global.uid = "";
        global.isSignin = false;
        global.currentIndex = 0;
        file.UIDDIR = "";
    }

    @After
    public void cleanUp() {
        server.stop();
        file.deleteDirectory(ROOT);
        // File.delete removes only an empty folder, so /sdcard goes only when nothing else is left
        // in it.
        new File("/sdcard").delete();
    }

    /** every server root of urls at the stand-in */
    public static void pointUrlsAt(BackendServer server) {
        // The data, upload and update URLs all go to the one test server.
        urls.cn_rootUrl = urls.data_rootUrl = urls.upload_rootUrl = server.url();
        urls.updataCnUrl = urls.updataHkUrl = server.url() + "/";
        urls.initUrls(global.serverVersion);
    }

    /** permissions granted, a device id, a 12 MP camera and 2 GB free on /sdcard */
    public static void setUpDevice(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // 4032x3024 is 12,192,768 pixels, the 12 MP above.
        parameters.set("picture-size-values", "4032x3024");
        camera.setParameters(parameters);
        camera.release();
        // With Robolectric's default 4096-byte block, 500000 free blocks are 2,048,000,000 bytes.
        ShadowStatFs.registerStats("/sdcard", 1000000, 500000, 500000);
    }

    /** a mounted removable card, its folder named by its uuid as on a device */
    protected File addCard() throws IOException {
        // The folder name must match the uuid, because DocumentsUtils takes the volume id from the
        // last part of the path.
        File card = temp.newFolder("1234-5678");
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).setFsUuid("1234-5678").build());
        return card;
    }

    /** runs the main looper until the condition holds, for at most 20 s */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs 200 rounds of 100 ms each. A timeout does not fail here; the assertions after it
        // do. The last idle runs whatever the final round posted.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    /** calls a method of the app that its screen calls itself, where Robolectric can't host the caller */
    protected static Object call(Object target, String name, Object... args) throws Exception {
        // Only methods declared on the target's own class are searched. The first one with the
        // right name and argument count wins, so overloads with the same number of arguments are
        // ambiguous.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** the screen's buttons have no ids: the index-th view of its layout */
    protected static View child(Activity activity, int index) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The index counts within the layout's root view, not within the content frame.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    protected static void write(String path, String content) {
        // The parent folder is created first so the file can be written.
        fileUtil.tryCreateDir(new File(path).getParent());
        fileUtil.writeStrToLocalFile(content, path);
    }

    /** user 1001's list screen (upload or move), its button clicked, with the folders the login screen left */
    protected <T extends Activity> T startOnUserFiles(Class<T> screen) {
        file.initDirs(app);
        // Set before the activity is built so the screen reads user 1001.
        global.uid = "1001";
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Toasts from start-up are dropped so only those from the click count.
        ShadowToast.reset();
        child(activity, 1).performClick();
        return activity;
    }

    /** the saved accounts, as LoginActivity writes them after an online login */
    protected static void saveAccounts(String... lines) {
        // One account per line, with a trailing newline.
        write(ROOT + "config/signuser_cn.txt", String.join("\n", lines) + "\n");
    }
}

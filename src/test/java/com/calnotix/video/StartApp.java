/*
 * A single Robolectric test, run by hand, that renders the launcher screen and dumps its visible
 * text. It does not extend AppTestBase; it uses that class's static pointUrlsAt and setUpDevice
 * for the same URL and device setup.
 */
package com.calnotix.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start (not part of the suite): mvn -q test -Dtest=StartApp
 * Starts the back-end stand-in on loopback, points the app's servers at it, lets Robolectric launch the
 * manifest's launcher activity on a Chinese device with its permissions granted, saves the screen to
 * target/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class StartApp {

    /**
     * Walks the view tree depth first and prints each visible TextView's class, text and hint,
     * buttons and edit fields included. A hidden group's children are still visited, since the
     * ViewGroup branch doesn't check visibility.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? " (" + text.getHint() + ")" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = new BackendServer(new File("stubs/backend/accounts.txt"), new File("target/uploads"));
        // Both setup calls come before the launcher activity is built, so it sees the redirected
        // URLs and the prepared device from its first onCreate.
        AppTestBase.pointUrlsAt(server);
        AppTestBase.setUpDevice(app);

        // The launcher is taken from the manifest rather than named, so the run follows whichever
        // activity is declared as the entry point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // Runs posted work so the screen is drawn in its settled state.
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        // setup() has laid the decor view out, and native graphics mode makes draw produce real
        // pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        System.out.println(app.getClass().getSimpleName() + " started " + launcherClass.getSimpleName()
                + ", back-end stand-in at " + server.url() + ", screen saved to target/start.png:");
        printTexts(screen);
        server.stop();
    }
}

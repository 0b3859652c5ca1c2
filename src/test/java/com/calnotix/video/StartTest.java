/*
 * Launches LoginActivity with the package's launcher intent and checks the first start in three
 * settings: with saved accounts, with the camera permission denied, and with a removable card.
 * With accounts, the start must create the notification channel, fill the login fields from
 * signuser.txt, offer saved accounts for completion and make the working folders. Without the
 * permission it only asks for it. A card makes it ask for document-tree access, and the answer is
 * then kept.
 */
package com.calnotix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calnotix.video.common.global;
import com.calnotix.video.user.LoginActivity;
import com.calnotix.video.utils.CommUtil;
import com.calnotix.video.utils.DocumentsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class StartTest extends AppTestBase {

    private Activity launch() {
        // Built as LoginActivity but with the launcher intent, so the activity receives the same
        // intent it gets at a real start.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    @Test
    public void startShowsTheLoginScreenAndMakesTheFolders() throws Exception {
        // signuser.txt holds the last phone and password, tab-separated; the start copies them
        // into the two fields.
        write(ROOT + "config/signuser.txt", "13800000001\tpass1234\n");
        saveAccounts("13800000001\tpass1234\t1001\tZhang San\t1990-01-01\t1\t1\t1\t1\ta@b.cn\t13800000001",
                "user@example.com\tpass1234\t1006\tAlice\t1990-01-01\t1\t1\t1\t1\tuser@example.com\t13800000006");

        Activity activity = launch();

        assertTrue(app instanceof myApplication);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("Video299"));
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        AutoCompleteTextView username = activity.findViewById(R.id.username);
        assertEquals("13800000001", username.getText().toString());
        assertEquals("pass1234", ((TextView) activity.findViewById(R.id.password)).getText().toString());
        ListAdapter adapter = username.getAdapter();
        // Typing user filters the completion list to the one saved account that starts with it.
        // ArrayAdapter filtering runs off the main thread, hence the wait.
        username.setText("user");
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("user@example.com", adapter.getItem(0));
        for (String dir : new String[]{"config", "log", "allVideo", "zips", "Images"}) {
            assertTrue(dir, new File(ROOT + dir).isDirectory());
        }
        // phoneId must equal the MD5 of 0123456789abcdef, and a SystemDeviceId.txt must be
        // written.
        assertEquals(CommUtil.stringToMD5("0123456789abcdef"), global.phoneId);
        assertTrue(new File(ROOT + "config/SystemDeviceId.txt").exists());
    }

    @Test
    public void withoutPermissionsTheyAreAskedAndNoFolderIsMade() {
        // Only CAMERA is denied, so the request must list exactly that permission; the array is
        // joined into one string for the comparison.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);

        Activity activity = launch();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, String.join(",", request.requestedPermissions));
        // No allVideo folder shows that the folders are made only once the permission is granted.
        assertFalse(new File(ROOT + "allVideo").exists());
    }

    @Test
    public void aRemovableCardAsksForTreeAccessAndKeepsIt() throws Exception {
        File card = addCard();

        Activity activity = launch();

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, asked.intent.getAction());
        // 8000 is the request code the result has to come back with.
        assertEquals(8000, asked.requestCode);
        assertEquals(DocumentsUtils.changeToUri(card.getPath()), asked.intent.getParcelableExtra("android.provider.extra.INITIAL_URI").toString());

        // A tree uri for the volume 1234-5678, returned with read and write grants; after
        // RESULT_OK the activity keeps it, and getTreeUri returns it for the card's path.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "1234-5678:");
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(tree.toString(), DocumentsUtils.getTreeUri(app, card.getPath()));
    }
}

/*
 * Stand-in for the UpdateAppUtils library (update package), which no registry here serves.
 * Written from the app's calls alone: update() shows the app's own dialog layout on the UI thread
 * (ids updateTitle, updateContent, updateBtn); its button downloads apkUrl into
 * apkSavePath + apkSaveName + ".apk" and reports to the UpdateDownloadListener.
 */
package update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {
    private static Context sContext;
    private static UpdateAppUtils sInstance;

    private String apkUrl = "";
    private String updateTitle = "";
    private String updateContent = "";
    private UiConfig uiConfig = new UiConfig();
    private UpdateConfig updateConfig = new UpdateConfig();
    private UpdateDownloadListener downloadListener;

    public static void init(Context context) {
        sContext = context;
    }

    public static UpdateAppUtils getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateAppUtils();
        }
        return sInstance;
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils uiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public UpdateAppUtils updateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
        return this;
    }

    public UpdateAppUtils updateContent(String updateContent) {
        this.updateContent = updateContent;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public void update() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        });
    }

    private View findView(View root, String name) {
        return root.findViewById(sContext.getResources().getIdentifier(name, "id", sContext.getPackageName()));
    }

    private void showDialog() {
        View view = LayoutInflater.from(sContext).inflate(uiConfig.getCustomLayoutId(), null);
        ((TextView) findView(view, "updateTitle")).setText(updateTitle);
        ((TextView) findView(view, "updateContent")).setText(updateContent);
        final Button updateBtn = (Button) findView(view, "updateBtn");
        updateBtn.setText(uiConfig.getUpdateBtnText());
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBtn.setEnabled(false);
                updateBtn.setText(uiConfig.getDownloadingBtnText());
                new Thread() {
                    @Override
                    public void run() {
                        download();
                    }
                }.start();
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(sContext).setView(view).create();
        dialog.setCancelable(!updateConfig.isForce());
        dialog.show();
    }

    private void download() {
        downloadListener.onStart();
        File apk = new File(updateConfig.getApkSavePath() + updateConfig.getApkSaveName() + ".apk");
        try {
            FileOutputStream out = new FileOutputStream(apk);
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                long total = conn.getContentLengthLong();
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        downloadListener.onDownload((int) (done * 100 / total));
                    }
                }
                in.close();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            downloadListener.onError(e);
            return;
        }
        downloadListener.onFinish();
    }
}

/*
 * Lists recorded video groups and uploads their files one at a time, then zips and uploads the log
 * folder. onCreate builds the list rows with loadUploadData, and uploadItem builds a queue from
 * fileList on a background thread. uploadfiles takes the next file, uploadTask sends it, and the
 * listener either records the success and calls uploadfiles again or hands the file to uploadError
 * to be retried. isUploadStatus, failCount, uploadNum and uploadAllNumber are shared by these
 * steps. They also share the per-user uploadList.txt of tab-separated "group\tcount" lines, which
 * feeds the counts shown in the list.
 */
package com.calnotix.video.camera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.calnotix.video.R;
import com.calnotix.video.adapter.VideoAdapter;
import com.calnotix.video.bean.UploadBean;
import com.calnotix.video.common.errorlog;
import com.calnotix.video.common.file;
import com.calnotix.video.common.fileUtil;
import com.calnotix.video.common.global;
import com.calnotix.video.common.urls;
import com.calnotix.video.common.utils;
import com.calnotix.video.utils.CommUtil;
import com.calnotix.video.utils.CommonDialog;
import com.calnotix.video.utils.FileUploader;
import com.calnotix.video.utils.Notification;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.JSONObject;

public class UploadActivity extends Activity {

    /**
     * Its adapter is replaced, not notified, after each reload, because loadUploadData can swap
     * the videoList reference.
     */
    private ListView uploadListView;
    /**
     * Every file found under the video folders; uploadItem builds the upload queue from this list.
     */
    private List<File> fileList;

    /**
     * Successful uploads in the current run, shown as "n/total" in the loading dialog.
     */
    private int uploadNum;
    /**
     * Queue size at the start of a run, the "total" in that progress text.
     */
    private int uploadAllNumber;
    private VideoAdapter videoAdapter;
    private ArrayList<UploadBean> videoList;

    /**
     * Failures since the last success; uploadError stops the run when it reaches 10.
     */
    private int failCount;
    /**
     * True while a run is going; it blocks a second run and the back button.
     */
    private boolean isUploadStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        uploadListView = (ListView) this.findViewById(R.id.uploadListView);
        videoList = new ArrayList<>();
        fileList = new ArrayList<>();


        // Counters start at zero; uploadItem resets them again before each run.
        failCount = uploadNum = uploadAllNumber = 0;
        loadUploadData();
        videoAdapter = new VideoAdapter(this, videoList);
        uploadListView.setAdapter(videoAdapter);
    }

    @Override
    public void onBackPressed() {
        // While a run is in progress the back press is swallowed, so the activity stays open until
        // the run ends or stops.
        if (!isUploadStatus) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Rebuilds both the list rows and fileList, clearing them first so a refresh after upload
     * shows no stale entries.
     */
    private void loadUploadData() {
        videoList.clear();
        fileList.clear();
        File file = new File("/sdcard/VideoCollector/allVideo/");
        // With the video folder present, each key from getExistSubFiles becomes one row and all
        // its files join the queue source. Otherwise rows come only from uploadList.txt and
        // fileList stays empty, so uploadItem will refuse to start.
        if (file.exists()) {
            Map<String, List<File>> pathFilesMap = fileUtil.getExistSubFiles();
            for (String path : pathFilesMap.keySet()) {
                fileList.addAll(pathFilesMap.get(path));
                UploadBean uploadItem = new UploadBean();
                uploadItem.setItemName(path);
                uploadItem.setItemStatus("end");
                // A group with no line in uploadList.txt shows a count of "0" instead of an empty
                // string.
                uploadItem.setItemUploadadNumber(getUploadedNumber(path).equals("") ? "0" : getUploadedNumber(path));
                videoList.add(uploadItem);
            }
        } else {
            // Replaces the field with a new list, which is why callers create the adapter only
            // after this method returns.
            videoList = getUploadedList();
        }
    }


    /**
     * Reads uploadList.txt into rows, one per line, taking the group name from the first
     * tab-separated field and the count from the second. A line without a tab throws inside the
     * loop, so the catch ends reading and the rows read so far are returned. A missing file gives
     * an empty list.
     */
    private ArrayList getUploadedList() {
        ArrayList videoList = new ArrayList();
        File file = new File("/sdcard/VideoCollector/config/" + global.uid + "_" + global.serverVersion + "_" + global.projectNum + "_uploadList.txt");
        if (file.exists()) {
            try {
                FileReader fr = new FileReader(file);
                BufferedReader bf = new BufferedReader(fr);
                String str;
                while ((str = bf.readLine()) != null) {
                    String[] path = str.trim().split("\t");
                    UploadBean uploadItem = new UploadBean();
                    uploadItem.setItemName(path[0]);
                    uploadItem.setItemStatus("end");
                    uploadItem.setItemUploadadNumber(path[1]);
                    videoList.add(uploadItem);
                }
                fr.close();
            } catch (Exception e) {
                ;
            }
        }
        return videoList;
    }

    /**
     * Scans the whole of uploadList.txt for the group name. When several lines match, the last one
     * wins. It returns an empty string when the file is missing, nothing matches, or reading
     * fails.
     */
    private String getUploadedNumber(String path) {

        File file = new File("/sdcard/VideoCollector/config/" + global.uid + "_" + global.serverVersion + "_" + global.projectNum + "_uploadList.txt");
        String isupload = "";
        if (file.exists()) {
            try {
                FileReader fr = new FileReader(file);
                BufferedReader bf = new BufferedReader(fr);
                String str;
                while ((str = bf.readLine()) != null) {
                    String[] uploadinfo = str.trim().split("\t");
                    if (uploadinfo[0].equals(path)) {
                        isupload = uploadinfo[1];
                    }
                }
                fr.close();
                return isupload;
            } catch (Exception e) {
                ;
            }
        }
        return isupload;
    }

    /**
     * Refuses to start if a run is active or nothing was found. Otherwise it shows the loading
     * dialog and does the queue building and the first upload off the UI thread.
     */
    public void uploadItem(View view) {
        if (!isUploadStatus) {
            // This check also keeps getTaskQueue from being called with an empty list, where a
            // zero-capacity ArrayBlockingQueue would throw.
            if (fileList.size() <= 0) {
                utils.toast(this, R.string.toast_tip24, "short");
                return;
            }
            CommonDialog.showLoadDialog(this, R.string.toast_tip25);
            new Thread() {
                @Override
                public void run() {
                    BlockingQueue<File> taskQueue = getTaskQueue(fileList);
                    if (taskQueue.size() > 0) {
                        // State is reset here, on the worker thread, just before the first poll.
                        // uploadAllNumber fixes the total used in the progress text.
                        isUploadStatus = true;
                        failCount = 0;
                        uploadNum = 0;
                        uploadAllNumber = taskQueue.size();
                        uploadfiles(taskQueue);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonDialog.hideLoadDialog();
                                utils.toast(UploadActivity.this, R.string.toast_tip24, "short");
                            }
                        });
                    }
                }
            }.start();


        } else {
            utils.toast(this, R.string.toast_tip25, "short");
        }
    }

    /**
     * Moves the queue forward by one step. It is reentered from the success path of each upload,
     * so files go strictly one after another. Once isUploadStatus has been cleared by a stop,
     * further calls do nothing.
     */
    private void uploadfiles(BlockingQueue<File> taskQueue) {
        if (isUploadStatus) {
            File uploadItem = taskQueue.poll();
            // An empty queue means every video is done. The log folder is zipped under a name made
            // unique by the current time, then sent with a null queue, so its result does not
            // continue any chain.
            if (uploadItem == null) {

                try {
                    File filelog = new File("/sdcard/VideoCollector/log/");
                    if (filelog.exists()) {
                        String zipTxtPath = "/sdcard/VideoCollector/zips/" + global.uid + "_" + System.currentTimeMillis() + "_log" + ".zip";
                        File logfile = new File(zipTxtPath);
                        if (!logfile.exists()) {
                            fileUtil.createZip(filelog.toString(), zipTxtPath);
                        }
                        if (logfile.exists()) {
                            uploadTask(logfile, null);
                        }
                    }
                } catch (Exception e) {
                    errorlog.writelog("upload error" + e.toString());
                }
                // Closes out the run on the calling thread: the dialog is hidden, the flag is
                // cleared, and the list is reloaded on the UI thread so the counts reflect
                // uploadList.txt.
                CommonDialog.hideLoadDialog();
                isUploadStatus = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadUploadData();
                        videoAdapter = new VideoAdapter(UploadActivity.this, videoList);
                        uploadListView.setAdapter(videoAdapter);
                    }
                });
                Notification.message(this, getResources().getString(R.string.tips_03), getResources().getString(R.string.tips_04));
                return;
            }
            // Sends the polled file; when it succeeds, the listener calls back into this method
            // for the next one.
            uploadTask(uploadItem, taskQueue);
        }
    }

    /**
     * Uploads one file with form fields describing the user, project, device and hashes. A null
     * taskQueue marks a standalone upload, such as the log zip, for which no count is recorded and
     * no next file is started.
     */
    private void uploadTask(final File uploadItem, final BlockingQueue<File> taskQueue) {
        try {
            String uploadName = uploadItem.getName();
            // An empty mp4 ends the whole run, not just this file: the dialog closes, the flag
            // clears and the list reloads with a warning toast.
            if (uploadName.contains("mp4") && uploadItem.length() == 0) {
                CommonDialog.hideLoadDialog();
                isUploadStatus = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadUploadData();
                        videoAdapter = new VideoAdapter(UploadActivity.this, videoList);
                        uploadListView.setAdapter(videoAdapter);
                        Toast.makeText(UploadActivity.this, "检测到文件异常，已停止上传。", Toast.LENGTH_SHORT).show();

                    }
                });
                return;
            }

            // A vanished file is logged and skipped, moving on to the next queued file without
            // counting as a failure.
            if (!uploadItem.exists()) {
                Log.d("UPLOAD", "uploadclick: zipFile is not exists");
                errorlog.writelog("handWrite-----uploadTask()-----zipFile is not exists");
                if (taskQueue != null) {
                    uploadfiles(taskQueue);
                }
                return;
            }

            // The file's MD5 is sent as file_hash. upload_hash is a second MD5, taken of that
            // digest with a fixed suffix appended.
            String strMD5 = fileUtil.getFileEnctryStrExt(uploadItem.toString(), CommUtil.EncryptType.MD5);
            Map uploadMap = new HashMap<>();
            uploadMap.put("uid", global.uid);
            uploadMap.put("project_no", global.projectNum);
            uploadMap.put("device", global.phoneId);
            String[] uploadNameParts = uploadName.split("_");
            // The date field is the second underscore-separated part of the file name. For
            // example, "cam_X_01.mp4" splits to cam, X, 01.mp4 and sends "X". A name without an
            // underscore throws here and goes to uploadError.
            uploadMap.put("date", uploadNameParts[1]);
            uploadMap.put("upload_hash", fileUtil.getStringMd5(strMD5 + "YOUR_UPLOAD_SALT"));
            uploadMap.put("file_hash", strMD5);
            uploadMap.put("hash_type", "md5");

            FileUploader.upload(urls.getUploadUrl(), uploadItem, uploadMap, new FileUploader.FileUploadListener() {
                @Override
                public void onProgress(long currentLen, double progress) {
                    Log.d("asdasd", String.valueOf(progress));
                }

                @Override
                public void onFinish(int resCode, String res, Map<String, List<String>> headers) {
                    Log.i("onFinish---", "res---" + res);
                    // Only HTTP 200 is parsed. A body whose "result" field is "0" is a success;
                    // any other result, a parse error, or another status code goes to uploadError.
                    if (resCode == 200) {
                        errorlog.writelog("handWrite-----uploadTask()-----onFinish" + res);
                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            String isUploadOk = jsonObj.getString("result");
                            final String message = jsonObj.getString("msg");

                            Log.i("onFinish---", "isupok---" + message);
                            Log.i("onFinish---", "isupok---" + isUploadOk);
                            if (isUploadOk.trim().equals("0")) {
                                // A success resets failCount, so the limit of 10 counts only
                                // failures in a row.
                                failCount = 0;
                                uploadNum = uploadNum + 1;

                                // Message code 3 asks CommonDialog's handler to update the dialog
                                // text, for example "upload2/5" after the second of five files.
                                Message msg = Message.obtain();
                                msg.what = 3;
                                msg.obj = getResources().getString(R.string.upload) + uploadNum + "/" + uploadAllNumber;
                                CommonDialog.refreshLoadDialogHandler.sendMessage(msg);

                                try {

                                    // The local copy is removed once the server accepts it. An
                                    // accepted log zip also clears the log folder, so the same
                                    // entries are not zipped again.
                                    if (uploadItem.exists()) {
                                        uploadItem.delete();
                                    }
                                    if (uploadItem.getName().contains("log")) {
                                        file.deleteDirectory("/sdcard/VideoCollector/log/");
                                    }
                                } catch (Exception e) {
                                    ;
                                }

                                if (taskQueue == null) {
                                    return;
                                }
                                // Files whose names contain "txt" are uploaded but not counted.
                                // Every other file bumps the count for its group, which is the
                                // same second name part used as "date".
                                if (!uploadItem.getName().contains("txt")) {

                                    // uploadList.txt holds one "name\tcount" line per item; bump this item's count
                                    File file = new File("/sdcard/VideoCollector/config/" + global.uid + "_" + global.serverVersion + "_" + global.projectNum + "_uploadList.txt");
                                    Map videonumber = new HashMap();
                                    // All lines are read into a map, a missing group is added as
                                    // "0", and the whole file is rewritten with that group
                                    // increased by one. For example, "X\t3" becomes "X\t4". Lines
                                    // come out in HashMap order, not their original order.
                                    if (file.exists()) {
                                        try {
                                            FileReader fr = new FileReader(file);
                                            BufferedReader bf = new BufferedReader(fr);
                                            String str;
                                            while ((str = bf.readLine()) != null) {
                                                String[] uploaditem = str.trim().split("\t");
                                                videonumber.put(uploaditem[0], uploaditem[1]);
                                            }

                                            if (!videonumber.containsKey(uploadName.split("_")[1])) {
                                                videonumber.put(uploadName.split("_")[1], "0");
                                            }
                                            fr.close();

                                        } catch (Exception e) {
                                            ;
                                        }

                                        try {
                                            FileWriter fw = new FileWriter(file, false);
                                            for (Object key : videonumber.keySet()) {
                                                String path = (String) key;
                                                if (uploadName.split("_")[1].equals(path)) {
                                                    int nowNum = Integer.parseInt((String) videonumber.get(path));
                                                    nowNum = nowNum + 1;
                                                    fw.write(path + "\t" + nowNum + "\n");
                                                } else {
                                                    fw.write(path + "\t" + (String) videonumber.get(path) + "\n");
                                                }
                                            }
                                            fw.close();
                                        } catch (IOException e) {
                                            ;
                                        }
                                    } else {
                                        // With no list file yet, it is created holding just this
                                        // group with count 1.
                                        try {
                                            FileWriter fw = new FileWriter(file, false);
                                            fw.write(uploadName.split("_")[1] + "\t" + 1 + "\n");
                                            fw.close();
                                        } catch (IOException e) {
                                            ;
                                        }
                                    }
                                }

                                // Chains to the next queued file only after the bookkeeping above
                                // has been written.
                                if (taskQueue != null) {
                                    uploadfiles(taskQueue);
                                }

                            } else {
                                // Server rejections show the server's own message before counting
                                // as a failure.
                                errorlog.writelog("handWrite-----uploadTask()-----" + message);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                uploadError(uploadItem, taskQueue);
                            }
                        } catch (Exception e) {
                            Log.e("onFinish---", "fail---" + e);
                            errorlog.writelog("handWrite-----uploadTask()-----error" + e.toString());
                            uploadError(uploadItem, taskQueue);
                        }
                    } else {
                        Log.e("onFinish---", "fail---" + resCode);
                        errorlog.writelog("handWrite-----uploadTask()-----error" + resCode);
                        uploadError(uploadItem, taskQueue);
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    Log.e("onFail---", "fail:" + errorCode);
                    errorlog.writelog("handWrite-----uploadTask()-----onFail" + errorMsg);
                    uploadError(uploadItem, taskQueue);
                }
            });
        } catch (Exception e) {
            Log.d("uploadfiles", e.toString());
            uploadError(uploadItem, taskQueue);
        }
    }

    /**
     * Counts a failure and either stops the run at the tenth failure in a row or retries the same
     * file. Because it retries rather than skipping, a file that keeps failing is sent again until
     * the limit is reached.
     */
    private void uploadError(File uploadItem, BlockingQueue<File> taskQueue) {
        // 失败10次的时候，停止
        if (++failCount == 10) {
            CommonDialog.hideLoadDialog();
            isUploadStatus = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UploadActivity.this, "当前网络有问题，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            if (taskQueue != null) {
                uploadTask(uploadItem, taskQueue);
            } else {
                CommonDialog.hideLoadDialog();
                isUploadStatus = false;
                Notification.message(UploadActivity.this, getResources().getString(R.string.tips_03), getResources().getString(R.string.tips_04));
            }
        }
    }

    /**
     * Copies the files in list order into a queue sized exactly to the list, so every offer
     * succeeds and polling returns files in the same order.
     */
    private BlockingQueue<File> getTaskQueue(List<File> path) {
        BlockingQueue<File> tasks = new ArrayBlockingQueue<>(path.size());
        for (int i = 0; i < path.size(); i++) {
            tasks.offer(path.get(i));
        }
        return tasks;
    }
}

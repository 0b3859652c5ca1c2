package com.calnotix.video.camera;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.calnotix.video.R;
import com.calnotix.video.adapter.VideoAdapter;
import com.calnotix.video.bean.UploadBean;
import com.calnotix.video.common.errorlog;
import com.calnotix.video.common.fileUtil;
import com.calnotix.video.common.global;
import com.calnotix.video.common.utils;
import com.calnotix.video.utils.CommonDialog;
import com.calnotix.video.utils.DocumentsUtils;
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

/**
 * Lists how many files per key have been moved to the storage card, and moves the pending files
 * one by one on a background thread.
 */
public class CardActivity extends Activity{
    private ListView moveListView;
    private VideoAdapter videoAdapter;
    private ArrayList<UploadBean> videoList;
    /**
     * True while a move runs. It blocks the back key and a second start, and clearing it ends the
     * move chain.
     */
    private boolean isUploadStatus = false;
    /**
     * Filled by loadUploadData from the files found on disk, and copied into a queue when a move
     * starts.
     */
    private List<File> fileList = new ArrayList<>();   // 待移动文件
    /**
     * Raised once per successful copy, while moveAllNumber keeps the queue size taken at the
     * start.
     */
    private int moveNum = 0;
    private int moveAllNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move);
        moveListView = findViewById(R.id.moveListView);
        videoList = new ArrayList<>();
        loadUploadData();
        videoAdapter = new VideoAdapter(this,videoList);
        moveListView.setAdapter(videoAdapter);
        DocumentsUtils.writeDir(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during a move so the screen cannot be closed while files are being
        // copied.
        if (!isUploadStatus){
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadUploadData(){
        videoList.clear();
        fileList.clear();
        // With the source folder present, rows come from the files on disk and counts from the
        // move list. Without it, rows come only from the move list file.
        if (new File("/sdcard/VideoCollector/allVideo/").exists()){
            Map<String,List<File>> mMap = fileUtil.getExistSubFiles();
            for(String key : mMap.keySet()){
                fileList.addAll(mMap.get(key));
                UploadBean bean = new UploadBean();
                bean.setItemName(key);
                bean.setItemStatus("end");
                // A key with no line in the move list is shown with count "0".
                String nuCount = getUploadedNumber(key).equals("") ? "0":getUploadedNumber(key);
                bean.setItemUploadadNumber(nuCount);
                videoList.add(bean);
            }
        }else {
            // This replaces the list object, so the adapter must be rebuilt with the new
            // reference, not just refreshed.
            videoList = getMovedList();
        }
    }

    /**
     * Each line is "name<TAB>count". If reading fails, for example on a line without a tab, the
     * rows read so far are returned.
     */
    private ArrayList getMovedList() {
        String userFilePath = "/sdcard/VideoCollector/config/" + global.uid+"_"+global.serverVersion
                +"_"+global.projectNum+"_moveList.txt";
        File userFile = new File(userFilePath);
        ArrayList arrayList = new ArrayList<>();
        if (userFile.exists()){
            try {
                FileReader fis = new FileReader(userFile);
                BufferedReader br = new BufferedReader(fis);
                String data;
                while ((data = br.readLine()) != null) {
                    String[] moveInfo = data.trim().split("\t");
                    UploadBean bean = new UploadBean();
                    bean.setItemName(moveInfo[0]);
                    bean.setItemStatus("end");
                    bean.setItemUploadadNumber(moveInfo[1]);
                    arrayList.add(bean);
                }
                fis.close();
                return arrayList;
            }catch (Exception e){
                return arrayList;
            }
        }
        return arrayList;
    }

    /**
     * Returns the count from the last line whose name matches. It returns "" when the file is
     * absent, nothing matches, or reading fails.
     */
    private String getUploadedNumber(String name){
        String userFilePath = "/sdcard/VideoCollector/config/" + global.uid+"_"+global.serverVersion
                +"_"+global.projectNum+"_moveList.txt";
        File userFile = new File(userFilePath);
        String result = "";
        if (userFile.exists()){
            try {
                FileReader fis = new FileReader(userFile);
                BufferedReader br = new BufferedReader(fis);
                String data;
                while ((data = br.readLine()) != null) {
                    String[] moveInfo = data.trim().split("\t");
                        if (moveInfo[0].equals(name))
                            result = moveInfo[1];

                }
                fis.close();
                return result;
            }catch (Exception e){
                return result;
            }
        }
        return result;
    }

    public void uploadItem(View view) {
        if (!isUploadStatus){
            if (fileList.size()>0){
                CommonDialog.showLoadDialog(this,R.string.toast_tip29);
                new Thread() {
                    public void run() {
                        // A snapshot of fileList. Files are taken from the queue, so fileList
                        // itself is not changed by the move.
                        BlockingQueue<File> blockingQueue = getTaskQueue(fileList);
                        if (blockingQueue.size() > 0){
                            isUploadStatus = true;
                            moveNum = 0;
                            moveAllNumber = blockingQueue.size();
                            movefiles(blockingQueue);
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonDialog.hideLoadDialog();
                                    utils.toast(CardActivity.this, R.string.toast_tip30, "short");
                                }
                            });
                        }
                    }
                }.start();

            }else {
                utils.toast(CardActivity.this,R.string.toast_tip30,"short");
            }
        }else {
            utils.toast(CardActivity.this,R.string.toast_tip29,"short");
        }
    }

    /**
     * Handles one file per call and continues through moveTask, so the whole move runs on the
     * calling worker thread.
     */
    private void movefiles(BlockingQueue<File> blockingQueue) {
        // Every stop path clears isUploadStatus first, which ends the chain here without taking
        // another file.
        if(isUploadStatus){
            File file = blockingQueue.poll();
            // An empty queue means every file was handled. The list is rebuilt on the UI thread
            // and a notification is posted.
            if (file == null){
                CommonDialog.hideLoadDialog();
                isUploadStatus = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadUploadData();
                        videoAdapter = new VideoAdapter(CardActivity.this,videoList);
                        moveListView.setAdapter(videoAdapter);
                    }
                });
                Notification.message(this, getResources().getString(R.string.tips_01),
                        getResources().getString(R.string.tips_02));
            }
            else {
                moveTask(file,blockingQueue);
            }
        }
    }

    private void moveTask(File file,BlockingQueue<File> blockingQueue) {
        try {
            // An empty file whose name contains "mp4" stops the whole move, not just that file.
            // Files moved before it stay moved.
            if (file.getName().contains("mp4") && (file.length()==0)){
                CommonDialog.hideLoadDialog();
                isUploadStatus = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadUploadData();
                        videoAdapter = new VideoAdapter(CardActivity.this, videoList);
                        moveListView.setAdapter(videoAdapter);
                        Toast.makeText(CardActivity.this, "检测到文件异常，已停止移动。", Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                writeFile(file.toString());
                if (blockingQueue != null){
                    movefiles(blockingQueue);
                }
            }
        }catch (Exception e){
            Log.d("uploadfiles",e.toString());
            // Any exception from this file skips it, and the move goes on with the next one.
            uploadError(file,blockingQueue);
        }
    }

    /**
     * Copies one file to the card. On success it raises the stored count for the file's key, then
     * deletes the source only when the copy looks complete.
     */
    public void writeFile(String file){
        File oldFile = new File(file);
        if (oldFile.exists()){
            try{
                // A null result means the copy failed, and the whole move stops.
                DocumentFile writingFile = DocumentsUtils.doCopyFile(this, null, file);
                if (writingFile == null){
                    CommonDialog.hideLoadDialog();
                    isUploadStatus = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadUploadData();
                            videoAdapter = new VideoAdapter(CardActivity.this, videoList);
                            moveListView.setAdapter(videoAdapter);
                            Toast.makeText(CardActivity.this, "检测到移动异常，请确认存储卡剩余空间。", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }else {
                    moveNum = moveNum+1;
                    String userFilePath = "/sdcard/VideoCollector/config/" + global.uid+"_"
                            +global.serverVersion+"_"+global.projectNum+"_moveList.txt";
                    File userFile = new File(userFilePath);
                    Map<String,String> map = new HashMap<>();
                    // Files whose name contains "txt" are copied but not counted.
                    if (oldFile.getName().contains("txt")){

                    }else {
                        if (userFile.exists()){
                            try {
                                FileReader fis = new FileReader(userFile);
                                BufferedReader br = new BufferedReader(fis);
                                String data;
                                while ((data = br.readLine()) != null) {
                                    String[] moveInfo = data.trim().split("\t");
                                    // If a name appears twice, the later line wins.
                                    map.put(moveInfo[0],moveInfo[1]);
                                }
                                // The key is the second "_"-separated part of the name. For
                                // example, "a_B12_c.mp4" gives "B12".
                                if (!map.containsKey(oldFile.getName().split("_")[1])){
                                    map.put(oldFile.getName().split("_")[1],"0");
                                }
                                fis.close();
                            }catch (Exception e){

                            }
                            try {
                                // The whole file is rewritten in HashMap order, so the earlier
                                // line order is not kept.
                                FileWriter fileWriter = new FileWriter(userFile,false);
                                for (String key : map.keySet()){
                                    if (oldFile.getName().split("_")[1].equals(key)){
                                        // For example, a stored "3" is written back as 4.
                                        int num = Integer.parseInt(map.get(key))+1;
                                        fileWriter.write(key+"\t"+num+"\n");
                                    }else {
                                        fileWriter.write(key+"\t"+map.get(key)+"\n");
                                    }
                                }
                                fileWriter.close();
                            } catch (IOException e) {
                                ;
                            }
                        }else {
                            try {
                                FileWriter fileWriter = new FileWriter(userFile,false);
                                // The first file for a new list starts its key at 1.
                                fileWriter.write(oldFile.getName().split("_")[1]+"\t"+1+"\n");
                                fileWriter.close();
                            } catch (IOException e) {
                                ;
                            }
                        }
                    }

                    // The count is already raised at this point. If the lengths differ, the source
                    // stays in place but is still counted.
                    if (writingFile.exists() && oldFile.exists() && writingFile.length()==oldFile.length()){
                        try{
                            oldFile.delete();
                        }catch (Exception e){
                            errorlog.writelog("CardActivity删除旧文件异常！！"+e.toString());
                        }
                    }
                }
            }catch (Exception e){
                errorlog.writelog("CardActivity移动文件异常！！"+e.toString());
                CommonDialog.hideLoadDialog();
                isUploadStatus = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadUploadData();
                        videoAdapter = new VideoAdapter(CardActivity.this, videoList);
                        moveListView.setAdapter(videoAdapter);
                        Toast.makeText(CardActivity.this, "检测到移动异常，请确认存储卡剩余空间。", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * The failed file is dropped from this run, and the next one is taken from the queue.
     */
    private void uploadError(File file,BlockingQueue<File> blockingQueue) {
        movefiles(blockingQueue);
    }

    private BlockingQueue<File> getTaskQueue(List<File> fileList) {
        // The capacity equals the list size, so every offer succeeds. A capacity of 0 throws, so
        // an empty list must not reach here; uploadItem checks for this.
        BlockingQueue<File> blockingQueue = new ArrayBlockingQueue<>(fileList.size());
        for (int i=0;i<fileList.size();i++){
            blockingQueue.offer(fileList.get(i));
        }
        return blockingQueue;
    }


}

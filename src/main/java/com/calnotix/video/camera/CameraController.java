/*
 * Drives the back camera: it shows the preview on an AutoFitTextureView, records MP4 segments with
 * MediaRecorder, and while recording appends one GPS line per second to a .txt file beside each
 * video. One instance is shared, and getmInstance rebinds it to the current activity, which also
 * receives each second's report. InitCamera must run before recording, since startRecordingVideo
 * uses the camera, size, orientation and SurfaceTexture that openCamera stores. The operation
 * "stop" begins or ends a whole recording together with its GPS updates, while "pause" only ends
 * or starts one segment and keeps GPS running. The timer tick reads the latest fix stored by
 * UpdateLocation and the path set by startRecordingVideo.
 */
package com.calnotix.video.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.TextView;

import com.calnotix.video.GPS.GPSLocation;
import com.calnotix.video.GPS.GPSLocationListener;
import com.calnotix.video.common.AutoFitTextureView;
import com.calnotix.video.common.errorlog;
import com.calnotix.video.common.file;
import com.calnotix.video.common.global;
import com.calnotix.video.common.utils;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 相机预览、录像及录像时的GPS轨迹
 */
public class CameraController implements GPSLocationListener {

    private static CameraController mInstance;

    private Activity mActivity;
    private recordSecondListener mListener;

    private AutoFitTextureView mTextureView;
    private SurfaceTexture mSurfaceTexture;
    private Camera mCamera;
    private Camera.Size mVideoSize;
    private int mOrientation;
    private MediaRecorder mMediaRecorder;
    private Surface mSurface;

    /**
     * Constructed with this controller as its GPSLocationListener, and the object registered with
     * and removed from the LocationManager.
     */
    private GPSLocation mGPSLocation = new GPSLocation(this);
    /**
     * Latest fix, written by UpdateLocation and read by each tick; null until a fix or a
     * last-known location exists, and cleared again by stopGPS.
     */
    private Location mLocation;
    /**
     * Text file sharing the current segment's base name, so its GPS lines sit beside the matching
     * .mp4.
     */
    private String mGPSPath;

    // 录像计时器，每秒一次
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int mSeconds;
    private Runnable mTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is queued first, so the chain keeps going until stopRecordGPSTimer
            // removes it.
            mSeconds++;
            mHandler.postDelayed(this, 1000);

            // Without a fix the listener receives notGPS and no line is written to the GPS file.
            String currentLocation = "notGPS";
            if (mLocation != null) {
                currentLocation = mLocation.getLatitude() + "," + mLocation.getLongitude();
                writeGPS(mLocation);
            }
            long availMemory = utils.getAvailMemory();
            // Below 500 the listener gets the marker isNotMemory instead of the number, e.g. 480
            // gives isNotMemory and 2048 gives "2048".
            String availableMemory = availMemory < 500 ? "isNotMemory" : String.valueOf(availMemory);
            mListener.recordComplete(mSeconds, currentLocation, availableMemory);
        }
    };

    /**
     * Called once per recorded second with the elapsed seconds, "latitude,longitude" or notGPS,
     * and the free-memory text.
     */
    public interface recordSecondListener {
        void recordComplete(int seconds, String currentLocation, String availableMemory);
    }

    private CameraController() {
    }

    /**
     * 获取实例，并绑定当前的界面
     */
    public static CameraController getmInstance(Activity activity) {
        // Created lazily, then rebound on every call; the activity must implement
        // recordSecondListener, otherwise the cast throws ClassCastException.
        if (mInstance == null) {
            mInstance = new CameraController();
        }
        mInstance.mActivity = activity;
        mInstance.mListener = (recordSecondListener) activity;
        return mInstance;
    }

    /**
     * 打开后置摄像头并预览
     */
    public void InitCamera(AutoFitTextureView textureView) {
        mTextureView = textureView;
        // Ties the camera to the texture's lifetime: it opens when the surface appears and is
        // released when the surface is destroyed.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                openCamera(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                releaseCamera();
                // True tells the view to release the SurfaceTexture itself once the camera has let
                // go of it.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // Covers a texture that was already available before the listener was set, which would
        // otherwise never get opened.
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        }
    }

    private void openCamera(SurfaceTexture surface) {
        // Any earlier camera is released first, so opening again for a new texture does not
        // collide with a camera this object still holds.
        releaseCamera();
        try {
            mSurfaceTexture = surface;
            // Camera.open() opens the first back-facing camera; any failure below is logged and
            // not rethrown.
            mCamera = Camera.open();
            mVideoSize = chooseVideoSize(mCamera.getParameters());
            boolean portrait = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // The preview turns 90 degrees in portrait, and the same value later becomes the
            // recording's orientation hint.
            mOrientation = portrait ? 90 : 0;
            mCamera.setDisplayOrientation(mOrientation);
            mCamera.setPreviewTexture(surface);
            mCamera.startPreview();
            // Camera sizes are landscape, so portrait swaps them: 1920x1080 gives an aspect ratio
            // of 1080:1920.
            if (portrait) {
                mTextureView.setAspectRatio(mVideoSize.height, mVideoSize.width);
            } else {
                mTextureView.setAspectRatio(mVideoSize.width, mVideoSize.height);
            }
        } catch (Exception e) {
            errorlog.writelog("CameraController-----openCamera()-----" + e.toString());
        }
    }

    /**
     * 选择不超过1920x1080的最大录像尺寸
     */
    private Camera.Size chooseVideoSize(Camera.Parameters parameters) {
        // getSupportedVideoSizes returns null when video uses the preview sizes, so those are
        // taken instead.
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        if (sizes == null) {
            sizes = parameters.getSupportedPreviewSizes();
        }
        Camera.Size best = null;
        // Keeps the largest area within 1920x1080: from 3840x2160, 1920x1080 and 1280x720 it picks
        // 1920x1080.
        for (Camera.Size size : sizes) {
            if (size.width <= 1920 && size.height <= 1080 && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        // If nothing fits, the first listed size is used, so a camera listing only 3840x2160
        // records at that size; an empty list throws here.
        return best != null ? best : sizes.get(0);
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 开始录像
     * @param secondText 录像时间
     * @param operation stop 新的录像，pause 同一录像的下一段
     * @return 录像是否已开始
     */
    public boolean startRecordingVideo(TextView secondText, String operation) {
        // Only a new recording gets a new time stamp, index 0 and GPS updates; a "pause"
        // continuation reuses the time and index already in global.
        if (operation.equals("stop")) {
            global.currentDateTime = new SimpleDateFormat("HHmmss", Locale.CHINA).format(new Date());
            global.currentIndex = 0;
            startGPS();
        }
        // Base name uid_date_time_index shared by the .mp4 and the GPS .txt, e.g.
        // 1001_20261201_101010_0.
        String name = global.uid + "_" + global.currentDate + "_" + global.currentDateTime + "_" + global.currentIndex;
        mGPSPath = file.UIDDIR + name + ".txt";
        try {
            mMediaRecorder = new MediaRecorder();
            // MediaRecorder can only take the camera once it is unlocked; stopRecordingVideo locks
            // it again.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            // MediaRecorder needs this order: sources, then output format, then file, encoders and
            // size, then prepare and start.
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setOutputFile(file.UIDDIR + name + ".mp4");
            // 10,000,000 bits per second at 30 frames per second.
            mMediaRecorder.setVideoEncodingBitRate(10000000);
            mMediaRecorder.setVideoFrameRate(30);
            mMediaRecorder.setVideoSize(mVideoSize.width, mVideoSize.height);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOrientationHint(mOrientation);
            // A Surface over the stored SurfaceTexture keeps the preview showing while recording;
            // it is released in stopRecordingVideo.
            mSurface = new Surface(mSurfaceTexture);
            mMediaRecorder.setPreviewDisplay(mSurface);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            errorlog.writelog("CameraController-----startRecordingVideo()-----" + e.toString());
            // On failure no timer is started and the caller gets false.
            return false;
        }
        // The first tick comes one second after start, so the listener first sees 1.
        mSeconds = 0;
        secondText.setText("00:00");
        mHandler.postDelayed(mTimerRunnable, 1000);
        return true;
    }

    /**
     * 停止录像
     * @param operation stop 结束录像，pause 只结束当前一段
     */
    public void stopRecordingVideo(String operation) {
        // The tick stops first, so no GPS line or report is produced for a stopped segment.
        stopRecordGPSTimer();
        if (mMediaRecorder != null) {
            try {
                // stop() throws when no valid data was recorded, e.g. right after start; the error
                // is logged and the recorder is still reset and released.
                mMediaRecorder.stop();
            } catch (Exception e) {
                errorlog.writelog("CameraController-----stopRecordingVideo()-----" + e.toString());
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mCamera != null) {
            try {
                // Takes the camera back from the recorder and restarts the preview for the next
                // segment.
                mCamera.lock();
                mCamera.startPreview();
            } catch (Exception e) {
                errorlog.writelog("CameraController-----stopRecordingVideo()-----" + e.toString());
            }
        }
        // A pause leaves GPS updates running between segments.
        if (operation.equals("stop")) {
            stopGPS();
        }
    }

    /**
     * 停止计时
     */
    public void stopRecordGPSTimer() {
        mHandler.removeCallbacks(mTimerRunnable);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) mActivity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private void startGPS() {
        try {
            LocationManager locationManager = getLocationManager();
            // Seeds the position with the last known GPS fix, which may be null, so early ticks
            // can write before a new fix arrives.
            mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Updates at most every 1000 ms with no minimum distance; a missing permission throws
            // SecurityException, which is only logged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGPSLocation);
        } catch (Exception e) {
            errorlog.writelog("CameraController-----startGPS()-----" + e.toString());
        }
    }

    private void stopGPS() {
        getLocationManager().removeUpdates(mGPSLocation);
        // Cleared so the next recording does not start from the old position.
        mLocation = null;
    }

    /**
     * 在录像旁的txt中记录当前位置
     */
    private void writeGPS(Location location) {
        try {
            // Opened in append mode and closed after each line, so every tick adds one line, e.g.
            // 2026-12-01 10:10:10 then tab 31.23 then tab 121.47.
            FileWriter writer = new FileWriter(mGPSPath, true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                    + "\t" + location.getLatitude() + "\t" + location.getLongitude() + "\n");
            writer.close();
        } catch (Exception e) {
            errorlog.writelog("CameraController-----writeGPS()-----" + e.toString());
        }
    }

    @Override
    public void UpdateLocation(Location location) {
        // Only stores the fix; it reaches the file on the next tick, so at most one line per
        // second is written however often fixes come.
        mLocation = location;
    }

    @Override
    public void UpdateStatus(String provider, int status, Bundle extras) {
        Log.d("CameraController", "UpdateStatus: " + provider + " " + status);
    }

    @Override
    public void UpdateGPSProviderStatus(int gpsStatus) {
        Log.d("CameraController", "UpdateGPSProviderStatus: " + gpsStatus);
    }
}

/*
 * Drives the device camera for the picture-taking screen. It opens the camera once the texture
 * view's surface is ready and shows the preview turned to match the display. It saves pictures and
 * recordings under time-stamped names in the folder given to setFolderPath. initCamera makes the
 * controller the surface listener, so the camera opens either at once or on the later availability
 * callback. Destroying the surface stops any recording and releases the camera. Recording borrows
 * the camera by unlocking it for a MediaRecorder and locks it again on stop. setFolderPath must be
 * called before any picture or recording, because every path is built from it.
 */
package com.example.adingtest;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Drives the back camera through android.hardware.Camera: the preview on the texture view,
 * JPEG pictures and MP4 recordings, both saved as new files in the folder path.
 */
public class CameraController implements TextureView.SurfaceTextureListener {
    private static final String TAG = "----Agingtest----";
    /**
     * Holds only the controller for the last activity passed to getInstance.
     */
    private static CameraController mCameraController;
    private Activity mActivity;
    private String mFolderPath;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;

    private CameraController(Activity activity) {
        mActivity = activity;
    }

    /**
     * One controller for each activity: TakingPic asks for it more than once while it starts.
     */
    public static CameraController getInstance(Activity activity) {
        // Compares activities by identity, so a recreated activity gets a fresh controller with no
        // camera open.
        if (mCameraController == null || mCameraController.mActivity != activity) {
            mCameraController = new CameraController(activity);
        }
        return mCameraController;
    }

    public void setFolderPath(String folderPath) {
        mFolderPath = folderPath;
    }

    /**
     * May run more than once: the camera opens once, when the view's surface is available.
     */
    public void initCamera(AutoFitTextureView textureView) {
        textureView.setSurfaceTextureListener(this);
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        }
    }

    private void openCamera(SurfaceTexture surface) {
        // Stops a second open when both initCamera and the availability callback reach here for
        // the same surface.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            // getRotation returns 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270. With
            // sensor orientation 90 in portrait (0) this gives (90 - 0 + 360) % 360 = 90. At
            // rotation 1 it gives 0. Adding 360 keeps the value non-negative, for example (0 - 270
            // + 360) % 360 = 90.
            int degrees = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
            mCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
            mCamera.setPreviewTexture(surface);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Camera open failed", e);
        }
    }

    public void takePicture() {
        if (mCamera == null) {
            return;
        }
        // Only the JPEG callback is given. The preview stops when a picture is taken, so the
        // callback restarts it even when the file could not be written.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                try (FileOutputStream out = new FileOutputStream(newFile(".jpg"))) {
                    out.write(data);
                } catch (IOException e) {
                    Log.e(TAG, "Picture not saved", e);
                }
                camera.startPreview();
            }
        });
    }

    public void startRecordingVideo() {
        // Does nothing without an open camera, and refuses a second start while a recorder is
        // active.
        if (mCamera == null || mMediaRecorder != null) {
            return;
        }
        // The camera must be unlocked before MediaRecorder can use it; stopRecordingVideo locks it
        // again.
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setCamera(mCamera);
        // MediaRecorder needs its sources set before the output format, and the format before the
        // encoders and output file, so these calls keep that order.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setOutputFile(newFile(".mp4").getPath());
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Recording not started", e);
            // Reusing the stop path releases the half-built recorder, clears the field and relocks
            // the camera, so the guard above does not block the next start.
            stopRecordingVideo();
        }
    }

    public void stopRecordingVideo() {
        if (mMediaRecorder == null) {
            return;
        }
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // Thrown when the recording holds no data yet; the recorder is released all the same.
            Log.e(TAG, "Recording stopped early", e);
        }
        // Release runs whether or not stop succeeded, so the recorder never outlives a stop
        // request.
        mMediaRecorder.release();
        mMediaRecorder = null;
        // Relocking hands the camera back to this process for preview and pictures.
        mCamera.lock();
    }

    private File newFile(String suffix) {
        File folder = new File(mFolderPath);
        // mkdirs returns false when the folder already exists, which is not an error here.
        folder.mkdirs();
        // Names are the current time in milliseconds plus the suffix, for example 12345.jpg.
        return new File(folder, System.currentTimeMillis() + suffix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mCamera != null) {
            // Any recording is stopped first, because the recorder is using the camera that is
            // about to be released.
            stopRecordingVideo();
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

/*
 * Tests the camera step of the aging run. They reach TakingPic from the main screen's start
 * button, then drive the preview, a picture, a manual recording, the orientation toggle and the
 * timed run. They also check the stored result and the hand-off to video playback. The camera is
 * faked by registering info for camera id 0, and the live camera and recorder are read from
 * CameraController by reflection.
 */
package com.example.adingtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.TextureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraTest extends AgingTestSupport {

    private ActivityController<AdingTestMainActivity> main;
    private Intent cameraIntent;

    /** Plays the device: one back camera, the permissions granted, the chain at the camera. */
    @Before
    public void reachTheCamera() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Camera.CameraInfo info = new Camera.CameraInfo();
        // With display rotation 0 this makes the expected preview orientation (90 - 0 + 360) % 360
        // = 90.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // With camera and video both ticked, start goes to the camera first and the camera's
        // result leads to video.
        select("takingpicselectkey");
        select("playvideoselectkey");
        main = launchMain();
        start(main.get());
        cameraIntent = nextStarted();
        assertEquals(TakingPic.class.getName(), cameraIntent.getComponent().getClassName());
    }

    private static MediaRecorder recorder(TakingPic camera) {
        // getInstance returns the existing controller for the same activity, so this reads the
        // live recorder field; null means no recording.
        return ReflectionHelpers.getField(CameraController.getInstance(camera), "mMediaRecorder");
    }

    @Test
    public void previewPicturesRecordingsAndTheTimedRunThenVideo() {
        SharedDataPreference.writeTimeData(context(), SharedDataPreference.TAKINGPIC_TIME_KEY, 12);
        ActivityController<TakingPic> controller = Robolectric.buildActivity(TakingPic.class, cameraIntent).setup();
        TakingPic camera = controller.get();
        TextureView texture = camera.findViewById(R.id.textureview);
        // Robolectric gives the texture view no real surface, so the listener is called directly,
        // which opens the camera and starts the preview.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        Camera device = ReflectionHelpers.getField(CameraController.getInstance(camera), "mCamera");
        assertTrue(shadowOf(device).isPreviewing());
        assertEquals(90, shadowOf(device).getDisplayOrientation());

        camera.findViewById(R.id.take_picture_btn).performClick();
        // Checking right after the click works because the picture callback runs straight away
        // under Robolectric.
        File[] saved = new File(TakingPic.BASE_PATH).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));

        // One click starts a recording and the next stops it, leaving the recorder field null.
        camera.findViewById(R.id.video_recode_btn2).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder(camera)).getState());
        assertTrue(shadowOf(recorder(camera)).getOutputPath().startsWith(TakingPic.BASE_PATH));
        camera.findViewById(R.id.video_recode_btn2).performClick();
        assertNull(recorder(camera));

        camera.findViewById(R.id.v_h_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, camera.getRequestedOrientation());
        camera.findViewById(R.id.v_h_screen_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, camera.getRequestedOrientation());

        // 12 s: recording in ticks 1 to 10, stopped at 11, recording again at 12, stopped at the end.
        camera.findViewById(R.id.video_recode_btn).performClick();
        waitFor(() -> recorder(camera) != null);
        MediaRecorder first = recorder(camera);
        waitFor(() -> recorder(camera) == null);
        waitFor(() -> recorder(camera) != null);
        // A new recorder was made for the second stretch, and the first one was released when it
        // stopped.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        assertFalse(camera.isFinishing());
        waitFor(camera::isFinishing);
        assertNull(recorder(camera));
        // The result is read after pause: 1 after a full timed run, and -1 after leaving early, as
        // the second test shows.
        controller.pause();
        assertEquals(1, result("takingpicexeckey"));

        // Hands the camera's result back to the main screen as the system would, and the main
        // screen then starts the next ticked item.
        shadowOf(main.get()).receiveResult(cameraIntent, shadowOf(camera).getResultCode(),
                shadowOf(camera).getResultIntent());
        assertEquals(VideoPlayServices.class.getName(), nextStarted().getComponent().getClassName());
        // Only two items were ticked, so video is the last thing started.
        assertNull(nextStarted());
    }

    @Test
    public void leavingEarlyFailsAndTheTimedRunGoesOnOnReturn() {
        SharedDataPreference.writeTimeData(context(), SharedDataPreference.TAKINGPIC_TIME_KEY, 1);
        ActivityController<TakingPic> controller = Robolectric.buildActivity(TakingPic.class, cameraIntent).setup();
        controller.get().findViewById(R.id.video_recode_btn).performClick();
        controller.pause();
        assertEquals(-1, result("takingpicexeckey"));
        // Resuming picks the timed run up again; with one second left it soon ends and the screen
        // finishes.
        controller.resume();
        waitFor(controller.get()::isFinishing);
    }
}

/*
 * Follows the aging chain from one item to the next: reboot, sleep, vibrate, receiver, camera,
 * video and the cycle, plus the stop button. Each test ticks the items it needs, sets their times
 * and presses start. It then checks the device state the item drives, the result stored for it and
 * what starts next. Reboots are counted as REBOOT broadcasts, and a boot is simulated by
 * broadcasting BOOT_COMPLETED.
 */
package com.example.adingtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChainTest extends AgingTestSupport {

    private static long rebootRequests() {
        // Counts every reboot broadcast sent so far in the test, so the assertions compare running
        // totals.
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.REBOOT".equals(i.getAction())).count();
    }

    private static void boot() {
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receivers now; delayed work still needs the looper's clock moved on, which the
        // tests do with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rebootRepeatsUntilItsTimeThenGoesOnWithSleep() {
        select("rebootselectkey");
        select("sleepselectkey");
        SharedDataPreference.writeTimeData(context(), "rebootkey", 60);
        SharedDataPreference.writeTimeData(context(), "sleepkey", 0);
        start(launchMain().get());
        // Starting sets the reboot flag, saves the start time, marks the result -1 until the item
        // ends, and asks for the first reboot.
        assertTrue(SharedDataPreference.getSelectData(context(), "rebootstartflag"));
        assertTrue(SharedDataPreference.getRebootTime(context(), "rebootsavetimekey") > 0);
        assertEquals(-1, result("rebootexeckey"));
        assertEquals(1, rebootRequests());

        // This boot comes well inside the 60 seconds, so after a short delay another reboot is
        // requested. The count rises only once the clock is moved on.
        boot();
        assertEquals(1, rebootRequests());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, rebootRequests());

        // Moving the saved start 61 seconds back makes the 60-second time run out. The next boot
        // then ends the item: no new reboot, result 1, flag cleared and the next main screen
        // started.
        SharedDataPreference.writeRebootTime(context(), "rebootsavetimekey",
                System.currentTimeMillis() - 61000);
        boot();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, rebootRequests());
        assertEquals(1, result("rebootexeckey"));
        assertFalse(SharedDataPreference.getSelectData(context(), "rebootstartflag"));
        Intent next = nextStarted();
        assertEquals(1001, next.getIntExtra("rebootnextindex", 0));

        // Launching that intent continues the chain with sleep, whose time of 0 lets it end almost
        // at once.
        Robolectric.buildActivity(AdingTestMainActivity.class, next).setup();
        waitFor(() -> result("sleepexeckey") == 1);
    }

    @Test
    public void sleepTurnsTheBacklightOffAndOnThenGoesOnWithVibrate() {
        select("sleepselectkey");
        select("vibrateselectkey");
        SharedDataPreference.writeTimeData(context(), "sleepkey", 2);
        AdingTestMainActivity main = launchMain().get();
        start(main);
        // Keeps only changes in brightness, so the first entry is the starting value, the second
        // the backlight turned off, and the last the value after it was restored.
        List<Float> seen = new ArrayList<>();
        waitFor(() -> {
            float brightness = main.getWindow().getAttributes().screenBrightness;
            if (seen.isEmpty() || seen.get(seen.size() - 1) != brightness) {
                seen.add(brightness);
            }
            return result("sleepexeckey") == 1;
        });
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF, seen.get(1), 0f);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, seen.get(seen.size() - 1), 0f);
        // Vibrate, the next ticked item, has already started once sleep has finished.
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void vibrateRunsItsPatternThenGoesOnWithReceiver() {
        select("vibrateselectkey");
        select("receiverselectkey");
        SharedDataPreference.writeTimeData(context(), "vibratekey", 0);
        // Gives every media source a 1000 ms length and no preparation delay, so MediaPlayer can
        // prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AdingTestMainActivity main = launchMain().get();
        start(main);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Vibrator patterns alternate wait and on times in milliseconds, starting with a wait: 50
        // off, 10 on, 50 off, 800 on.
        assertArrayEquals(new long[]{50, 10, 50, 800}, shadowOf(vibrator).getPattern());

        // With a time of 0 vibrate ends at its first check. The receiver that follows puts the
        // audio in call mode.
        waitFor(() -> result("vibrateexeckey") == 1);
        assertFalse(shadowOf(vibrator).isVibrating());
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
    }

    @Test
    public void receiverLoopsTheToneThroughTheEarpieceThenGoesOnWithTheCamera() {
        select("receiverselectkey");
        select("takingpicselectkey");
        SharedDataPreference.writeTimeData(context(), "receiverkey", 1);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer as it is created, so the receiver's player can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AdingTestMainActivity main = launchMain().get();
        start(main);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        // Speakerphone off and the voice-call stream send the looping tone to the earpiece.
        assertFalse(audio.isSpeakerphoneOn());
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(player).getTheAudioStreamType());

        waitFor(() -> result("receiverexeckey") == 1);
        // END shows the player was released when the item finished, before the camera was started.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(TakingPic.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void videoPlaysItsTimeAndACycleStartsAgainAtReboot() {
        select("playvideoselectkey");
        select("cycleselectkey");
        SharedDataPreference.writeTimeData(context(), "playvideokey", 0);
        ActivityController<AdingTestMainActivity> main = launchMain();
        start(main.get());
        Intent intent = nextStarted();
        assertEquals(VideoPlayServices.class.getName(), intent.getComponent().getClassName());

        ActivityController<VideoPlayServices> video =
                Robolectric.buildActivity(VideoPlayServices.class, intent).setup();
        waitFor(video.get()::isFinishing);
        video.pause();
        assertEquals(1, result("playvideoexeckey"));

        select("rebootselectkey");
        // Ticking reboot before the video's result comes back makes the cycle start again at
        // reboot, its first item.
        shadowOf(main.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertTrue(SharedDataPreference.getSelectData(context(), "rebootstartflag"));
        assertEquals(1, rebootRequests());
    }

    @Test
    public void aCycleWithNoItemSelectedStartsNothing() {
        select("cycleselectkey");
        start(launchMain().get());
        assertNull(nextStarted());
        assertEquals(0, rebootRequests());
    }

    @Test
    public void stopEndsTheRunningItemAndTheCycle() {
        select("vibrateselectkey");
        select("cycleselectkey");
        // Preset so the test can check that stop clears the reboot flag as well.
        select("rebootstartflag");
        AdingTestMainActivity main = launchMain().get();
        start(main);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        main.findViewById(R.id.btn_stop).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(-1, result("vibrateexeckey"));
        assertFalse(SharedDataPreference.getSelectData(context(), "cycleselectkey"));
        assertFalse(SharedDataPreference.getSelectData(context(), "rebootstartflag"));
        // With the cycle and flag cleared, a later boot requests no reboot.
        boot();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, rebootRequests());
    }
}

/*
 * Runs a timed earpiece audio test. receiverStart switches audio to in-call mode at full
 * voice-call volume, loops a raw sound through the earpiece and starts a one-second countdown
 * timer. Each tick decrements the count loaded by init. When the count drops below zero, the tick
 * stops playback and the timer, marks the run complete and notifies the handler. All state is
 * static and shared, so there is one run at a time, and writeNvram stores the current completion
 * flag. The call order is init, then receiverStart, then either the countdown ending or
 * stopReceiver.
 */
package com.example.adingtest;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Receiver {
    /**
     * Set by init; it receives RECEIVER_MESSAGE_ID from the timer thread once the countdown ends.
     */
    private static Handler mHandler;
    private static MediaPlayer mMediaPlayer;
    /**
     * Holds -1 from the start of a run until it finishes, 1 once the countdown completes, and 0
     * after CleanCompleteFlag; writeNvram stores whatever value it holds.
     */
    private static int mIsComplete =0;
    private static int RECEIVER_MESSAGE_ID = 101;
    /**
     * Seconds left. Completion fires on the tick that makes it negative, so a value of 20 ends on
     * the 21st tick, about 21 s after start.
     */
    private static int mTotalTimeCount =0;
    private static Timer mCountTimer ;
    private static MyTimerTask mCountTimerTask;
    private static boolean isPlaying=false;

    /**
     * Creates a timer only when none exists, so a second call during a run does nothing.
     */
    private static void run(){
        if(mCountTimer == null){
            mCountTimer = new Timer();
            mCountTimerTask = new MyTimerTask();
            // The first tick comes after 1 s, then one every 1 s. isPlaying stays true until stop,
            // so receiverStart returns early while a run is active.
            mCountTimer.schedule(mCountTimerTask,1000,1000);
            isPlaying =true;
        }
    }
    public static void setCompleteFlag(int flag){
        mIsComplete = flag;

    }

    /**
     * The duration comes from RECEIVER_TIME_KEY, or 20 s if unset. Call this before receiverStart,
     * or the count starts at 0.
     */
    public static void init(Context context, Handler handler){
        mTotalTimeCount = SharedDataPreference.getTimeData(context, SharedDataPreference.RECEIVER_TIME_KEY);
        mHandler = handler;
    }
    /**
     * Stores the flag under receiverexeckey, which is slot 3 of ExecFlagArr, then reloads the
     * cache so getCompleteIndex(3) sees the new value.
     */
    public static void writeNvram(Context context){
        SharedDataPreference.writeRunData(context, "receiverexeckey", mIsComplete);
        SharedDataPreference.updateCompleteFlag(context.getApplicationContext());
    }
    /**
     * Returns a prepared player for the raw resource, or null if the resource can't be opened or
     * setDataSource or prepare fails. setAudioStreamType only takes effect when called before
     * prepare, hence this order.
     */
    private static MediaPlayer createMediaPlayer(Context context,int resid) {
        MediaPlayer mpTmp = null;
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(
                    resid);
            if (afd == null) {
                return null;
            }

            mpTmp = new MediaPlayer();
            mpTmp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());

            // MediaPlayer allows the descriptor to be closed once setDataSource has returned.
            afd.close();
              mpTmp.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
              mpTmp.prepare();
        } catch (IOException ex) {
            return null;
        } catch (IllegalArgumentException ex) {
            return null;
        } catch (SecurityException ex) {
            return null;
        }

        return mpTmp;
    }
    public static   void receiverStart(Context context) {
        if(isPlaying){
            return;
        }
        // Marks the run as in progress before any audio setup, so a writeNvram during the run
        // stores -1.
        setCompleteFlag(-1);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        ((Activity) context).setVolumeControlStream(0);
        // In-call mode with the speakerphone off sends the voice-call stream to the earpiece, and
        // the next line forces that stream to its maximum volume.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        audioManager.setSpeakerphoneOn(false);

        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        mMediaPlayer = createMediaPlayer(context,R.raw.testaudio_music);
        mMediaPlayer.setLooping(true);
        // Looping keeps the sound going until stopReceiver, however short the clip is.
        mMediaPlayer.start();
        run();
    }
    /**
     * Synchronized because it is reached both from callers on the UI side and from the timer
     * thread when the countdown ends. The null checks let it run when nothing is playing.
     */
    public static synchronized void stopReceiver() {
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if(mCountTimerTask != null){
            mCountTimerTask.cancel();
            mCountTimerTask = null;
        }

        if(mCountTimer != null){
            mCountTimer.cancel();
            mCountTimer = null;
            // When this is reached from the tick, mCountTimer is already null, so isPlaying is not
            // cleared here and the tick clears it itself afterwards.
            isPlaying =false;
        }
    }

    /**
     * Runs on the Timer's background thread, once per second.
     */
    private static class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            mTotalTimeCount--;
            Log.d("-----agingtest-----","Recivier: "+mTotalTimeCount +"秒");
            if(mTotalTimeCount<0){
                if(mCountTimerTask != null){
                    mCountTimerTask.cancel();
                    mCountTimerTask = null;
                }
                if(mCountTimer != null){
                    mCountTimer.cancel();
                    mCountTimer = null;
                }
                // The flag is set to 1 before stopReceiver, which leaves mIsComplete alone. The
                // handler message goes out only after isPlaying is cleared, so a handler that
                // restarts sees the idle state.
                mIsComplete =1;
                stopReceiver();
                isPlaying =false;

                Log.d("-----agingtest-----","Recivier: SUCCESS"+mTotalTimeCount +"秒");
                mHandler.sendEmptyMessage(RECEIVER_MESSAGE_ID);
            }

        }

    }
}

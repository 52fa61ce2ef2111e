/*
 * Runs a countdown-timed vibration test using static state shared by every caller. init must come
 * first: it loads the duration in seconds from "vibratekey", keeps the handler and gets the
 * Vibrator. vibStart sets the result flag to -1, starts a repeating vibration and starts a
 * one-second Timer. When the count drops below zero, the timer task stops everything, sets the
 * flag to 1 and sends message 102 to the handler. writeNvram stores the flag under
 * "vibrateexeckey".
 */
package com.example.adingtest;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class Vibrate {
	
	private static int VIB_MESSAGE_ID = 102;
	private static int mTotalTimeCount = 0;
	private static boolean isPlaying = false;
	private static Timer mCountTimer;
	private static MyTimerTask mCountTimerTask;
	private static Handler mHandler;
	private static Vibrator mVib;
	/**
	 * Result flag: 0 before any run, -1 from vibStart until the countdown ends, 1 once the
	 * countdown ends.
	 */
	private static int mIsComplete = 0;
	
	private static class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// With a stored 20, the count reaches 0 on the 20th tick and -1 on the 21st, about 21
			// s after vibStart.
			mTotalTimeCount--;
			Log.d("-----Agingtest-----","Vibrate: " + mTotalTimeCount + "秒");
			if (mTotalTimeCount < 0) {
				if(mCountTimerTask != null){
					mCountTimerTask.cancel();
					mCountTimerTask = null;
				}
				if (mCountTimer != null) {
					mCountTimer.cancel();
					mCountTimer = null;
				}
				mIsComplete = 1;
				stopVib();
				// stopVib finds the timer already cleared above and skips resetting isPlaying, so
				// that flag is reset here instead.
				isPlaying = false;
				Log.d("-----Agingtest-----","Vibrate: SUCCESS" + mTotalTimeCount + "秒");
				// mHandler is set only by init, so init must run before vibStart.
				mHandler.sendEmptyMessage(VIB_MESSAGE_ID);
			}
		}
	}
	
	private static void run() {
		// The null check stops a second call from starting another timer while one is active.
		if ( mCountTimer == null) {
			mCountTimer = new Timer();
			mCountTimerTask = new MyTimerTask();
			mCountTimer.schedule(mCountTimerTask, 1000, 1000); // timeTask
			isPlaying = true;
		}
	}

	public static void setCompleteFlag(int f) {
		mIsComplete = f;
	}
	
	public static void init(Context context, Handler handler) {
		mTotalTimeCount = SharedDataPreference.getTimeData(context,
				"vibratekey");
		mHandler = handler;
		mVib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public static void writeNvram(Context context) {
		SharedDataPreference.writeRunData(context, 
        		"vibrateexeckey", mIsComplete);
    	SharedDataPreference.updateCompleteFlag(context.getApplicationContext());
	}
	
	public static void vibStart(Context context) {
		// A start request during a run is ignored, so neither the pattern nor the countdown
		// restarts.
		if (isPlaying) {
			return;
		}
		setCompleteFlag(-1);
		/**
		 * pattern Vibrate pattern : long[] array , contain the vibrate and off
		 * time. int repeat : if repeat == -1, vibrate once , if repeat == 0,
		 * always repeat.
		 */
		mVib.vibrate(new long[] { 50, 10, 50, 800 }, 0);
		run();
	}

	/**
	 * Calling this from outside ends the run early and leaves the flag at -1, so a later
	 * writeNvram records an unfinished run.
	 */
	public static void stopVib() {
		if (mVib != null) {
			mVib.cancel();
		}
		if(mCountTimerTask != null){
			mCountTimerTask.cancel();
			mCountTimerTask = null;
		}
		if (mCountTimer != null) {
			mCountTimer.cancel();
			mCountTimer = null;
			isPlaying = false;
		}
	}
}

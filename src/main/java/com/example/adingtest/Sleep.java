/*
 * Runs a timed screen on/off test. sleepStart starts a one-second timer. Each tick toggles the
 * window brightness of the activity given to initActivityContext and decrements the count that
 * init loads from BACKLIGHT_OFFTIME_KEY. When the count drops below zero, the tick stops the
 * timer, restores the screen, marks the run complete and messages the handler after 1.5 s. State
 * is static, so there is one run at a time; call init and initActivityContext before sleepStart.
 */
package com.example.adingtest;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class Sleep {
	private static  Handler mHandler;
	/**
	 * Must be an Activity, since setBrightness casts it; only its window's brightness changes.
	 */
	private static Context mCtx=null;
	private static boolean isScreenOn =true;//标记亮屏与灭屏
	private static int mIsComplete =0;
	private static int SLEEP_MESSAGE_ID =103;
	private static int mTotalTimeCount =0;
	private static Timer mCountTimer ;
	private static MyTimerTask mCountTimerTask;
	private static boolean isPlaying=false;
	private static void run(){
		if(mCountTimer == null){
			mCountTimer = new Timer();
			mCountTimerTask = new MyTimerTask();
			mCountTimer.schedule(mCountTimerTask,1000,1000);
			isPlaying =true;
		}
	}
	public static void setCompleteFlag(int flag){
		mIsComplete = flag;

	}
	public static void init(Context ctx, Handler handler){
		mTotalTimeCount = SharedDataPreference.getTimeData(ctx, SharedDataPreference.BACKLIGHT_OFFTIME_KEY);
		mHandler = handler;
	}
	public static void initActivityContext(Context ctx){
		mCtx=ctx;
	}
	/**
	 * Stores the flag under sleepexeckey, which is slot 1 of ExecFlagArr, and reloads the cache.
	 */
	public static void writeNvram(Context context){
		SharedDataPreference.writeRunData(context, "sleepexeckey", mIsComplete);
		SharedDataPreference.updateCompleteFlag(context.getApplicationContext());
	}
	public static void sleepStart(){
		if(isPlaying){
			return;
		}
		setCompleteFlag(-1);
		run();
	}
	/**
	 * Restores normal brightness first, so stopping right after an off tick does not leave the
	 * screen dark.
	 */
	public static void stopSleep() {
		screenOn(mCtx);
		if(mCountTimerTask != null){
			mCountTimerTask.cancel();
			mCountTimerTask = null;
		}

		if(mCountTimer != null){
			mCountTimer.cancel();
			mCountTimer = null;
			isPlaying =false;
		}
	}
	private static void screenOff(Context ctx){
		setBrightness(ctx, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF);
	}
	private static void screenOn(Context ctx){
		// BRIGHTNESS_OVERRIDE_NONE removes the override, so the window goes back to the system
		// brightness.
		setBrightness(ctx, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}
	/**
	 * The timer calls this from its own thread, so the window is changed on the UI thread.
	 */
	private static void setBrightness(Context ctx, final float brightness){
		final Activity activity = (Activity) ctx;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				params.screenBrightness = brightness;
				activity.getWindow().setAttributes(params);
			}
		});
	}
	private static class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			--mTotalTimeCount;
			Log.d("-----Agingtest-----","Sleep: "+mTotalTimeCount +"秒");

			// The first tick turns the screen off and each later tick flips it. With a count of
			// 20, the screen changes state 21 times before completion, and stopSleep then turns it
			// on.
			if(isScreenOn){
				isScreenOn =false;
				screenOff(mCtx);
			}else {
				isScreenOn =true;
				screenOn(mCtx);
			}

			if(mTotalTimeCount <0){
				if(mCountTimerTask != null){
					mCountTimerTask.cancel();
					mCountTimerTask = null;
				}
				if(mCountTimer != null){
					mCountTimer.cancel();
					mCountTimer = null;
				}
				mIsComplete=1;
				stopSleep();
				isPlaying =false;
				Log.d("-----Agingtest-----","sleep: SUCCESS"+mTotalTimeCount +"秒");
				mHandler.sendEmptyMessageDelayed(SLEEP_MESSAGE_ID,1500);
			}
		}

	}


}

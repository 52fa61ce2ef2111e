/*
 * Plays a bundled video in full screen for a duration read from "playvideokey" and records whether
 * the countdown reached its end. A Timer started in onCreate ticks each second. Each tick is
 * passed to the UI thread, which decrements the count and, once it drops below zero, stops
 * playback, marks completion and finishes. Playback is set up again on every onResume. onPause
 * writes the result under "playvideoexeckey": 1 if the countdown finished, otherwise -1, and in
 * that case the timer is cancelled.
 */
package com.example.adingtest;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayServices extends Activity {
	private VideoView mVideoView;
	private MediaController mMediaController;
	
	/**
	 * A java.util.Timer cannot take new tasks once cancelled, and this one is created only once
	 * per activity instance.
	 */
	private Timer mCountTimer = new Timer();
	
	private int mTotalTimeCount = 0;
	
	/**
	 * Set only by the countdown's own finish path, so onPause can tell that exit apart from
	 * leaving the screen any other way.
	 */
	private boolean mIsTempCompleteFlag = false;
	private int mIsComplete = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// hide the titlebar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.playvideolay);
		
		mIsComplete = 0;
		mIsTempCompleteFlag = false;
		mTotalTimeCount = SharedDataPreference.getTimeData(getApplicationContext(),
        		"playvideokey");
		
		Log.d("----Agingtest----","Video Play Test Timer: " + mTotalTimeCount +"秒");
		
		// With a stored 30, the count reaches -1 on the 31st tick, about 31 s after onCreate.
		mCountTimer.schedule(mVideoTimerTask, 1000, 1000);
	}

	private TimerTask mVideoTimerTask = new TimerTask() {
		@Override
		public void run() {
			// Posted to the UI thread so the counter and mVideoView are only touched there.
			VideoPlayServices.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTotalTimeCount--;
					Log.d("-----Agingtest-----","Video Play Test Timer: " + mTotalTimeCount + "秒");
					if (mTotalTimeCount < 0) {
						mVideoView.stopPlayback();
						mCountTimer.cancel();
						mIsTempCompleteFlag = true;
						mIsComplete = 1;
						finish();
					}
				}
			});
					
		}
	};
	/**
	 * Runs from onResume, so each return to the screen sets the URI again and starts playback from
	 * the beginning.
	 */
	private void initVideoplay() {
		mVideoView = (VideoView) findViewById(R.id.videoplaytest);  
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  
                RelativeLayout.LayoutParams.MATCH_PARENT);  
          p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  
         p.addRule(RelativeLayout.ALIGN_PARENT_TOP);  
         p.addRule(RelativeLayout.ALIGN_PARENT_LEFT);  
         p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
    
            mVideoView.setLayoutParams(p);   
            // 创建MediaController对象  
            mMediaController = new  MediaController(this);  
           // The video is the raw resource testvideo, addressed through an android.resource URI
           // built from the package name.
           mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.testvideo));  
           // 设置VideoView与MediaController建立关联  
           mVideoView.setMediaController(mMediaController);  
         // 设置MediaController与VideoView建立关联  
          mMediaController.setMediaPlayer(mVideoView);  
          mVideoView.requestFocus();  
          mVideoView.start();   
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
  
              @Override  
             public void onCompletion(MediaPlayer mp) {  
                 // When the first play ends, it restarts and turns on looping, so later plays
                 // repeat inside the player until stopPlayback.
                 mp.start();   
                  mp.setLooping(true);  
                }  
           });  
    
      }   
	@Override
    protected void onResume() {
		super.onResume();
		initVideoplay();
	}
    @Override
    public void onPause() {
		// If the countdown has not finished, the run counts as failed and the timer is stopped.
		if(!mIsTempCompleteFlag) {
			mIsComplete = -1;
			mCountTimer.cancel();
		}
		// Written on every pause, whether or not the countdown finished.
		SharedDataPreference.writeRunData(getApplicationContext(), 
        		"playvideoexeckey", mIsComplete);
     	SharedDataPreference.updateCompleteFlag(getApplicationContext());
    	
    	super.onPause();
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
 
 
}

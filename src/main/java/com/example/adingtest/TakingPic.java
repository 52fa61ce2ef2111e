/*
 * Runs the camera aging test in a full-screen activity with portrait and landscape control bars.
 * Once onResume confirms camera permission, pressing the portrait record button lets the handler
 * start a one-second timer. Each tick runs on the UI thread, decrements the count loaded from
 * TAKINGPIC_TIME_KEY and cycles video recording in 11 s rounds through CameraController. When the
 * count drops below zero, the activity records success and finishes; onPause stores the flag as 1,
 * or as -1 if the activity paused before finishing. The other buttons take a picture, toggle
 * recording by hand or switch orientation.
 */
package com.example.adingtest;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

public class TakingPic extends Activity implements View.OnClickListener{

    /**
     * Passed to CameraController.setFolderPath in both init and passPermissions.
     */
    public static   String BASE_PATH= Environment.getExternalStorageDirectory() + "/Download/Agingtest/";
    private static int REQUEST_PERMISSION_CAMERA_CODE =1023;
    private CameraController mCameraController;
    private Camera mCamera = null;
    private Camera.Parameters parameters = null;

    private TextView mVHScreenBtn;
    private LinearLayout mHorizontalLinear;
    private LinearLayout mVerticalLinear;
    //竖屏
    private AutoFitTextureView mTextureview;
    private Button mTakePictureBtn,mVideoRecodeBtn;

    //横屏
    private Button mTakePictureBtn2,mVideoRecodeBtn2;
    /**
     * Manual record toggle shared by both record buttons, so each button's label stays in step
     * with the other.
     */
    private boolean mIsRecordingVideo;

    /**
     * Cleared once the handler has scheduled the timer. While it is true, a further resume posts
     * no new message.
     */
    private boolean timerStartPending = false;
    /**
     * A TimerTask can be scheduled only once, and a cancelled Timer takes no new tasks; otherwise
     * schedule throws IllegalStateException. onPause cancels this timer, so each schedule takes a
     * new timer and a new task that runs mTakingPicTimerTask.
     */
    private Timer mCountTimer = new Timer();
    private int cameraPosition = 0;

    /**
     * Seconds into the current record cycle, from 0 to 10.
     */
    private  int recordSecondCount =0;
    /**
     * Seconds left in the test. It is loaded in onCreate and not on resume, so after a pause and
     * resume the countdown continues from where it stopped.
     */
    private int mTotalTimeCount =0;
    /**
     * When true, onPause neither cancels the timer nor changes mIsComplete.
     */
    private boolean mIsTempCompleteFlag = false;
    /**
     * 0 until the first pause or completion, then -1 or 1; each onPause writes it to
     * takingpicexeckey.
     */
    private int mIsComplete =0;
    /**
     * True when the current cycle may still start a recording. It is cleared after
     * startRecordingVideo, so each cycle starts recording once.
     */
    private boolean msafeToTakePicture=true;
    /**
     * Set only by the portrait record button and never cleared, so after one press any resume with
     * permission granted lets the handler schedule the timer again.
     */
    private boolean mRecordBtnPressed=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.takingpiclay);
        // Defaults to 240 s if unset; with 240, the test ends on the 241st tick.
        mTotalTimeCount = SharedDataPreference.getTimeData(getApplicationContext(),
                SharedDataPreference.TAKINGPIC_TIME_KEY);
        // passPermissions calls init again, so init must tolerate running twice; it re-finds the
        // views and re-registers the listeners.
        PermissionsUtils.getInstance().checkPermissions(this,permissions,permissionsResult);
        init();

    }
    //权限判断和申请
    private String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};
    /**
     * When permissions pass, the controller gets the folder, message 0 is posted and the views are
     * bound again. The orientation button is then labelled with the orientation it would switch
     * to.
     */
    private PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissions() {
            Log.d("monkey_test","Environment.getExternalStorageDirectory():"+Environment.getExternalStorageDirectory());
            mCameraController = CameraController.getInstance(TakingPic.this);
            mCameraController.setFolderPath(BASE_PATH);
            myHandler.sendEmptyMessage(0);
            init();

            if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                mVHScreenBtn.setText("竖屏");
            }else {
                mVHScreenBtn.setText("横屏");
            }
        }

        @Override
        public void forbidPermissions() {
        }
    };

    /**
     * Built during activity construction, so its messages are handled on the main thread. Every
     * sender posts message 0, and the handler does not check what.
     */
    private Handler myHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Log.d("monkey_test","timerStartPending:"+timerStartPending);
            Log.d("monkey_test","mRecordBtnPressed:"+mRecordBtnPressed);
            // Scheduling needs both flags. timerStartPending is set once camera permission is
            // confirmed. mRecordBtnPressed is set by the portrait record button.
            if(timerStartPending&&mRecordBtnPressed){
                // Ends the thread of the timer replaced here, which may never have been scheduled.
                mCountTimer.cancel();
                mCountTimer = new Timer();
                mCountTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mTakingPicTimerTask.run();
                    }
                }, 1000, 1000);
                // Cleared so that another message 0 does not restart the countdown; the next
                // onResume sets it again.
                timerStartPending= false;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from the permission dialog or from another screen can
        // restart the timer.
        CheckRequestPermission();

    }

    @Override
    public void onPause() {
        // A pause before completion counts as an interrupted run: the flag becomes -1 and the
        // timer stops, and a later resume may schedule a new one.
        if(!mIsTempCompleteFlag){
            mIsComplete=-1;
            mCountTimer.cancel();
        }
        // Also runs after finish, which is when the value 1 is stored; updateCompleteFlag then
        // refreshes the cache read by getCompleteIndex(4).
        SharedDataPreference.writeRunData(getApplicationContext(),"takingpicexeckey",mIsComplete);
        SharedDataPreference.updateCompleteFlag(getApplicationContext());
        super.onPause();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finds both control bars, shows the one for the requested orientation and hands the texture
     * view to CameraController.initCamera.
     */
    private void init(){
        mTextureview = findViewById(R.id.textureview);
        mTakePictureBtn = findViewById(R.id.take_picture_btn);
        mTakePictureBtn.setOnClickListener(this);
        mVideoRecodeBtn = findViewById(R.id.video_recode_btn);
        mVideoRecodeBtn.setOnClickListener(this);

        mVerticalLinear = findViewById(R.id.vertical_linear);
        mTakePictureBtn2 = findViewById(R.id.take_picture_btn2);
        mTakePictureBtn2.setOnClickListener(this);
        mVideoRecodeBtn2 = findViewById(R.id.video_recode_btn2);
        mVideoRecodeBtn2.setOnClickListener(this);
        mHorizontalLinear = findViewById(R.id.horizontal_linear);
        mVHScreenBtn = findViewById(R.id.v_h_screen_btn);
        mVHScreenBtn.setOnClickListener(this);

        // Only the bar for the requested orientation is visible.
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            mHorizontalLinear.setVisibility(View.VISIBLE);
            mVerticalLinear.setVisibility(View.GONE);
        }else {
            mVerticalLinear.setVisibility(View.VISIBLE);
            mHorizontalLinear.setVisibility(View.GONE);
        }

        mCameraController = CameraController.getInstance(this);
        mCameraController.setFolderPath(BASE_PATH);
        mCameraController.initCamera(mTextureview);
    }
    private void CheckRequestPermission(){
        // Below API 23 (M), permissions are granted at install, so the runtime check is skipped.
        int version  =android.os.Build.VERSION.SDK_INT;
        Log.d("----Agingtest-----", "Camera Build.VERSION.SDK_INT: "+ android.os.Build.VERSION.SDK_INT+"Build.VERSION_CODES.M: "+Build.VERSION_CODES.M);
        if(version>= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED){
                if(!timerStartPending){
                    timerStartPending = true;
                    myHandler.sendEmptyMessage(0);
                }
            }else {
                // The result comes back through onRequestPermissionsResult. timerStartPending
                // stays false, so the next onResume checks again.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        REQUEST_PERMISSION_CAMERA_CODE);
            }
        }else{
            if(!timerStartPending){
                timerStartPending = true;
                myHandler.sendEmptyMessage(0);
            }
        }
    }
    /**
     * Its body is posted to the UI thread, so the counters, the camera controller and finish are
     * used from one thread while the timer ticks elsewhere.
     */
    private   TimerTask mTakingPicTimerTask = new  TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mTotalTimeCount--;
                    Log.d("----Agingtest----", "Camere takePicture: 拍照:"+".recordSecondCount: "+recordSecondCount);
                    // Below 0 rather than at 0, as in VideoPlayServices. The flag is set before
                    // finish so the following onPause keeps 1 instead of overwriting it with -1.
                    if (mTotalTimeCount < 0) {
                        // Stops any recording in progress before leaving. The tick that reaches
                        // this point does not advance the record cycle.
                        mCameraController.stopRecordingVideo();
                        mCountTimer.cancel();
                        mIsTempCompleteFlag = true;
                        mIsComplete = 1;
                        finish();
                        return;
                    }
                    // Ticks with the count from 0 to 9 increment it. The tick at 10 stops
                    // recording, resets to 0 and lets the next tick start a new recording, so
                    // one cycle is 11 s.
                    if(recordSecondCount<10){
                        recordSecondCount++;
                        if(msafeToTakePicture){
                            mCameraController.startRecordingVideo();
                            msafeToTakePicture =false;
                        }

                    }else {
                        mCameraController.stopRecordingVideo();
                        recordSecondCount =0;
                        msafeToTakePicture =true;
                    }
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //竖屏
            case R.id.take_picture_btn:
                mCameraController.takePicture();
                break;
            // Starting by hand also sets mRecordBtnPressed and posts message 0, so once permission
            // is confirmed the first press starts the countdown. Stopping by hand only stops the
            // current recording; the timer keeps running.
            case R.id.video_recode_btn:
                Log.d("-----Agingtest-----", "Camere mIsRecordingVideo: "+mIsRecordingVideo);
                if(mIsRecordingVideo){
                    mIsRecordingVideo = !mIsRecordingVideo;
                    mCameraController.stopRecordingVideo();
                    mVideoRecodeBtn.setText("开始录像");
                    mVideoRecodeBtn2.setText("开始录像");
                    Toast.makeText(this,"录像结束",Toast.LENGTH_SHORT).show();
                }else {
                    mVideoRecodeBtn.setText("停止录像");
                    mVideoRecodeBtn2.setText("停止录像");
                    mIsRecordingVideo = ! mIsRecordingVideo;
                    mRecordBtnPressed=true;
                    myHandler.sendEmptyMessage(0);
                    Toast.makeText(this,"录像开始",Toast.LENGTH_SHORT).show();
                }
                break;

            //横屏
            case R.id.take_picture_btn2:
                mCameraController.takePicture();
                break;
            // Unlike the portrait button, this one starts recording directly and never starts the
            // countdown.
            case R.id.video_recode_btn2:
                if(mIsRecordingVideo){
                    mIsRecordingVideo = !mIsRecordingVideo;
                    mCameraController.stopRecordingVideo();
                    mVideoRecodeBtn.setText("开始录像");
                    mVideoRecodeBtn2.setText("开始录像");
                    Toast.makeText(this,"录像结束",Toast.LENGTH_SHORT).show();
                }else {
                    mVideoRecodeBtn.setText("停止录像");
                    mVideoRecodeBtn2.setText("停止录像");
                    mIsRecordingVideo = !mIsRecordingVideo;
                    mCameraController.startRecordingVideo();
                    Toast.makeText(this,"录像开始",Toast.LENGTH_SHORT).show();
                }
                break;
            // Requests the orientation opposite to the one currently requested.
            case R.id.v_h_screen_btn:
                if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            default:
                break;
        }
    }
}

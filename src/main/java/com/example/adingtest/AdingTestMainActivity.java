/*
 * Runs a chain of device aging tests in a fixed order: reboot, sleep, vibrate, receiver, taking a
 * picture and video playback, with an optional cycle back to reboot. Each item method checks its
 * stored selection and either starts its test or passes on to the next item. Sleep, vibrate and
 * receiver report completion through mCompleteHandler, and the picture and video screens return
 * through onActivityResult. The reboot phase hands off to BootCompletedReceiver, which relaunches
 * this activity with a marker that onResume picks up. mCurrentIndex records the running step so
 * stopRun can stop it, and the stored rebootstartflag is the switch both classes read to keep
 * rebooting.
 */
package com.example.adingtest;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AdingTestMainActivity extends Activity {


    /**
     * Row labels for the main list: every run_item string followed by the cycle label. A row's
     * position is the index its checkbox selection is stored under.
     */
    private List<String> mArraylist = new ArrayList<String>();
    private ListView mListView;
    private Button mStartBtn,mStopBtn;
    private MainSelectAdapter mSelectAdapter;
    private String mStringArr[];
    /**
     * Request code for the runtime camera permission, matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1023;

    /**
     * The running step, as one of the ACTIVITY_RESULT_* values, or -1 before any step starts. Only
     * the sleep, vibrate and receiver values make stopRun stop anything.
     */
    private int mCurrentIndex = -1;
    /**
     * In-memory copy of the stored rebootstartflag. It is written back to storage whenever it
     * changes, because BootCompletedReceiver reads only the stored value.
     */
    private boolean mRebootStartFlag = false;

    /**
     * Ids each test posts to mCompleteHandler when it finishes.
     */
    private static int RECEIVER_MESSAGE_ID = 101;
    private static int VIB_MESSAGE_ID = 102;
    private static int SLEEP_MESSAGE_ID = 103;

    /**
     * Step ids kept in mCurrentIndex; the picture and video values also serve as
     * startActivityForResult request codes.
     */
    private static int ACTIVITY_RESULT_SLEEP_UPDATE = 1;
    private static int ACTIVITY_RESULT_VIBRATE_UPDATE = 2;
    private static int ACTIVITY_RESULT_RECEIVER_UPDATE = 3;
    private static int ACTIVITY_RESULT_TAKINGPIC_UPDATE = 4;
    private static int ACTIVITY_RESULT_VIDEOPLAY_UPDATE = 5;
    /**
     * Has no initializer, so it holds the int default 0.
     */
    private static int ACTIVITY_RESULT_REBOOT_UPDATE;




    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity. Each completion message records its test as passed (flag 1), saves
     * that record and starts the next item: sleep goes on to vibrate, vibrate to receiver, and
     * receiver to taking a picture. Any other id is ignored.
     */
    private Handler mCompleteHandler = new Handler(){
        @Override
        public void handleMessage(Message message){
            Log.d("-----Agingtest-----","Recivier: " + message.what);
            int msgId = message.what;
            if(msgId == RECEIVER_MESSAGE_ID){
                Receiver.setCompleteFlag(1);
                Receiver.writeNvram(getApplicationContext());
                itemTakingPic();
            }else if(msgId == VIB_MESSAGE_ID){
                Vibrate.setCompleteFlag(1);
                Vibrate.writeNvram(getApplicationContext());
                itemReceiver();
            }else if(msgId == SLEEP_MESSAGE_ID){
                Log.d("-----Agingtest-----","Sleep: Sleep " + msgId);
                Sleep.setCompleteFlag(1);
                Sleep.writeNvram(getApplicationContext());
                itemVib();
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aging_test_main);
        this.initlistView();
        this.initbuttonClick();
        this.CheckRequestPermission();

    }



    /**
     * Runs on every onResume, so it has to tell a relaunch by BootCompletedReceiver (extra 1001)
     * apart from any other resume, such as a return from the picture or video screen. With no
     * extras, or any other value, it does nothing.
     */
    private void initRebootIntent(){
        Bundle rebootData = getIntent().getExtras();
        if (rebootData == null) {
            return;
        }
        int nextStatus =  rebootData.getInt("rebootnextindex",0);
        Log.e("----Agingtest----","initRebootIntent: " + nextStatus);
        // Started after the reboot test finished: clear the marker and continue with the next item
        if(nextStatus == 1001){
            Log.e("----Agingtest----","initRebootIntent: ");
            // The marker is replaced with -1 and stored back through setIntent, so a later
            // onResume on the same intent does not start the chain at sleep a second time.
            Intent intent = getIntent();
            intent.putExtra("rebootnextindex",-1);
            setIntent(intent);
            itemSleep();
        }
    }

    private void initlistView() {
        String cycleTest = null;

        mStringArr = getResources().getStringArray(R.array.run_item);
        cycleTest = getResources().getString(R.string.item_cycle);
        for (int i = 0;i < mStringArr.length;i++) {
            mArraylist.add(mStringArr[i]);
        }
        mArraylist.add(cycleTest);

        mListView = (ListView) findViewById(R.id.main_listview);
        mSelectAdapter = new MainSelectAdapter(mArraylist, R.layout.list_main_item, this);
        mListView.setAdapter(mSelectAdapter);
        Sleep.initActivityContext(AdingTestMainActivity.this);
        // Reloaded from storage because the flag outlives the reboots in the middle of the reboot
        // phase.
        mRebootStartFlag = SharedDataPreference.getSelectData(getApplicationContext(), "rebootstartflag");
    }

    private void initbuttonClick() {
        mStartBtn = (Button) findViewById(R.id.btn_start);
        mStopBtn = (Button) findViewById(R.id.btn_stop);

        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRun();
            }
        });

        mStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRun();
            }
        });
    }

    /**
     * Each item method follows the same pattern. An unselected item passes straight on to the next
     * one. A selected item records itself in mCurrentIndex, gives its test mCompleteHandler and
     * starts it.
     */
    private void itemReceiver() {
        boolean isSelect = SharedDataPreference.getSelectData(getApplicationContext(),"receiverselectkey");
        if(!isSelect){
            itemTakingPic();
            return;
        }

        mCurrentIndex = ACTIVITY_RESULT_RECEIVER_UPDATE;
        Receiver.init(getApplicationContext(),mCompleteHandler);
        Receiver.receiverStart(AdingTestMainActivity.this);
    }

    private void itemVib() {
        boolean isSelect = SharedDataPreference.getSelectData(getApplicationContext(),"vibrateselectkey");
        if(!isSelect){
            itemReceiver();
            return;
        }

        mCurrentIndex = ACTIVITY_RESULT_VIBRATE_UPDATE;
        Vibrate.init(getApplicationContext(),mCompleteHandler);
        Vibrate.vibStart(this);
    }

    /**
     * Entry after the reboot phase, reached either directly when reboot is unselected or from
     * initRebootIntent after BootCompletedReceiver relaunches the activity.
     */
    private void itemSleep() {
        boolean isSelect = SharedDataPreference.getSelectData(getApplicationContext(),"sleepselectkey");
        if(!isSelect){
            itemVib();
            return;
        }

        mCurrentIndex = ACTIVITY_RESULT_SLEEP_UPDATE;
        Sleep.init(getApplicationContext(),mCompleteHandler);
        Sleep.sleepStart();
    }

    /**
     * When selected, it writes -1 to rebootexeckey, which BootCompletedReceiver sets to 1 when the
     * phase ends. It also stores rebootstartflag as true so each boot keeps the phase going.
     * Nothing later in the chain runs until the relaunch.
     */
    private void itemReboot(){
        boolean isSelect = SharedDataPreference.getSelectData(getApplicationContext(),"rebootselectkey");
        if(!isSelect){
            itemSleep();
            return;
        }

        mCurrentIndex = ACTIVITY_RESULT_REBOOT_UPDATE;
        mRebootStartFlag = true;
        SharedDataPreference.writeRunData(getApplicationContext(), "rebootexeckey", -1);
        SharedDataPreference.writeSelectData(getApplicationContext(),"rebootstartflag",mRebootStartFlag);
        root();
    }



    /**
     * Saves the start time, then asks for the first reboot; BootCompletedReceiver carries the
     * phase on from there.
     */
    private void root() {
        long startMillis = SharedDataPreference.getCurrentMillis();
        SharedDataPreference.writeRebootTime(getApplicationContext(),"rebootsavetimekey",startMillis);
        BootCompletedReceiver.root(this);
    }

    /**
     * Last item of the chain. With cycling unselected the run ends here; with it selected the
     * chain starts over at reboot, unless no test item is selected, when the run ends too.
     */
    private void itemPlayVideo() {
        boolean isSelect = SharedDataPreference.getSelectData(getApplicationContext(),"playvideoselectkey");
        if(!isSelect) {
            // The select keys before the last one, cycle, are the test items.
            boolean anySelect = false;
            for (int i = 0; i < SharedDataPreference.SelectFlagArr.length - 1; i++) {
                anySelect |= SharedDataPreference.getSelectData(getApplicationContext(), i);
            }
            // Without the anySelect check, cycling with nothing selected would pass from
            // itemReboot through every unselected item back to this point and recurse without end.
            if(anySelect && SharedDataPreference.getSelectData(getApplicationContext(), "cycleselectkey")){
                itemReboot();
            }
            return;
        }
        // The video screen's return lands in onActivityResult, which decides whether to cycle.
        mCurrentIndex = ACTIVITY_RESULT_VIDEOPLAY_UPDATE;

        Intent intent = new Intent(AdingTestMainActivity.this,VideoPlayServices.class);
        startActivityForResult(intent,ACTIVITY_RESULT_VIDEOPLAY_UPDATE);
    }

    private void itemTakingPic(){
        boolean isSelect = SharedDataPreference.getSelectData(getApplicationContext(),"takingpicselectkey");
        if(!isSelect) {
            itemPlayVideo();
            return;
        }

        mCurrentIndex = ACTIVITY_RESULT_TAKINGPIC_UPDATE;
        Intent intent = new Intent(AdingTestMainActivity.this,TakingPic.class);
        startActivityForResult(intent,ACTIVITY_RESULT_TAKINGPIC_UPDATE);
    }

    /**
     * Start always begins at reboot, the head of the chain.
     */
    private void startRun() {
        itemReboot();
    }

    /**
     * Stops only the sleep, vibrate or receiver test named by mCurrentIndex and records it as
     * failed (-1); an open picture or video screen is left alone. Clearing the cycle choice keeps
     * the chain from returning to reboot. Clearing rebootstartflag makes the next boot broadcast
     * return early, and it also stops a reboot that BootCompletedReceiver has already scheduled,
     * because that code checks the flag again before rebooting.
     */
    private void stopRun() {
        if(mCurrentIndex == ACTIVITY_RESULT_RECEIVER_UPDATE){
            Receiver.stopReceiver();
            Receiver.setCompleteFlag(-1);
            Receiver.writeNvram(getApplicationContext());
        }else if(mCurrentIndex == ACTIVITY_RESULT_VIBRATE_UPDATE){
            Vibrate.stopVib();
            Vibrate.setCompleteFlag(-1);
            Vibrate.writeNvram(getApplicationContext());
        }else if(mCurrentIndex == ACTIVITY_RESULT_SLEEP_UPDATE){
            Sleep.stopSleep();
            Sleep.setCompleteFlag(-1);
            Sleep.writeNvram(getApplicationContext());
        }

        if(SharedDataPreference.getSelectData(getApplicationContext(),"cycleselectkey")){
            SharedDataPreference.writeSelectData(getApplicationContext(),"cycleselectkey",false);
            // Redraws the rows so the cycle checkbox shows the cleared setting, since getView
            // reads the stored selection.
            mSelectAdapter.notifyDataSetChanged();

        }

        mRebootStartFlag = false;
        SharedDataPreference.writeSelectData(getApplicationContext(), "rebootstartflag", mRebootStartFlag);
    }

    @Override
    public void onPause(){
        Log.d("----adgintTest----","onPause");
        Receiver.stopReceiver();
        Receiver.writeNvram(getApplicationContext());
        Vibrate.stopVib();
        Vibrate.writeNvram(getApplicationContext());
        super.onPause();
    }

    @Override
    public void onDestroy(){
        Sleep.stopSleep();
        Sleep.writeNvram(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("----adgintTest----","onResume");
        initRebootIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ACTIVITY_RESULT_VIDEOPLAY_UPDATE){
            Log.e("----Agingtest----","After Video play CYCLE_SELECT_FLAG: " + SharedDataPreference.getSelectData(getApplicationContext(), "cycleselectkey"));
            if(SharedDataPreference.getSelectData(getApplicationContext(), "cycleselectkey")){
                itemReboot();
            }
        }else if(requestCode == ACTIVITY_RESULT_TAKINGPIC_UPDATE){
            if(resultCode == Activity.RESULT_OK){
                if(data.getExtras().getInt("result") == 0){
                    itemPlayVideo();
                    return;
                }
            }
            itemPlayVideo();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_aging_test_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.option_time) {
            Intent intent = new Intent(AdingTestMainActivity.this,TestTime.class);
            startActivity(intent);
            return true;
        }else if(id == R.id.option_report){
            Intent intent = new Intent(AdingTestMainActivity.this,TestReport.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runtime permission requests exist only from API 23 (M). Below that level nothing is
     * requested.
     */
    private void CheckRequestPermission() {
        int sdkInt = Build.VERSION.SDK_INT;
        Log.d("----Agingtest-----","Main Build.VERSION.SDK_INT: " + sdkInt +  "Build.VERSION_CODES.M: " + Build.VERSION_CODES.M);
        if (sdkInt >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        REQUEST_PERMISSION_CAMERA_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // An empty grantResults, as from a cancelled request, does not close the activity.
            case REQUEST_PERMISSION_CAMERA_CODE: {
                // Close the app when the camera permission is denied
                if (grantResults.length >= 1
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, R.string.camera_refuse_string, Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
        }
    }


}

/*
 * Drives the repeated-reboot phase. On each broadcast it compares the time since the start time
 * saved by AdingTestMainActivity with the configured reboot duration. While time remains and the
 * stored rebootstartflag is set, it asks for another reboot after a short delay. Once the time is
 * up, it clears the flag, records the phase as done and relaunches the activity with the marker
 * that resumes the test chain.
 */
package com.example.adingtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class BootCompletedReceiver extends BroadcastReceiver {
    private boolean mRebootStartFlag = false;
    @Override
    public void onReceive(final Context context, Intent intent) {
        long curMillis = SharedDataPreference.getCurrentMillis();
        long startSavedTime = SharedDataPreference.getRebootTime(context.getApplicationContext(),"rebootsavetimekey");
        // The stored duration is in seconds and is converted to ms. For example, 600 gives 600000,
        // so a start 120000 ms ago still leaves time and leads to another reboot.
        long reboot_time = SharedDataPreference.getTimeData(context.getApplicationContext(),  "rebootkey") * 1000L;
        long elapsedTime = (curMillis - startSavedTime);
        boolean timing = false;

        Log.e("----Agingtest----","BootComplete: " + "CurSec = " + curMillis + ",startSec = " + startSavedTime +  ",timeSpec = " + reboot_time + ",(CurSec - startSec ) = " + (curMillis - startSavedTime));

        // Keep rebooting until the configured reboot test time has elapsed
        if (elapsedTime < reboot_time){
            timing = true;
        }else{
            timing = false;
        }

        mRebootStartFlag = SharedDataPreference.getSelectData(context.getApplicationContext(), "rebootstartflag");

        // A broadcast that arrives while no reboot phase is running does nothing.
        if(!mRebootStartFlag){
            return;
        }

        if(timing){
            Handler handler=new Handler();
            Runnable runnable=new Runnable(){
                @Override
                public void run() {
                    // The flag is read again after the 4000 ms delay, so pressing Stop during that
                    // window prevents the reboot.
                    if(SharedDataPreference.getSelectData(context.getApplicationContext(), "rebootstartflag")){
                        root(context);
                    }
                }
            };
            handler.postDelayed(runnable, 4000);
        }else{
            mRebootStartFlag = false;
            SharedDataPreference.writeRunData(context.getApplicationContext(), "rebootexeckey", 1);
            SharedDataPreference.writeSelectData(context.getApplicationContext(),"rebootstartflag",mRebootStartFlag);
            Intent reboot_intent = new Intent(context, AdingTestMainActivity.class);
            // Needed because the receiver's context is not an Activity.
            reboot_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reboot_intent.putExtra("rebootnextindex",1001);
            context.startActivity(reboot_intent);
        }
    }

    static void root(Context context) {
        Intent reboot = new Intent("android.intent.action.REBOOT");
        reboot.putExtra("nowait", 1);
        reboot.putExtra("interval", 1);
        reboot.putExtra("window", 0);
        context.sendBroadcast(reboot);
    }
}

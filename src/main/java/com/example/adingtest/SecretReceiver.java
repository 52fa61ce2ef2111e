/*
 * Starts AdingTestMainActivity in a new task when the secret-code broadcast arrives with exactly
 * the data URI in mEmUri; any other action or code is ignored.
 */
package com.example.adingtest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SecretReceiver  extends BroadcastReceiver {

    private   String TAG = "---SecretReceiver---";
    private  boolean DEBUG =true;
    private final Uri mEmUri=Uri.parse("android_secret_code://9988");

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.provider.Telephony.SECRET_CODE")
                &&intent.getData().equals(mEmUri)){
            Intent in = new Intent(context, AdingTestMainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the context a BroadcastReceiver gets is
            // not an Activity.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
    }
}

/*
 * Checks a set of permissions, asks the system only for those still missing, and sends the single
 * answer through a stored callback. checkPermissions stores the callback and calls passPermissions
 * at once when nothing is missing. Otherwise the activity must forward its
 * onRequestPermissionsResult here. One shared instance holds the callback, so a later check
 * replaces one still pending.
 */
package com.example.adingtest;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that are not granted yet and reports the outcome once: passPermissions
 * when all are granted, forbidPermissions when one is refused.
 */
public class PermissionsUtils {
    /**
     * Lets onRequestPermissionsResult ignore answers to requests that did not come from here.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    private static PermissionsUtils mPermissionsUtils;
    private IPermissionsResult mPermissionsResult;

    public static PermissionsUtils getInstance() {
        if (mPermissionsUtils == null) {
            mPermissionsUtils = new PermissionsUtils();
        }
        return mPermissionsUtils;
    }

    public void checkPermissions(Activity context, String[] permissions, IPermissionsResult permissionsResult) {
        mPermissionsResult = permissionsResult;
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            permissionsResult.passPermissions();
        } else {
            // The answer arrives later through the activity's onRequestPermissionsResult, which
            // has to pass it to the method below.
            ActivityCompat.requestPermissions(context, missing.toArray(new String[0]), REQUEST_PERMISSIONS_CODE);
        }
    }

    /**
     * Answers only its own request; an empty result, as from a cancelled request, counts as
     * refused.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS_CODE || mPermissionsResult == null) {
            return;
        }
        // Starts true only when there is at least one result, and any refused entry turns it
        // false; {GRANTED, DENIED} gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            mPermissionsResult.passPermissions();
        } else {
            mPermissionsResult.forbidPermissions();
        }
    }

    public interface IPermissionsResult {
        void passPermissions();

        void forbidPermissions();
    }
}

/*
 * Filters repeated clicks by storing the time of the last accepted click in the view's tag under
 * R.id.last_click_time. The one-argument form uses a 1000 ms window.
 */
package com.example.adingtest.camera;

import android.util.Log;
import android.view.View;

import com.example.adingtest.R;

public class AntiShakeUtils {

    public static boolean isInvalidClick(View view) {
        return isInvalidClick(view, 1000L);
    }

    public static boolean isInvalidClick(View view, long customDelay) {
        long curTimeStamp = System.currentTimeMillis();
        Object object = view.getTag(R.id.last_click_time);
        boolean isInvalid = true;

        // The first click on a view has no stored time, so it is always accepted and sets the
        // starting timestamp.
        if (object == null) {
            isInvalid = false;
            view.setTag(R.id.last_click_time, curTimeStamp);
            Log.d("monkey_aging", "time:" + object);
            return isInvalid;
        }

        long lastClickTimeStamp = (Long) object;

        // For example, with a click accepted at 5000 ms and a 1000 ms delay, a click at 5600 is
        // invalid, while one at 6000 is valid.
        isInvalid = (curTimeStamp - lastClickTimeStamp) < customDelay;
        Log.d("monkey_aging", "curTimeStamp:" + curTimeStamp);
          Log.d("monkey_aging", "lastClickTimeStamp:" + lastClickTimeStamp);
          Log.d("monkey_aging", "isInvalid:" + isInvalid);


       // Rejected clicks do not update the stamp, so rapid tapping still lets one click through
       // per window.
       if (!isInvalid) {
            view.setTag(R.id.last_click_time, curTimeStamp);
        }
        return isInvalid;
    }
}
